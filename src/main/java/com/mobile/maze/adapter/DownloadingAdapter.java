/*
 * Shows the download list as cursor-backed DownloadItem rows, each carrying a delete button as its
 * openable menu. The constructor caches the cursor's column indexes in static fields of
 * DownloadListInfo, and bindView uses them to turn the current row into an info object bound to
 * the item. Tapping a row toggles its open position in the parent adapter; this adapter is
 * registered as its own open-item listener and calls notifyDataSetChanged, so rows rebind with the
 * new open state. The delete button logs an analytics event chosen by download status, clears the
 * download by id and deletes its file. DownloadListRecord turns a download into a JSON record that
 * can later be rebuilt and played.
 */
package com.mobile.maze.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorviren.wrapper.LorviRenAnalytics;
import com.downloader.plugin.MyDownloadInfo;
import com.mobile.maze.R;
import com.mobile.maze.downloads.Downloads;
import com.mobile.maze.model.IRecordable;
import com.mobile.maze.record.Records;
import com.mobile.maze.util.DownloadUtil;
import com.mobile.maze.util.SerializableUtil;
import com.mobile.maze.util.PlayUtils;
import com.mobile.maze.view.DownloadItem;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadingAdapter extends OpenableCursorAdapter implements
        OpenableCursorAdapter.OpenItemChangedListener {

    /**
     * Column names the cursor must carry; DownloadListInfo.init looks each one up with
     * getColumnIndexOrThrow, so a cursor missing any of them makes the constructor throw
     * IllegalArgumentException.
     */
    public static final String[] PROJECTION = new String[] {
            "_id",
            "_data",
            "status",
            "total_bytes",
            "current_bytes",
            "support_byte_range",
            "control",
            "extra1",
            "speed",
            "lastmod",
            "title",
            "mimetype",
            "notificationextras",
            "network",
    };

    private static final String TAG = DownloadingAdapter.class.getSimpleName();

    private final Context mContext;
    /**
     * Row click handler; it treats the clicked view's id as the list position to toggle.
     */
    private OpenableMenuTroggler mMenuTroggler = new OpenableMenuTroggler();
    /**
     * A single listener shared by every delete button; it finds which download to delete through
     * the clicked button's tag, not through any per-row state.
     */
    private DeleteButtonListener mDeleteListener = new DeleteButtonListener();

    public DownloadingAdapter(Context context, Cursor c) {
        super(context, c, true);
        // Must run before bindView builds any DownloadListInfo, because that constructor reads the
        // static indexes set here; being static, they are shared by all instances and match the
        // last cursor given to any adapter.
        DownloadListInfo.init(c);
        mContext = context;
        // Lets onOpenItemChanged refresh the list whenever the open row changes.
        setOpenItemChangedListener(this);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Views of any other type are returned from binding untouched.
        if (view instanceof DownloadItem) {
            DownloadItem item = (DownloadItem) view;
            DownloadListInfo info = new DownloadListInfo(cursor);
            item.bind(info);
            // The open flag comes from the adapter's state for this cursor position, so a recycled
            // view never keeps the open state of the row it showed before.
            int position = cursor.getPosition();
            item.setPosition(position);
            item.setOpen(isOpenAtPosition(position));
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        DownloadItem item = new DownloadItem(context);
        // A tap anywhere on the row toggles its open state.
        item.setOnClickListener(mMenuTroggler);

        // Places the menu under the content block, centered horizontally and pinned to the bottom
        // of the row.
        RelativeLayout.LayoutParams openableMenuLp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        openableMenuLp.addRule(RelativeLayout.BELOW, R.id.download_content);
        openableMenuLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        openableMenuLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        View openableMenu = createDeleteButton(context);
        item.addView(openableMenu, openableMenuLp);
        item.setOpenableMenu(openableMenu);
        return item;
    }

    private View createDeleteButton(Context context) {
        TextView btnDelete = new TextView(context);
        Resources res = context.getResources();

        Drawable deleteIcon = res.getDrawable(R.drawable.btn_download_delete);
        // setCompoundDrawables uses the drawable's bounds as they are, and a new drawable's bounds
        // are empty, so without this the icon would not be drawn.
        deleteIcon.setBounds(0, 0, deleteIcon.getIntrinsicWidth(), deleteIcon.getIntrinsicHeight());
        btnDelete.setCompoundDrawables(deleteIcon, null, null, null);

        String delete = res.getString(R.string.download_delete);
        // The two leading spaces put a gap between the icon and the label.
        btnDelete.setText("  " + delete);

        btnDelete.setOnClickListener(mDeleteListener);

        int margin = res.getDimensionPixelOffset(R.dimen.dl_menu_margin);

        // One margin value pads all four sides; setTextSize with a single argument is in scaled
        // pixels.
        btnDelete.setPadding(margin, margin, margin, margin);
        btnDelete.setTextColor(res.getColor(R.color.dl_menu_btn_text_color));
        btnDelete.setTextSize(16);
        return btnDelete;
    }

    /**
     * A MyDownloadInfo built from one cursor row, adding the title and speed and building the
     * labels sent with analytics events.
     */
    public static class DownloadListInfo extends MyDownloadInfo {
        private static int sIndexId;
        private static int sIndexFileName;
        private static int sIndexStatus;
        private static int sIndexTotalBytes;
        private static int sIndexCurrentBytes;
        private static int sIndexSupportByRange;
        private static int sIndexControl;
        private static int sIndexContentId;
        private static int sIndexSpeed;
        private static int sIndexLastMod;
        private static int sIndexTitle;
        private static int sIndexMimeType;
        private static int sIndexExtras;
        private static int sIndexDownloadNetwork;

        /**
         * Resolves every column once per cursor, so binding a row only does indexed reads instead
         * of name lookups.
         */
        private static void init(Cursor cursor) {
            sIndexId = cursor.getColumnIndexOrThrow("_id");
            sIndexFileName = cursor.getColumnIndexOrThrow("_data");
            sIndexStatus = cursor.getColumnIndexOrThrow("status");
            sIndexTotalBytes = cursor.getColumnIndexOrThrow("total_bytes");
            sIndexCurrentBytes = cursor.getColumnIndexOrThrow("current_bytes");
            sIndexSupportByRange = cursor.getColumnIndexOrThrow(
                    "support_byte_range");
            sIndexControl = cursor.getColumnIndexOrThrow("control");
            sIndexContentId = cursor.getColumnIndexOrThrow("extra1");
            sIndexSpeed = cursor.getColumnIndexOrThrow("speed");
            sIndexLastMod = cursor.getColumnIndexOrThrow("lastmod");
            sIndexTitle = cursor.getColumnIndexOrThrow("title");
            sIndexMimeType = cursor.getColumnIndexOrThrow("mimetype");
            sIndexExtras = cursor.getColumnIndexOrThrow("notificationextras");
            sIndexDownloadNetwork=cursor.getColumnIndexOrThrow("network");
                
        }

        public String title;
        public long speed;
        public DownloadListInfo(Cursor cursor) {
            // The support flag is true only when the column holds exactly 1; the extra1 column
            // supplies the content id.
            this(cursor.getInt(sIndexId),
                    cursor.getString(sIndexFileName),
                    cursor.getString(sIndexTitle),
                    cursor.getInt(sIndexControl),
                    cursor.getInt(sIndexStatus),
                    cursor.getLong(sIndexLastMod),
                    cursor.getInt(sIndexTotalBytes),
                    cursor.getInt(sIndexCurrentBytes),
                    cursor.getInt(sIndexSupportByRange) == 1,
                    cursor.getString(sIndexContentId),
                    cursor.getLong(sIndexSpeed),
                    cursor.getString(sIndexMimeType),
                    cursor.getString(sIndexExtras),
                    cursor.getInt(sIndexDownloadNetwork));
        }

        private DownloadListInfo(int id,
                final String fileName, final String title,
                final int control, final int status,
                final long lastModifyTime, final int totalBytes, final int currentBytes,
                boolean support, final String contentId,
                final long speed, final String type, final String extras
                ,final int downloadNetWork) {
            // Fields the projection does not carry are filled with empty strings, zeros and false.
            super(id, "", false, "", fileName, type, 0, 0, control, status,
                    0, 0, 0, lastModifyTime,
                    "", "", extras, "",
                    "", "", totalBytes, currentBytes, "", false, support, false,downloadNetWork);
            this.speed = speed;
            this.title = title;
            // Stored through the setter because getContentId, used by the labels and by toRecord,
            // reads it back from there.
            setContentId(contentId);
        }
        private String getCategoryName(){
            return DownloadUtil.parseCategoryName(mExtras);
        }
        
        private String getSplitContentId(){
            return DownloadUtil.splitContentId(getContentId());
        }
        /**
         * Joins category, title and split content id with underscores, e.g. category "movie",
         * title "Foo", split id "123" gives "movie_Foo_123"; an empty category becomes "unknown",
         * and a null title is appended as the text "null".
         */
        public String getDownloadLabel(){
            StringBuilder sb= new StringBuilder();
            String catogeryName=getCategoryName();
            if(TextUtils.isEmpty(catogeryName)){
                catogeryName="unknown";
            }
            return sb.append(catogeryName).append("_").append(title).append("_").append(getSplitContentId()).toString();
         }
        
        /**
         * Appends current and total bytes, e.g. "movie_Foo_123" with 500 of 1000 bytes gives
         * "movie_Foo_123_500_1000".
         */
        public String getDownloadLabelWithDownloadBytes(){
            return getDownloadLabel()+"_"+mCurrentBytes+"_"+mTotalBytes;
        }

        /**
         * Returns null when the extras are empty or are not valid JSON; a missing "image" key
         * gives an empty icon url, since optString falls back to "".
         */
        public DownloadListRecord toRecord() {
            if (!TextUtils.isEmpty(mExtras)) {
                try {
                    JSONObject json = new JSONObject(mExtras);
                    return new DownloadListRecord(json.optString("image"),
                            title, 
                            getContentId(),
                            mFileName);
                } catch (JSONException e) {
                }
            }

            return null;
        }
    }
    

    /**
     * Calls the toggle first so the row's menu closes or flips before the download is removed.
     */
    private class DeleteButtonListener extends OpenableMenuTroggler {
        @Override
        public void onClick(View v) {
            super.onClick(v);
            Object tag = v.getTag();
            // Clicks on a button whose tag is not a DownloadListInfo do nothing beyond the toggle.
            if (tag instanceof DownloadListInfo) {
                DownloadListInfo info = (DownloadListInfo)tag;
                int status=info.mStatus;
                if(Downloads.isStatusSuccess(status)){
                    LorviRenAnalytics.trackEvent("my_center", "click_download_delete_success",
                            info.getDownloadLabel());
                }else if(Downloads.isStatusError(status)){
                    LorviRenAnalytics.trackEvent("my_center", "click_download_delete_failed",
                            info.getDownloadLabel());
                }else{
                    LorviRenAnalytics.trackEvent("my_center", "click_download_delete_ongoing",
                            info.getDownloadLabel());
                    // Only downloads neither finished nor failed count as cancelled, and that
                    // event also carries the byte progress.
                    LorviRenAnalytics.trackEvent("download", "cancel",
                            info.getDownloadLabelWithDownloadBytes());
                }
                // Removes the download entry by id, then deletes the file named in its row.
                Downloads.clearDownload(mContext.getContentResolver(), info.mId);
                SerializableUtil.deleteFile(info.mFileName);
            }
        }
    }

    private class OpenableMenuTroggler implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int position = v.getId();
            troggleOpenPosition(position);
        }
    }

    @Override
    public void onOpenItemChanged(OpenableCursorAdapter adapter) {
        // Rebinding makes every visible row call setOpen again with the new state.
        notifyDataSetChanged();
    }

    /**
     * A playable history entry for a downloaded file, serialized as JSON with the keys image,
     * title, contentId and filePath.
     */
    public static class DownloadListRecord implements IRecordable {
        private final String mIconUrl;
        private final String mTitle;        
        private final String mContentId;
        private final String mFilePath;

        /**
         * Reads the same keys getRecordString writes, so a record survives a round trip through
         * its string form; missing keys become empty strings.
         */
        public DownloadListRecord(JSONObject json) {
            mIconUrl = json.optString("image");
            mTitle = json.optString("title");
            mContentId = json.optString("contentId");
            mFilePath = json.optString("filePath");
        }

        private DownloadListRecord(String iconUrl, String title, String contentId, String filePath) {
            mIconUrl = iconUrl;
            mTitle = title;
            mContentId = contentId;
            mFilePath = filePath;
        }

        @Override
        public String getIconUrl() {
            return mIconUrl;
        }

        @Override
        public String getTitle() {
            return mTitle;
        }

        @Override
        public String getRecordString() {
            // If a put fails, the exception is only printed and whatever was added so far is still
            // returned.
            JSONObject json = new JSONObject();
            try {
                json.put("image", mIconUrl);
                json.put("title", mTitle);
                json.put("contentId", mContentId);
                json.put("filePath", mFilePath);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json.toString();
        }
        
        @Override
        public String getRecordContentId() {
            return mContentId;
        }
        
        @Override
        public long getMinRecordInterval(){            
            // 30 minutes
            return 1800000L;
        }
        
        public void play(Context context) {
            // When the path is empty or the file no longer exists, only a toast is shown and
            // nothing is recorded.
            if (!TextUtils.isEmpty(mFilePath) && new File(mFilePath).exists()) {

                // Expects the content id in the form "<id>_<url>" with at least one underscore.
                // Only the first underscore splits, so the URL keeps any of its own.
                String [] info =  mContentId.split("_", 2);
                String contentId = info[0];
                String url = info[1];
                // Record then play.
                Records.record(context.getContentResolver(), this);

                // The id part and the url part split from the content id go to the player
                // separately, together with the local file path.
                PlayUtils.openWithBuiltinPlayerWithoutConfirm(context, contentId, mTitle, mFilePath,
                        url, "");
            } else {
                Toast.makeText(context, R.string.file_not_exist, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
