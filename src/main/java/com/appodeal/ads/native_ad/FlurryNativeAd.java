/*
 * startShow opens the Flurry session through the adapter and builds a FlurryAdNative for the
 * entry's ad space, then fetches. The listener set here handles only fetch errors: it logs the
 * code and reports a no-fill for the request and impression ids passed in.
 */
package com.appodeal.ads.native_ad;

import android.app.Activity;

import com.appodeal.ads.AdRequest;
import com.appodeal.ads.Appodeal;
import com.appodeal.ads.Native;
import com.appodeal.ads.NativeAdLoader;
import com.appodeal.ads.networks.FlurryAdapter;
import com.flurry.android.FlurryAgent;
import com.flurry.android.ads.FlurryAdNative;

/**
 * Starts the Flurry session with the entry's "api_key", then asks for its "ad_space".
 */
public class FlurryNativeAd extends NativeAdLoader {

    public FlurryNativeAd(AdRequest adRequest) {
        super(adRequest);
    }

    @Override
    public void startShow(Activity activity, final int requestId, final int impressionId, int level) {
        ((FlurryAdapter) getAdRequest()).startSession(new FlurryAgent.Builder(), adObject.optString("api_key"), activity);
        // A missing "ad_space" becomes an empty string through optString.
        FlurryAdNative ad = new FlurryAdNative(activity, adObject.optString("ad_space"));
        ad.setListener(new FlurryAdNative.Listener() {
            @Override
            public void onError(FlurryAdNative flurryAdNative, int errorCode) {
                Appodeal.log(String.format("Flurry: fetch failed (%s)", errorCode));
                // FlurryNativeAd.this, not this, because this would name the anonymous listener.
                // The final ids let the manager match the failure to its impression.
                Native.getAdManager().failNoFill(requestId, impressionId, FlurryNativeAd.this);
            }
        });
        // The listener is attached before the fetch, so an error raised while fetching is not
        // missed.
        ad.fetchAd();
    }
}
