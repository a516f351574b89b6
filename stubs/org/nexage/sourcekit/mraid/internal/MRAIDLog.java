// Stand-in for the nexage VAST/MRAID renderer's MRAID log switch.
package org.nexage.sourcekit.mraid.internal;

public class MRAIDLog {
    public enum LOG_LEVEL { verbose, debug, info, warning, error, none }

    private static LOG_LEVEL level = LOG_LEVEL.error;

    public static void setLoggingLevel(LOG_LEVEL logLevel) {
        level = logLevel;
    }

    public static LOG_LEVEL getLoggingLevel() {
        return level;
    }
}
