package com.meldezo.sdk;

/**
 * Events of one full-screen ad, from load to close.
 */
public interface FullScreenAdListener {

    void onFullScreenAdLoaded(FullScreenAd fullScreenAd);

    void onFullScreenAdFailedToLoad(AdError error);

    void onFullScreenAdShown();

    void onFullScreenAdFailedToShow(AdError error);

    void onFullScreenAdCompleted();

    void onFullScreenAdClosed(boolean isFinished);

    void onFullScreenAdClicked();
}
