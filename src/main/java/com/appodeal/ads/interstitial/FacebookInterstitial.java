/*
 * A plain InterstitialLoader subclass whose constructor only hands its AdRequest to the parent.
 */
package com.appodeal.ads.interstitial;

import com.appodeal.ads.AdRequest;
import com.appodeal.ads.InterstitialLoader;

public class FacebookInterstitial extends InterstitialLoader {

    public FacebookInterstitial(AdRequest adRequest) {
        super(adRequest);
    }
}
