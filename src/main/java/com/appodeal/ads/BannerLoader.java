package com.appodeal.ads;

/**
 * A network's banner loader. This program has no banner manager, so it only keeps the adapter
 * and the precache flag.
 */
public class BannerLoader {

    public final AdRequest adRequest;
    public boolean preCache;

    public BannerLoader(AdRequest adRequest) {
        this.adRequest = adRequest;
    }

    public BannerLoader create(boolean preCache) {
        this.preCache = preCache;
        return this;
    }
}
