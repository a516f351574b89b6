package com.appodeal.ads;

/**
 * A loaded native ad as the app sees it: the app reports its impression and its clicks.
 */
public interface NativeAd {
    boolean isPrecache();

    void onImpression();

    void onAdClick();

    void destroy();
}
