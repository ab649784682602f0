/*
 * Routes a video address to one of several playback paths: a web view page, an outside player app
 * started by intent, an in-app plugin activity, or the built-in MainPlayActivity. playWithPlayer
 * picks the path by the address prefix. Most paths first read NetworkUtil.getNetworkState. When
 * there is no network they only show a toast. On the mobile states they ask DialogUtil for
 * confirmation with a Runnable, and in any other state they start at once. The WithoutConfirm
 * methods do the actual launch, and the confirmation runnables call them. The class also looks for
 * bdhd handlers and clears the plugin cache. All members are static, and no state is kept between
 * calls.
 */
package com.mobile.maze.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.text.TextUtils;
import android.util.TimingLogger;
import android.widget.Toast;

import com.lorviren.wrapper.LorviRenAnalytics;
import com.mimeren.player.MainPlayActivity;
import com.downloader.plugin.GetRealUrlUtil;
import com.mobile.maze.Constants;
import com.mobile.maze.R;
import com.mobile.maze.downloads.AppContext;
import com.mobile.maze.downloads.DownloadInfo;
import com.mobile.maze.downloads.Downloads;
import com.mobile.maze.manager.DownloadStatusManager;
import com.mobile.maze.receiver.DownloadRequestReceiver;
import com.mobile.maze.receiver.ErrorReportRequestReceiver;
import com.mobile.maze.service.QvodDownloadService;
import com.mobile.maze.ui.BaseWebViewActivity;
import com.mobile.maze.ui.ShowProgressDialogInterface;
import com.solletia.player.utils.AppUtils;
import com.util.ProcessUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds static helpers only; the private constructor below keeps it from being created.
 */
public class PlayUtils {

    /**
     * The scheme constants are matched with String.startsWith, with no separator. HTTP_SCHEMAS
     * therefore also matches addresses that begin with https.
     */
    public static final String KUAIBO_SCHEMAS = "qvod";

    public static final String BAIDU_SCHEMAS = "bdhd";

    public static final String HTTP_SCHEMAS = "http";

    /**
     * The trailing colon is part of the prefix, so only an address that starts with exactly
     * javascript: takes the resolve-then-play branch in playWithPlayer.
     */
    public static final String JAVASCRIPT_SCHEMAS = "javascript:";

    /**
     * Directory name appended to the root of each storage volume in getQvodCacheDirList;
     * deleteQvodCache empties those directories.
     */
    private static final String QVOD_CACHE_DIR = "cacheforAll";

    private static final String TAG = PlayUtils.class.getSimpleName();

    private PlayUtils() {
    }

    /**
     * 播放 webview
     */
    public static boolean playWithWebView(final Context context,
                                          final String url, final String title, final boolean isFullscreen) {
        boolean result = false;
        if (!TextUtils.isEmpty(url) && context != null
                && !TextUtils.isEmpty(url)) {
            // Returns true whenever the url and context are present, even when only a toast or a
            // confirmation dialog is shown and no page is opened yet. The casts to Activity below
            // mean the mobile branches need an Activity context.
            switch (NetworkUtil.getNetworkState(context)) {

                case NETWORK_DISCONNECTED:
                    showNoNetworkToast(context);
                    break;

                // On 2G the page opens only if the user accepts DialogUtil's dialog; the Runnable
                // holds the same arguments as the direct call in the default branch.
                case NETWORK_TYPE_MOBILE_2G:
                    Runnable play2gRunnable = new Runnable() {
                        @Override
                        public void run() {
                            playWithWebViewWithoutConfirm(context, url, title, isFullscreen);
                        }
                    };
                    DialogUtil.showOtherPlay2GDialog((Activity) context, play2gRunnable);
                    break;
                // MOBILE_OTHER falls through to the 3G case, so both use the same no-WiFi dialog.
                case NETWORK_TYPE_MOBILE_OTHER:
                case NETWORK_TYPE_MOBILE_3G:
                    Runnable play3gRunnable = new Runnable() {
                        @Override
                        public void run() {
                            playWithWebViewWithoutConfirm(context, url, title, isFullscreen);
                        }
                    };
                    DialogUtil.showOtherPlayNoWiFiDialog((Activity) context, play3gRunnable);
                    break;
                // Any other network state opens the page at once, with no dialog.
                default:
                    playWithWebViewWithoutConfirm(context, url, title, isFullscreen);
                    break;

            }
            result = true;
        }
        return result;
    }

