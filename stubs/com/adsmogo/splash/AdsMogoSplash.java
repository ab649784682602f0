/*
 * Stand-in for the splash-ad SDK. There is never an ad: nothing is fetched or shown, so no
 * listener call ever arrives and the caller's own timed exit applies.
 */
package com.adsmogo.splash;

import android.app.Activity;
import android.view.ViewGroup;

public class AdsMogoSplash {
    public AdsMogoSplash(Activity activity, String appId, ViewGroup container, int width, int height) {
    }

    public void setAdsMogoSplashListener(AdsMogoSplashListener listener) {
    }

    public void clearThread() {
    }

    public static void clear() {
    }
}
