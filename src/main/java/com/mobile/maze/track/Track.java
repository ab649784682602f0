/*
 * Holds the string constants for analytics events in three static nested holders, Action, Category
 * and Label. The holder names match the three JSON fields that TrackReceiver reads and passes to
 * LorviRenAnalytics.trackEvent. There are no methods or state. Each field is a compile-time
 * constant, so the Java compiler copies the literal into the code that uses it, and a changed
 * value only reaches classes that are recompiled. Several values repeat within or across holders
 * ("nearby", "hot", "friend", "search", "follow"), so a received string alone does not show which
 * constant produced it.
 */
package com.mobile.maze.track;

/**
 * Serves only as a namespace. Everything is reached through the nested holders, for example
 * Track.Action.CLICK.
 */
public final class Track {
    /**
     * Holds the values used as an event's action, the middle field of the category, action and
     * label triple.
     */
    public final static class Action {
        public static final String EXIT = "exit";
        /**
         * Has the same text as VIDEO_CATEGORY_HOT and Label.HOT. Once sent, the three cannot be
         * told apart.
         */
        public static final String HOT = "hot";
        public static final String INTEREST = "interest";
        public static final String NEARBY = "nearby";
        public static final String PLACE = "place";
        /**
         * FRIEND_VIP_LIST is built from this constant, so editing this value also changes that
         * one.
         */
        public static final String FRIEND = "friend"; // 好友列表、天地圈列表、VIP列表的统计标识，前缀
        public static final String FAILED = "failed";
        public static final String CHANNEL = "channel";
        /**
         * VIDEO_CATEGORY and NOVEL_CATEGORY are plain words without a prefix, unlike the VIDEO_
         * and NOVEL_ constants further down.
         */
        public static final String VIDEO_CATEGORY = "video";
        public static final String NOVEL_CATEGORY = "novel";
        /** 视频栏目 */
        public static final String VIDEO_CATEGORY_OTHER = "other"; // 其他
        public static final String VIDEO_CATEGORY_HOT = "hot"; // 热门
        public static final String VIDEO_CATEGORY_MOVIE = "movie"; // 电影
        public static final String VIDEO_CATEGORY_TV = "tv"; // 电视剧
        /**
         * The field name says variety, but the value is "entertainment", the same text as
         * VideoType.ENTERTAINMENT's title.
         */
        public static final String VIDEO_CATEGORY_VARIETY = "entertainment"; // 综艺
        public static final String VIDEO_CATEGORY_COMIC = "comic"; // 动漫
        public static final String VIDEO_CATEGORY_FUNNY = "funny"; // 搞笑
        public static final String VIDEO_CATEGORY_WELFARE = "welfare"; // 公益

        public static final String CHANGE_KEYWORD = "change_keyword";
        public static final String NO_KEYWORD = "no_keyword";
        public static final String UNFOLLOW = "unfollow";
        public static final String UNFOLLOW_ALL = "unfollow_all";
        /**
         * The notification values share the "notification_" prefix, which lets them be grouped by
         * text.
         */
        public static final String NOTIFICATION_CLICK = "notification_click"; // 统计通知栏点击流
        public static final String OFFLINE_LOAD = "offline_load"; // 离线缺省页加载完成
        public static final String NOTIFICATION_SHOW = "notification_show"; // 接收推送
        public static final String NOTIFICATION_DIRECT_PLAY = "notification_direct_play"; // 直接播放
        public static final String NO_NETWORK = "no_network"; // 无网络
        public static final String SUBJECT = "subject"; // 专题
        public static final String METHOD = "method";
        public static final String PLAY = "play";
        public static final String FOLLOW = "follow";

        /** 关注流程 */
        public static final String ACCEPT = "accept"; // 接受
        public static final String DENY = "deny"; // 拒绝
        public static final String CANCEL = "cancel"; // 取消

