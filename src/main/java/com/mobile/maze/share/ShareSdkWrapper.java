/*
 * Builds share text and deep links for videos, shows the ShareSDK one-key share dialog, and turns
 * a received share link back into playback. The static block first ensures ShareSDK is
 * initialized, then prepares a per-platform content filter and a Sina Weibo platform used only to
 * shorten links. Outgoing content is built in three steps: a custom-scheme deep link, then that
 * link wrapped as a query parameter of a share page URL that also carries client info, then the
 * result shortened. handleShareDate reads the parameters that the stream variant of buildShareLink
 * writes and decodes them one extra level.
 */
package com.mobile.maze.share;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.renren.Renren;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.lorviren.wrapper.LorviRenAnalytics;
import com.mimeren.eshore.util.PackageInfoUtil;
import com.mobile.maze.R;
import com.mobile.maze.downloads.AppContext;
import com.mobile.maze.track.VideoType;
import com.mobile.maze.util.Log;
import com.mobile.maze.util.PlayUtils;
import com.mobile.maze.util.SystemInfoUtil;

public class ShareSdkWrapper {
    private static final String TAG = "ShareSdkWrapper";

    /**
     * Called by the share dialog for each chosen platform; only QQ, QZone, Renren, WeChat and
     * WeChat Moments are changed, and each branch returns after its edit, so at most one applies.
     */
    private static final ShareContentCustomizeCallback SHARE_FILTER;
    private static final Platform SHORT_LINK_CONVERTER;
    static {
        // Runs before the getPlatform call below so the SDK is set up first.
        ShareFactory.ensureInitialize();

        SHARE_FILTER = new ShareContentCustomizeCallback() {
            @Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                final String platformName = platform.getName();
                if (QQ.NAME.equals(platformName) && paramsToShare instanceof QQ.ShareParams) {
                    final QQ.ShareParams qqParams = (QQ.ShareParams)paramsToShare;
                    // QQ shares go out without the image URL.
                    qqParams.imageUrl = null;
                    return;
                }
                if (QZone.NAME.equals(platformName) && paramsToShare instanceof QZone.ShareParams) {
                    final QZone.ShareParams qzoneParams = (QZone.ShareParams)paramsToShare;
                    // The comment is the tail of the text from its last space, space included; for
                    // text "Nice film abc" it is " abc".
                    qzoneParams.comment = paramsToShare.text.substring(paramsToShare.text.lastIndexOf(" "));
                    qzoneParams.site = AppContext.getInstance().getString(R.string.app_name);
                    // The site link reuses the title URL, and the site name is the app name.
                    qzoneParams.siteUrl = qzoneParams.titleUrl;
                    return;
                }
                if (Renren.NAME.equals(platformName) && paramsToShare instanceof Renren.ShareParams) {
                    final Renren.ShareParams renrenParams = (Renren.ShareParams)paramsToShare;
                    renrenParams.comment = paramsToShare.text.substring(paramsToShare.text.lastIndexOf(" "));
                    return;
                }
                if (Wechat.NAME.equals(platformName) && paramsToShare instanceof Wechat.ShareParams) {
                    final Wechat.ShareParams wechatParams = (Wechat.ShareParams)paramsToShare;
                    // Both WeChat targets get shareType 1.
                    wechatParams.shareType = 1;
                    return;
                }
                if (WechatMoments.NAME.equals(platformName) && paramsToShare instanceof WechatMoments.ShareParams) {
                    final WechatMoments.ShareParams wechatMomentsParams = (WechatMoments.ShareParams)paramsToShare;
                    wechatMomentsParams.shareType = 1;
                    return;
                }
            }
        };

