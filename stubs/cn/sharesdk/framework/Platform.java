/*
 * Stand-in for the share SDK's platform type. It reaches no network: a short link is the link
 * itself.
 */
package cn.sharesdk.framework;

public class Platform {
    private final String mName;

    public Platform(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    public String getShortLintk(String link, boolean block) {
        return link;
    }

    public static class ShareParams {
        public String text;
        public String imageUrl;
        public String titleUrl;
    }
}
