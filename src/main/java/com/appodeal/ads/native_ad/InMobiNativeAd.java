/*
 * startShow lets the adapter configure InMobi with the activity, then creates an InMobiNative for
 * the entry's placement id and loads it. Only a failed load is handled here: it is logged and
 * reported as a no-fill for the given request and impression.
 */
package com.appodeal.ads.native_ad;

import android.app.Activity;

import com.appodeal.ads.AdRequest;
import com.appodeal.ads.Appodeal;
import com.appodeal.ads.Native;
import com.appodeal.ads.NativeAdLoader;
import com.appodeal.ads.networks.InMobiAdapter;
import com.inmobi.ads.InMobiNative;

/**
 * Passes consent and user data to InMobi, then asks for the entry's "placement_id".
 */
public class InMobiNativeAd extends NativeAdLoader {

    public InMobiNativeAd(AdRequest adRequest) {
        super(adRequest);
    }

    @Override
    public void startShow(Activity activity, final int requestId, final int impressionId, int level) {
        ((InMobiAdapter) getAdRequest()).configure(activity);
        // optLong yields 0 when "placement_id" is missing or not a number. The listener is passed
        // at construction, before load is called.
        new InMobiNative(activity, adObject.optLong("placement_id"), new InMobiNative.Listener() {
            @Override
            public void onAdLoadFailed(InMobiNative ad, String status) {
                Appodeal.log(String.format("InMobi: load failed (%s)", status));
                // InMobiNativeAd.this names the loader, since this would be the listener.
                Native.getAdManager().failNoFill(requestId, impressionId, InMobiNativeAd.this);
            }
        }).load();
    }
}