        /**
         * Evaluates to "friend_vip_list". Concatenating a char onto a String appends the
         * character, not its numeric code, because the left operand is already a String. Starting
         * an expression with '_' + '_' would add two chars as ints instead.
         */
        public static final String FRIEND_VIP_LIST = FRIEND + '_' + "vip" + '_' + "list"; // vip列表
        /**
         * Every operand is a literal, so the value is the constant "follow_manage_list".
         */
        public static final String FOLLOW_MANAGER_LIST = "follow" + '_' + "manage" + '_' + "list"; // 管理列表
        /**
         * Evaluates to "friend_homepage", the same string as Category.FRIEND_HOMEPAGE and
         * Label.FRIEND_HOMEPAGE.
         */
        public static final String FRIEND_HOMEPAGE = "friend" + '_' + "homepage"; // 好友主页

        public static final String LAUNCH = "launch";
        /**
         * Is paired in name with the Label.LAUNCH_METHOD_ values, which give how the app was
         * started.
         */
        public static final String LAUNCH_METHOD = "launch_method";


        /**
         * These generic actions carry no subject of their own, so the category sent with them
         * supplies the context.
         */
        public static final String CLICK = "click";    //各分类栏目点击
        public static final String FAIL = "fail";       //播放失败
        public static final String SUCCESS = "success";  //播放成功
        public static final String ERROR = "error";
        public static final String SHOW = "show";    //推荐入口
        public static final String REFRESH = "refresh";
        public static final String LOAD_MORE = "load_more"; // 更多
        public static final String RECOMMEND = "recommend";
        public static final String MY_CENTER = "my_center";
        //视频分类来源
        public static final String HOT_NOVEl = "hot_novel"; // 热门小说
        //小说入口来源
        public static final String RECOMMEND_VIDEO = "recommend_video"; //推荐视频
        /**
         * Written as literals, not built from RECOMMEND, so changing RECOMMEND leaves these values
         * as they are.
         */
        public static final String RECOMMEND_NOVEL = "recommend_novel"; //推荐小说
        //视频点击入口来源
        public static final String HOT_VIDEO = "hot_video"; //热门视频


        // 游戏
        public static final String GAME_ENTRANCE = "game_entrance";

        // 搜索
        public static final String SEARCH = "search";
        /**
         * Is the only "search" action beside SEARCH, and is the same text as Category.SEARCH.
         */
        public static final String SEARCH_ENTRANCE = "search_entrance";

        /** 统计流程 */
        public static final String REAL_CLICK = "real_click";
        /**
         * The result values differ only in the video or novel suffix. A new content type needs its
         * own constant.
         */
        public static final String RESULT_SHOW_VIDEO = "result_show_video";
        public static final String RESULT_SHOW_NOVEL = "result_show_novel";
        public static final String RESULT_CLICK = "result_click"; //点击搜索结果
        /**
         * 小说播放
         */
        public static final String CLICK_READ_NOVEL = "click_read_novel"; //点击阅读
        /**
         * Is the video counterpart of CLICK_READ_NOVEL just above.
         */
        public static final String CLICK_PLAY_VIDEO = "click_play_video";
        /**
         * 推荐列表的小视频点击事件
         * */
        public static final String CLICK_RELATED_VIDEO = "click_related_video";

        /**
         * 推荐列表的小视频播放事件
         * */
        public static final String HAS_RELATED_VIDEO = "has_related_video";

        /**
         * 推荐列表的小视频播放前的事件
         * */
        public static final String CLICK_RELATED_VIDEO_TYPE = "click_related_video_type";

        /**
         * CPU_ABI and CPU_FEATURE share their naming with Category.CPU_INFO and the
         * Label.CPU_FEATURE_ values.
         */
        public static final String CPU_ABI = "cpu_abi";

        public static final String CPU_FEATURE = "cpu_feature";

        /**
         * Each value here is the same string as the Label constant of the same name.
         */
        public static final String CHANNEL_MOVIE = "channel_movie"; //电影整合页
        public static final String CHANNEL_TV = "channel_tv"; // 电视剧整合页
        public static final String CHANNEL_COMIC = "channel_comic"; //动漫整合页
        public static final String CHANNEL_ENTERTAINMENT = "channel_entertainment";// 综艺整合页
        public static final String CHANNEL_NOVEL = "channel_novel"; // 小说整合页

