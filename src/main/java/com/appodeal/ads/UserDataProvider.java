package com.appodeal.ads;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The user data and consent state the adapters pass on to their networks.
 */
public class UserDataProvider {

    public static boolean consent = false;
    public static boolean gdprScope = false;
    private static final UserSettings userSettings = new UserSettings();

    public static boolean hasConsent() {
        return consent;
    }

    public static boolean isGdprScope() {
        return gdprScope;
    }

    /**
     * Inside the GDPR scope the location needs consent.
     */
    public static boolean isLocationRestricted() {
        return gdprScope && !consent;
    }

    public static UserSettings getUserSettings(Context context) {
        return userSettings;
    }

    /**
     * The last known location, null when restricted or not permitted.
     */
    public static Location getLocation(Context context) {
        if (isLocationRestricted()) {
            return null;
        }
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            return manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } catch (SecurityException e) {
            return null;
        }
    }
}
