/*
 * Stand-in for one of the share SDK's platforms: only its name and its share parameters.
 */
package cn.sharesdk.tencent.qzone;

import cn.sharesdk.framework.Platform;

public class QZone {
    public static final String NAME = "QZone";

    public static class ShareParams extends Platform.ShareParams {
        public String comment;
        public String site;
        public String siteUrl;
    }
}
