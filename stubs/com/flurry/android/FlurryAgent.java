// Stand-in for the Flurry analytics agent: keeps the user data and build settings it is given and the session state.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public class FlurryAgent {
    private static final String VERSION = "11.6.0";

    public static String apiKey;
    public static boolean logEnabled;
    public static int logLevel = Log.WARN;
    public static Boolean reportLocation;
    public static Byte gender;
    public static Integer age;
    public static boolean sessionActive;

    public static String getReleaseVersion() {
        return "Flurry_Android_" + VERSION;
    }

    public static boolean isSessionActive() {
        return sessionActive;
    }

    public static void setReportLocation(boolean report) {
        reportLocation = report;
    }

    public static void setGender(byte value) {
        gender = value;
    }

    public static void setAge(int value) {
        age = value;
    }

    /** A session starts only once the agent has been built with an api key. */
    public static void onStartSession(Context context) {
        if (apiKey != null) {
            sessionActive = true;
            if (logEnabled) {
                Log.println(logLevel, "FlurryAgent", "session started for " + apiKey);
            }
        }
    }

    public static class Builder {
        private boolean logEnabled;
        private int logLevel = Log.WARN;

        public Builder withLogEnabled(boolean enabled) {
            logEnabled = enabled;
            return this;
        }

        public Builder withLogLevel(int level) {
            logLevel = level;
            return this;
        }

        public void build(Context context, String key) {
            FlurryAgent.apiKey = key;
            FlurryAgent.logEnabled = logEnabled;
            FlurryAgent.logLevel = logLevel;
        }
    }
}
