// Stand-in for the InMobi SDK's banner: keeps its placement in the banner ad unit mBannerAdUnit1.
package com.inmobi.ads;

import android.content.Context;

public class InMobiBanner {
    private final BannerAdUnit mBannerAdUnit1;

    public InMobiBanner(Context context, long placementId) {
        mBannerAdUnit1 = new BannerAdUnit(placementId);
    }

    private static class BannerAdUnit extends AdUnit {
        BannerAdUnit(long placementId) {
            super(placementId);
        }
    }
}
