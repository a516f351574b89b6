/*
 * Connects the MRAID library to the mediation layer for rewarded video, banner, interstitial,
 * video and native video, each through its own wrapper. Building an adapter writes Appodeal's
 * version into the library's static settings. setLogging switches the library's log level between
 * verbose and none. MraidNetworkInfo describes the network and builds the adapter.
 */
package com.appodeal.ads.networks;

import android.support.annotation.Nullable;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.InterstitialLoader;
import com.appodeal.ads.VideoLoader;
import com.appodeal.ads.AdRequest;
import com.appodeal.ads.NetworkInfo;
import com.appodeal.ads.RewardedVideoLoader;
import com.appodeal.ads.BannerLoader;

import org.nexage.sourcekit.Settings;
import org.nexage.sourcekit.mraid.internal.MRAIDLog;

public class MraidAdapter extends AdRequest {

    public MraidAdapter(NetworkInfo networkInfo) {
        super(networkInfo);
        // Settings.mediatorVersion is static, so each new adapter writes the same Appodeal version
        // into it again.
        Settings.mediatorVersion = Appodeal.getVersion();
    }

    @Override
    public void setLogging(boolean logging) {
        if (logging){
            // Logging on gives the verbose level, and logging off turns library logging off
            // entirely.
            MRAIDLog.setLoggingLevel(MRAIDLog.LOG_LEVEL.verbose);
        } else {
            MRAIDLog.setLoggingLevel(MRAIDLog.LOG_LEVEL.none);
        }
    }

    @Override
    public @Nullable RewardedVideoLoader createRewardedVideo(boolean preCache) {
        // Each create method builds a new wrapper bound to this adapter and returns what
        // create(preCache) yields, which may be null.
        return new com.appodeal.ads.rewardedvideo.MraidRewardedVideo(this).create(preCache);
    }

    @Override
    public @Nullable BannerLoader createBanner(boolean preCache) {
        return new com.appodeal.ads.banner.MraidBanner(this).create(preCache);
    }

    @Override
    public @Nullable InterstitialLoader createInterstitial(boolean preCache) {
        return new com.appodeal.ads.interstitial.MraidInterstitial(this).create(preCache);
    }

    @Override
    public @Nullable VideoLoader createVideo(boolean preCache) {
        return new com.appodeal.ads.video.MraidVideo(this).create(preCache);
    }

    @Override
    public @Nullable VideoLoader createNativeVideo(boolean preCache) {
        return new com.appodeal.ads.nativevideo.MraidNativeVideo(this).create(preCache);
    }

    public static class MraidNetworkInfo extends NetworkInfo {

        @Override
        public String getName() {
            return "mraid";
        }

        @Override
        public String[] getActivities() {
            // Both activities come from Appodeal's package: one for interstitials and one for
            // video.
            return new String[]{"com.appodeal.ads.InterstitialActivity",
                                "com.appodeal.ads.VideoActivity"};
        }

        @Override
        public String[] getAdClasses() {
            return new String[]{"org.nexage.sourcekit.mraid.MRAIDView", "org.nexage.sourcekit.mraid.MRAIDInterstitial"};
        }

        @Override
        public AdRequest createNetwork() {
            return new MraidAdapter(this);
        }
    }
}
