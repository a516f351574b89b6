/*
 * A plain BannerLoader subclass whose constructor only passes its AdRequest to the parent.
 */
package com.appodeal.ads.banner;

import com.appodeal.ads.AdRequest;
import com.appodeal.ads.BannerLoader;

public class InMobiBanner extends BannerLoader {

    public InMobiBanner(AdRequest adRequest) {
        super(adRequest);
    }
}
