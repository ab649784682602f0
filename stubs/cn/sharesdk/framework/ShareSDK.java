/*
 * Stand-in for the share SDK's entry point, which is not available here. A share reaches no
 * platform: initSDK only remembers that it ran, and getPlatform hands out a local Platform.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.util.Log;

public class ShareSDK {
    private static boolean sInitialized;

    public static void initSDK(Context context) {
        sInitialized = true;
        Log.d("ShareSDK", "initSDK");
    }

    public static Platform getPlatform(Context context, String name) {
        if (!sInitialized) {
            throw new IllegalStateException("initSDK must run before getPlatform");
        }
        return new Platform(name);
    }
}
