// Stand-in for the nexage VAST/MRAID renderer's VAST log: a level switch over android.util.Log.
package org.nexage.sourcekit.util;

import android.util.Log;

public class VASTLog {
    public enum LOG_LEVEL { verbose, debug, info, warning, error, none }

    private static LOG_LEVEL level = LOG_LEVEL.error;

    public static void setLoggingLevel(LOG_LEVEL logLevel) {
        level = logLevel;
    }

    public static LOG_LEVEL getLoggingLevel() {
        return level;
    }

    public static void log(LOG_LEVEL at, String message) {
        if (at.compareTo(level) >= 0 && at != LOG_LEVEL.none) Log.println(at == LOG_LEVEL.error ? Log.ERROR : Log.DEBUG, "VAST", message);
    }
}
