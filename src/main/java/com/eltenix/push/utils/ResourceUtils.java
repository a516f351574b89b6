/*
 * Looks up a resource id by name in the app's own package. With no name, a drawable request falls
 * back to the application icon, and any other type gives 0.
 */
package com.eltenix.push.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class ResourceUtils {
    public static int getApplicationResourceId(Context context, String resourceType, String resourceName) {
        int resourceId = 0;
        if (resourceName != null) {
            // getIdentifier returns 0 when no such resource exists, so callers must check for 0.
            resourceId = context.getResources().getIdentifier(resourceName, resourceType,
                    context.getPackageName());
        } else {
            if (resourceType.equalsIgnoreCase("drawable")) {
                /* use application icon */
                try {
                    PackageManager packageManager = context.getPackageManager();
                    ApplicationInfo ai = packageManager.getApplicationInfo(context.getPackageName(), 0);
                    resourceId = ai.icon;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return resourceId;
    }
}
