/*
 * Holds one novel entry parsed from a JSON object, draws it into a list row, and on tap records
 * the visit, sends analytics events and opens the novel's URL in a web view screen. The JSON
 * constructor fills the display fields and the inherited tracking fields. bind() stores this
 * object as the row's tag and attaches one shared click listener, which reads the tag back and
 * calls handleClick. The Beluga category and action come from the TrackObject setters; they decide
 * whether the click event fires and which label the page-view event gets.
 */
package com.mobile.maze.model;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lorviren.wrapper.LorviRenAnalytics;
import com.mobile.maze.Configuration;
import com.mobile.maze.R;
import com.mobile.maze.record.Records;
import com.mobile.maze.ui.BaseWebViewActivity;
import com.mobile.maze.util.EditUtils;
import com.mobile.maze.util.LogUtil;
import com.mobile.maze.widget.RemoteImageView;

import org.json.JSONException;
import org.json.JSONObject;

public class NovelInfo extends TrackObject implements DataViewBinder , IRecordable {

	/**
	 * Four hours in milliseconds: 4 × 60 × 60 × 1000 = 14,400,000, handed out by
	 * getMinRecordInterval.
	 */
	private static final long MIN_RECORD_INTERVAL = 4 * 60 * 60 * 1000;

	private static final String TAG = VideoInfo.class.getSimpleName();

	public String mTitle;
	public String mIconUrl;
	public String mIconId;
	public String mCategoryName;
	public String mContentId;
	public String mUrl;
	public String mCategoryId;
	public String mOrder;
	public String mDescription;
	public String mVisitors;

	public String mAuthor;
	public String mChapters;//未完结
	public int mWords;
	public String mLastChapter;
	/**
	 * Raw "update_state" flag; the constructor copies it into mIsComplete.
	 */
	public boolean mUpdateState;

	public boolean mIsComplete;
	/**
	 * Stays empty for complete novels; for incomplete ones it holds the chapters text shown in the
	 * row.
	 */
	public String mStatusString = "";

	public NovelInfo() {

	}

	/**
	 * A null object leaves every field at its default, including empty tracking strings from
	 * TrackObject; missing keys give empty strings, 0 or false.
	 */
	public NovelInfo(JSONObject jsonObj) {
		if (jsonObj != null) {
			mTitle = jsonObj.optString("title");
			mIconUrl = jsonObj.optString("image");
			mCategoryName = jsonObj.optString("category_name");
			mCategoryId = jsonObj.optString("category_id");
			mOrder = jsonObj.optString("order");
			mDescription = jsonObj.optString("description");
			mVisitors = jsonObj.optString("visitors");
			mUrl = jsonObj.optString("url");
			// The trim is done only on non-empty values; handleClick tests the trimmed value for
			// emptiness.
			if (!TextUtils.isEmpty(mUrl)) {
				mUrl = mUrl.trim();
			}
			mAuthor = jsonObj.optString("author");
			mChapters = jsonObj.optString("chapters");
			mVisitors = jsonObj.optString("visitors");
			mWords = jsonObj.optInt("words");
			mLastChapter = jsonObj.optString("last_chapter");
			mUpdateState = jsonObj.optBoolean("update_state");
			mContentId = jsonObj.optString("content_id");
			mIsComplete = mUpdateState;
			if (!mIsComplete) {
				mStatusString = mChapters;
				// Android's optString returns the text "null" for a JSON null value, so that case
				// is blanked along with an empty one.
				if(TextUtils.isEmpty(mStatusString) || "null".equals(mStatusString)) {
					mStatusString = "";
				}
			}

			// The tracking fields are set only here, so after this constructor mTrackCategoryName
			// is "novel" and later page-view actions become "novel_detail".
			mTrackCategoryName =  "novel";
			mTrackContentName = mTitle;
			mTrackContentId = mContentId;
		}
	}

