/*
 * Shows the hot novel ranking as a list backed by ApkStore's hot novel data. The inner adapter
 * registers with the store as the hot list listener and answers the lazy-load base class from the
 * store's loading status. It asks the store for novels in loadMoreData and takes the store's list
 * again on onChanged. Each row shows a top-three badge, an icon, the title, the completion status,
 * the word count and the description. Tapping a row opens the novel through its NovelInfo.
 * onResume starts a fetch only while the list is empty and sends two tracking events every time.
 */
package com.mobile.maze.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorviren.wrapper.LorviRenAnalytics;
import com.mobile.maze.Configuration;
import com.mobile.maze.R;
import com.mobile.maze.adapter.BaseLazyLoadAdapter;
import com.mobile.maze.model.ApkStore;
import com.mobile.maze.model.ApkStore.HotListChangedListener;
import com.mobile.maze.model.ApkStore.LoadingStatus;
import com.mobile.maze.model.NovelInfo;
import com.mobile.maze.widget.RemoteImageView;

import java.util.ArrayList;

public class HotListViewNovel extends ListView implements ManagableView {

	private NovelListAdapter mNovelListAdapter;

	public HotListViewNovel(final Context context) {
		super(context);
		setSelector(R.color.transparent);
		setDividerHeight(0);
		setFadingEdgeLength(0);
		// A cache color hint of 0 leaves the scrolling cache transparent, in line with the
		// transparent selector above.
		setCacheColorHint(0);
		// The padding comes from a dimension resource that is already in pixels, so no dp
		// conversion is needed.
		final int padding = context.getResources().getDimensionPixelOffset(R.dimen.list_view_padding);
		setPadding(padding, padding, padding, padding);
		mNovelListAdapter = new NovelListAdapter(context);
		setAdapter(mNovelListAdapter);
	}

	@Override
	public void onResume() {
		if (mNovelListAdapter.getDataCount() == 0) {
			// Only an empty list starts a fetch on resume; the redraw that follows shows the
			// adapter's status answers.
			mNovelListAdapter.loadMoreData();
			mNovelListAdapter.notifyDataSetChanged();
		}
        LorviRenAnalytics.trackEvent("click_tab", "hot_novel");
        LorviRenAnalytics.trackEvent("pv", "hot");
	}

	public void onStop() {
	}
	
	class NovelListAdapter extends BaseLazyLoadAdapter implements HotListChangedListener {

		private ArrayList<NovelInfo> mNovelInfos = new ArrayList<NovelInfo>();
		private Context mContext;
		private ApkStore mApkStore;
		
        /**
         * One listener serves all rows. It finds the clicked novel in the view tag, so clicks work
         * only on rows whose tag bindView has set.
         */
        public OnClickListener mOnClickListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                final NovelInfo info = (NovelInfo) view.getTag();
                //track
                info.setBelugaCategory("click_channel");
                info.setBelugaAction(info.getTrackCategoryName());
                // The label joins the content name and id with an underscore; for example, name
                // "abc" and id 12 give "abc_12".
                info.setBelugaLabel(info.getTrackContentName()+"_"+info.getTrackContentId());
                info.handleClick(mContext);
            }
        };

		public NovelListAdapter(Context context) {
			super(context);
			mContext = context;
			mApkStore = ApkStore.getStore(mContext);
			mApkStore.setHotNovelListener(this);
			// The adapter registers before reading the list, so later store changes reach
			// onChanged and replace this list.
			mNovelInfos = mApkStore.getHotNovelInfos();
		}

		@Override
		public int getDataCount() {
			return mNovelInfos.size();
		}

		
		@Override
		protected boolean hasMoreData() {
			final LoadingStatus loadingStatus = mApkStore.getHotNovelLoadingStatus();
			return loadingStatus != LoadingStatus.ALL_LOADED;
		}

		@Override
		protected boolean isLoadFailed() {
			final LoadingStatus loadingStatus = mApkStore.getHotNovelLoadingStatus();
			return loadingStatus == LoadingStatus.FAILED;
		}

		@Override
		protected void loadMoreData() {
			mApkStore.fetchHotNovels();
		}

		@Override
		public Object getItem(int position) {
			return mNovelInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are positions, so they shift whenever the list changes.
			return position;
		}

		@Override
		public View getDataView(int position, View convertView,
				ViewGroup parent) {
			View v = null;
			// An out-of-range position returns null without inflating anything; only valid
			// positions build a row.
			if(position < mNovelInfos.size() && position >= 0){
				
				v = convertView;
				if (convertView == null) {
					v = LayoutInflater.from(mContext).inflate(
							R.layout.novel_list_item, null);
				}
				ImageView lable = (ImageView) v.findViewById(R.id.lable);
				// Only the top three rows show a badge. The default case hides the image so a
				// recycled row loses any badge left from an earlier position.
				switch (position) {
				case 0:
					lable.setVisibility(View.VISIBLE);
					lable.setImageResource(R.drawable.first_position);
					break;

				case 1:
					lable.setVisibility(View.VISIBLE);
					lable.setImageResource(R.drawable.second_position);
					break;

				case 2:
					lable.setVisibility(View.VISIBLE);
					lable.setImageResource(R.drawable.third_position);
					break;
					
				default:
					lable.setVisibility(View.GONE);
					break;
				}
				bindView(v, mNovelInfos.get(position));
			}
			return v;
		}
		 
		 public void bindView(View view,NovelInfo novelInfo) {
		        final NovelInfo info = novelInfo;
		        RemoteImageView iconImageView = (RemoteImageView) view.findViewById(R.id.novel_list_item_icon);
		        iconImageView.setDefaultImage(R.drawable.default_image_orien);
		        iconImageView.setImageUrl(info.getIconUrl(), Configuration.HOT_NOVEL_ICON);
		        TextView txtView = (TextView) view.findViewById(R.id.novel_list_item_name);
		        txtView.setText(info.getTitle());
		        txtView = (TextView) view.findViewById(R.id.novel_list_item_category);
		        String category;
		        // Completed novels show the completed text in green. Otherwise the status string
		        // fills the not-complete format, or the updating text is used when that string is
		        // empty, both in the tab text color.
		        if (info.isComplete()) {
		            category = mContext.getString(R.string.novel_complete);
		            txtView.setTextColor(mContext.getResources().getColor(R.color.green));
		            txtView.setText(category);
		        } else {
		        	final String s = info.getStatusString();
		        	if (TextUtils.isEmpty(s)) {
		        		category = mContext.getString(R.string.is_updateing);
		        	} else {
		        		category = mContext.getString(R.string.novel_not_complete, s);
		        	}
		            txtView.setTextColor(mContext.getResources().getColor(R.color.inner_tab_text_selectd));
		            txtView.setText(category);
		        }
		        txtView = (TextView) view.findViewById(R.id.novel_list_item_text_count);
		        txtView.setText(info.getWords());
		        txtView = (TextView) view.findViewById(R.id.novel_list_item_desc);
		        final String desc = info.getDescription();
		        // A null or empty description falls back to the no-description text.
		        if (TextUtils.isEmpty(desc)) {
		        	txtView.setText(mContext.getString(R.string.no_desc));
		        } else {
		        	txtView.setText(desc);
		        }
		        
		        // The tag ties the row to its novel for the shared click listener above.
		        view.setTag(info);
		        view.setOnClickListener(mOnClickListener);
		    }

		@Override
		public void onChanged() {
			mNovelInfos = mApkStore.getHotNovelInfos();
			// Redraws after replacing the list so the rows match the store's current hot novels.
			notifyDataSetChanged();
		}
		
		
	}
}
