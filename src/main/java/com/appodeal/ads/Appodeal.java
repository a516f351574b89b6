package com.appodeal.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * The SDK's entry point: the app's context and activity, the version, the log and the native ad
 * storage.
 */
public class Appodeal {

    private static final String TAG = "Appodeal";
    private static final String VERSION = "1.0";

    public static Context context;
    public static Activity activity;
    static String appKey;

    /**
     * Handed in by the caller to follow requests and network results; may stay null.
     */
    public static EventObserver eventObserver;

    private static NativeAdStorage nativeAdStorage;

    public interface EventObserver {
        void onRequestFinished(int adType, boolean success);

        void onNetworkLoaded(int adType, String network, boolean success);

        void onNetworkFailed(int adType, String network, boolean success, int errorCode);

        void onNetworkShown(int adType, String network);

        void onNetworkClicked(int adType, String network);
    }

    /**
     * Keeps the app's activity and key, and starts caching native ads.
     */
    public static void initialize(Activity activity, String appKey) {
        Appodeal.activity = activity;
        Appodeal.context = activity.getApplicationContext();
        Appodeal.appKey = appKey;
        nativeAdStorage = new NativeAdStorage();
        Native.listener = nativeAdStorage;
        Native.requestAds(context);
    }

    public static String getVersion() {
        return VERSION;
    }

    public static NativeAdStorage getNativeAdStorage() {
        return nativeAdStorage;
    }

    public static void log(String message) {
        Log.d(TAG, message);
    }

    public static void logException(Throwable exception) {
        Log.e(TAG, String.valueOf(exception), exception);
    }
}
