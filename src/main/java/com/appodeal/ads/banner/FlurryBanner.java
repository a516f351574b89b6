/*
 * A plain BannerLoader subclass; its constructor only hands the AdRequest to the parent.
 */
package com.appodeal.ads.banner;

import com.appodeal.ads.AdRequest;
import com.appodeal.ads.BannerLoader;

public class FlurryBanner extends BannerLoader {

    public FlurryBanner(AdRequest adRequest) {
        super(adRequest);
    }
}
