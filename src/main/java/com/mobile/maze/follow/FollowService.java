/*
 * Runs on a worker thread to ask the server which followed items have new content, and raises a
 * notification for those that grew. onHandleIntent goes on only when FollowManager allows a
 * request now or the intent sets the force flag. requestFollow records the request time,
 * reschedules the alarm and posts the followed content ids. It hands the response, which may be
 * gzip-compressed, to postResult. postResult parses data.items; checkUpdate compares each item
 * with its stored row and writes newer counts back through Follow.updateFollow; showNotifications
 * passes the updated items to FollowManager.
 */
package com.mobile.maze.follow;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.mobile.maze.model.FollowItem;
import com.mobile.maze.util.IOUtil;
import com.mobile.maze.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FollowService extends IntentService {

    public static final String KEY_FORCE_REQUEST_FOLLOW = "force_request_follow";
    private static final String TAG = FollowService.class.getSimpleName();

    public FollowService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            Log.i(TAG, "intent is null ,return");
            return;
        }
        boolean forceRequestFollow = intent.getBooleanExtra(KEY_FORCE_REQUEST_FOLLOW, false);

        // The force extra, false by default, bypasses the check made by canRequestNow.
        if (FollowManager.getInstance().canRequestNow() || forceRequestFollow) {
            requestFollow();
        }

    }

    private void requestFollow() {
        // The time and alarm are set before the id list is read, so the schedule moves on even
        // when nothing is followed or the request fails.
        FollowManager.getInstance().setLastRequestTime();
        FollowManager.getInstance().setAlarm();
        String postParameters = getFollowItemIds();
        if (TextUtils.isEmpty(postParameters)) {
            return;
        }
        URL url;
        try {
            url = new URL(FollowManager.getInstance().getFollowApi());

            HttpURLConnection urlConnection = (HttpURLConnection) url
                    .openConnection();
            urlConnection.setRequestMethod("POST");
            // 15 seconds
            urlConnection.setConnectTimeout(15000);
            urlConnection.addRequestProperty("Accept-Encoding", "gzip");
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);

            urlConnection.connect();
            // getBytes() encodes the body with the platform default charset.
            urlConnection.getOutputStream().write(postParameters.getBytes());

            InputStream is = urlConnection.getInputStream();
            String result = "";

            // Only a response that declares gzip encoding is unwrapped; any other response is read
            // as it is.
            if ("gzip".equals(urlConnection.getContentEncoding())) {
                GZIPInputStream gzipInputStream = new GZIPInputStream(is);
                result = IOUtil.stream2String(gzipInputStream);
                gzipInputStream.close();
            } else {
                result = IOUtil.stream2String(is);
            }
            postResult(result);
            IOUtil.closeStream(is);
        } catch (ProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds "id_list=" followed by the content ids joined with "|"; the ids a1, b2 and c3 give
     * id_list=a1|b2|c3. With no followed items it returns an empty string, and requestFollow then
     * skips the network call.
     */
    private String getFollowItemIds() {
        ArrayList<FollowItem> followItems = Follow.getFollowItems();
        String postParameters = "";
        if (followItems != null && followItems.size() > 0) {
            StringBuilder builder = new StringBuilder();
            builder.append("id_list=");
            boolean isFirstElement = true;
            for (FollowItem item : followItems) {
                if (isFirstElement) {
                    isFirstElement = false;
                } else {
                    builder.append("|");
                }
                builder.append(item.getContentId());
            }
            postParameters = builder.toString();
        }
        return postParameters;
    }

    private void postResult(String result) {
        if (TextUtils.isEmpty(result)) {
            return;
        }
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(result);
            if (jsonObject == null) {
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        // The expected shape is {"data":{"items":[...]}}; if any level is missing, processing ends
        // silently.
        JSONObject data = jsonObject.optJSONObject("data");
        if (data == null) {
            return;
        }
        JSONArray array = data.optJSONArray("items");
        if (array == null) {
            return;
        }
        ArrayList<FollowItem> followItems = new ArrayList<FollowItem>();
        int length = array.length();

        for (int index = 0; index < length; index++) {
            FollowItem item = new FollowItem(array.optJSONObject(index));
            // Items for which isEmpty is true are dropped before the comparison.
            if (!item.isEmpty()) {
                followItems.add(item);
            }

        }

        ArrayList<FollowItem> updatedItems = checkUpdate(followItems);
        showNotifications(updatedItems);
    }

    private ArrayList<FollowItem> checkUpdate(ArrayList<FollowItem> serverItems) {

        // Stays null when the server list is null or empty; otherwise it collects merged items.
        ArrayList<FollowItem> updatedFollowItems = null;
        if (serverItems != null && serverItems.size() > 0) {
            updatedFollowItems = new ArrayList<FollowItem>();
            for (int index = 0; index < serverItems.size(); index++) {
                // at most three updated items are reported
                if (updatedFollowItems.size() >= 3) {
                    break;
                }

                FollowItem remote = serverItems.get(index);
                FollowItem local = Follow.query(remote.getContentId());
                // An item counts as updated only when a non-empty local row exists and the
                // server's total_count is larger, such as local 10 against remote 12. The merged
                // item goes to the notification list, and the remote item is written back so the
                // next check compares against 12.
                if (hasUpdate(local, remote) && !updatedFollowItems.contains(remote)) {
                    updatedFollowItems.add(local.merge(remote));
                    Follow.updateFollow(remote);
                }
            }
        }
        return updatedFollowItems;
    }

    private boolean hasUpdate(FollowItem local, FollowItem remote) {
        return remote != null && local != null && !local.isEmpty()
                && local.getTotalCount() < remote.getTotalCount();
    }

    private void showNotifications(ArrayList<FollowItem> followItems) {
        // A null or empty list raises no notification.
        if (followItems != null && followItems.size() > 0) {
            FollowManager.getInstance().showFollowNotification(followItems);
        }
    }
}
