/*
 * A plain VideoLoader subclass; the parent stores the AdRequest, and create sets preCache.
 */
package com.appodeal.ads.video;

import com.appodeal.ads.AdRequest;
import com.appodeal.ads.VideoLoader;

public class IronSourceVideo extends VideoLoader {

    public IronSourceVideo(AdRequest adRequest) {
        super(adRequest);
    }
}
