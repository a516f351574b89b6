package com.meldezo.sdk;

import android.app.Activity;
import android.support.annotation.NonNull;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Base of the adapters the SDK loads: request info for the ad server, loading and logging.
 */
public abstract class InternalAdapterInterface {

    public abstract void setLogging(boolean isLoggingEnabled);

    @NonNull
    public abstract JSONArray getInterstitialRequestInfo(@NonNull JSONObject interstitialSettings);

    @NonNull
    public abstract JSONArray getRewardedVideoRequestInfo(@NonNull JSONObject rewardedVideoSettings);

    public abstract void loadInterstitial(@NonNull Activity activity, JSONObject adObject, FullScreenAdListener listener);

    public abstract void loadRewardedVideo(@NonNull Activity activity, JSONObject adObject, FullScreenAdListener listener);
}
