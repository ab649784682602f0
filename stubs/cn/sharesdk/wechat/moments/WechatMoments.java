/*
 * Stand-in for one of the share SDK's platforms: only its name and its share parameters.
 */
package cn.sharesdk.wechat.moments;

import cn.sharesdk.framework.Platform;

public class WechatMoments {
    public static final String NAME = "WechatMoments";

    public static class ShareParams extends Platform.ShareParams {
        public int shareType;
    }
}