        /**
         * Each _MORE value is its base value plus "_more". For example, "novel_end" becomes
         * "novel_end_more".
         */
        public static final String NOVEL_END = "novel_end"; // 小说完结
        public static final String NOVEL_HOT = "novel_hot"; // 小说热门
        public static final String NOVEL_NEW = "novel_new"; // 小说最新
        public static final String NOVEL_END_MORE = "novel_end_more"; // 小说完结标签更多
        public static final String NOVEL_HOT_MORE = "novel_hot_more"; // 小说热门标签更多
        public static final String NOVEL_NEW_MORE = "novel_new_more"; //小说最新标签更多

        //video type
        public static final String VIDEO_MOVIE = "video_movie";                         //电影整合
        /**
         * Follows the same rule as the novel group: a base value and a copy ending in "_more".
         */
        public static final String VIDEO_TV = "video_tv";                               //电视剧整合
        public static final String VIDEO_ENTERTAINMENT = "video_entertainment";       //综艺整合
        public static final String VIDEO_SUBJECT = "video_subject";                     //专题整合
        public static final String VIDEO_MOVIE_MORE = "video_movie_more";              //电影更多
        public static final String VIDEO_TV_MORE = "video_tv_more";                   //电视更多
        public static final String VIDEO_ENTERTAINMENT_MORE = "video_entertainment_more";//综艺更多
        public static final String VIDEO_SUBJECT_MORE = "video_subject_more";            //专题更多


        public static final String DETAIL_PLAY = "detail_play";

        /**
         * These end in an underscore, so any text joined after them is already separated. For
         * example, PLAYABLE followed by "tv" reads "playable_tv".
         */
        public static final String PLAYABLE = "playable_";
        public static final String UNPLAYABLE = "unplayable_";
        public static final String PLAY_SUCCESS_WAIT = "play_success_wait_";
        public static final String PLAY_CANCEL_WAIT = "play_cancel_wait_";

        /**
         * Has the same trailing-underscore form as PLAYABLE and UNPLAYABLE.
         */
        public static final String DOWNLOADABLE = "downloadable_";
        public static final String UNDOWNLOADABLE = "undownloadable_";

        /**
         * The delete action is split into three values, one for each download list (ongoing,
         * failed, success).
         */
        public static final String CLICK_DOWNLOAD_PAUSE = "click_download_pause";   //点击暂停
        public static final String CLICK_DOWNLOAD_RESUME = "click_download_resume";  //点击开始
        public static final String CLICK_DOWNLOAD_DELETE_ONGOING = "click_download_delete_ongoing"; //点击正在下载内的删除
        public static final String CLICK_DOWNLOAD_DELETE_FAILED = "click_download_delete_failed"; //点击下载失败内的删除
        public static final String CLICK_DOWNLOAD_DELETE_SUCCESS = "click_download_delete_success"; //点击下载完成内的删除

        //订阅来源统计
        public static final String SUBJECT_CLICK = "subject_click";//专题订阅入口
        /**
         * Is grouped with SUBJECT_CLICK under the subscription-source heading.
         */
        public static final String CLICK_OFFLINE_DOWNLOAD = "click_offline_download"; //点击离线下载

        //播放统计
        public static final String PLAY_SUCCESS = "play_success";
        /**
         * PLAY_SUCCESS, PLAY_ERROR and PLAY_CANCEL are full words. PLAY_SUCCESS_WAIT and
         * PLAY_CANCEL_WAIT above are underscore-ended prefixes.
         */
        public static final String PLAY_ERROR = "play_error";
        public static final String PLAY_SUBJECT_DETAIL_VIDEO = "play_subject_detail_video"; //播放专题简介里的视频
        public static final String PLAY_CANCEL = "play_cancel";


