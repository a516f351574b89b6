// Stand-in for the Flurry ads SDK's core singleton: its private field d holds the ads SDK's activity lifecycle
// callbacks, which keep the resumed activity.
package com.flurry.sdk.ads;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public class bn {
    private static final bn instance = new bn();

    public Activity resumedActivity;

    private final Application.ActivityLifecycleCallbacks d = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityResumed(Activity activity) {
            resumedActivity = activity;
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };

    public static bn a() {
        return instance;
    }
}
