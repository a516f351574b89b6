/*
 * Reports locale, time zone offset, device model, maker, OS release and the Google Play
 * advertising ID and limit-tracking flag. Each one falls back to a default instead of returning
 * null or throwing.
 */
package com.eltenix.core.utils;

import android.content.res.Configuration;
import android.os.Build;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.unity3d.player.UnityPlayer;

import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DeviceHelper
{
	public static String getLocale()
	{
		final Configuration config = UnityPlayer.currentActivity.getResources().getConfiguration();

		final Locale locale = config.locale;

		if (locale != null)
		{
			return locale.toString();
		}

		return "";
	}

	public static int getTimeZoneOffset()
	{
		final TimeZone timeZone = TimeZone.getDefault();

		final Date date = new Date();

		final long milliseconds = timeZone.getOffset(date.getTime());

		// Offset in seconds at the current instant, with daylight saving included; UTC+3 gives
		// 10800000 ms and returns 10800.
		return (int) (milliseconds / 1000);
	}

	public static String getDeviceModel()
	{
		String result = Build.MODEL;

		if (result == null)
		{
			result = "";
		}

		return result;
	}

	public static String getDeviceManufacturer()
	{
		String result = Build.MANUFACTURER;

		if (result == null)
		{
			result = "";
		}

		return result;
	}

	public static String getDeviceOSVersion()
	{
		String result = Build.VERSION.RELEASE;

		if (result == null)
		{
			result = "";
		}

		return result;
	}

	public static String getAdvertisingId()
	{
		String result = "";

		try
		{
			// Checks that the Play services ads library is on the classpath; if it is not, the
			// error is printed and "" is returned.
			Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");

			try
			{
				// Any Exception or Error from the lookup, including a missing dependent class,
				// keeps the empty default.
				AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(UnityPlayer.currentActivity);

				result = adInfo.getId();

				if (result == null)
				{
					result = "";
				}
			}
			catch (Exception | Error e)
			{
                // do nothing
			}
		}
		catch (ClassNotFoundException e)
		{
			e.printStackTrace();
		}

		return result;
	}

	public static boolean isLimitAdTrackingEnabled()
	{
		// Defaults to true, so when the flag can't be read the caller sees tracking as limited.
		boolean result = true;

		try
		{
			Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");

			try
			{
				AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(UnityPlayer.currentActivity);

				result = adInfo.isLimitAdTrackingEnabled();
			}
			catch (Exception | Error e)
			{
                // do nothing
			}
		}
		catch (ClassNotFoundException e)
		{
			e.printStackTrace();
		}

		return result;
	}
}