        // 分享统计--发送
        public static final String SHARE_FROM_NEARBY = "nearby"; //同城
        /**
         * The SHARE_FROM_ values equal NEARBY, FRIEND and SEARCH in this class, so "nearby",
         * "friend" and "search" reach the receiver the same way whichever constant is used.
         */
        public static final String SHARE_FROM_FRIEND = "friend"; //好友
        public static final String SHARE_FROM_DETAIL = "detail"; //详情页
        public static final String SHARE_FROM_SEARCH = "search";//搜索结果页
        /**
         * SHARE_BY_LINKS and SHARE_BY_DETAILS are underscore-ended prefixes, unlike the
         * SHARE_FROM_ words above.
         */
        public static final String SHARE_BY_LINKS = "links_";
        public static final String SHARE_BY_DETAILS = "details_";

        //推荐入口点击流
        public static final String VIDEO_BANNER = "video_banner";
        /**
         * Each click value ends in an underscore, so text joined after it follows the separator.
         */
        public static final String MOVIE_CLICK = "movie_click_"; //电影点击
        public static final String TV_CLICK = "tv_click_"; //电视剧点击
        public static final String ENTERTAINMENT_CLICK = "entertainment_click_"; //综艺点击
        public static final String COMIC_CLICK = "comic_click_"; //动漫点击
        public static final String NOVEL_BANNER = "novel_banner";
        /**
         * UNFOLD and FOLD are prefixes in the same style.
         */
        public static final String UNFOLD = "unfold_";//展开
        public static final String FOLD = "fold_";//折叠
        /** 好友分析 */
        public static final String FRIEND_GROUND_LIST = "friend_ground_list"; // 天地圈列表

        /**
         * The value starts with the text of Label.QUICK_SEARCH but is a separate literal. Editing
         * one does not change the other.
         */
        public static final String DELETE_HISTORY = "smartbox_history_delete"; // 删除搜索记录
        public static final String ORDINARY_SEARCH = "ordinary_search"; // 普通版块

        // 点击历史
        public static final String CLICK_HITORY_DELETE = "click_history_delete"; // 清理
        /**
         * The field name is spelled HITORY, while the value says "history". Match on the value
         * when reading results.
         */
        public static final String CLICK_HITORY_DELETE_ALL = "click_history_delete_all"; // 清空

        /**
         * Is a single bare word, like METHOD, so the other fields of the event give it meaning.
         */
        public static final String TIME = "time";

        //专题
        public static final String CLICK_SUBJECT_DETAIL_VIDEO = "click_subject_detail_video";          //点击专题简介里的视频
        /**
         * All the subject-detail values start with "click_subject", so they can be grouped by
         * prefix.
         */
        public static final String CLICK_SUBJECT_DETAIL = "click_subject_detail";                     //点击专题简介
        public static final String CLICK_SUBJECT_DETAIL_RETURN = "click_subject_detail_return";       //点击专题简介的返回
        public static final String CLICK_SUBJECT_OTHER = "click_subject_other";
        public static final String CLICK_SUBJECT_TAB = "click_subject_tab";

    }

    /**
     * Holds the values used as an event's category, the first field of the triple. TrackReceiver
     * requires this field to be non-empty.
     */
    public final static class Category {

        /**
         * APP and PV are short category names.
         */
        public static final String APP = "app"; // 应用
        public static final String PV = "pv"; // 应用统计

        /**
         * AD_SPLASH and AD are separate categories, so splash-ad events are not counted under AD.
         */
        public static final String AD_SPLASH = "ad_splash"; // 闪屏广告
        public static final String DOWNLOAD = "download";



        /**
         * Is the category for the CPU_ABI and CPU_FEATURE actions and the Label.CPU_FEATURE_
         * values by name.
         */
        public static final String CPU_INFO = "cpu_info";
        /**
         * Has the same text as Action.SEARCH.
         */
        public static final String SEARCH = "search";


        public static final String DETAIL = "detail";
        public static final String AD = "ad";

