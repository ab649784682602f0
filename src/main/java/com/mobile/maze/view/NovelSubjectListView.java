/*
 * Lists the novels of one NovelCategory under a header showing the category's title. The header is
 * added in the constructor before setAdapter, the order older ListView releases require for header
 * views. The inner adapter builds on NovelAdapter, whose mNovelInfos supplies the rows, and binds
 * each row's cover, title, status, word count and description. Each row stores its NovelInfo as
 * the tag, which the shared click listener reads to open the novel.
 */
package com.mobile.maze.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mobile.maze.Configuration;
import com.mobile.maze.R;
import com.mobile.maze.adapter.NovelAdapter;
import com.mobile.maze.model.NovelCategory;
import com.mobile.maze.model.NovelInfo;
import com.mobile.maze.widget.CatchedListView;
import com.mobile.maze.widget.RemoteImageView;

public class NovelSubjectListView extends CatchedListView {

    private NovelCategory mNovelCategory;
    private Context mContext;

    /**
     * The fields are set first because addHeaderView reads both mContext and mNovelCategory.
     */
    public NovelSubjectListView(Context context, NovelCategory mNovelCategory) {
        super(context);
        this.mContext = context;
        this.mNovelCategory = mNovelCategory;
        addHeaderView();
        setCacheColorHint(mContext.getResources().getColor(R.color.transparent));
        setAdapter(new SubjectListAdapter(context, mNovelCategory));
    }

    /**
     * Besides adding the header through ListView's addHeaderView(View), it sets the list's padding
     * in raw pixels, a zero divider height and the background color.
     */
    public void addHeaderView() {
        View header_layout = LayoutInflater.from(mContext).inflate(
                R.layout.subject_header_layout, null);
        TextView header_title = (TextView) header_layout
                .findViewById(R.id.header_title);
        header_title.setText(mNovelCategory.getTitle());

        this.addHeaderView(header_layout);

        this.setPadding(12, 0, 12, 12);
        this.setDividerHeight(0);
        this.setBackgroundColor(mContext.getResources().getColor(R.color.k_main_bg));
    }

    public class SubjectListAdapter extends NovelAdapter {

        public SubjectListAdapter(Context context, NovelCategory category) {
            super(context, category);
        }

        @Override
        protected int getDataCount() {
            // Counts the rows in mNovelInfos, which comes from NovelAdapter.
            return mNovelInfos.size();
        }

        @Override
        protected View getDataView(int position, View convertView,
                ViewGroup parent) {
            // Reuses convertView when given; there is no bounds check, so position must be within
            // mNovelInfos.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.novel_subject_list_item, null);
            }
            bindVideoView(convertView, mNovelInfos.get(position));
            return convertView;
        }

        /**
         * Sets a tracking action chosen by comparing the category title to three fixed literals; a
         * title matching none leaves the action as it was. Then fills cover, name, status, word
         * count and description.
         */
        public void bindVideoView(View view, NovelInfo novelInfo) {
            String mCategoryTitle = NovelSubjectListView.this.mNovelCategory
                    .getTitle();
            if ("全本".equals(mCategoryTitle))
                novelInfo.setBelugaAction("novel_end_more");
            else if ("热门".equals(mCategoryTitle))
                novelInfo.setBelugaAction("novel_hot_more");
            else if ("最新".equals(mCategoryTitle))
                novelInfo.setBelugaAction("novel_new_more");
            RemoteImageView videoItemIcon = (RemoteImageView) view
                    .findViewById(R.id.novel_list_item_icon);
            videoItemIcon.setDefaultImage(R.drawable.default_image_port);
            videoItemIcon.setImageUrl(novelInfo.getIconUrl(),
                    Configuration.HOT_NOVEL_ICON);

            TextView videoItemTitle = (TextView) view
                    .findViewById(R.id.novel_list_item_name);
            videoItemTitle.setText(novelInfo.getTitle());

            TextView videoStatus = (TextView) view
                    .findViewById(R.id.novel_list_item_category);
            // A complete novel shows novel_complete in green; others show novel_not_complete
            // formatted with the status string in the selected-tab color. Both branches set the
            // color, since a recycled row would otherwise keep the previous one.
            if (novelInfo.isComplete()) {
                String status = mContext.getString(R.string.novel_complete);
                videoStatus.setTextColor(mContext.getResources().getColor(R.color.green));
                videoStatus.setText(status);
            } else {
                String status = novelInfo.getStatusString();
                status = mContext.getString(R.string.novel_not_complete, status);
                videoStatus.setTextColor(mContext.getResources().getColor(R.color.inner_tab_text_selectd));
                videoStatus.setText(status);
            }

            TextView videoItemCountTextCount = (TextView) view
                    .findViewById(R.id.novel_list_item_text_count);
            videoItemCountTextCount.setText(novelInfo.getWords());

            TextView videoDescription = (TextView) view
                    .findViewById(R.id.novel_list_item_desc);
            String description = novelInfo.getDescription();
            // A null or empty description shows no_desc instead.
            if (TextUtils.isEmpty(description)) {
                videoDescription.setText(mContext.getString(R.string.no_desc));
            } else {
                videoDescription.setText(description);
            }

            view.setTag(novelInfo);
            view.setOnClickListener(mOnClickListener);
        }

        /**
         * One listener serves all rows; it reads the NovelInfo that bindVideoView stored as the
         * tag.
         */
        public OnClickListener mOnClickListener = new OnClickListener() {

            @Override
            public void onClick(View clickedView) {
                NovelInfo itemNovelInfo = (NovelInfo) clickedView.getTag();
                itemNovelInfo.handleClick(mContext);
            }
        };

    }
}
