/*
 * Handles push-message broadcasts that carry a URI string in "apppage_params". The URI authority
 * picks a matcher from a fixed map, and that matcher opens either a video detail page or a subject
 * video list. Every message that reaches a matcher first records a push click event. With a
 * network, the launch is tracked and the page opens; without one, only an offline event is
 * recorded and nothing opens. Unknown authorities, empty params and other actions are ignored.
 */
package com.mobile.maze.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.lorviren.wrapper.LorviRenAnalytics;
import com.mobile.maze.model.VideoCategory;
import com.mobile.maze.model.VideoInfo;
import com.mobile.maze.track.VideoType;
import com.mobile.maze.ui.MoreVideoAcivitiy;
import com.mobile.maze.util.ActivityStackManager;
import com.mobile.maze.util.DateUtil;
import com.mobile.maze.util.LogUtil;
import com.mobile.maze.util.NetworkUtil;

import java.util.HashMap;
import java.util.Map;

public class CommandReceiver extends BroadcastReceiver {

    private static final String TAG = "CommandReceiver";

    /**
     * Template base: handleEstoreUrlParams does the shared tracking and the network check, and
     * calls the subclass's EstoreUrlWithNetwork only when a network is available.
     */
    private static abstract class EstoreUrlMatcher {
        protected abstract boolean EstoreUrlWithNetwork(Context context, String strParams, int messageId);

        protected boolean handleEstoreUrlParams(Context context, String strParams, int messageId) {
            // 统计推送信息点击事件
            LorviRenAnalytics.trackEvent("push", "click", "" + messageId);

            // 有网络时进入详情页，无网络时只上报离线统计
            boolean isProcessed = false;
            if (NetworkUtil.isNetworkAvailable(context)) {
                CommandReceiver.trackLaunch();
                // The result is false both when offline and when the subclass reports failure, and
                // onReceive only logs the outcome.
                isProcessed = EstoreUrlWithNetwork(context, strParams, messageId);
            } else {
                LorviRenAnalytics.trackEvent("push", "offline_load", "" + messageId);
                LogUtil.i("beluga_show", "push-->offline_load-->"+ messageId );
            }

            return isProcessed;
        }

    }

