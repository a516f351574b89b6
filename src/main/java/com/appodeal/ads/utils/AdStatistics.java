/*
 * Show and click counts are stored in a private SharedPreferences file, so they outlive the
 * process and are shared by every instance. The last request's outcome is kept in memory per
 * instance. record replaces that outcome, and toJSON joins both under "counts" and "last_request".
 */
package com.appodeal.ads.utils;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Counts shows and clicks per ad type and keeps the last request's result; the next ad request
 * carries them to the ad server.
 */
public class AdStatistics {

    private static final String PREFERENCES = "appodeal_stats";

    private JSONObject lastRequest = new JSONObject();

    public static void trackShow(String adType, Context context) {
        increment(context, adType + "_shows");
    }

    public static void trackClick(String adType, Context context) {
        increment(context, adType + "_clicks");
    }

    /**
     * The key is the ad type plus a suffix; for example, "banner" with trackShow gives
     * "banner_shows".
     */
    private static void increment(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        // getInt defaults to 0, so the first show stores 1 and the next one 2. apply writes to
        // disk in the background.
        preferences.edit().putInt(key, preferences.getInt(key, 0) + 1).apply();
    }

    public synchronized void record(JSONArray requests, boolean success, JSONArray precacheRequests, boolean precacheSuccess) {
        try {
            // The whole previous record is replaced, not merged. A JSONException is ignored, which
            // keeps the old record.
            lastRequest = new JSONObject()
                    .put("requests", requests)
                    .put("success", success)
                    .put("precache_requests", precacheRequests)
                    .put("precache_success", precacheSuccess);
        } catch (JSONException ignored) {
        }
    }

    public synchronized JSONObject toJSON(Context context) throws JSONException {
        // Every entry in the preferences file is copied under "counts", whatever its key.
        JSONObject counts = new JSONObject(context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getAll());
        return new JSONObject().put("counts", counts).put("last_request", lastRequest);
    }
}
