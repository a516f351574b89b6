// Stand-in for the IronSource mediation SDK's entry point: keeps what init, consent and the activity lifecycle
// give it, and sends its own log lines to the log listener set on it.
package com.ironsource.mediationsdk;

import android.app.Activity;

import com.ironsource.mediationsdk.logger.IronSourceLogger;
import com.ironsource.mediationsdk.logger.LogListener;

import java.util.Arrays;
import java.util.List;

public class IronSource {

    public enum AD_UNIT { INTERSTITIAL, REWARDED_VIDEO }

    public static String appKey;
    public static boolean demandOnly;
    public static List<AD_UNIT> adUnits;
    public static Boolean consent;
    public static Activity currentActivity;
    private static LogListener logListener;

    public static void setLogListener(LogListener listener) {
        logListener = listener;
    }

    public static void init(Activity activity, String key, AD_UNIT... units) {
        start(activity, key, false, units);
    }

    public static void initISDemandOnly(Activity activity, String key, AD_UNIT... units) {
        start(activity, key, true, units);
    }

    /**
     * This stub only records the key, the ad units and the activity, and logs one line. The real
     * SDK also starts initializing mediation and its ad networks for the listed units.
     */
    private static void start(Activity activity, String key, boolean isDemandOnly, AD_UNIT... units) {
        appKey = key;
        demandOnly = isDemandOnly;
        adUnits = Arrays.asList(units);
        currentActivity = activity;
        log((isDemandOnly ? "initISDemandOnly" : "init") + "(appKey:" + key + ", adUnits:" + adUnits + ")");
    }

    public static void setConsent(boolean value) {
        consent = value;
        log("setConsent(" + value + ")");
    }

    public static void onResume(Activity activity) {
        currentActivity = activity;
        log("onResume(" + activity.getClass().getSimpleName() + ")");
    }

    public static void onPause(Activity activity) {
        currentActivity = null;
        log("onPause(" + activity.getClass().getSimpleName() + ")");
    }

    private static void log(String message) {
        if (logListener != null) {
            logListener.onLog(IronSourceLogger.IronSourceTag.API, message, IronSourceLogger.INFO);
        }
    }
}