    /**
     * The actual launch that the confirmation runnables call. It starts BaseWebViewActivity with
     * the url, title and full-screen flag as extras, and returns false only for an empty url.
     */
    private static boolean playWithWebViewWithoutConfirm(final Context context,
                                                         final String url,
                                                         final String title,
                                                         final boolean isFullscreen) {
        if (TextUtils.isEmpty(url)) {
            return false;
        } else {
            Intent intent = new Intent(context, BaseWebViewActivity.class);
            intent.putExtra("EXTRAS_KEY_URL", url);
            intent.putExtra("EXTRAS_KEY_TITLE", title);
            intent.putExtra("full_screen", isFullscreen);
            context.startActivity(intent);
            return true;
        }
    }

    /**
     * 播放视频
     *
     * @param contentId           : 内容 id
     * @param title               : 视频名称
     * @param url                 ：视频地址, 可能为播放地址或者页面地址
     * @param playUrl             ：明确的播放地址
     * @param source              ： 视频来源
     */
    public static void playWithPlayer(final Context context, final String contentId,
                                      final String title, String url,
                                      String playUrl, final String originalUrl, final String source,
                                      final GetRealUrlUtil.GetRealUrlListener getRealUrlListener) {
        if (TextUtils.isEmpty(playUrl) && !TextUtils.isEmpty(url)) {
            if (url.startsWith(HTTP_SCHEMAS)) {
                playWithWebView(context, url, "", true);
                return;
            }
            playUrl = url;
        }
        boolean isSuccess = false;

        // If both url and playUrl are null, nothing happens at all. An empty playUrl with an empty
        // url matches no prefix, so it reaches the web view fallback, which does nothing for an
        // empty url.
        if (playUrl != null) {
            // qvod and bdhd addresses go to the in-app plugin when QvodDownloadService reports it
            // enabled. Otherwise they go to openWithKuaibo with download set to true, so a missing
            // player app leads to an install or download prompt.
            if (playUrl.startsWith(KUAIBO_SCHEMAS)
                    || playUrl.startsWith(BAIDU_SCHEMAS)) {
                if (QvodDownloadService.isQvodPluginEnabled(context)) {
                    isSuccess = openWithKuaiboPlugin(context, contentId,
                            title, playUrl, source);
                } else {
                    boolean download = true;
                    isSuccess = openWithKuaibo(context, download, contentId,
                            title, playUrl, source);
                }
            } else if (playUrl.startsWith(HTTP_SCHEMAS)) {
                // http and https play addresses go to the built-in player. It first tries a
                // finished local download and then checks the network.
                isSuccess = openWithBuiltinPlayer(context,
                        contentId, title, playUrl, originalUrl, source);
            } else if (playUrl
                    .startsWith(PlayUtils.JAVASCRIPT_SCHEMAS)) {
                // false is passed to showProgressDialog; what that flag means is decided by the
                // ShowProgressDialogInterface implementation.
                boolean willShowProgressDialog = false;
                if (!tryOpenDownloadedFile(context, contentId, title,
                        playUrl, originalUrl, source)) {
                    // If no finished download matches, the javascript: address is resolved in the
                    // background. The caller's listener receives the result, and this method does
                    // not start playback for it itself.
                    GetRealUrlUtil.getInstance(context)
                            .getRealUrlAsync(playUrl, getRealUrlListener);
                    // The progress dialog is shown only when the context implements
                    // ShowProgressDialogInterface; any other context gets no feedback while the
                    // address resolves.
                    if (context instanceof ShowProgressDialogInterface) {
                        ((ShowProgressDialogInterface) context)
                                .showProgressDialog(willShowProgressDialog);
                    }
                }
                // This branch always counts as handled, so the web view fallback is never used for
                // javascript: addresses.
                isSuccess = true;
            }

            if (!isSuccess) {
                playWithWebView(context, url, "", true);
            }
        }
    }

