/*
 * Parses the playback sources for one content item, keeps them in VideoSource's sort order, and
 * tracks one selected index into that sorted list. mSelectedIndex starts at 0, so the first sorted
 * source is selected right after construction whenever any source exists. selectVideoSource moves
 * the index only to valid positions.
 */
package com.mobile.maze.model;

import com.mobile.maze.track.VideoType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoSourceInfo {

    private String mContentId;
    private VideoType mVideoType;
    private int mSelectedIndex;
    private List<VideoSource> mVideoSources;

    public VideoSourceInfo(JSONObject videoSourceInfoJsonObject, String contentId,
            VideoType videoType) {
        mContentId = contentId;
        mVideoType = videoType;
        mVideoSources = new ArrayList<VideoSource>();
        JSONArray videoSourceInfo = videoSourceInfoJsonObject.optJSONArray("items");
        if (null != videoSourceInfo) {
            int size = videoSourceInfo.length();
            for (int i = 0; i < size; i++) {
                JSONObject videoSourceJsonObject = videoSourceInfo.optJSONObject(i);
                if (null != videoSourceJsonObject) {
                    mVideoSources.add(new VideoSource(videoSourceJsonObject, mContentId, mVideoType));
                }
            }
            // Sorting happens only here, so positions given to selectVideoSource refer to this
            // sorted order.
            Collections.sort(mVideoSources);
        }
    }

    public VideoSource getSelectedVideoSource() {
        // Returns null when the list is empty, because index 0 is then out of range.
        return (mSelectedIndex < mVideoSources.size() && mSelectedIndex >= 0) ? mVideoSources
                .get(mSelectedIndex) : null;
    }

    public VideoSource selectVideoSource(int position) {
        // An out-of-range position keeps the previous selection and returns null.
        if (position < mVideoSources.size() && position >= 0) {
            mSelectedIndex = position;
            return getSelectedVideoSource();
        } else {
            return null;
        }
    }

    public boolean hasVideoSource() {
        return !mVideoSources.isEmpty();
    }

}
