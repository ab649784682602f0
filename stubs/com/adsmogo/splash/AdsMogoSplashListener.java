/*
 * Stand-in for the splash-ad SDK's listener.
 */
package com.adsmogo.splash;

public interface AdsMogoSplashListener {
    void onSplashRealClickAd(String adName);

    void onSplashClickAd(String adName);

    void onSplashClose();

    void onSplashError(String error);

    void onSplashSucceed();
}
