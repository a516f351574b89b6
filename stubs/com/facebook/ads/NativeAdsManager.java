// Stand-in for the Audience Network SDK's native ads manager: there is no ad server here, so a load answers no fill.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class NativeAdsManager {
    public static final int NO_FILL = 1001;

    public interface Listener {
        void onAdError(int errorCode, String errorMessage);
    }

    private final String placementId;
    private Listener listener;

    public NativeAdsManager(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void loadAds() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdError(NO_FILL, "No fill for " + placementId);
            }
        });
    }
}
