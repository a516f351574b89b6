/*
 * Wraps android.util.Log under one tag with a global switch; when logging is disabled every method
 * does nothing. d and r both write at debug level, and e writes at error level.
 */
package com.eltenix.core.utils;

import android.util.Log;

public class Logger
{
	/**
	 * Static, so setLogEnabled affects every caller in the process; logging starts enabled.
	 */
	private static boolean logEnabled = true;

	private static final String TAG	= "ElteNix";

	public static void setLogEnabled(boolean isEnabled)
	{
		logEnabled = isEnabled;
	}

    public static void d(String logMessage)
    {
        if (logEnabled)
        {
            Log.d(TAG, logMessage);
        }
    }

    public static void d(String format, Object... args)
    {
        if (logEnabled)
        {
			String result = format;
			
			// A single-string call binds to the non-varargs overload, so here only a null array
			// skips String.format, and any '%' in format is read as a format specifier.
			if (args != null) {
				result = String.format(format, args);
			}
			
            Log.d(TAG, result);
        }
    }

    public static void e(String logMessage)
    {
        if (logEnabled)
        {
            Log.e(TAG, logMessage);
        }
    }

    public static void e(String format, Object... args)
    {
        if (logEnabled)
        {
            String result = format;

            if (args != null) {
                result = String.format(format, args);
            }

            Log.e(TAG, result);
        }
    }

    public static void r(String logMessage)
    {
        if (logEnabled)
        {
			Log.d(TAG, logMessage);
        }
    }

	public static void r(String format, Object... args)
    {
        if (logEnabled)
        {
			String result = format;
			
			if (args != null) {
				result = String.format(format, args);
			}
			
            Log.d(TAG, result);
        }
    }
}
