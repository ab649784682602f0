/*
 * Stand-in for one of the share SDK's platforms: only its name and its share parameters.
 */
package cn.sharesdk.renren;

import cn.sharesdk.framework.Platform;

public class Renren {
    public static final String NAME = "Renren";

    public static class ShareParams extends Platform.ShareParams {
        public String comment;
    }
}
