package com.appodeal.ads;

import android.app.Application;

/**
 * Hands adapters that follow the activities to the application.
 */
public class LifecycleCallbacksRegistry {

    public static void register(Application.ActivityLifecycleCallbacks callbacks) {
        ((Application) Appodeal.context.getApplicationContext()).registerActivityLifecycleCallbacks(callbacks);
    }
}