        /**
         * Has the same text as Action.MY_CENTER, and is the prefix of the Label.MY_CENTER_ values.
         */
        public static final String MY_CENTER = "my_center";

        /**
         * 快播内核
         */
        public static final String QVOD_PLAYER = "qvod_player";

        /**
         * 快播插件内核
         */
        public static final String QVOD_PLAYER_PLUGIN = "qvod_player_plugin";

        /**
         * 系统内置播放器
         */
        public static final String BUILTIN_PLAYER = "builtin_player";

        /**
         * 快播下载
         */
        public static final String QVOD_WIFI_DOWNLOAD = "kuaibo_wifi_download";
        /**
         * The values of this field, the one below and QVOD_WIFI_DOWNLOAD share a prefix that
         * differs from the field-name prefix. Match on the values.
         */
        public static final String QVOD_TIPS_DOWNLOAD = "kuaibo_tips_download";
        public static final String QVOD_TIPS_INSTALL = "kuaibo_tips_install";

        /**
         * Label.LABEL_CLICK_TAB carries the same words with a "label_" prefix.
         */
        public static final String CLICK_TAB = "click_tab";

        /** 好友动态 */
        public static final String FRIEND_HOMEPAGE = "friend_homepage"; // 好友主页
        /**
         * The three friend categories share the "friend_" prefix, as does Action.FRIEND.
         */
        public static final String FRIEND_GROUND = "friend_ground"; // 天地圈
        public static final String FRIEND_VIP = "friend_vip"; // vip

        /** 关注 */
        public static final String FOLLOW = "follow";

        /**
         * All the click_ categories here are plain literals with no trailing underscore.
         */
        public static final String CLICK_BANNER = "click_banner"; //焦点图
        public static final String CLICK_CHANNEL = "click_channel"; // 资源入口
        public static final String CLICK_FRIEND = "click_friend"; //好友点击
        public static final String CLICK_HOT = "click_hot"; // 热门点击
        public static final String CLICK_RECOMMEND = "click_recommend"; //推荐点击
        public static final String CLICK_SUBJECT = "click_subject"; //专题入口点击
        public static final String PUSH = "push";  //push点击 分不同的二级行为
        public static final String PLANE = "plane";
        public static final String DOWNLOAD_CONTENT = "download_content";
        public static final String FILTER = "filter"; //筛选标签

        /**
         * Although their names say label, these are category values.
         */
        public static final String LABEL_CLICK = "label_click";
        public static final String LABEL_PLAY = "label_play";

        /**
         * Sending and receiving a share are separate categories, so the two are counted apart.
         */
        public static final String SHARE_SEND = "share_send";
        public static final String SHARE_RECEIVE = "share_receive";

        /**
         * Has the same text as Action.NEARBY, Action.SHARE_FROM_NEARBY and Label.NEARBY.
         */
        public static final String NEARBY = "nearby"; //同城
    }

    /**
     * Holds the values used as an event's label, the last field of the triple. TrackReceiver
     * accepts an empty label but requires the key to be present.
     */
    public final static class Label {
        /**
         * The launch-method values are plain words, and "follow" and "push" repeat elsewhere as
         * other constants.
         */
        public static final String LAUNCH_METHOD_FOLLOW = "follow"; // 关注
        public static final String LAUNCH_METHOD_PUSH = "push"; // 推送
        public static final String LAUNCH_METHOD_SHARE = "share"; // 转发
        public static final String LAUNCH_METHOD_START = "start"; // 直接启动

        /**
         * These are short words with no prefix, so they can collide with same-text constants such
         * as Label.HOT and Action.HOT.
         */
        public static final String DOWNLOAD = "download"; // 下载
        public static final String HISTORY = "history"; // 历史
        public static final String HOT = "hot"; // 热门

        /**
         * FRIEND_HOMEPAGE has the same text as Category.FRIEND_HOMEPAGE and
         * Action.FRIEND_HOMEPAGE.
         */
        public static final String FRIEND_HOMEPAGE = "friend_homepage";
        public static final String FRIEND_LIST = "friend_list";
        public static final String FOLLOW = "follow";

