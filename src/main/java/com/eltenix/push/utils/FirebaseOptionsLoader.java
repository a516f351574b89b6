/*
 * Builds FirebaseOptions from a sender id, using the app's package name as the application id; a
 * null sender id, or any exception thrown while building, yields null instead of options.
 */
package com.eltenix.push.utils;

import android.content.Context;

import com.google.firebase.FirebaseOptions;

public class FirebaseOptionsLoader {

    private final Context context;

    public FirebaseOptionsLoader(Context context) {
        this.context = context;
    }

    public FirebaseOptions load(String senderId) {
        return senderId == null ? null : loadOptions(senderId);
    }

    /**
     * Failures are printed and swallowed here, so callers of load must be ready for a null result.
     */
    private FirebaseOptions loadOptions(String senderId) {
        FirebaseOptions firOptions = null;
        try {
            FirebaseOptions.Builder optionsBuilder = new FirebaseOptions.Builder();
            optionsBuilder.setApplicationId(context.getPackageName());
            optionsBuilder.setGcmSenderId(senderId);
            firOptions = optionsBuilder.build();
        }catch (Exception e){
            e.printStackTrace();
        }

        return firOptions;
    }

}
