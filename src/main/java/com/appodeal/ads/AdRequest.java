/*
 * Base for the network adapters: keeps the network's description and three flags that callers set
 * (restricted, child-directed, test mode), and offers factories for the ad types. A factory an
 * adapter does not override returns null, which Native's walk treats as no fill.
 */
package com.appodeal.ads;

import android.support.annotation.Nullable;

/**
 * Base of the network adapters. Each adapter overrides what its network offers; an ad type it does
 * not override gives null.
 */
public abstract class AdRequest {

    /**
     * AdContainer's getNetworkName reads the name from here.
     */
    final NetworkInfo networkInfo;
    private boolean restricted;
    private boolean childDirected;
    private boolean testMode;

    public AdRequest(NetworkInfo networkInfo) {
        this.networkInfo = networkInfo;
    }

    /**
     * Networks without an SDK of their own run on the mediation SDK.
     */
    public String getVersion() {
        return Appodeal.getVersion();
    }

    public void setLogging(boolean logging) {
        // The default only logs that the setting is ignored; an adapter whose network has a
        // logging switch overrides it.
        Appodeal.log(String.format("%s has no logging of its own", networkInfo.getName()));
    }

    public @Nullable RewardedVideoLoader createRewardedVideo(boolean preCache) {
        return null;
    }

    public @Nullable BannerLoader createBanner(boolean preCache) {
        return null;
    }

    public @Nullable InterstitialLoader createInterstitial(boolean preCache) {
        return null;
    }

    /**
     * Native.load calls this with the waterfall entry's precache flag and fails the entry as no
     * fill when it gets null.
     */
    public @Nullable NativeAdLoader createNativeAd(boolean preCache) {
        return null;
    }

    public @Nullable VideoLoader createVideo(boolean preCache) {
        return null;
    }

    public @Nullable VideoLoader createNativeVideo(boolean preCache) {
        return null;
    }

    public void setRestricted(boolean isRestricted) {
        restricted = isRestricted;
    }

    public boolean isRestricted() {
        return restricted;
    }

    public void setChildDirected(boolean value) {
        childDirected = value;
    }

    public boolean isChildDirected() {
        return childDirected;
    }

    public void setTestMode(boolean isTestMode) {
        testMode = isTestMode;
    }

    public boolean isTestMode() {
        return testMode;
    }
}