	@Override
	public String getRecordString() {
		// Writes title, image, url and content_id under the same keys the JSON constructor reads,
		// so the string can be parsed back into a NovelInfo with those fields.
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("title", mTitle);
			jsonObj.put("image", mIconUrl);
			jsonObj.put("url", mUrl);
			jsonObj.put("title", mTitle);
			jsonObj.put("content_id", mContentId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObj.toString();
	}

	public String getStatusString() {
		return mStatusString;
	}

	public boolean isComplete() {
		return mIsComplete;
	}

	@Override
	public String getTitle() {
		return mTitle;
	}

	@Override
	public String getIconUrl() {
		return mIconUrl;
	}

	public String getCategoryName() {
		return mCategoryName;
	}

	@Override
	public String getRecordContentId() {
		return mContentId;
	}

	public String getUrl() {
		return mUrl;
	}

	public String getCategoryId() {

		return mCategoryId;
	}

	public String getOrder() {

		return mOrder;
	}

	public String getVisitors() {

		return mVisitors;

	}

	public String getDescription() {
		return mDescription;
	}

	/**
	 * One static listener serves every bound row; it acts only when the view's tag is a NovelInfo,
	 * which bind() sets.
	 */
	private static final View.OnClickListener NOVEL_CLICK_LISTENER = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			Object object = view.getTag();
			if (object instanceof NovelInfo) {
				((NovelInfo) object).handleClick(view.getContext());
			}
		}

	};

	/**
	 * 处理小说点击操作：Beluga统计、记录浏览，并用webview打开小说页面
	 * 
	 * @param context
	 */
	public void handleClick(Context context) {

		// With no URL the click is only logged: nothing is recorded, tracked or opened.
		if (TextUtils.isEmpty(mUrl)) {
			LogUtil.i(TAG, "[NovelInfo][handleClick] url is nul !");
		} else {
			// 点击小说进行Beluga统计

			if (!TextUtils.isEmpty(mBelugaAction) && !TextUtils.isEmpty(mBelugaCategory)) {
				// The click event is sent only when both category and action are non-empty; the
				// label may be empty.
				LorviRenAnalytics.trackEvent(mBelugaCategory, mBelugaAction, mBelugaLabel);
			}

			// The visit is recorded before the web view screen is started.
			Records.record(context.getContentResolver(), this);
			Intent i = new Intent(context, BaseWebViewActivity.class);
			i.putExtra("EXTRAS_KEY_URL", mUrl);
			i.putExtra("EXTRAS_KEY_TITLE", mTitle);
			context.startActivity(i);

			// The page-view event is sent after the screen is started.
			trackNovelDetailPv();
		}
	}

	/**
	 * The label is chosen from the Beluga category first and the action last. For example,
	 * category "nearby" gives label "nearby", and category "x" with action "novel_banner" gives
	 * "recommend_banner". Any other combination sends an empty label.
	 */
	private void trackNovelDetailPv() {

		String category = "pv";
		String action = mTrackCategoryName + "_detail";
		String label = "";
		if ("click_channel".equals(mBelugaCategory)) {

			label = "channel_novel";
		} else if ("nearby".equals(mBelugaCategory)) {

			label = "nearby";
		} else if ("friend_homepage".equals(mBelugaCategory)) {
			label = "friend_homepage";
		} else if (mBelugaAction.equals("novel_banner")) {

			label = "recommend_banner";
		}
		LorviRenAnalytics.trackEvent(category, action, label);
	}

	public String getWords() {
		return EditUtils.getWordString(mWords);
	}

	/**
	 * The view must contain the novel list item ids used below; every field is rewritten on each
	 * call, so a reused row shows no leftover values.
	 */
	@Override
	public void bind(View view) {
		Resources res = view.getResources();
		RemoteImageView novelIcon = (RemoteImageView) view.findViewById(R.id.novel_list_item_icon);
		novelIcon.setDefaultImage(R.drawable.default_image_orien);
		novelIcon.setImageUrl(getIconUrl() , Configuration.HOT_NOVEL_ICON);
		

		TextView title = (TextView) view.findViewById(R.id.novel_list_item_name);
		title.setText(getTitle());

		TextView category = (TextView) view.findViewById(R.id.novel_list_item_category);
		String categoryText;
		// A complete novel shows a fixed string in green; otherwise the status text is inserted
		// into the not-complete string.
		if (isComplete()) {
			categoryText = res.getString(R.string.novel_complete);
			category.setTextColor(res.getColor(R.color.green));
			category.setText(categoryText);

		} else {
			categoryText = res.getString(R.string.novel_not_complete, getStatusString());
			category.setTextColor(res.getColor(R.color.inner_tab_text_selectd));
			category.setText(categoryText);
		}

		TextView sum = (TextView) view.findViewById(R.id.novel_list_item_text_count);
		sum.setText(getWords());

		TextView desc = (TextView) view.findViewById(R.id.novel_list_item_desc);
		String description = getDescription();
		// An empty or null description falls back to the no_desc string.
		if (TextUtils.isEmpty(description)) {
			desc.setText(res.getString(R.string.no_desc));
		} else {
			desc.setText(description);
		}
		// The tag must be set for the shared listener to find this object when the row is tapped.
		view.setTag(this);
		view.setOnClickListener(NOVEL_CLICK_LISTENER);

	}

	@Override
	public long getMinRecordInterval() {
		return MIN_RECORD_INTERVAL;
	}

}
