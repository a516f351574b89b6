// Stand-in for the IronSource mediation SDK's utilities: the SDK version.
package com.ironsource.mediationsdk.utils;

public class IronSourceUtils {
    private static final String SDK_VERSION = "6.10.0";

    public static String getSDKVersion() {
        return SDK_VERSION;
    }
}
