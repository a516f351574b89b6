/*
 * Builds the ad list straight from the entry's JSON, with no network call, then hands it to
 * prepareAssets.
 */
package com.appodeal.ads.native_ad;

import android.app.Activity;

import com.appodeal.ads.AdRequest;
import com.appodeal.ads.NativeAdData;
import com.appodeal.ads.NativeAdLoader;

import org.json.JSONArray;

import java.util.ArrayList;

/**
 * A server-side network: its ads come in the waterfall entry's "ads".
 */
public class InnerActiveNativeAd extends NativeAdLoader {

    public InnerActiveNativeAd(AdRequest adRequest) {
        super(adRequest);
    }

    @Override
    public void startShow(Activity activity, int requestId, int impressionId, int level) {
        // Starts a fresh list, so ads from an earlier call are dropped.
        nativeAds = new ArrayList<>();
        JSONArray ads = adObject.optJSONArray("ads");
        // A missing "ads" array leaves the list empty, and prepareAssets still runs.
        for (int i = 0; ads != null && i < ads.length(); i++) {
            nativeAds.add(new NativeAdData(this, requestId, ads.optJSONObject(i)));
        }
        prepareAssets(requestId, impressionId);
    }
}
