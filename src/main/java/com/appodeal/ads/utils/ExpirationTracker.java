/*
 * Each tracked container gets its own main-looper Handler, stored in a static map so that cancel
 * can find it and drop the pending callback. When the delay runs out, the entry is removed under
 * the class lock and then the listener is told.
 */
package com.appodeal.ads.utils;

import android.os.Handler;
import android.os.Looper;

import com.appodeal.ads.AdContainer;

import java.util.HashMap;
import java.util.Map;

/**
 * Tells when a loaded container's expiration time has passed.
 */
public class ExpirationTracker {

    public interface Listener {
        void onExpired(AdContainer adContainer);
    }

    /**
     * Shared by track, cancel and the timer callback; every access holds the class lock.
     */
    private static final Map<AdContainer, Handler> tracked = new HashMap<>();

    /**
     * A container without an expiration time is not tracked.
     */
    public static synchronized void track(final AdContainer adContainer, final Listener listener) {
        if (adContainer != null && adContainer.getExpirationTime() > 0) {
            Handler handler = new Handler(Looper.getMainLooper());
            tracked.put(adContainer, handler);
            handler.postDelayed(() -> {
                synchronized (ExpirationTracker.class) {
                    tracked.remove(adContainer);
                }
                // Called outside the lock, on the main thread.
                listener.onExpired(adContainer);
            }, adContainer.getExpirationTime() * 1000);
        }
    }

    public static synchronized void cancel(AdContainer adContainer) {
        Handler handler = tracked.remove(adContainer);
        if (handler != null) {
            // This handler serves only this container, so clearing all its callbacks stops just
            // this timer.
            handler.removeCallbacksAndMessages(null);
        }
    }
}
