package com.eltenix.push.utils;

import android.content.Context;

import com.eltenix.core.utils.IOUtils;

/**
 * Keeps the push registration token in a private file; "" when none is stored.
 */
public class PushStorageUtils {

    private static final String REGISTRATION_ID = "registration_id";

    public static String getRegistrationId(Context context) {
        return IOUtils.loadString(context, REGISTRATION_ID);
    }

    public static void storeRegistrationId(Context context, String token) {
        IOUtils.saveString(context, REGISTRATION_ID, token);
    }
}
