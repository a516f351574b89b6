/*
 * Holds one VAST ad's settings and drives its player. load creates a player with precaching and
 * the close time, then starts loading the creative with a listener that reports back. show plays
 * only when the player's file check passes and otherwise reports InternalError. load must run
 * before show, because show uses the player that load creates.
 */
package com.meldezo.vast;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import com.meldezo.sdk.AdError;
import com.meldezo.sdk.FullScreenAd;
import com.meldezo.sdk.FullScreenAdListener;

import org.nexage.sourcekit.util.Video;
import org.nexage.sourcekit.vast.VASTPlayer;

public class VastInterstitial extends FullScreenAd {

    @VisibleForTesting
    VASTPlayer vastPlayer;
    @VisibleForTesting
    VastInterstitialListener vastListener;
    private String creative;
    private int closeTime;
    private boolean autoClose;
    private Video.Type type;
    private FullScreenAdListener listener;

    VastInterstitial(String data, int closeTime, boolean autoClose, Video.Type fullScreenAdType, @NonNull FullScreenAdListener listener) {
        this.creative = data;
        this.closeTime = closeTime;
        this.autoClose = autoClose;
        this.type = fullScreenAdType;
        this.listener = listener;
    }

    void load(@NonNull Activity activity) {
        vastPlayer = new VASTPlayer(activity);
        vastPlayer.setPrecache(true);
        vastPlayer.setCloseTime(closeTime);
        // The same listener instance is passed to loading and to play, so every player callback
        // goes through one adapter.
        vastListener = new VastInterstitialListener(this, listener);
        vastPlayer.loadVideoWithData(creative, vastListener);
    }

    @Override
    public void show(@NonNull Activity activity) {
        // If the file check fails, the caller gets a show failure rather than a played ad.
        if (vastPlayer.checkFile()) {
            vastPlayer.play(activity, type, autoClose, vastListener);
        } else {
            listener.onFullScreenAdFailedToShow(AdError.InternalError);
        }
    }


}
