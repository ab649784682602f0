/*
 * Static helpers for the download feature. They pick a destination code from the external storage
 * state, check whether a named service runs in this process, read a label from the downloads
 * content provider, and resolve or measure a URL. buildDownloadContentId stores contentId + "_" +
 * url. splitContentId keeps only the text before the first underscore, and getDownloadLabel uses
 * it on the "extra1" column. URLs beginning with "javascript:" are first resolved synchronously
 * through GetRealUrlUtil in both getRealUrl and getContentLength.
 */
package com.mobile.maze.util;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.http.AndroidHttpClient;
import android.os.Environment;
import android.text.TextUtils;

import com.downloader.plugin.DownloadSystemFactoryImpl;
import com.downloader.plugin.GetRealUrlUtil;
import com.mobile.maze.downloads.AppContext;
import com.mobile.maze.downloads.Downloads;
import com.mobile.maze.downloads.util.StorageHelper;

import java.io.IOException;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下载
 */
public final class DownloadUtil {
    /**
     * The private constructor.
     */
    private DownloadUtil() {

    }

    public static final String MIME_TYPE_VIDEO = "video/*";

    public static final String MIME_TYPE_APPLICATION = "application/vnd.android.package-archive";

    /**
     * Upper bound passed to ActivityManager.getRunningServices in isServiceRunning, so only the
     * first 50 running services returned are scanned.
     */
    private static final int RETRIVE_SERVICE_COUNT = 50;
    /**
     * 默认值，初始化状态
     */
    public static final int DOWNLOAD_STATUS_NOT_START = 0;

    /**
     * 下载中
     */
    public static final int DOWNLOAD_STATUS_DOWNLOADING = 1;

    /**
     * 下载暂停
     */
    public static final int DOWNLOAD_STATUS_PAUSED = 2;

    /**
     * 文件已经下载
     */
    public static final int DOWNLOAD_STATUS_SUCCESS = 3;

    /**
     * 文件下载失败
     */
    public static final int DOWNLOAD_STATUS_FAILED = 4;

    /**
     * 获取下载目的地
     *
     * @return 下载目的地
     */
    public static int getDownloadDestination() {
        // A null or empty state counts as not mounted, so 0 is returned only for MEDIA_MOUNTED and
        // 2 for every other state, including null.
        int re;
        String state = StorageHelper.getExternalStorageState();
        if (!TextUtils.isEmpty(state) && state.equals(Environment.MEDIA_MOUNTED)) {
            re = 0;
        } else {
            re = 2;
        }
        return re;
    }

