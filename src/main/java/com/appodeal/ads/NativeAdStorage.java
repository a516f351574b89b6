package com.appodeal.ads;

import com.appodeal.ads.session.SessionManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the loaded native ads until they are shown and tells the app's callbacks.
 */
public class NativeAdStorage {

    public final List<NativeAd> availableAds = new ArrayList<>();

    void onAdsLoaded(List<NativeAd> nativeAds, boolean debug) {
        for (NativeAd nativeAd : nativeAds) {
            if (!availableAds.contains(nativeAd)) {
                availableAds.add(nativeAd);
            }
        }
        if (Native.callbacks != null) {
            Native.callbacks.onNativeLoaded();
        }
    }

    void onAdsFailedToLoad() {
        if (Native.callbacks != null) {
            Native.callbacks.onNativeFailedToLoad();
        }
    }

    /**
     * A shown ad leaves the storage, and its network's eCPM per impression counts as revenue.
     */
    void onAdShown(NativeAd nativeAd) {
        availableAds.remove(nativeAd);
        SessionManager.getInstance().getCurrentSession().addRevenue(((NativeAdData) nativeAd).loader.getEcpm() / 1000);
        if (Native.callbacks != null) {
            Native.callbacks.onNativeShown(nativeAd);
        }
    }

    void onAdClicked(NativeAd nativeAd) {
        if (Native.callbacks != null) {
            Native.callbacks.onNativeClicked(nativeAd);
        }
    }

    void refill() {
        Native.requestAds(Appodeal.context);
    }
}
