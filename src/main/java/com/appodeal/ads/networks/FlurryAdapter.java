/*
 * Connects the Flurry SDK to the mediation layer. setLogging stores a log level that startSession
 * later applies to the Flurry builder. startSession runs only when no Flurry session is active. It
 * applies logging and, when user data is allowed, the location flag, gender and age. It then
 * builds the agent, starts the session, and reflectively hands the current activity to lifecycle
 * callbacks held inside the Flurry ads SDK. jsonToMap flattens a JSONObject into a string map.
 * FlurryNetworkInfo marks SDK initialisation as required.
 */
package com.appodeal.ads.networks;

import android.app.Activity;
import android.app.Application;
import android.support.annotation.Nullable;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.AppodealSettings;
import com.appodeal.ads.UserSettings;
import com.appodeal.ads.NativeAdLoader;
import com.appodeal.ads.UserDataProvider;
import com.appodeal.ads.VideoLoader;
import com.appodeal.ads.AdRequest;
import com.appodeal.ads.NetworkInfo;
import com.appodeal.ads.RewardedVideoLoader;
import com.appodeal.ads.BannerLoader;
import com.flurry.android.FlurryAgent;
import com.flurry.sdk.ads.bn;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FlurryAdapter extends AdRequest {

    public FlurryAdapter(NetworkInfo networkInfo) {
        super(networkInfo);
    }
    
    @Override
    public String getVersion() {
        // Reports the version from the linked Flurry SDK at runtime.
        return FlurryAgent.getReleaseVersion();
    }


    /**
     * Copies each top-level key using json.getString, so {"a":"x"} becomes {a=x}. Keys whose
     * getString throws JSONException are skipped without a trace, and a null json gives an empty
     * map.
     */
    public Map<String, String> jsonToMap(JSONObject json) {
        Map<String, String> parsedMap = new HashMap<>();

        if (json != null) {
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                try {
                    parsedMap.put(key, json.getString(key));
                } catch (JSONException ignored) {
                }
            }
        }
        return parsedMap;
    }

    public void startSession(FlurryAgent.Builder builder, String appKey, Activity activity) {
        // When a session is already active the whole method does nothing, so repeated calls never
        // rebuild the agent or reapply user data.
        if (!FlurryAgent.isSessionActive()) {
            // Logging is only switched on when setLogging(true) set the level to 2. At 0 the
            // builder's logging settings are left as they are.
            if (logLevel > 0) {
                builder.withLogEnabled(true).withLogLevel(logLevel);
            }
            if (!AppodealSettings.userDataDisabled) {
                // Location reporting is the inverse of the restriction flag.
                FlurryAgent.setReportLocation(!UserDataProvider.isLocationRestricted());
                UserSettings userSettings = UserDataProvider.getUserSettings(activity);
                if (userSettings != null) {
                    UserSettings.Gender gender = userSettings.getGender();
                    // FEMALE maps to 0 and MALE to 1. Any other gender value leaves Flurry's
                    // gender unset.
                    if (gender == UserSettings.Gender.FEMALE) FlurryAgent.setGender((byte) 0);
                    else if (gender == UserSettings.Gender.MALE) FlurryAgent.setGender((byte) 1);
                    Integer age = userSettings.getAge();
                    if (age != null) {
                        FlurryAgent.setAge(age);
                    }
                }
            }
            // Both the build and the session start use the application context rather than the
            // activity itself.
            builder.build(activity.getApplicationContext(), appKey);
            FlurryAgent.onStartSession(activity.getApplicationContext());

            // Pass the resumed activity to the lifecycle callbacks held by the Flurry ads SDK
            try {
                // Reads field d of the object returned by bn.a() and casts it to lifecycle
                // callbacks. A missing field, a failed cast, or a null value (which throws at the
                // call below) is logged, and the session that has just started stays in place.
                Field callbacksField = bn.a().getClass().getDeclaredField("d");
                callbacksField.setAccessible(true);
                Application.ActivityLifecycleCallbacks callbacks = (Application.ActivityLifecycleCallbacks) callbacksField.get(bn.a());
                callbacks.onActivityResumed(activity);
            } catch (Exception e) {
                Appodeal.logException(e);
            }
        }
    }
        
    /**
     * Only 0 (off) and 2 are ever assigned. startSession reads it.
     */
    private int logLevel = 0;

    @Override
    public void setLogging(boolean logging) {
        if (logging) {
            logLevel = 2;
        } else {
            logLevel = 0;
        }
    }

    @Override
    public @Nullable RewardedVideoLoader createRewardedVideo(boolean preCache) {
        // Each create method builds a new wrapper bound to this adapter. Native video is
        // overridden here, interstitial is not.
        return new com.appodeal.ads.rewardedvideo.FlurryRewardedVideo(this).create(preCache);
    }

    @Override
    public @Nullable BannerLoader createBanner(boolean preCache) {
        return new com.appodeal.ads.banner.FlurryBanner(this).create(preCache);
    }

    @Override
    public @Nullable NativeAdLoader createNativeAd(boolean preCache) {
        return new com.appodeal.ads.native_ad.FlurryNativeAd(this).create(preCache);
    }
    
    @Override
    public @Nullable VideoLoader createVideo(boolean preCache) {
        return new com.appodeal.ads.video.FlurryVideo(this).create(preCache);
    }

    @Override
    public @Nullable VideoLoader createNativeVideo(boolean preCache) {
        return new com.appodeal.ads.nativevideo.FlurryNativeVideo(this).create(preCache);
    }

    public static class FlurryNetworkInfo extends NetworkInfo {

        @Override
        public String getName() {
            return "flurry";
        }

        @Override
        public String[] getActivities() {
            return new String[]{"com.flurry.android.FlurryFullscreenTakeoverActivity"};
        }

        @Override
        public String[] getAdClasses() {
            return new String[]{"com.flurry.android.ads.FlurryAdBanner",
                    "com.flurry.android.ads.FlurryAdNative",
                    "com.flurry.android.ads.FlurryAdInterstitial",
                    "com.flurry.android.FlurryAgent"};
        }

        @Override
        public boolean isSdkInitRequired() {
            // The mediation layer is told this network needs its SDK initialised.
            return true;
        }

        @Override
        public AdRequest createNetwork() {
            return new FlurryAdapter(this);
        }
    }
}
