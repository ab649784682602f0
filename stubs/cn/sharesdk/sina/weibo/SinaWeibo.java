/*
 * Stand-in for one of the share SDK's platforms: only its name.
 */
package cn.sharesdk.sina.weibo;

public class SinaWeibo {
    public static final String NAME = "SinaWeibo";
}
