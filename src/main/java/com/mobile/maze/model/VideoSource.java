/*
 * Builds one playback source from a JSON object, turning each entry of its "items" array into a
 * Chapter stamped with the parent's content id and category id, and defines how sources sort. The
 * order depends on the VideoType: when isNeedCompareChapterCount() is true, sources with more
 * chapters come first and ties fall back to a fixed weight table; otherwise only the weight
 * decides. Source keys missing from the table get Integer.MAX_VALUE, so they sort after every
 * listed key.
 */
package com.mobile.maze.model;

import com.mobile.maze.track.VideoType;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoSource implements Comparable<VideoSource> {

    private static final boolean SORT_BY_CHAPTER_COUNT_DESC = true;

    /**
     * Lower weight sorts earlier; the static block fills the table once and after that it is only
     * read.
     */
    private static final HashMap<String, Integer> sSourceWeightMap;

    static {
        sSourceWeightMap = new HashMap<String, Integer>();
        sSourceWeightMap.put("youku", 0);
        sSourceWeightMap.put("sohu", 1);
        sSourceWeightMap.put("fangying", 2);
        sSourceWeightMap.put("zy265", 3);
        sSourceWeightMap.put("zyqvod", 4);
        sSourceWeightMap.put("hakuzy", 5);
        sSourceWeightMap.put("bdzy", 6);
        sSourceWeightMap.put("iqiyi", 7);
    }

    private String mContentId;
    private int mCategoryId;
    private VideoType mVideoType;
    private String mSource;
    private int mSourceWeight;
    private ArrayList<Chapter> mChapters;

    public VideoSource(JSONObject videoSourceObject, String contentId, VideoType videoType) {
        mContentId = contentId;
        mVideoType = videoType;
        mCategoryId = videoSourceObject.optInt("category_id");
        mSource = videoSourceObject.optString("source");
        // The weight is looked up once here, so compareTo never touches the map.
        mSourceWeight = getSourceWeight(mSource);
        mChapters = new ArrayList<Chapter>();
        JSONArray chaptersArray = videoSourceObject.optJSONArray("items");
        if (null != chaptersArray) {
            int size = chaptersArray.length();
            for (int i = 0; i < size; i++) {
                JSONObject chapterObject = chaptersArray.optJSONObject(i);
                // Entries of items that are not JSON objects are skipped without notice.
                if (null != chapterObject) {
                    try {
                        // The chapter JSON is changed in place before Chapter parses it, so each
                        // Chapter sees its parent's ids; a failed put is only logged and the
                        // chapter is still added.
                        chapterObject.put("content_id", mContentId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        chapterObject.put("category_id", mCategoryId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    mChapters.add(new Chapter(chapterObject));
                }
            }
        }
    }

    public int getChapterCount() {
        return mChapters.size();
    }

    public boolean hasChapters() {
        return !mChapters.isEmpty();
    }

    /**
     * Returns the live list, not a copy, so a caller that changes it also changes this source's
     * chapter count and its sort position.
     */
    public ArrayList<Chapter> getChapters() {
        return mChapters;
    }

    private static int getSourceWeight(String source) {
        Integer weight = sSourceWeightMap.get(source);
        // Example: "sohu" gives 1, while a key that is not in the table gives Integer.MAX_VALUE.
        return (null == weight) ? Integer.MAX_VALUE : weight;
    }

    @Override
    public int compareTo(VideoSource another) {
        if (mVideoType.isNeedCompareChapterCount()) {
            int ret = compareToByChapterCount(another);
            if (0 == ret) {
                // The sources with same chapter count are sorted by their weight.
                ret = compareToBySourceWeight(another);
            }
            return ret;
        } else {
            return compareToBySourceWeight(another);
        }
    }

    private int compareToBySourceWeight(VideoSource another) {
        // Compares explicitly instead of subtracting, because subtracting Integer.MAX_VALUE
        // weights could overflow.
        return (mSourceWeight < another.mSourceWeight) ? -1 : ((mSourceWeight == another.mSourceWeight) ? 0
                : 1);
    }

    private int compareToByChapterCount(VideoSource another) {
        int lSize = mChapters.size();
        int rSize = another.mChapters.size();

        // The order is reversed: a larger chapter count returns -1, so a source with 12 chapters
        // sorts before one with 8.
        return (lSize > rSize) ? -1 : ((lSize == rSize) ? 0 : 1);
    }

}
