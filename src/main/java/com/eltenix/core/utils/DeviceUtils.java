/*
 * Gathers device facts: HTTP user agent, root status, serial and Android ID, mobile operator code,
 * screen size and density. Most of them are read through UnityPlayer.currentActivity, which must
 * be set, and a null result becomes an empty string or zero.
 */
package com.eltenix.core.utils;

import android.Manifest.permission;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayer;

public class DeviceUtils
{
	public static String getUserAgent()
	{
		String result = System.getProperty("http.agent");

		if (result == null)
		{
			result = "";
		}

		return result;
	}

	public static boolean isRoot()
	{
		// Builds a new Root checker on each call; nothing is cached.
		return new Root().isDeviceRooted();
	}

	public static String getHardwareToken()
	{
		String result = Build.SERIAL;

		if (result == null)
		{
			result = "";
		}

		return result;
	}

	@SuppressLint("HardwareIds")
	public static String getAndroidID()
	{
		String result = Settings.Secure.getString(UnityPlayer.currentActivity.getContentResolver(), Settings.Secure.ANDROID_ID);

		if (result == null)
		{
			result = "";
		}

		return result;
	}

	public static int mobileOperator()
	{
		int result = 0;

		// Without READ_PHONE_STATE granted, the method returns 0 without touching the telephony
		// service.
		if (PackageManager.PERMISSION_GRANTED == UnityPlayer.currentActivity.checkCallingOrSelfPermission(permission.READ_PHONE_STATE))
		{
			final TelephonyManager phoneMgr = (TelephonyManager) UnityPlayer.currentActivity.getSystemService(Context.TELEPHONY_SERVICE);

			try
			{
				final String netcode = phoneMgr.getNetworkOperator();

				// The operator string holds MCC and MNC digits, so "12345" becomes 12345; an empty
				// or non-numeric string throws and leaves 0.
				result = Integer.parseInt(netcode);
			}
			catch (Exception e)
			{
				// do nothing
			}
		}

		return result;
	}

	public static int getScreenResolutionMax()
	{
		Point result = getScreenResolution(UnityPlayer.currentActivity);

		// Max and min make the result independent of orientation: 1080x1920 and 1920x1080 both
		// give 1920 and 1080.
		return Math.max(result.x, result.y);
	}

	public static int getScreenResolutionMin()
	{
		Point result = getScreenResolution(UnityPlayer.currentActivity);

		return Math.min(result.x, result.y);
	}

	@SuppressWarnings("deprecation")
	private static Point getScreenResolution(Context context)
	{
		Point result;
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// From API 17 the real size includes system bars; older versions use getMetrics, which
		// reports only the usable area, so values there can be smaller.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
		{
			result = new Point();
			display.getRealSize(result);
		}
		else
		{
			DisplayMetrics displaymetrics = new DisplayMetrics();
			display.getMetrics(displaymetrics);
			int realWidth = displaymetrics.widthPixels;
			int realHeight = displaymetrics.heightPixels;
			result = new Point(realWidth, realHeight);
		}
		return result;
	}

    public static float getScreenDpi() {
        WindowManager wm = UnityPlayer.currentActivity.getWindowManager();

        if( wm == null )
        {
            Logger.e( "Error get screen DPI. Windows manager is null");
            return 0.0f;
        }

        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        // Averages horizontal and vertical physical density, so xdpi 400 and ydpi 402 give 401.
        return (metrics.xdpi + metrics.ydpi) * 0.5f;
    }
}
