/*
 * A plain InterstitialLoader subclass whose constructor only hands its AdRequest on to the parent.
 */
package com.appodeal.ads.interstitial;

import com.appodeal.ads.AdRequest;
import com.appodeal.ads.InterstitialLoader;

public class InnerActiveInterstitial extends InterstitialLoader {

    public InnerActiveInterstitial(AdRequest adRequest) {
        super(adRequest);
    }
}
