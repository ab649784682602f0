/*
 * Stand-in for the interstitial-ad SDK's listener.
 */
package com.qq.e.ads;

public interface InterstitialAdListener {
    void onFail();

    void onBack();

    void onAdReceive();
}
