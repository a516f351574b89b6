package com.appodeal.ads;

/**
 * A network's video loader. This program has no video manager, so it only keeps the adapter
 * and the precache flag.
 */
public class VideoLoader {

    public final AdRequest adRequest;
    public boolean preCache;

    public VideoLoader(AdRequest adRequest) {
        this.adRequest = adRequest;
    }

    public VideoLoader create(boolean preCache) {
        this.preCache = preCache;
        return this;
    }
}
