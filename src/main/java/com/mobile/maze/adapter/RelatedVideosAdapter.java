/*
 * Lists at most six related videos, each with a cover image, an optional highlighted score and a
 * title. The adapter is also the list's item-click listener: a click opens the clicked video's
 * detail page and logs two analytics events, and the label links the clicked video to the source
 * title and id given at construction.
 */
package com.mobile.maze.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorviren.wrapper.LorviRenAnalytics;
import com.mobile.maze.Configuration;
import com.mobile.maze.R;
import com.mobile.maze.model.RelatedVideoInfo;
import com.mobile.maze.model.VideoInfo;
import com.mobile.maze.widget.RemoteImageView;

import java.util.ArrayList;

/**
 * Related video adapter
 *
 */
public class RelatedVideosAdapter extends BaseAdapter
        implements AdapterView.OnItemClickListener {

    private static final int MAX_SHOW_COUNT = 6; //Related videos Maximum display 6 items

    private LayoutInflater mInflater;
    private Context mContext;
    private ArrayList<RelatedVideoInfo> mRelatedVideoInfos;
    private String mVideoTitle; // if from video detail page, This is the value of the source video
    private String mContentId; // if from video detail page, This is the source video id

    public RelatedVideosAdapter(Context context,
                                ArrayList<RelatedVideoInfo> infos, String videoTitle,
                                String contentId) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mRelatedVideoInfos = infos;
        mVideoTitle = videoTitle;
        mContentId = contentId;
    }

    @Override
    public int getCount() {
        // A null list counts as zero items; otherwise the list is capped, so 10 entries show as 6.
        return mRelatedVideoInfos == null ? 0 :
                Math.min(MAX_SHOW_COUNT, mRelatedVideoInfos.size());
    }

    @Override
    public Object getItem(int position) {
        return mRelatedVideoInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.related_video, null);
            holder = new ViewHolder(convertView);
            // The holder is stored under the tag_key_holder key, and recycled views must read it
            // back with that same key.
            convertView.setTag(R.id.tag_key_holder, holder);
        } else {
            holder = (ViewHolder) convertView.getTag(R.id.tag_key_holder);
        }

        RelatedVideoInfo info = mRelatedVideoInfos.get(position);
        // The default image is set before the URL on every bind.
        holder.mIvImage.setDefaultImage(R.drawable.default_image_port);
        holder.mIvImage.setImageUrl(info.getImageUrl(), Configuration.VIDEO_COVER_IMAGE_TYPE);
        try {
            // A score that is not a number throws NumberFormatException, which is caught below and
            // hides the score. A score of zero or less is also hidden.
            if (Float.valueOf(info.getScore()) > 0f) {
                Spannable s = new SpannableString(mContext.getString(
                        R.string.score_name, info.getScore()));
                // Only the first three characters of the formatted score text get the highlight
                // colour, so that text must be at least three characters long.
                s.setSpan(new ForegroundColorSpan(
                        mContext.getResources().getColor(R.color.inner_tab_text_selectd)),
                        0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.mTvScore.setText(s);
                holder.mTvScore.setVisibility(View.VISIBLE);
            } else {
                holder.mTvScore.setVisibility(View.GONE);
            }
        } catch (NumberFormatException e) {
            holder.mTvScore.setVisibility(View.GONE);
        }
        holder.mTvTitle.setText(info.getTitle());

        return convertView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is taken from the list's own adapter, not from this one, so the position is
        // read against whatever adapter the list view holds.
        Adapter adapter = parent.getAdapter();
        if (adapter != null) {
            RelatedVideoInfo relatedVideoInfo = (RelatedVideoInfo) adapter.getItem(position);

            // Data reporting
            String title = relatedVideoInfo.getTitle();
            String contentId = relatedVideoInfo.getContentId();
            // The detail page is opened first, and both events are tracked afterwards.
            VideoInfo.handleDetail(mContext, contentId);
            // The label has the form title_id_from_sourceTitle_sourceId, for example
            // "Clip_123_from_Film_456".
            StringBuilder label = new StringBuilder(title);
            label.append('_').append(contentId).append("_from_")
                    .append(mVideoTitle).append('_').append(mContentId);

            LorviRenAnalytics.trackEvent("detail",
                    "click_related_video", label.toString());
            // A second event records the type title of the clicked video.
            LorviRenAnalytics.trackEvent("detail",
                    "click_related_video_type", relatedVideoInfo.getVideoType().getTitle());
        }
    }

    /** Class as a cache view to use **/
    private static final class ViewHolder {
        private RemoteImageView mIvImage;
        private TextView mTvScore;
        private TextView mTvTitle;

        private ViewHolder(View root) {
            mIvImage = (RemoteImageView) root.findViewById(R.id.image);
            mTvScore = (TextView) root.findViewById(R.id.score);
            mTvTitle = (TextView) root.findViewById(R.id.title);
        }
    }
}
