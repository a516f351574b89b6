/*
 * Connects the ironSource SDK to the mediation layer. Each adapter registers itself for activity
 * lifecycle events when it is built. Resume and pause are forwarded to IronSource, and the other
 * callbacks do nothing. Two initialisation modes, full and demand-only, are guarded by static
 * flags, so whichever runs first blocks the other for every instance. Other members fetch a web
 * view's user agent on the main thread, route SDK logs into Appodeal's log, and push the consent
 * value to the SDK.
 */
package com.appodeal.ads.networks;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.LifecycleCallbacksRegistry;
import com.appodeal.ads.UserDataProvider;
import com.appodeal.ads.AppUtils;
import com.appodeal.ads.VideoLoader;
import com.appodeal.ads.AdRequest;
import com.appodeal.ads.NetworkInfo;
import com.appodeal.ads.BannerLoader;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceLogger;
import com.ironsource.mediationsdk.logger.LogListener;
import com.ironsource.mediationsdk.utils.IronSourceUtils;
import com.ironsource.sdk.agent.IronSourceAdsPublisherAgent;

public class IronSourceAdapter extends AdRequest implements Application.ActivityLifecycleCallbacks {

    public IronSourceAdapter(NetworkInfo networkInfo) {
        super(networkInfo);
        // Registration happens in the constructor, so every adapter built starts receiving
        // activity events straight away.
        LifecycleCallbacksRegistry.register(this);
    }
    
    @Override
    public String getVersion() {
      return IronSourceUtils.getSDKVersion() ;
    }

    /**
     * Posts the lookup to the main thread, and the user agent reaches the container through the
     * callback. Exceptions are swallowed without logging, so on failure the container simply never
     * receives a user agent.
     */
    public void fetchUserAgent(final com.appodeal.ads.AdContainer adContainer) {
        AppUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    com.appodeal.ads.utils.UserAgentHelper.getUserAgent(IronSourceAdsPublisherAgent.getInstance(Appodeal.context).getWebViewController(),
                            new com.appodeal.ads.utils.UserAgentHelper.Callback() {
                                @Override
                                public void onUserAgent(String userAgent) {
                                    adContainer.setUserAgent(userAgent);
                                }
                            });
                } catch (Exception e) {
                }
            }
        });
    }
    
    @Override
    public void setLogging(final boolean logging) {
        // A listener is always installed, and the logging value is captured when it is created.
        // With logging false it drops every message. With true, tag T and message m are logged as
        // "IS T:m".
        IronSource.setLogListener(new LogListener() {
            public void onLog(IronSourceLogger.IronSourceTag ironSourceTag, String message, int logLevel) {
                if (logging) {
                    Appodeal.log(String.format("IS %s:%s", ironSourceTag, message));
                }
            }
        });
    }
    
    /**
     * Static flags shared by every instance. Once either is true, neither init method calls the
     * SDK again.
     */
    private static boolean initialized = false;
    private static boolean demandOnlyInitialized = false;
    /**
     * Returns true when full mode is active. If initDemandOnly ran first, this does nothing and
     * returns false.
     */
    public boolean initSdk(Activity activity, String appKey) {
        if (!initialized && !demandOnlyInitialized) {
            // The flag is set before the SDK call, so it stays true even if IronSource.init
            // throws.
            initialized = true;
            IronSource.init(activity, appKey,
                    IronSource.AD_UNIT.INTERSTITIAL, IronSource.AD_UNIT.REWARDED_VIDEO);
        }
        return initialized;
    }

    /**
     * Mirror of initSdk. It returns false, without initialising, when full mode already ran.
     */
    public boolean initDemandOnly(Activity activity, String appKey) {
        if (!demandOnlyInitialized && !initialized) {
            demandOnlyInitialized = true;
            IronSource.initISDemandOnly(activity, appKey,
                    IronSource.AD_UNIT.INTERSTITIAL, IronSource.AD_UNIT.REWARDED_VIDEO);
        }
        return demandOnlyInitialized;
    }

    @Override
    public @Nullable BannerLoader createBanner(boolean preCache) {
        return new com.appodeal.ads.banner.IronSourceBanner(this).create(preCache);
    }

    @Override
    public @Nullable VideoLoader createVideo(boolean preCache) {
        return new com.appodeal.ads.video.IronSourceVideo(this).create(preCache);
    }

    private boolean restricted = false;
    @Override
    public void setRestricted(boolean isRestricted) {
        // The restricted and test-mode flags are per instance and default to false.
        this.restricted = isRestricted;
    }

    @Override
    public boolean isRestricted() {
        return restricted;
    }

    private boolean testMode = false;
    @Override
    public void setTestMode(boolean isTestMode) {
        testMode = isTestMode;
    }

    @Override
    public boolean isTestMode() {
        return testMode;
    }

    public void updateConsent() {
        // Sends the current consent state each time it is called, with no caching.
        IronSource.setConsent(UserDataProvider.hasConsent());
    }

    @Override
    public void onActivityResumed(Activity ctx) {
        // The SDK is told about every resumed and paused activity.
        IronSource.onResume(ctx);
    }

    @Override
    public void onActivityPaused(Activity ctx) {
        IronSource.onPause(ctx);
    }

    /**
     * The remaining callbacks are empty because this adapter only needs resume and pause.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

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

    public static class IronSourceNetworkInfo extends NetworkInfo {

        @Override
        public String getName() {
            return "ironsource";
        }

        @Override
        public String[] getActivities() {
            // Activities from the ironSource SDK that must be declared.
            return new String[]{"com.ironsource.sdk.controller.ControllerActivity",
                    "com.ironsource.sdk.controller.InterstitialActivity",
                    "com.ironsource.sdk.controller.OpenUrlActivity"};
        }

        @Override
        public String[] getAdClasses() {
            return new String[]{"com.ironsource.mediationsdk.IronSource"};
        }

        @Override
        public AdRequest createNetwork() {
            return new IronSourceAdapter(this);
        }
    }

}
