package com.appodeal.ads;

/**
 * Settings the app gives the SDK.
 */
public class AppodealSettings {

    /**
     * When set, no user data (location, age, gender, interests) reaches the networks.
     */
    public static boolean userDataDisabled = false;

    /**
     * Where the waterfall, stats and events are sent; the app sets it before initialize.
     */
    public static String adServerUrl;
}
