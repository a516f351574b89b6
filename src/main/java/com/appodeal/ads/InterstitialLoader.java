package com.appodeal.ads;

/**
 * A network's interstitial loader. This program has no interstitial manager, so it only keeps the adapter
 * and the precache flag.
 */
public class InterstitialLoader {

    public final AdRequest adRequest;
    public boolean preCache;

    public InterstitialLoader(AdRequest adRequest) {
        this.adRequest = adRequest;
    }

    public InterstitialLoader create(boolean preCache) {
        this.preCache = preCache;
        return this;
    }
}
