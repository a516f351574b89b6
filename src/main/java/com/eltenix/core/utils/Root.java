package com.eltenix.core.utils;

import android.os.Build;

import java.io.File;

/**
 * A device counts as rooted when it was built with test keys or carries an su binary.
 */
class Root
{
	private static final String[] SU_PATHS = { "/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su",
			"/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su", "/system/bin/failsafe/su", "/data/local/su" };

	boolean isDeviceRooted()
	{
		String tags = Build.TAGS;

		if (tags != null && tags.contains("test-keys"))
		{
			return true;
		}

		for (String path : SU_PATHS)
		{
			if (new File(path).exists())
			{
				return true;
			}
		}

		return false;
	}
}
