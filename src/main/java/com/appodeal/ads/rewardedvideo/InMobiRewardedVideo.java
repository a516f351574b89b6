/*
 * A plain RewardedVideoLoader subclass; the parent keeps the AdRequest, and create sets preCache.
 */
package com.appodeal.ads.rewardedvideo;

import com.appodeal.ads.AdRequest;
import com.appodeal.ads.RewardedVideoLoader;

public class InMobiRewardedVideo extends RewardedVideoLoader {

    public InMobiRewardedVideo(AdRequest adRequest) {
        super(adRequest);
    }
}
