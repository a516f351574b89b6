/*
 * Connects the mraid_va network to two formats, video and native video. Each format is built
 * through its own wrapper, and MraidVideoNetworkInfo supplies the name, activity, ad class and
 * factory.
 */
package com.appodeal.ads.networks;

import android.support.annotation.Nullable;

import com.appodeal.ads.VideoLoader;
import com.appodeal.ads.AdRequest;
import com.appodeal.ads.NetworkInfo;

public class MraidVideoAdapter extends AdRequest {

    public MraidVideoAdapter(NetworkInfo networkInfo) {
        super(networkInfo);
    }

    @Override
    public @Nullable VideoLoader createVideo(boolean preCache) {
        // The wrapper is built fresh on each call, bound to this adapter, and its create(preCache)
        // result may be null.
        return new com.appodeal.ads.video.MraidVaVideo(this).create(preCache);
    }
    
    @Override
    public @Nullable VideoLoader createNativeVideo(boolean preCache) {
        return new com.appodeal.ads.nativevideo.MraidVaNativeVideo(this).create(preCache);
    }

    public static class MraidVideoNetworkInfo extends NetworkInfo {

        @Override
        public String getName() {
            return "mraid_va";
        }

        @Override
        public String[] getActivities() {
            return new String[]{"com.appodeal.ads.VideoActivity"};
        }

        @Override
        public String[] getAdClasses() {
            // The only ad class checked for this network is the MRAID video addendum interstitial.
            return new String[]{"org.nexage.sourcekit.mraid.MRAIDVideoAddendumInterstitial"};
        }

        @Override
        public AdRequest createNetwork() {
            return new MraidVideoAdapter(this);
        }
    }
}
