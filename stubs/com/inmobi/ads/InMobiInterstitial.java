// Stand-in for the InMobi SDK's interstitial: keeps its placement in the interstitial ad unit mInterstitialAdUnit.
package com.inmobi.ads;

import android.content.Context;

public class InMobiInterstitial {
    private final InterstitialAdUnit mInterstitialAdUnit;

    public InMobiInterstitial(Context context, long placementId) {
        mInterstitialAdUnit = new InterstitialAdUnit(placementId);
    }

    private static class InterstitialAdUnit extends AdUnit {
        InterstitialAdUnit(long placementId) {
            super(placementId);
        }
    }
}
