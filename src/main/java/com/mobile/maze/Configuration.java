package com.mobile.maze;

import com.mimeren.eshore.util.RemoteImageLoader.Image_Type;

/**
 * The image size (width and height in dip, corner radius in pixels) of each list or screen slot.
 * Images are loaded at this size, and slots sized from the screen keep its aspect ratio.
 */
public class Configuration {
    /* 视频封面 */
    public static final Image_Type VIDEO_COVER_IMAGE_TYPE = new Image_Type(105, 140, 0);
    /* 推荐视频 */
    public static final Image_Type RECOMMEND_VIDEO_ICON = new Image_Type(320, 180, 0);
    /* 热门视频 */
    public static final Image_Type HOT_VIDEO_ICON = new Image_Type(60, 80, 0);
    /* 专题视频 */
    public static final Image_Type SUBJECT_VIDEO_ICON = new Image_Type(320, 140, 0);
    /* 其他专题 */
    public static final Image_Type OTHER_SUBJECT_VIDEO_ICON = new Image_Type(300, 150, 0);
    /* 推荐小说 */
    public static final Image_Type RECOMMEND_NOVEL_ICON = new Image_Type(75, 100, 0);
    /* 热门小说 */
    public static final Image_Type HOT_NOVEL_ICON = new Image_Type(60, 80, 0);
    /* 周边动态图片 */
    public static final Image_Type AROUND_SHOW_PIC = new Image_Type(160, 120, 0);
    /* 好友头像 */
    public static final Image_Type FRIEND_DETAIL_LIST_ICON = new Image_Type(48, 48, 0);
    /* 达人列表头像 */
    public static final Image_Type FRIEND_VIP__LIST_ICON = new Image_Type(48, 48, 0);
    /* 达人详情头像 */
    public static final Image_Type FRIEND_VIP__DETAIL_ICON = new Image_Type(60, 60, 0);
}
