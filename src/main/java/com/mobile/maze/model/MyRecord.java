/*
 * Wraps one row of a record table read from a Cursor. The row's type column names a model class
 * and its _data column holds that model's JSON. parseRecord turns the two into a matching private
 * adapter. Title, icon URL and click handling all go through that adapter, so callers need not
 * know the record kind. An unknown type, an empty column or JSON that fails to parse selects the
 * shared DEFAULT_RECORD, which shows "unknown" and ignores clicks.
 */
package com.mobile.maze.model;

import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.widget.Toast;

import com.downloader.plugin.GetRealUrlUtil;
import com.mobile.maze.R;
import com.mobile.maze.adapter.DownloadingAdapter;
import com.mobile.maze.record.Records;
import com.mobile.maze.util.DownloadUtil;
import com.mobile.maze.util.Log;
import com.mobile.maze.util.PlayUtils;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyRecord {
    public static final int FLAG_ALL_CLEAR = -1;

    public int id;
    public long lastMod;
    public String contentId;

    private AbsRecord mRecord;

    /**
     * Has no state, so one instance serves every unparseable row; its "unknown" strings are what
     * such rows display.
     */
    private static final AbsRecord DEFAULT_RECORD = new AbsRecord() {
        @Override
        public void handleClick(Context context) {
        }

        @Override
        public String getTitle() {
            return "unknown";
        }

        @Override
        public String getIconUrl() {
            return "unknown";
        }
    };

    /**
     * The cursor must already sit on a row with _id, last_modification, type, _data and content_id
     * columns, or getColumnIndexOrThrow throws IllegalArgumentException.
     */
    public MyRecord(Cursor cursor) {
        id = cursor.getInt(cursor.getColumnIndexOrThrow(BaseColumns._ID));
        lastMod = cursor.getLong(
                cursor.getColumnIndexOrThrow("last_modification"));
        String type = cursor.getString(
                cursor.getColumnIndexOrThrow("type"));
        String data = cursor.getString(
                cursor.getColumnIndexOrThrow("_data"));
        contentId = cursor.getString(
                cursor.getColumnIndexOrThrow("content_id"));

        // A JSON parse error is only printed; mRecord stays null and the check below swaps in the
        // default.
        try {
            mRecord = parseRecord(type, data);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (mRecord == null) {
            mRecord = DEFAULT_RECORD;
        }
    }

    /**
     * Matches type against the fully qualified names of VideoInfo, NovelInfo, Chapter and
     * DownloadListRecord. For example, a type of com.mobile.maze.model.VideoInfo gives a
     * VideoRecord. Any other type returns null without parsing data. Malformed data makes new
     * JSONObject throw JSONException.
     */
    private AbsRecord parseRecord(String type, String data) throws JSONException {
        AbsRecord record = null;
        if (TextUtils.isEmpty(type) || TextUtils.isEmpty(data)) {
            return null;
        }

        if (VideoInfo.class.getName().equals(type)) {
            record = new VideoRecord(new JSONObject(data));
        } else if (NovelInfo.class.getName().equals(type)) {
            record = new NovelRecord(new JSONObject(data));
        } else if (Chapter.class.getName().equals(type)) {
            record = new ChapterRecord(new JSONObject(data));
        } else if (DownloadingAdapter.DownloadListRecord.class.getName().equals(type)) {
            record = new DownloadRecord(new JSONObject(data));
        }

        return record;
    }

    public String getIconUrl() {
        return mRecord.getIconUrl();
    }

    public String getTitle() {
        return mRecord.getTitle();
    }

    public void handleClick(Context context) {
        mRecord.handleClick(context);
    }

    /**
     * For example, title "Foo" gives "Foo_" followed by DownloadUtil.splitContentId(contentId).
     * For the default record the title part is "unknown".
     */
    public String getLabel() {
        return getTitle() + "_" + DownloadUtil.splitContentId(contentId);
    }

    /**
     * Common shape each record kind adapts its model to, so MyRecord can delegate without type
     * checks.
     */
    private interface AbsRecord {
        public String getTitle();

        public String getIconUrl();

        public void handleClick(Context context);
    }

    /**
     * Forwards every call to a VideoInfo built from the stored JSON.
     */
    private class VideoRecord implements AbsRecord {

        private VideoInfo mVideo;

        public VideoRecord(JSONObject json) {
            mVideo = new VideoInfo(json);
        }

        @Override
        public String getTitle() {
            return mVideo.getTitle();
        }

        @Override
        public String getIconUrl() {
            return mVideo.getIconUrl();
        }

        @Override
        public void handleClick(Context context) {
            mVideo.handleClick(context);
        }
    }

    /**
     * Forwards every call to a NovelInfo built from the stored JSON.
     */
    private class NovelRecord implements AbsRecord {

        private NovelInfo mNovel;

        public NovelRecord(JSONObject json) {
            mNovel = new NovelInfo(json);
        }

        @Override
        public String getTitle() {
            return mNovel.getTitle();
        }

        @Override
        public String getIconUrl() {
            return mNovel.getIconUrl();
        }

        @Override
        public void handleClick(Context context) {
            mNovel.handleClick(context);
        }
    }

    /**
     * A click plays the download list record directly instead of opening a detail screen.
     */
    private class DownloadRecord implements AbsRecord {

        private final DownloadingAdapter.DownloadListRecord mRecord;

        public DownloadRecord(JSONObject json) {
            mRecord = new DownloadingAdapter.DownloadListRecord(json);
        }

        @Override
        public String getTitle() {
            return mRecord.getTitle();
        }

        @Override
        public String getIconUrl() {
            return mRecord.getIconUrl();
        }

        @Override
        public void handleClick(Context context) {
            mRecord.play(context);
        }
    }

    /**
     * Picks its stream once at construction and plays the chapter through PlayUtils, handling the
     * URL lookup result in mGetRealUrlListener.
     */
    private class ChapterRecord implements AbsRecord {
        protected static final String TAG = "ChapterRecord";
        private Chapter mChapter;
        private AbsVideoStreamAddress mStream;
        private WeakReference<Context> mContextWeakRef;

        public ChapterRecord(JSONObject json) {
            mChapter = new Chapter(json);
            mStream = getCurrentStreamAddress();
        }

        /**
         * Returns the first stream, or null when the chapter has none. A null makes handleClick
         * and both callbacks pass empty URL and source strings.
         */
        private AbsVideoStreamAddress getCurrentStreamAddress() {
            AbsVideoStreamAddress absAddress = null;
            if (mChapter != null) {
                List<AbsVideoStreamAddress> streams = mChapter.getStreams();
                if (!streams.isEmpty()) {
                    absAddress = streams.get(0); // get first stream
                }
            }
            return absAddress;
        }

        @Override
        public String getTitle() {
            return mChapter.getTitle();
        }

        @Override
        public String getIconUrl() {
            return mChapter.getIconUrl();
        }

        @Override
        public void handleClick(Context context) {
            // The weak reference does not keep the Context reachable; the callbacks return
            // silently once it is collected.
            mContextWeakRef = new WeakReference<Context>(context);
            String httpUrl = "", source = "";
            if (mStream != null) {
                httpUrl = mStream.getOriginalUrl();
                source = mStream.getSource();
            }
            Records.record(context.getContentResolver(), mChapter);
            // mGetRealUrlListener is passed along and receives either the resolved URL or a
            // timeout.
            PlayUtils.playWithPlayer(context, mChapter.getContentId(),
                    mChapter.getTitle(), mChapter.getUrl(), httpUrl,
                    httpUrl, source, mGetRealUrlListener);
        }

        /**
         * This field initializer runs before the constructor body. The listener reads mStream and
         * mContextWeakRef only when called, so both are set by then.
         */
        private GetRealUrlUtil.DefaultGetRealUrlListener mGetRealUrlListener = new GetRealUrlUtil
                .DefaultGetRealUrlListener() {

            @Override
            public void onGetUrl(String downloadUrl) {
                Log.d(TAG, "onGetUrl: "+downloadUrl);
                // No context is stored unless handleClick has run, and the stored one may be gone;
                // in either case the result is dropped.
                if (mContextWeakRef == null) {
                    return;
                }

                Context context = mContextWeakRef.get();
                if (context == null) {
                    return;
                }
                String httpUrl = "", source = "";
                if (mStream != null) {
                    httpUrl = mStream.getOriginalUrl();
                    source = mStream.getSource();
                }

                // Opens the resolved URL in the built-in player and still sends the first stream's
                // original URL and source with it.
                PlayUtils.openWithBuiltinPlayer(context, mChapter.getContentId(),
                        mChapter.getTitle(), downloadUrl, httpUrl, source);
            }

            @Override
            public void onTimeout() {
                Log.d(TAG, "onTimeout:");
                if (mContextWeakRef == null) {
                    return;
                }

                Context context = mContextWeakRef.get();
                if (context == null) {
                    return;
                }
                // On timeout the user sees an error toast. The chapter's content id, stream URL
                // and source are then reported to ApkStore.
                Toast.makeText(context, R.string.toast_error_get_real_url, Toast.LENGTH_SHORT)
                        .show();
                String httpUrl = "", source = "";
                if (mStream != null) {
                    httpUrl = mStream.getOriginalUrl();
                    source = mStream.getSource();
                }
                ApkStore.getStore(context).reportErrorJsAddress(mChapter.getContentId(),
                        httpUrl, source);
            }
        };
    }
}
