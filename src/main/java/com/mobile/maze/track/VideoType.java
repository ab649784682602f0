/*
 * Lists video sections. Each constant pairs a title, a category id and a flag for whether chapter
 * counts are compared, and fromCategoryId maps an id back to its constant.
 */
package com.mobile.maze.track;

/**
 * 视频栏目
 */
public enum VideoType {
    /**
     * The ids are distinct, 1 through 8, with OTHER at 0. fromCategoryId depends on this, because
     * the first matching id wins.
     */
    MOVIE("moive", 1, false), // 电影
    TV("tv", 2, true), // 电视剧
    ENTERTAINMENT("entertainment", 3, true), // 综艺
    COMIC("comic", 4, true), // 动漫
    HOT("hot", 5, false), // 热门
    FUNNY("funny", 6, false), // 搞笑
    WELFARE("welfare", 7, false), // 公益
    FASHION("fashion", 8, false), // 时尚
    OTHER("other", 0, false); // 其他

    private String mTitle;
    private int mCategoryId;
    private boolean mNeedCompareChapterCount;

    VideoType(String title, int categoryId, boolean needCompareChapterCount) {
        mTitle = title;
        mCategoryId = categoryId;
        mNeedCompareChapterCount = needCompareChapterCount;
    }

    public String getTitle() {
        return mTitle;
    }

    public int getCategoryId() {
        return mCategoryId;
    }

    /**
     * Is true only for TV, ENTERTAINMENT and COMIC.
     */
    public boolean isNeedCompareChapterCount() {
        return mNeedCompareChapterCount;
    }

    /**
     * 根据分类ID获取视频栏目
     */

    public static VideoType fromCategoryId(int categoryId) {
        // Compares the id against each constant in turn and falls back to OTHER. For example, 2
        // gives TV, while 0, 9 or -1 give OTHER, so an unknown id never raises an error.
        if (categoryId == MOVIE.getCategoryId()) {
            return MOVIE;
        } else if (categoryId == TV.getCategoryId()) {
            return TV;
        } else if (categoryId == ENTERTAINMENT.getCategoryId()) {
            return ENTERTAINMENT;
        } else if (categoryId == COMIC.getCategoryId()) {
            return COMIC;
        } else if (categoryId == HOT.getCategoryId()) {
            return HOT;
        } else if (categoryId == FUNNY.getCategoryId()) {
            return FUNNY;
        } else if (categoryId == WELFARE.getCategoryId()) {
            return WELFARE;
        } else if (categoryId == FASHION.getCategoryId()) {
            return FASHION;
        } else {
            return OTHER;
        }
    }
}