    /**
     * 使用快播插件打开快播地址。
     *
     * @param context   上下文对象
     * @param contentId 内容 id
     * @param title     视频名称
     * @param url       快播地址
     * @param source    视频来源
     * @return 是否成功处理了快播地址
     */
    public static boolean openWithKuaiboPlugin(Context context,
                                               final String contentId, final String title, final String url,
                                               final String source) {
        boolean result;

        if (!TextUtils.isEmpty(url) && context != null) {
            // Same network gating as playWithWebView, except for the cases noted below. The result
            // is true whenever url and context are present, whichever branch runs.
            switch (NetworkUtil.getNetworkState(context)) {

                case NETWORK_DISCONNECTED:
                    showNoNetworkToast(context);
                    break;
                case NETWORK_TYPE_MOBILE_OTHER:
                    Runnable otherPlayRunnable = new Runnable() {
                        @Override
                        public void run() {
                            openWithQvodPluginWithoutConfirm(context, contentId, title, url,
                                    source);
                        }
                    };
                    DialogUtil.showOtherPlayNoWiFiDialog((Activity) context, otherPlayRunnable);
                    break;
                // On 2G the plugin dialog gets no Runnable, so this method starts no playback in
                // this state.
                case NETWORK_TYPE_MOBILE_2G:
                    DialogUtil.showQvodPlay2GDialog((Activity) context);
                    break;
                // 3G uses the plugin-specific dialog, while MOBILE_OTHER above uses the generic
                // no-WiFi dialog. Both run the same launch if the user confirms.
                case NETWORK_TYPE_MOBILE_3G:
                    Runnable qvodRunnable = new Runnable() {
                        @Override
                        public void run() {
                            openWithQvodPluginWithoutConfirm(context, contentId, title, url,
                                    source);
                        }
                    };
                    DialogUtil.showQvodPlay3GDialog((Activity) context, qvodRunnable);
                    break;
                default:
                    openWithQvodPluginWithoutConfirm(context, contentId, title, url,
                            source);
                    break;
            }

            // true means the address was dealt with: a toast, a dialog or a launch. It does not
            // mean playback started.
            result = true;
        } else {
            LogUtil.i(TAG,
                    "[VideoInfo][openWithKuaibo] context is null or url is null !");
            result = false;
        }

        return result;
    }

