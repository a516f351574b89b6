package com.meldezo.sdk;

import android.app.Activity;
import android.support.annotation.NonNull;

/**
 * A loaded full-screen ad, handed to the SDK with onFullScreenAdLoaded.
 */
public abstract class FullScreenAd {

    public abstract void show(@NonNull Activity activity);
}