    //检测service是否启动
    public static boolean isServiceRunning(Context context, String className) {
        boolean isRunning = false;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        //ActivityManager.getRunningServices的参数表示最多返回的数量
        List<ActivityManager.RunningServiceInfo> serviceList
                = am.getRunningServices(RETRIVE_SERVICE_COUNT);

        // A null or empty service list means nothing matched, so the loop is skipped.
        if (serviceList == null || serviceList.size() < 1) {
            return false;
        }

        for (int i = 0; i < serviceList.size(); i++) {
            // A match needs both the class name to contain className as a substring and the
            // service's pid to equal this process, so a same-named service in another process does
            // not count.
            if (serviceList.get(i).service.getClassName().contains(className) &&
                    serviceList.get(i).pid == android.os.Process.myPid()) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }

    //下载请求时，构造contentId
    public static String buildDownloadContentId(String contentId, String downloadUrl) {
        String downloadContentId = contentId + "_" + downloadUrl;

        return downloadContentId;
    }

    //将下载的contentId和downloadUrl分离
    public static String splitContentId(String downloadContentId) {
        String contentId = downloadContentId;

        // Null or empty input is returned as it is, without searching for a separator.
        if(TextUtils.isEmpty(contentId)) {
            return contentId;
        }

        int index = contentId.indexOf("_");
        if(index > -1){
            contentId = contentId.substring(0, index);
        }

        return contentId;
    }

    public static String parseCategoryName(String extra) {
        // Empty input returns the input itself, which may be null. Malformed JSON returns "", and
        // a missing "category_name" key also gives "" through optString.
        String categoryName = "";
        if(TextUtils.isEmpty(extra)) {
            return extra;
        }
        try{
            JSONObject json = new JSONObject(extra);
            categoryName = json.optString("category_name");
        }catch (JSONException e){
            categoryName = "";
        }
        return categoryName;
    }

    /**
     * Columns read by getDownloadLabel: the row title and the combined id built by
     * buildDownloadContentId.
     */
    private static final String[] PROJECTION_LABEL = new String[] {
            "title",
            "extra1"
    };

    public static String getDownloadLabel(ContentResolver resolver, int _id) {
        String label = null;
        // A null resolver or a negative id returns null without querying.
        if (resolver == null || _id < 0)  {
            return label;
        }

        Cursor labelCursor = null;
        try{
            // Queries the single row at Downloads.CONTENT_URI with the id appended as a path
            // segment; only the first row is read.
            labelCursor = resolver.query(
                    Downloads.CONTENT_URI.buildUpon().appendPath(String.valueOf(_id)).build(),
                    PROJECTION_LABEL, null, null, null);

            if (labelCursor != null && labelCursor.moveToFirst()) {
                label = labelCursor.getString(labelCursor.getColumnIndex(
                        "title"));
                String contentId = labelCursor.getString(labelCursor.getColumnIndex(
                        "extra1"));

                contentId = splitContentId(contentId);
                label = label + "_" + contentId;
            }
        } finally {
            // Closing in finally releases the cursor even when reading a column throws.
            if (labelCursor != null) {
                labelCursor.close();
            }
        }
        return label;
    }


    public static long getContentLength(String url) {
        long contentLength = 0;

        if (TextUtils.isEmpty(url)) {
            return contentLength;
        }

        // javascript: links are resolved to a real URL first, and the method recurses on that URL,
        // so the call blocks for both the lookup and the HEAD request.
        if (url.startsWith("javascript:")) {
            final String realUrl = GetRealUrlUtil.getInstance(AppContext.getInstance()).getRealUrlSync(url);
            Log.i(DownloadSystemFactoryImpl.class.getSimpleName(), "[DownloadUtil] originUri is " + url + " , result url is " + realUrl);
            contentLength = getContentLength(realUrl);
            return contentLength;
        }

        AndroidHttpClient client = null;
        try {
            client = AndroidHttpClient.newInstance("AndroidDownloadManager");

            // To Enable http 301 Permanently moved handling
            client.getParams().setBooleanParameter(
                    ClientPNames.HANDLE_REDIRECTS, true);

            // A HEAD request fetches only headers, so no body is downloaded.
            HttpUriRequest request = new HttpHead(url);
            HttpResponse response = client.execute(request);

            Header lengthHeader = response
                    .getFirstHeader(HTTP.CONTENT_LEN);
            // With no Content-Length header, or after an IOException, the result stays 0.
            if (lengthHeader != null) {
                contentLength = Long.valueOf(lengthHeader.getValue());
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (client != null) {
                // Closing in finally releases the client's connections on both success and
                // failure.
                client.close();
            }
        }

        return contentLength;
    };

    public static String getRealUrl(String url) {
        // Null or empty input becomes "", so the startsWith check cannot throw and "" is returned.
        if (TextUtils.isEmpty(url)) {
            url = "";
        }

        String realUrl = url;
        // Only javascript: URLs are resolved; any other URL is returned as given.
        if (url.startsWith("javascript:")) {
            realUrl = GetRealUrlUtil.getInstance(AppContext.getInstance()).getRealUrlSync(url);
            Log.i(DownloadSystemFactoryImpl.class.getSimpleName(), "[DownloadUtil] [getRealUrl]originUri is " + url + " , result url is " + realUrl);
        }

        return realUrl;
    }
}
