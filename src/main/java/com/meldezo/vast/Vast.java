/*
 * Adapter that turns ad settings into request descriptors and loads full-screen VAST video ads.
 * Both request-info methods build at most one descriptor from the given settings and return an
 * empty array when that fails. Both load methods go through loadFullScreenAd and differ only in
 * the video type. It reads the creative, close time and autoclose flag from the ad object and
 * starts a VastInterstitial load that reports through the listener.
 */
package com.meldezo.vast;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.meldezo.sdk.FullScreenAdListener;
import com.meldezo.sdk.InternalAdapterInterface;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.nexage.sourcekit.util.VASTLog;
import org.nexage.sourcekit.util.Video;

public class Vast extends InternalAdapterInterface {

    @Override
    public void setLogging(boolean isLoggingEnabled) {
        if (isLoggingEnabled) {
            VASTLog.setLoggingLevel(VASTLog.LOG_LEVEL.verbose);
        } else {
            VASTLog.setLoggingLevel(VASTLog.LOG_LEVEL.none);
        }
    }

    @NonNull
    @Override
    public JSONArray getInterstitialRequestInfo(@NonNull JSONObject interstitialSettings) {
        JSONArray jsonArray = new JSONArray();
        // The result holds one object, or nothing when the settings lacked a required field.
        JSONObject jsonObject = getRequestInfoFromSettings(interstitialSettings);
        if (jsonObject != null)
            jsonArray.put(jsonObject);
        return jsonArray;
    }

    @NonNull
    @Override
    public JSONArray getRewardedVideoRequestInfo(@NonNull JSONObject rewardedVideoSettings) {
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = getRequestInfoFromSettings(rewardedVideoSettings);
        if (jsonObject != null)
            jsonArray.put(jsonObject);
        return jsonArray;
    }

    @Nullable
    private JSONObject getRequestInfoFromSettings(JSONObject settings) {
        JSONObject requestInfo = null;
        try {
            requestInfo = new JSONObject();
            requestInfo.put("displaymanager", "vast");
            requestInfo.put("displaymanager_ver", "2.0");
            JSONObject adInfoJson = new JSONObject();
            adInfoJson.put("id", settings.getString("id"));
            adInfoJson.put("ecpm", settings.getDouble("ecpm"));
            requestInfo.put("appodeal", adInfoJson);
        } catch (JSONException e) {
            Log.e("Meldezo-Vast", e.getMessage());
            requestInfo = null;
        }
        return requestInfo;
    }

    @Override
    public void loadInterstitial(@NonNull Activity activity, JSONObject adObject, FullScreenAdListener listener) {
        loadFullScreenAd(activity, adObject, listener, Video.Type.NON_REWARDED);
    }

    @Override
    public void loadRewardedVideo(@NonNull Activity activity, JSONObject adObject, FullScreenAdListener listener) {
        loadFullScreenAd(activity, adObject, listener, Video.Type.REWARDED);
    }

    private void loadFullScreenAd(@NonNull Activity activity, JSONObject adObject, FullScreenAdListener listener, Video.Type fullScreenAdType) {
        // The opt getters never throw: a missing creative gives "", close_time gives 0 and
        // autoclose gives false, and the load is still attempted.
        String data = adObject.optString("creative");
        int closeTime = adObject.optInt("close_time");
        boolean autoClose = adObject.optBoolean("autoclose");
        // The new instance is not kept here; the listener receives it once the player reports it
        // is ready.
        new VastInterstitial(data, closeTime, autoClose, fullScreenAdType, listener).load(activity);
    }
}
