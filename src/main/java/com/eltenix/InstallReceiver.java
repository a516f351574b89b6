/*
 * Stores the install referrer from a broadcast and hands it out once: getReferral reads the saved
 * value and then deletes the app file named after the same key.
 */
package com.eltenix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.eltenix.core.utils.IOUtils;
import com.unity3d.player.UnityPlayer;

public class InstallReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        IOUtils.saveString(context, "referrer", referrer);
    }

    public static String getReferral() {
        String referral = IOUtils.loadString(UnityPlayer.currentActivity, "referrer");
        // The file is deleted only when a value was read, so a later call no longer finds that
        // value.
        if (referral != null)
            UnityPlayer.currentActivity.getFileStreamPath("referrer").delete();
        return referral;
    }
}
