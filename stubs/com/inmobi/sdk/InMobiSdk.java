// Stand-in for the InMobi SDK's settings entry point: keeps the consent, user data and log level it is given.
package com.inmobi.sdk;

import android.location.Location;

import org.json.JSONObject;

public class InMobiSdk {
    /**
     * A fixed version string in this stub, whereas the real SDK reports the version of the library
     * that is linked.
     */
    private static final String VERSION = "7.2.9";

    public enum LogLevel { NONE, DEBUG }

    public enum Gender { FEMALE, MALE }

    public static JSONObject consent;
    public static Location location;
    public static Integer age;
    public static String interests;
    public static Gender gender;
    public static LogLevel logLevel = LogLevel.NONE;

    public static String getVersion() {
        return VERSION;
    }

    public static void updateGDPRConsent(JSONObject consentObject) {
        consent = consentObject;
    }

    public static void setLocation(Location value) {
        location = value;
    }

    public static void setAge(int value) {
        age = value;
    }

    public static void setInterests(String value) {
        interests = value;
    }

    public static void setGender(Gender value) {
        gender = value;
    }

    public static void setLogLevel(LogLevel level) {
        logLevel = level;
    }
}
