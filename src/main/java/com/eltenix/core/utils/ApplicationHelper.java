/*
 * Reads the installer, package name and version details of the running app through the current
 * Unity activity, and turns missing values into "" or 0 so callers never get null.
 * UnityPlayer.currentActivity must be set before any call.
 */
package com.eltenix.core.utils;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.unity3d.player.UnityPlayer;

public class ApplicationHelper
{
	public static String getInstallSource()
	{
		final PackageManager packageManager = UnityPlayer.currentActivity.getPackageManager();

		// Android returns null when no installer is recorded, for example for a sideloaded
		// package, and that becomes an empty string here.
		String installer = packageManager.getInstallerPackageName(UnityPlayer.currentActivity.getPackageName());

		if (installer == null)
		{
			installer = "";
		}

		return installer;
	}

	public static String getApplicationBundle()
	{
		String result = UnityPlayer.currentActivity.getPackageName();

		if (result == null)
		{
			result = "";
		}

		return result;
	}

	public static String getApplicationVersion()
	{
		final PackageManager packageManager = UnityPlayer.currentActivity.getPackageManager();

		String version = "";

		try
		{
			// Flags of 0 request no extra package data; a package that isn't found leaves the
			// empty default.
			PackageInfo pInfo = packageManager.getPackageInfo(UnityPlayer.currentActivity.getPackageName(), 0);

			version = pInfo.versionName;

			if (version == null)
			{
				version = "";
			}
		}
		catch (PackageManager.NameNotFoundException e)
		{
			// do nothing
		}

		return version;
	}

	public static int getApplicationCodeVersion()
	{
		final PackageManager packageManager = UnityPlayer.currentActivity.getPackageManager();

		int version = 0;

		try
		{
			PackageInfo pInfo = packageManager.getPackageInfo(UnityPlayer.currentActivity.getPackageName(), 0);

			version = pInfo.versionCode;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			// do nothing
		}

		return version;
	}
}
