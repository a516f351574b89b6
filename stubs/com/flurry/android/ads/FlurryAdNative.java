// Stand-in for the Flurry ads SDK's native ad: there is no ad server here, so a fetch answers no fill.
package com.flurry.android.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class FlurryAdNative {
    public static final int NO_FILL = 20;

    public interface Listener {
        void onError(FlurryAdNative ad, int errorCode);
    }

    private final String adSpace;
    private Listener listener;

    public FlurryAdNative(Context context, String adSpace) {
        this.adSpace = adSpace;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void fetchAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError(FlurryAdNative.this, NO_FILL);
            }
        });
    }
}