    /**
     * Keyed by URI authority, so a URI whose authority is video_detail goes to
     * VideoDetailUrlMatcher; the map is filled once in the static block and only read after that.
     */
    private static final Map<String, EstoreUrlMatcher> COMMAND_MATCHERS = new HashMap<String, EstoreUrlMatcher>();
    static {
        COMMAND_MATCHERS.put(VideoDetailUrlMatcher.TYPE, new VideoDetailUrlMatcher());
        COMMAND_MATCHERS.put(SubjectInfoUrlMatcher.TYPE, new SubjectInfoUrlMatcher());
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals("com.mimeren.eshore.action.apppage")) {
            String strParams = intent.getStringExtra("apppage_params");
            LogUtil.d(TAG, "DependentConstants.APPS_APP_PAGE_ACTION received, strParams: " + strParams);
            if (!TextUtils.isEmpty(strParams)) {
                Uri uri = Uri.parse(strParams);
                if (uri != null) {
                    String strType = uri.getAuthority();
                    if (!TextUtils.isEmpty(strType)) {
                        EstoreUrlMatcher matcher = COMMAND_MATCHERS.get(strType);
                        if (matcher != null) {
                            // Defaults to -1 when the broadcast carries no message id; the value
                            // is still passed on and tracked as the text "-1".
                            int messageId = intent.getIntExtra("message_id", -1);
                            if (matcher.handleEstoreUrlParams(context, strParams, messageId)) {
                                LogUtil.d(TAG, "DependentConstants.APPS_APP_PAGE_ACTION handle message done, id " + messageId + " ,type: " + strType);
                            } else {
                                LogUtil.d(TAG, "DependentConstants.APPS_APP_PAGE_ACTION handle message failed, id " + messageId + " ,type: " + strType);
                            }
                        }
                    }
                }
            }
        }
    }

    private static void trackLaunch() {
        // Tracks only when ActivityStackManager reports that no activity has started, so a push
        // opened while the app is already running is not counted as a launch.
        if(!ActivityStackManager.hasActivityStarted()){
            LorviRenAnalytics.trackEvent("app", "launch", DateUtil.getCurrentTimeGrad(1));
            LorviRenAnalytics.trackEvent("app", "launch_method", "push");
        }
    }

    private static class VideoDetailUrlMatcher extends EstoreUrlMatcher {
        public static final String TAG = "CommandReceiver#AppDetailUrlMatcher";
        public static final String TYPE = "video_detail";
        /**
         * In the query, the key type carries the category id and the key id carries the content
         * id.
         */
        private static final String CATEGORY_ID_KEY = "type";
        private static final String CONTENT_ID_KEY = "id";

        @Override
        protected boolean EstoreUrlWithNetwork(Context context, String strParams, int messageId) {
            boolean isSuccess = true;
            if (TextUtils.isEmpty(strParams)) {
                isSuccess = false;
            } else {
                Uri uri = Uri.parse(strParams);
                VideoInfo videoInfo = new VideoInfo();
                String categoryId = uri.getQueryParameter(CATEGORY_ID_KEY);
                if(!TextUtils.isEmpty(categoryId)){
                    // Example: type=2 sets category 2, while a missing or empty type falls back to
                    // the movie category.
                    videoInfo.mCategoryId = Integer.parseInt(categoryId);
                } else {
                    videoInfo.mCategoryId = VideoType.MOVIE.getCategoryId();
                }
                videoInfo.mContentId = uri.getQueryParameter(CONTENT_ID_KEY);
                // The video type and its title, used as the track category, both come from the
                // same category id.
                videoInfo.mVideoType = VideoType.fromCategoryId(videoInfo.mCategoryId);
                videoInfo.mUrlType = VideoInfo.URL_TYPE.DETAIL_INFO;
                videoInfo.mUrl = "";
                videoInfo.setBelugaCategory("");
                videoInfo.setBelugaAction("");
                // Marks the info as coming from a push and attaches the message id, while URL,
                // beluga category and beluga action are left empty.
                videoInfo.setIsFromPush(true);
                videoInfo.setMessageId("" + messageId);
                videoInfo.setTrackCategoryName(videoInfo.mVideoType.getTitle());
                // Returns true after handleClick whenever params are non-empty; nothing from
                // handleClick feeds into the return value.
                videoInfo.handleClick(context);
            }

            return isSuccess;
        }
    }

    private static class SubjectInfoUrlMatcher extends EstoreUrlMatcher {
        public static final String TAG = "CommandReceiver#SubjectInfoUrlMatcher";
        public static final String TYPE = "subject_detail";
        private static final String SUBJECT_ID_KEY = "id";
        @Override
        protected boolean EstoreUrlWithNetwork(Context context, String strParams, int messageId) {
            boolean isSuccess = true;
            if (TextUtils.isEmpty(strParams)) {
                isSuccess = false;
            } else {
                Intent intent = new Intent(context, MoreVideoAcivitiy.class);
                VideoCategory videoCategory = new VideoCategory();
                videoCategory.setIsSubject(true);
                Uri uri = Uri.parse(strParams);
                // getQueryParameter returns null when id is absent, and the category is still
                // built and the activity still started.
                videoCategory.setId(uri.getQueryParameter(SUBJECT_ID_KEY));
                videoCategory.setType("video");
                videoCategory.setIsFromPush(true);
                videoCategory.setMessageId("" + messageId);
                // NEW_TASK is required to start an activity from a receiver's Context.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("key_video_category", videoCategory);
                intent.putExtra("key_track_category", "from_push");
                context.startActivity(intent);
            }

            return isSuccess;
        }
    }
}
