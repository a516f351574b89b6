// Stand-in for the Audience Network SDK's start-up entry point: counts the starts and keeps the app's package.
package com.facebook.ads;

import android.content.Context;
import android.util.Log;

public class AudienceNetworkAds {
    public static int initializations;
    public static String packageName;

    public static void initialize(Context context) {
        initializations++;
        packageName = context.getPackageName();
        Log.i("AudienceNetworkAds", "initialized for " + packageName);
    }
}
