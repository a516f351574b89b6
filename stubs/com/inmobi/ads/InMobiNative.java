// Stand-in for the InMobi SDK's native ad: there is no ad server here, so a load answers no fill.
package com.inmobi.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InMobiNative {
    public static final String NO_FILL = "NO_FILL";

    public interface Listener {
        void onAdLoadFailed(InMobiNative ad, String status);
    }

    private final long placementId;
    private final Listener listener;

    public InMobiNative(Context context, long placementId, Listener listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdLoadFailed(InMobiNative.this, NO_FILL);
            }
        });
    }
}
