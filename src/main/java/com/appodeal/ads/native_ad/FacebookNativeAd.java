/*
 * startShow prepares the adapter with the activity and builds a NativeAdsManager for the waterfall
 * entry's placement. It then starts the load. The only callback set here is the error one, which
 * logs the message and reports a no-fill.
 */
package com.appodeal.ads.native_ad;

import android.app.Activity;

import com.appodeal.ads.AdRequest;
import com.appodeal.ads.Appodeal;
import com.appodeal.ads.Native;
import com.appodeal.ads.NativeAdLoader;
import com.appodeal.ads.networks.FacebookAdapter;
import com.facebook.ads.NativeAdsManager;

/**
 * Asks Audience Network for the entry's "facebook_key" placement, starting the SDK first.
 */
public class FacebookNativeAd extends NativeAdLoader {

    public FacebookNativeAd(AdRequest adRequest) {
        super(adRequest);
    }

    @Override
    public void startShow(Activity activity, final int requestId, final int impressionId, int level) {
        ((FacebookAdapter) getAdRequest()).initialize(activity);
        // optString gives an empty string when the entry has no "facebook_key".
        NativeAdsManager manager = new NativeAdsManager(activity, adObject.optString("facebook_key"));
        manager.setListener(new NativeAdsManager.Listener() {
            @Override
            public void onAdError(int errorCode, String errorMessage) {
                Appodeal.log(String.format("Facebook: %s (%s)", errorMessage, errorCode));
                // The ids captured from startShow tie the no-fill to the right request and
                // impression. FacebookNativeAd.this is needed because plain this would be the
                // listener.
                Native.getAdManager().failNoFill(requestId, impressionId, FacebookNativeAd.this);
            }
        });
        manager.loadAds();
    }
}