        /**
         * String matching is case-sensitive, and the values mix upper case ("3G", "2G") with lower
         * case ("wifi", "unknown").
         */
        public static final String NETWORK_3G = "3G";
        public static final String NETWORK_2G = "2G";
        public static final String NETWORK_WIFI = "wifi";
        public static final String NETWORK_DISCONNECT = "disconnect";
        public static final String NETWORK_UNKNOWN = "unknown";
        /**
         * Its value is the prefix of Action.DELETE_HISTORY.
         */
        public static final String QUICK_SEARCH = "smartbox";

        /**
         * The FROM_ values all share the "from_" prefix, one for each entry point into a detail
         * page.
         */
        public static final String FROM_TAB = "from_tab"; // 从主框架点击进入详情
        public static final String FROM_BANNER = "from_banner"; // 从焦点图点击进入详情
        public static final String FROM_PUSH = "from_push"; // 从推送进入详情
        public static final String FROM_RECOMMEND = "from_recommend"; //从推荐入口点击进入详情
        public static final String HEROLIST = "herolist";//观看更多
        /**
         * These are the strings "no" and "yes", not booleans, so reports see text.
         */
        public static final String NO = "no";
        public static final String YES = "yes";
        /**
         * These are label values even though they carry a "label_" prefix.
         */
        public static final String LABEL_CLICK_TAB = "label_click_tab";
        public static final String LABEL_DETAIL_OTHER = "label_detail_other";
        public static final String LABEL_DETAIL_RETURN = "label_detail_return";
        public static final String PLAY_AGAIN_HEROLIST = "play_again_herolist";

        /** 推荐入口点击标签 */
        public static final String RECOMMEND_MOVIE = "recommend_movie";
        /**
         * Each _MORE value here is its base value plus "_more", as in the Action groups.
         */
        public static final String RECOMMEND_TV = "recommend_tv";
        public static final String RECOMMEND_ENTERTAINMENT = "recommend_entertainment";
        public static final String RECOMMEND_SUBJECT = "recommend_subject";
        public static final String RECOMMEND_BANNER = "recommend_banner";
        public static final String RECOMMEND_MOVIE_MORE = "recommend_movie_more";
        public static final String RECOMMEND_TV_MORE = "recommend_tv_more";
        public static final String RECOMMEND_ENTERTAINMENT_MORE = "recommend_entertainment_more";
        public static final String RECOMMEND_SUBJECT_MORE = "recommend_subject_more";

        /**
         * Has the same text as Category.NEARBY.
         */
        public static final String NEARBY = "nearby"; // 同城

        //本地视频整合标签
        public static final String CHANNEL_MOVIE = "channel_movie";
        /**
         * Each value here equals the Action constant of the same name.
         */
        public static final String CHANNEL_TV = "channel_tv";
        public static final String CHANNEL_COMIC = "channel_comic";
        public static final String CHANNEL_NOVEL = "channel_novel";
        public static final String CHANNEL_ENTERTAINMENT = "channel_entertainment";
        /**
         * Its "pv_" start matches the text of Category.PV, but it is a separate literal.
         */
        public static final String PV_SUBJECT_LOADING = "pv_subject_loading"; //专题加载

        /**
         * CPU 特性
         */

        public static final String CPU_FEATURE_ARMv6 = "armv6";
        /**
         * The CPU feature values are lower case, and "other" is also Action.VIDEO_CATEGORY_OTHER.
         */
        public static final String CPU_FEATURE_ARMv7 = "armv7";
        public static final String CPU_FEATURE_VFPv3 = "vfpv3";
        public static final String CPU_FEATURE_NEON = "neon";
        public static final String CPU_FEATURE_OTHER = "other";

        //label
        public static final String MY_CENTER_DOWNLOAD = "my_center_download";
        /**
         * Both values start with Category.MY_CENTER's text, as separate literals.
         */
        public static final String MY_CENTER_HISTORY = "my_center_history";
    }
}