    /**
     * 调起使用Android Intent调起快播播放器
     *
     * @param context    上下文对象
     * @param isDownload 是否在提示用户下载快播播放器
     * @param contentId  内容 id
     * @param title      视频名称
     * @param url        快播播放地址
     * @param source     视频来源
     * @return 是否处理了快播地址
     */
    public static boolean openWithKuaibo(final Context context, boolean isDownload,
                                         final String contentId,
                                         final String title, final String url, final String source) {
        boolean result = false;
        if (!TextUtils.isEmpty(url) && context != null) {
            // The outside player is found only by package name; if it is installed, the same
            // network gating as the plugin path applies, with the launch done by
            // openWithQvodPlayerWithoutConfirm.
            boolean isInstalled = AppUtils.isPackageInstalled(context, "com.solletia.player");
            if (isInstalled) {
                if (!TextUtils.isEmpty(url)) {
                    switch (NetworkUtil.getNetworkState(context)) {
                        case NETWORK_DISCONNECTED:
                            showNoNetworkToast(context);
                            break;
                        case NETWORK_TYPE_MOBILE_2G:
                            DialogUtil.showQvodPlay2GDialog((Activity) context);
                            break;
                        case NETWORK_TYPE_MOBILE_3G:
                            Runnable qvodRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    openWithQvodPlayerWithoutConfirm(context, contentId, title, url);
                                }
                            };
                            DialogUtil.showQvodPlay3GDialog((Activity) context, qvodRunnable);
                            break;
                        case NETWORK_TYPE_MOBILE_OTHER:
                            Runnable otherPlayRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    openWithQvodPlayerWithoutConfirm(context, contentId, title, url);
                                }
                            };
                            DialogUtil.showOtherPlayNoWiFiDialog((Activity) context, otherPlayRunnable);
                            break;
                        default:
                            openWithQvodPlayerWithoutConfirm(context, contentId, title, url);
                            break;
                    }
                }
                result = true;
            } else {
                // With isDownload false and no player installed, the method shows nothing at all
                // and still returns true.
                if (isDownload) {
                    // The download record for the player is looked up by using the package name as
                    // the content id.
                    final DownloadInfo downloadInfo = DownloadStatusManager.getInstance()
                            .getDownloadInfoByContentId("com.solletia.player");
                    // visibility 2: a finished download of the player package
                    if (downloadInfo != null
                            && downloadInfo.mVisibility == 2
                            && Downloads.isStatusSuccess(downloadInfo.mStatus)
                            && FileUtil.fileExists(downloadInfo.mFileName)) {
                        // The install dialog is used only when the downloaded file is still on
                        // disk. Accepting starts a normal package install of that file; both
                        // choices are tracked under kuaibo_tips_install.
                        DialogUtil.showInstallQvodDialog((Activity) context, new Runnable() {
                            @Override
                            public void run() {
                                LocalPackageManager.startNormalInstall(context, new File(downloadInfo.mFileName));
                                LorviRenAnalytics.trackEvent("kuaibo_tips_install", "accept");
                            }
                        }, new Runnable() {
                            @Override
                            public void run() {
                                LorviRenAnalytics.trackEvent("kuaibo_tips_install", "deny");
                            }
                        });
                    } else {
                        // With no finished download record, or with the file gone, the user is
                        // offered the download described by Constants.KUAIBO_DOWNLOAD_INFO
                        // instead.
                        DialogUtil.showDownloadDialog((Activity) context,
                                Constants.KUAIBO_DOWNLOAD_INFO,
                                R.string.download_qvod_description);
                    }
                }

                // Reached for a missing player whether or not a dialog was shown, so callers
                // cannot tell an installed player from a missing one by the result.
                result = true;
            }
        } else {
            LogUtil.i(TAG, "[VideoInfo][openWithKuaibo] context is null or url is null !");
            result = false;
        }

        return result;
    }

    /**
     * 使用快播插件打开快播地址
     *
     * @param context   上下文
     * @param contentId 内容id
     * @param title     标题
     * @param url       快播地址
     * @param source    视频来源
     */
    public static void openWithQvodPluginWithoutConfirm(final Context context,
                                                        final String contentId,
                                                        final String title, final String url,
                                                        final String source) {
        Uri uri = Uri.parse(url);
        if (uri != null) {
            Intent intent = new Intent("QvodPlugin.All.VIDEO_PLAY_ACTION");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(uri, "video/*");
            // setPackage limits resolution to activities in this app's own package, so no outside
            // app can take the intent.
            intent.setPackage(context.getPackageName());
            intent.putExtra("extra_content_name", title);
            intent.putExtra("extra_content_id", contentId);
            intent.putExtra("extra_source", source);
            // If no activity in this app handles the action, the failure is only logged, and the
            // user sees nothing.
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                LogUtil.i(TAG, "openWithQvodPluginWithoutConfirm, ActivityNotFoundException, url: " + url);
            }
        }
    }

    /**
     * 使用快播播放器打开快播地址
     *
     * @param context   上下文
     * @param contentId 内容id
     * @param title     标题
     * @param url       快播地址
     */
    public static void openWithQvodPlayerWithoutConfirm(final Context context,
                                                        final String contentId,
                                                        final String title, final String url) {
        Uri uri = Uri.parse(url);
        if (uri != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(uri);
            try {
                context.startActivity(intent);
                // The event is tracked only after startActivity returns without throwing. The
                // label joins title and id with an underscore, for example title Movie and id 42
                // give Movie_42.
                LorviRenAnalytics.trackEvent("qvod_player", "play", title + "_" + contentId);
            } catch (ActivityNotFoundException e) {
                // No app handling the url causes an update dialog for the player. This cast needs
                // an Activity context, even for callers that reach here directly.
                DialogUtil.showPlayerUpdateDialog((Activity) context, Constants.KUAIBO_DOWNLOAD_INFO,
                        R.string.update_qvod_description);
            }
        }
    }

    /**
     * 使用百度播放器播放百度地址
     *
     * @param context   上下文
     * @param contentId 内容id
     * @param title     标题
     * @param url       百度地址
     */
    public static void openWithBaiduPlayerWithoutConfirm(final Context context,
                                                         final String contentId,
                                                         final String title, final String url) {
        Uri uri = Uri.parse("bdvideo://play/" + url);
        if (uri != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(uri);
            // ActivityNotFoundException is not caught here and reaches the caller, or the
            // confirmation Runnable that made the call.
            context.startActivity(intent);
        }
    }

    /**
     * 检查是否安装百度播放器，如已安装，调起使用Android Intent调起百度播放器
     *
     * @param context    上下文对象
     * @param isDownload 是否在提示用户下载百度播放器
     * @param contentId  内容 id
     * @param title      视频名称
     * @param url        百度播放地址
     * @return 是否处理了百度地址
     */
    public static boolean openWithBaidu(final Context context, boolean isDownload,
                                        final String contentId, final String title,
                                        final String url) {
        boolean result = false;
        if (!TextUtils.isEmpty(url) && context != null) {
            // Presence of the player is checked by package name only; once found, the launch runs
            // through the network gating below.
            boolean isInstalled = AppUtils.isPackageInstalled(context,
                    "com.baidu.player");
            if (isInstalled) {
                if (!TextUtils.isEmpty(url)) {

                    switch (NetworkUtil.getNetworkState(context)) {
                        case NETWORK_DISCONNECTED:
                            showNoNetworkToast(context);
                            break;
                        case NETWORK_TYPE_MOBILE_2G:
                            Runnable play2gRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    openWithBaiduPlayerWithoutConfirm(context, contentId, title, url);
                                }
                            };
                            DialogUtil.showOtherPlay2GDialog((Activity) context, play2gRunnable);
                            break;
                        case NETWORK_TYPE_MOBILE_OTHER:
                        case NETWORK_TYPE_MOBILE_3G:
                            Runnable otherPlayRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    openWithBaiduPlayerWithoutConfirm(context, contentId, title, url);
                                }
                            };
                            DialogUtil.showOtherPlayNoWiFiDialog((Activity) context, otherPlayRunnable);
                            break;
                        default:
                            openWithBaiduPlayerWithoutConfirm(context, contentId, title, url);
                            break;
                    }
                }
                result = true;
            } else {
                // A missing player leads to a download dialog only when isDownload is true, with
                // no check for an earlier finished download.
                if (isDownload) {
                    DialogUtil.showDownloadDialog((Activity) context,
                            Constants.BAIDU_DOWNLOAD_INFO,
                            R.string.download_bdhd_description);
                }

                // As in openWithKuaibo, true is returned for a missing player even when no dialog
                // was shown.
                result = true;
            }
        } else {
            LogUtil.i(TAG, "[VideoInfo][openWithKuaibo] context is null or url is null !");
            result = false;
        }

        return result;
    }

    /**
     * 调起软解播放器
     *
     * @param context             上下文
     * @param contentId           内容 id
     * @param contentName         内容名称
     * @param streamUrl           播放地址
     * @param fallbackUrl         原始播放地址
     * @param source              视频来源
     */
    public static boolean openWithBuiltinPlayer(Context context,
                                                final String contentId, final String contentName, final String streamUrl,
                                                final String fallbackUrl, final String source) {
        // Only a null context or an empty stream address yields false; every other path below
        // returns true.
        if (context == null || TextUtils.isEmpty(streamUrl)) {
            return false;
        }

        // A finished local download of the same content id and stream address is played from disk
        // first. That happens before the network check, so it works offline.
        if (tryOpenDownloadedFile(context,
                contentId, contentName, streamUrl, fallbackUrl,
                source)) {
            return true;
        }

        final Runnable action;

        // Each Runnable below carries the same arguments as the direct launch in the default
        // branch, so a confirmed play matches an unconfirmed one.
        switch (NetworkUtil.getNetworkState(context)) {
            case NETWORK_TYPE_MOBILE_2G:
                action = new Runnable() {

                    @Override
                    public void run() {
                        openWithBuiltinPlayerWithoutConfirm((Activity) context, contentId,
                                contentName, streamUrl, fallbackUrl, source);
                    }
                };
                DialogUtil.showOtherPlay2GDialog((Activity) context, action);
                break;
            case NETWORK_TYPE_MOBILE_3G:
            case NETWORK_TYPE_MOBILE_OTHER:
                action = new Runnable() {

                    @Override
                    public void run() {
                        openWithBuiltinPlayerWithoutConfirm((Activity) context, contentId,
                                contentName, streamUrl, fallbackUrl, source);
                    }
                };
                DialogUtil.showOtherPlayNoWiFiDialog((Activity) context, action);
                break;
            // Disconnected still returns true after the toast, so callers such as playWithPlayer
            // do not fall back to the web view.
            case NETWORK_DISCONNECTED:
                showNoNetworkToast(context);
                break;
            default:
                openWithBuiltinPlayerWithoutConfirm((Activity) context, contentId,
                        contentName, streamUrl, fallbackUrl, source);
                break;
        }

        return true;
    }

    private static boolean tryOpenDownloadedFile(Context context, String contentId,
                                                 String contentName, String streamUrl, String fallbackUrl, String source) {
        // Both the content id and the address are needed, because together they form the download
        // key below.
        if (TextUtils.isEmpty(contentId) || TextUtils.isEmpty(streamUrl)) {
            return false;
        }

        // The download database is checked only when SystemInfoUtil reports an SD card; without
        // one, no local file is ever used.
        if (SystemInfoUtil.isHasSDCard()) {
            DownloadStatusManager downloadMgr = DownloadStatusManager.getInstance();
            String downloadContentId = contentId + "_" + streamUrl;
            // TimingLogger times only the database lookup, and it writes output only when its tag
            // is loggable at VERBOSE.
            TimingLogger logger = new TimingLogger("TimingLogger", "tryOpenDownloadedFile");
            DownloadInfo info = downloadMgr.getDownloadInfoFromDbByContentId(downloadContentId);
            logger.addSplit("getDownloadInfoFromDbByContentId");
            logger.dumpToLog();
            if (info != null && DownloadStatusManager.isStatusSuccess(info.mStatus)
                    && !TextUtils.isEmpty(info.mFileName)) {
                File downloadedFile = new File(info.mFileName);
                // isFile rejects both a missing path and a directory, so a stale record falls back
                // to streaming.
                if (downloadedFile.isFile()) {
                    String downloadedFilePath = downloadedFile.getAbsolutePath();
                    // The local absolute path takes the place of the stream address, while
                    // fallbackUrl is passed on unchanged for the player.
                    openWithBuiltinPlayerWithoutConfirm(context, contentId, contentName,
                            downloadedFilePath, fallbackUrl, source);
                    return true;
                }
            }
        }

        return false;
    }

    public static boolean openWithBuiltinPlayerWithoutConfirm(final Context context,
                                                              final String contentId, final String contentName, String streamUrl,
                                                              String fallbackUrl, final String source) {

        // An explicit intent to the built-in player carries every value under an extra_ key. The
        // intent has no FLAG_ACTIVITY_NEW_TASK, and callers in this class pass an Activity here.
        Intent intent = new Intent(context, MainPlayActivity.class);
        intent.putExtra("extra_content_id", contentId);
        intent.putExtra("extra_title", contentName);
        intent.putExtra("extra_original_url", fallbackUrl);
        intent.putExtra("extra_url", streamUrl);
        intent.putExtra("extra_source", source);
        // The player receives this app's DownloadRequestReceiver and ErrorReportRequestReceiver
        // components under "extra_download_request_component" and
        // "extra_error_report_request_component".
        intent.putExtra("extra_download_request_component", new ComponentName(
                context, DownloadRequestReceiver.class));
        intent.putExtra("extra_error_report_request_component", new ComponentName(
                context, ErrorReportRequestReceiver.class));
        // Always returns true; a failure to start would surface as an exception rather than as
        // false.
        context.startActivity(intent);
        return true;
    }

    /**
     * 是否有应用能处理 bdhd 协议的地址
     */
    public static boolean canProcessBDHDSchemas(final Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A fixed probe address with the bdhd scheme stands in for any real address; only the
        // scheme matters for resolution.
        Uri uri = Uri.parse("bdhd://test");
        intent.setData(uri);
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> resolveInfos = packageManager
                .queryIntentActivities(intent, 0);
        // true as soon as at least one activity resolves; a null or empty list gives false.
        return resolveInfos != null && resolveInfos.size() > 0;
    }

    /**
     * 显示无网络连接通知
     *
     * @param context 上下文
     */
    public static void showNoNetworkToast(Context context) {
        Toast.makeText(context, R.string.toast_no_network, Toast.LENGTH_SHORT)
                .show();
    }

    /**
     * 删除通过保存在SD卡上的快播缓存目录中，包含所有快播插件拥有的临时文件。
     */
    public static void deleteQvodCache() {
        // The player and service processes are stopped before the directories are cleared, so they
        // are not using the cache files while these are deleted.
        killQvodPluginProcess();

        List<File> qvodPluginCacheDirList = getQvodCacheDirList();
        for (File cacheDir : qvodPluginCacheDirList) {
            FileUtil.deleteFilesInDir(cacheDir);
        }
    }

    private static void killQvodPluginProcess() {
        AppContext context = AppContext.getInstance();
        String packageName = context.getPackageName();
        // kill plugin process
        String playerProcessName = packageName + ":player";
        String p2pServiceProcessName = packageName + ":service";
        ProcessUtil.killProcess(context, playerProcessName, p2pServiceProcessName);
    }

    /**
     * 返回所有已挂载的存储设备中，保存的快播缓存目录的列表。
     *
     * @return 所有已挂载设备的包含快播临时文件的目录的列表
     */
    public static List<File> getQvodCacheDirList() {
        List<File> cacheDirList = new ArrayList<File>();

        // From API 14 on, every mounted volume returned by HiddenStorageManager gets a cacheforAll
        // entry, so devices with several storage volumes are all covered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            StorageManager storageManager = (StorageManager) AppContext.getInstance()
                    .getSystemService(Context.STORAGE_SERVICE);
            List<HiddenStorageManager.VolumeInfo> volumes = HiddenStorageManager
                    .getMountedVolumeInfoList(storageManager);
            for (HiddenStorageManager.VolumeInfo volume : volumes) {
                cacheDirList.add(new File(volume.path, QVOD_CACHE_DIR));
            }
        } else {
            // Before API 14, only the primary external storage is used, and only while it reports
            // MEDIA_MOUNTED.
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                File sdCard = Environment.getExternalStorageDirectory();
                cacheDirList.add(new File(sdCard, QVOD_CACHE_DIR));
            }
        }

        // Returns a new list, which is empty rather than null when nothing is mounted. The entries
        // are paths only and may not exist on disk.
        return cacheDirList;
    }
}
