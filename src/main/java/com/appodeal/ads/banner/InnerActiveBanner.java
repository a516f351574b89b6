/*
 * A plain BannerLoader subclass; its constructor only passes the AdRequest to the parent.
 */
package com.appodeal.ads.banner;

import com.appodeal.ads.AdRequest;
import com.appodeal.ads.BannerLoader;

public class InnerActiveBanner extends BannerLoader {

    public InnerActiveBanner(AdRequest adRequest) {
        super(adRequest);
    }
}
