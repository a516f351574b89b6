/*
 * A plain VideoLoader subclass; the parent stores the AdRequest, and create sets preCache.
 */
package com.appodeal.ads.nativevideo;

import com.appodeal.ads.AdRequest;
import com.appodeal.ads.VideoLoader;

public class FlurryNativeVideo extends VideoLoader {

    public FlurryNativeVideo(AdRequest adRequest) {
        super(adRequest);
    }
}