        SHORT_LINK_CONVERTER = ShareSDK.getPlatform(AppContext.getInstance(), SinaWeibo.NAME);
    }

    /**
     * Does nothing when text is empty; title, image URL and title URL are set only when non-empty.
     */
    public static void share(String title,
                             String text,
                             String imageUrl,
                             String titleUrl) {
        if (TextUtils.isEmpty(text)) {
            return;
        }

        OnekeyShare oks = new OnekeyShare();

        if (!TextUtils.isEmpty(title)) {
            oks.setTitle(title);
        }
        oks.setText(text);
        if (!TextUtils.isEmpty(imageUrl)) {
            oks.setImageUrl(imageUrl);
        }
        if (!TextUtils.isEmpty(titleUrl)) {
            oks.setTitleUrl(titleUrl);
        }
        oks.setShareContentCustomizeCallback(SHARE_FILTER);
        oks.show(AppContext.getInstance());
    }

    /**
     * Returns the shortened form of a share page URL whose link parameter holds the details deep
     * link for this video.
     */
    public static String buildShareContent(String id,
                                           String title,
                                           VideoType type) {
        final String shareLink = buildShareLink(id, title, type);
        Log.d(TAG, "buildShareContent, shareLink is " + shareLink);

        Uri.Builder builder = addClientInfo(
                Uri.parse("http://share.example/kuaikan/interest").buildUpon());
        // The deep link is encoded by Uri.encode and again by appendQueryParameter, so the share
        // page receives it encoded twice.
        Uri uri = builder.appendQueryParameter("content_id", id)
                .appendQueryParameter("link", Uri.encode(shareLink))
                .build();

        // The Weibo platform instance is used only for its getShortLintk call on the full URL.
        String content = SHORT_LINK_CONVERTER.getShortLintk(uri.toString(), false);
        Log.d(TAG, "buildShareContent, content is " + content);
        return content;
    }

    private static String buildShareLink(String id,
                                         String title,
                                         VideoType type) {
        // The category id becomes a path segment and title and content id go in the query, so
        // category 3 gives a details URI whose path is /3.
        Uri uri = Uri.parse("kuaikan://details").buildUpon()
                .appendPath(Integer.toString(type.getCategoryId()))
                .appendQueryParameter("title", title)
                .appendQueryParameter("content_id", id)
                .build();

        return uri.toString();
    }

    /**
     * Same flow as buildShareContent, but the deep link carries the playable URLs, which
     * handleShareDate later reads back.
     */
    public static String buildShareStreamContent(String id,
                                                 String title,
                                                 String m3u8Url,
                                                 String realUrl) {
        final String shareLink = buildShareLink(id, title, m3u8Url, realUrl);
        Log.d(TAG, "buildShareStreamContent, shareLink is " + shareLink);

        Uri.Builder builder = addClientInfo(
                Uri.parse("http://share.example/kuaikan/interest").buildUpon());
        Uri uri = builder.appendQueryParameter("content_id", id)
                .appendQueryParameter("link", Uri.encode(shareLink))
                .build();

        String content = SHORT_LINK_CONVERTER.getShortLintk(uri.toString(), false);
        Log.d(TAG, "buildShareStreamContent, content is " + content);

        return content;
    }

    private static String buildShareLink(String id,
                                         String title,
                                         String m3u8Url,
                                         String realUrl) {
        // content_id is always appended; title and both URLs only when non-empty.
        final Uri.Builder builder = Uri.parse("kuaikan://links").buildUpon()
                .appendQueryParameter("content_id", id);

        if (!TextUtils.isEmpty(title)) {
            builder.appendQueryParameter("title", title);
        }

        if (!TextUtils.isEmpty(realUrl)) {
            // The URLs are encoded here and again by the builder; handleShareDate removes the
            // extra level with Uri.decode.
            builder.appendQueryParameter("url", Uri.encode(realUrl));
        }
        if (!TextUtils.isEmpty(m3u8Url)) {
            builder.appendQueryParameter("stream_url", Uri.encode(m3u8Url));
        }

        return builder.build().toString();
    }

    private static Uri.Builder addClientInfo(Uri.Builder builder) {
    	final Context context = AppContext.getInstance();
        // Appends package name, version code, version name, the getAndroidIdMDHash value and the
        // app channel as pn, vc, vn, uid and chn.
        return builder.appendQueryParameter("pn", AppContext.getInstance().getPackageName())
                .appendQueryParameter("vc", "" + SystemInfoUtil.getClientVersionCode(context))
                .appendQueryParameter("vn", SystemInfoUtil.getClientVersionName(context))
                .appendQueryParameter("uid", SystemInfoUtil.getAndroidIdMDHash(context))
                .appendQueryParameter("chn", PackageInfoUtil.getAppChannel(context));
    }

    /**
     * Expects a URI shaped like the output of the stream variant of buildShareLink:
     * getQueryParameter removes one level of encoding and Uri.decode removes the second.
     */
    public static void handleShareDate(Activity activity, Uri uri) {
        String streamUrl = uri.getQueryParameter("stream_url");
        String realUrl = uri.getQueryParameter("url");
        String contentId = uri.getQueryParameter("content_id");
        String title = uri.getQueryParameter("title");
        String scheme = "";
        // stream_url takes precedence over url when choosing the scheme recorded in analytics;
        // when neither is present the scheme stays empty and no event is sent.
        if (!TextUtils.isEmpty(streamUrl)) {
            streamUrl = Uri.decode(streamUrl);
            realUrl = Uri.decode(realUrl);
            uri = Uri.parse(streamUrl);
            scheme = uri.getScheme();
        } else if (!TextUtils.isEmpty(realUrl)) {
            realUrl = Uri.decode(realUrl);
            uri = Uri.parse(realUrl);
            scheme = uri.getScheme();
        }

        if (!TextUtils.isEmpty(scheme)) {
            // The label joins title and content id with an underscore; a missing one appears as
            // "null".
            LorviRenAnalytics.trackEvent("share_receive", "links_" + scheme, title + "_" + contentId);
        }

        // Playback is attempted even when both URLs are missing; the stream URL is passed in two
        // argument positions.
        PlayUtils.playWithPlayer(activity, contentId, title, realUrl, streamUrl, streamUrl, "", null);
    }
}
