/*
 * Holds one chapter or episode of a video, built from server JSON or from a Parcel, and exposes
 * its stream addresses for playback and offline download. The first entry in mStreams drives every
 * download decision. isDownloadable asks that stream directly. isDownloadingOrDownloadComplete,
 * handleDownloadClick and getRecordContentId all build the same key from it: content id,
 * underscore, the stream's original URL. Because the key matches, the status lookup finds the
 * downloads started here. The bind methods turn that state into enabled or disabled, labelled list
 * rows, and compareTo sorts chapters by index.
 */
package com.mobile.maze.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorviren.wrapper.LorviRenAnalytics;
import com.mobile.maze.R;
import com.mobile.maze.manager.DownloadStatusManager;
import com.mobile.maze.manager.MyDownloadManager;
import com.mobile.maze.track.VideoType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Chapter implements Parcelable, IRecordable, Comparable<Chapter>{
	
	private static final String TAG = Chapter.class.getSimpleName();
	
	private int mIndex;
	
	private String mDescription;
	
	private String mTitle;
	
	private String mUrl;
	
	private String mIconUrl = "";
	
	private int mPrice;
	
	private String mContentId;
	
	private int mCategoryId;
	
	/**
	 * Set only when the chapter is built from JSON. It backs getRecordString and is updated by
	 * setIconUrl. It is not written to a Parcel, so a parcelled copy returns a null record string.
	 */
	private JSONObject mJsonObject;
	
	private ArrayList<AbsVideoStreamAddress> mStreams = new ArrayList<AbsVideoStreamAddress>();
	
	public List<AbsVideoStreamAddress> getStreams() {
		return mStreams;
	}
	
	/**
	 * Decided by the first stream alone; an empty list gives false.
	 */
	public boolean isDownloadable() {
		boolean downloadable = false;
		if (mStreams != null && mStreams.size() != 0) {
			AbsVideoStreamAddress stream = mStreams.get(0);
			if (stream != null) {
				downloadable = stream.isDownloadable();
			}
		}
		return downloadable;
	}
	
	public boolean isDownloadingOrDownloadComplete() {
		boolean isDownloading = false;
		if (mStreams != null && mStreams.size() != 0) {
			AbsVideoStreamAddress stream = mStreams.get(0);
			// This is the same composite key that handleDownloadClick builds; changing one format
			// without the other makes started downloads look absent. For example, id "12" and
			// original URL "u1" give "12_u1".
			String contentId = mContentId + "_" + stream.getOriginalUrl();
			// Any nonzero status from the manager counts as downloading or complete; zero means
			// the manager has no record of this key.
			isDownloading = DownloadStatusManager.getInstance().getDownloadStatusByContentId(contentId) != 0;
		}
		return isDownloading;
	}
	
	public String getUrl() {
		return mUrl;
	}

	@Override
	public String getTitle() {
		return mTitle;
	}
	
	public int getIndex() {
		return mIndex;
	}
	
	public String getContentId() {
		return mContentId;
	}
	
	public Chapter() {
		
	}
	
	/**
	 * Reads fields in exactly the order writeToParcel writes them, so adding a field means
	 * changing both methods at the same position.
	 */
	public Chapter(Parcel in) {
		mIndex = in.readInt();
		mDescription = in.readString();
		mTitle = in.readString();
		mUrl = in.readString();
		mIconUrl = in.readString();
		mPrice = in.readInt();
		// The list is read with this class's loader, so its stream elements must be restorable
		// through it.
		mStreams = in.readArrayList(Chapter.class.getClassLoader());
		mContentId = in.readString();
		mCategoryId = in.readInt();
	}
	
	/**
	 * Missing keys fall back to optString's empty string and optInt's 0. A null json leaves every
	 * field at its default, including mIconUrl as "".
	 */
	public Chapter(JSONObject json) {
		if (json != null) {
			mJsonObject = json;
			mContentId = json.optString("content_id");
			mCategoryId = json.optInt("category_id");
			mIndex = json.optInt("index");
			mDescription = json.optString("description");
			mTitle = json.optString("title");
			mUrl = json.optString("url");
			mIconUrl = json.optString("image");
			mPrice = json.optInt("price");
			JSONArray streams = json.optJSONArray("streams");
			if (streams != null) {
				int streamsNum = streams.length();
				for (int i = 0; i < streamsNum; i++) {
					JSONObject streamJsonObject = streams.optJSONObject(i);
					AbsVideoStreamAddress stream = VideoStreamAddressFactory.parseVideoStreamAddress(streamJsonObject);
					// Entries the factory cannot parse are dropped, so positions in mStreams can
					// differ from positions in the JSON array.
					if (stream != null) {
						mStreams.add(stream);
					}
				}
				
			}
		}
	}
	
	@Override
	public String getRecordString() {
		// Returns the original JSON text, including any image change made through setIconUrl.
		if (mJsonObject != null) {
			return mJsonObject.toString();
		}
		return null;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mIndex);
		dest.writeString(mDescription);
		dest.writeString(mTitle);
		dest.writeString(mUrl);
		dest.writeString(mIconUrl);
		dest.writeInt(mPrice);
		dest.writeList(mStreams);
		dest.writeString(mContentId);
		dest.writeInt(mCategoryId);
	}
	
	public static final Parcelable.Creator<Chapter> CREATOR = new Parcelable.Creator<Chapter>() {

		@Override
		public Chapter createFromParcel(Parcel source) {
			return new Chapter(source);
		}

		@Override
		public Chapter[] newArray(int size) {
			return new Chapter[size];
		}
	};
	
	public void bindVarietyDownloadView(View convertView) {
		TextView tvTitle = (TextView) convertView.findViewById(R.id.title);
		tvTitle.setText(mTitle);
		
		// A row is clickable only when the first stream allows download and no download for it is
		// running or finished.
		if (isDownloadable() && !isDownloadingOrDownloadComplete()) {
			tvTitle.setEnabled(true);
			convertView.setEnabled(true);
		} else {
			tvTitle.setEnabled(false);
			convertView.setEnabled(false);
		}
		
		ImageView ivLabel = (ImageView) convertView.findViewById(R.id.label);
		// The label marks rows already queued or saved. Each call to
		// isDownloadingOrDownloadComplete queries the status manager again.
		if (isDownloadingOrDownloadComplete()) {
			ivLabel.setVisibility(View.VISIBLE);
		} else {
			ivLabel.setVisibility(View.GONE);
		}
	}
	
	public void bindTVDownloadView(View convertView) {
		TextView tvEpisode = (TextView) convertView.findViewById(R.id.title);
		// TV rows show an episode string formatted from mIndex instead of the title.
		tvEpisode.setText(convertView.getContext().getString(R.string.content_detail_chapter, mIndex));
		
		if (isDownloadable() && !isDownloadingOrDownloadComplete()) {
			tvEpisode.setEnabled(true);
			convertView.setEnabled(true);
		} else {
			tvEpisode.setEnabled(false);
			convertView.setEnabled(false);
		}
		
		ImageView ivLabel = (ImageView) convertView.findViewById(R.id.label);
		if (isDownloadingOrDownloadComplete()) {
			ivLabel.setVisibility(View.VISIBLE);
		} else {
			ivLabel.setVisibility(View.GONE);
		}
	}
	
    public void handleDownloadClick(Context context) {       
        List<AbsVideoStreamAddress> streams = this.getStreams();
        // With no streams, nothing is queued or tracked.
        if (!streams.isEmpty()) {
            AbsVideoStreamAddress stream = streams.get(0);
            MyDownloadManager.DownloadParameters parameters = new MyDownloadManager.DownloadParameters();
            parameters.title = this.mTitle;
            parameters.url = stream.getOriginalUrl();
            // Must match the key in isDownloadingOrDownloadComplete, so the row turns disabled
            // once the manager reports a status for this click.
            parameters.contentId = this.mContentId + "_" + parameters.url;
            parameters.category = VideoType.fromCategoryId(this.mCategoryId);
            parameters.iconUrl = this.mIconUrl;
            MyDownloadManager.getInstance(context).doDownload(parameters);
            // The analytics label is title, underscore, content id, for example "Ep1_12".
            String label = new StringBuilder(mTitle).append('_').append(this.mContentId).toString();
            LorviRenAnalytics.trackEvent("detail", "click_offline_download", label);
        }
    }

	@Override
	public int compareTo(Chapter another) {
		// Orders by index ascending: 2 against 5 gives -1, and equal indexes give 0.
		return mIndex < another.mIndex ? -1 : (mIndex == another.mIndex ? 0 : 1);
	}
	
	public void setIconUrl(String url) {
		// Null or empty URLs are ignored and the current icon is kept.
		if (!TextUtils.isEmpty(url)) {
			mIconUrl = url;
			if (mJsonObject != null) {
				try {
					// Keeps the stored JSON in step, so the recorded string carries the new image;
					// a JSONException is only printed, and mIconUrl is already updated.
					mJsonObject.put("image", url);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	@Override
	public String getIconUrl() {
		return mIconUrl;
	}
	
	@Override
	public String getRecordContentId() {
		 String recordContentId = null;
         List<AbsVideoStreamAddress> streams = getStreams();
         // With streams, the record key matches the download key. Without streams it falls back to
         // the bare content id, or to null when that is empty.
         if (!streams.isEmpty()) {
             AbsVideoStreamAddress stream = streams.get(0);
             recordContentId = this.mContentId + "_" + stream.getOriginalUrl();
         } else {
             if (!TextUtils.isEmpty(this.mContentId)) {
                 recordContentId = mContentId;
             }
         }
         return recordContentId;
	}
	
	@Override
	public long getMinRecordInterval() {
		// A fixed interval value reported to callers of IRecordable.
		return 1800000L;
	}
}
