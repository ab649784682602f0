/*
 * Stand-in for the interstitial-ad SDK. There is never an ad: loadAd reports a failure to the
 * listener on the main thread, and the popup calls show nothing.
 */
package com.qq.e.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private InterstitialAdListener mListener;

    public InterstitialAd(Activity activity, String appId, String posId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        mListener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onFail();
                }
            }
        });
    }

    public void showAsPopupWindown() {
    }

    public void closePopupWindow() {
    }
}
