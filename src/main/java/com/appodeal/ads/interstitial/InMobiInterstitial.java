/*
 * A plain InterstitialLoader subclass; its constructor only passes the AdRequest to the parent.
 */
package com.appodeal.ads.interstitial;

import com.appodeal.ads.AdRequest;
import com.appodeal.ads.InterstitialLoader;

public class InMobiInterstitial extends InterstitialLoader {

    public InMobiInterstitial(AdRequest adRequest) {
        super(adRequest);
    }
}
