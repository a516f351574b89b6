/*
 * A plain BannerLoader subclass whose constructor only hands its AdRequest to the parent.
 */
package com.appodeal.ads.banner;

import com.appodeal.ads.AdRequest;
import com.appodeal.ads.BannerLoader;

public class IronSourceBanner extends BannerLoader {

    public IronSourceBanner(AdRequest adRequest) {
        super(adRequest);
    }
}
