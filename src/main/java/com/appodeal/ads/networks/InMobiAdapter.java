/*
 * Connects the InMobi SDK to the mediation layer. configure always sends GDPR consent to the SDK.
 * Location, age, interests and gender are sent as well, but only when user data is not disabled.
 * Two helpers reflectively read the placement id from a banner's or an interstitial's internal
 * unit object. Restricted, child-directed and test-mode flags are kept per instance and read back
 * through overrides. setLogging switches the SDK between DEBUG and NONE. InMobiNetworkInfo
 * describes the network and builds the adapter.
 */
package com.appodeal.ads.networks;

import android.content.Context;
import android.location.Location;
import android.support.annotation.Nullable;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.AppodealSettings;
import com.appodeal.ads.UserSettings;
import com.appodeal.ads.InterstitialLoader;
import com.appodeal.ads.NativeAdLoader;
import com.appodeal.ads.UserDataProvider;
import com.appodeal.ads.AppUtils;
import com.appodeal.ads.VideoLoader;
import com.appodeal.ads.AdRequest;
import com.appodeal.ads.NetworkInfo;
import com.appodeal.ads.RewardedVideoLoader;
import com.appodeal.ads.BannerLoader;
import com.appodeal.ads.utils.Dependency;
import com.inmobi.ads.InMobiBanner;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.sdk.InMobiSdk;

import org.json.JSONObject;

public class InMobiAdapter extends AdRequest {

    public InMobiAdapter(NetworkInfo networkInfo) { super(networkInfo); }

    @Override
    public String getVersion() {
        return InMobiSdk.getVersion();
    }

    /**
     * Reads field mBannerAdUnit1 from the banner, then that object's field j, cast to String. Any
     * exception, including a failed cast, is logged and gives null.
     */
    public String getBannerPlacementId(InMobiBanner ad) {
        try {
            Object unitConfig = AppUtils.getFieldValue(ad, "mBannerAdUnit1", false, 0);
            return (String) AppUtils.getFieldValue(unitConfig, "j", true, 1);
        } catch (Exception e) {
            Appodeal.logException(e);
            return null;
        }
    }

    /**
     * Same two-step lookup as for banners, but starting from field mInterstitialAdUnit.
     */
    public String getInterstitialPlacementId(InMobiInterstitial inMobiInterstitial) {
        try {
            Object unitConfig = AppUtils.getFieldValue(inMobiInterstitial, "mInterstitialAdUnit", false, 0);
            return (String) AppUtils.getFieldValue(unitConfig, "j", true, 1);
        } catch (Exception e) {
            Appodeal.logException(e);
            return null;
        }
    }

    /**
     * A user in GDPR scope who has consented produces {"gdpr_consent_available":true,"gdpr":"1"}.
     * This consent object is sent even when user data is disabled.
     */
    public void configure(Context context) {
        try {
            JSONObject consent = new JSONObject();
            consent.put("gdpr_consent_available", UserDataProvider.hasConsent());
            consent.put("gdpr", UserDataProvider.isGdprScope() ? "1" : "0");
            InMobiSdk.updateGDPRConsent(consent);

            if (!AppodealSettings.userDataDisabled) {
                Location location = UserDataProvider.getLocation(context);
                if (location != null) {
                    InMobiSdk.setLocation(location);
                }
                UserSettings userSettings = UserDataProvider.getUserSettings(context);
                if (userSettings != null) {
                    // Age and interests are each set only when they are non-null.
                    if (userSettings.getAge() != null) {
                        InMobiSdk.setAge(userSettings.getAge());
                    }
                    if (userSettings.getInterests() != null) {
                        InMobiSdk.setInterests(userSettings.getInterests());
                    }
                    // A gender other than FEMALE or MALE leaves the SDK's gender unchanged.
                    if (userSettings.getGender() == UserSettings.Gender.FEMALE) {
                        InMobiSdk.setGender(InMobiSdk.Gender.FEMALE);
                    } else if (userSettings.getGender() == UserSettings.Gender.MALE) {
                        InMobiSdk.setGender(InMobiSdk.Gender.MALE);
                    }
                }
            }
        } catch (Exception e) {
            // One exception ends the whole method, so a failure at the consent step also skips
            // location and user settings.
            Appodeal.logException(e);
        }
    }

    @Override
    public void setLogging(boolean logging) {
        // Only two levels are used: DEBUG when logging is on, NONE when it is off.
        if (logging) {
            InMobiSdk.setLogLevel(InMobiSdk.LogLevel.DEBUG);
        } else {
            InMobiSdk.setLogLevel(InMobiSdk.LogLevel.NONE);
        }
    }

    @Override
    public @Nullable RewardedVideoLoader createRewardedVideo(boolean preCache) {
        // Each create method builds a new wrapper bound to this adapter and returns the result of
        // its create(preCache), which may be null.
        return new com.appodeal.ads.rewardedvideo.InMobiRewardedVideo(this).create(preCache);
    }

    @Override
    public @Nullable BannerLoader createBanner(boolean preCache) {
        return new com.appodeal.ads.banner.InMobiBanner(this).create(preCache);
    }

    @Override
    public @Nullable InterstitialLoader createInterstitial(boolean preCache) {
        return new com.appodeal.ads.interstitial.InMobiInterstitial(this).create(preCache);
    }

    @Override
    public @Nullable NativeAdLoader createNativeAd(boolean preCache) {
        return new com.appodeal.ads.native_ad.InMobiNativeAd(this).create(preCache);
    }

    @Override
    public @Nullable VideoLoader createVideo(boolean preCache) {
        return new com.appodeal.ads.video.InMobiVideo(this).create(preCache);
    }

    @Override
    public @Nullable VideoLoader createNativeVideo(boolean preCache) {
        return new com.appodeal.ads.nativevideo.InMobiNativeVideo(this).create(preCache);
    }
 
    /**
     * Per-instance flags, false by default. The getters return only what the matching setter
     * stored last.
     */
    private boolean restricted = false;
    private boolean childDirected = false;
    private boolean testMode = false;

    @Override
    public void setRestricted(boolean isRestricted) {
        restricted = isRestricted;
    }

    @Override
    public boolean isRestricted() {
        return restricted;
    }

    @Override
    public void setChildDirected(boolean value) {
        childDirected = value;
    }

    @Override
    public boolean isChildDirected() {
        return childDirected;
    }

    @Override
    public void setTestMode(boolean isTestMode) {
        testMode = isTestMode;
    }

    @Override
    public boolean isTestMode() {
        return testMode;
    }

    public static class InMobiNetworkInfo extends NetworkInfo {
        @Override
        public String getName() {
            return "inmobi";
        }

        @Override
        public String[] getActivities() {
            return new String[]{"com.inmobi.rendering.InMobiAdActivity"};
        }

        @Override
        public String[] getAdClasses() {
            return new String[]{"com.inmobi.ads.InMobiBanner", "com.inmobi.ads.InMobiInterstitial"};
        }

        @Override
        public Dependency[] getRequiredDependencies() {
            // The dependency names RecyclerView, with the reason shown to whoever checks it.
            return new Dependency[]{new Dependency("android.support.v7.widget.RecyclerView", "Required for Fullscreen ads")};
        }

        @Override
        public String[] getRequiredPermissions() {
            // An explicitly empty array declares that the network needs no permissions.
            return new String[]{};
        }

        @Override
        public AdRequest createNetwork() {
            return new InMobiAdapter(this);
        }
    }

}
