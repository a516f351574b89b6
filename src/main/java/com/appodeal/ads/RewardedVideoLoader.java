package com.appodeal.ads;

/**
 * A network's rewarded video loader. This program has no rewarded video manager, so it only keeps the adapter
 * and the precache flag.
 */
public class RewardedVideoLoader {

    public final AdRequest adRequest;
    public boolean preCache;

    public RewardedVideoLoader(AdRequest adRequest) {
        this.adRequest = adRequest;
    }

    public RewardedVideoLoader create(boolean preCache) {
        this.preCache = preCache;
        return this;
    }
}
