/*
 * Connects the inner-active network to four ad formats (rewarded video, banner, interstitial and
 * native), each handled by its own wrapper. Its metadata lists an Appodeal interstitial activity
 * and MRAID view classes. The adapter overrides neither the version nor logging, so both keep
 * their AdRequest behaviour.
 */
package com.appodeal.ads.networks;

import android.support.annotation.Nullable;

import com.appodeal.ads.InterstitialLoader;
import com.appodeal.ads.NativeAdLoader;
import com.appodeal.ads.AdRequest;
import com.appodeal.ads.NetworkInfo;
import com.appodeal.ads.RewardedVideoLoader;
import com.appodeal.ads.BannerLoader;

public class InnerActiveAdapter extends AdRequest {
    
    public InnerActiveAdapter(NetworkInfo networkInfo) {
        super(networkInfo);
    } 

    @Override
    public @Nullable RewardedVideoLoader createRewardedVideo(boolean preCache) {
        // Each create method builds a new wrapper bound to this adapter and returns what
        // create(preCache) yields, which may be null.
        return new com.appodeal.ads.rewardedvideo.InnerActiveRewardedVideo(this).create(preCache);
    }

    @Override
    public @Nullable BannerLoader createBanner(boolean preCache) {
        return new com.appodeal.ads.banner.InnerActiveBanner(this).create(preCache);
    }

    @Override
    public @Nullable InterstitialLoader createInterstitial(boolean preCache) {
        return new com.appodeal.ads.interstitial.InnerActiveInterstitial(this).create(preCache);
    }
        
    @Override
    public @Nullable NativeAdLoader createNativeAd(boolean preCache) {
        return new com.appodeal.ads.native_ad.InnerActiveNativeAd(this).create(preCache);
    }

    public static class InnerActiveNetworkInfo extends NetworkInfo {

        @Override
        public String getName() {
            return "inner-active";
        }

        @Override
        public String[] getActivities() {
            // The only activity declared belongs to Appodeal's own package, not to the network
            // SDK.
            return new String[]{"com.appodeal.ads.InterstitialActivity"};
        }

        @Override
        public String[] getAdClasses() {
            // The same MRAID classes are also listed by MraidNetworkInfo.
            return new String[]{"org.nexage.sourcekit.mraid.MRAIDView", "org.nexage.sourcekit.mraid.MRAIDInterstitial"};
        }

        @Override
        public AdRequest createNetwork() {
            return new InnerActiveAdapter(this);
        }
    }
}
