/*
 * Forwards VAST player callbacks to FullScreenAdListener events one to one. On ready it hands over
 * the owning interstitial, so the caller can call show on it.
 */
package com.meldezo.vast;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.meldezo.sdk.AdError;
import com.meldezo.sdk.FullScreenAdListener;

import org.nexage.sourcekit.util.Utils;
import org.nexage.sourcekit.vast.VASTPlayer;
import org.nexage.sourcekit.vast.activity.VASTActivity;

public class VastInterstitialListener implements VASTPlayer.VASTPlayerListener {

    private VastInterstitial vastInterstitial;
    private FullScreenAdListener listener;

    VastInterstitialListener(@NonNull VastInterstitial vastInterstitial, @NonNull FullScreenAdListener listener) {
        this.vastInterstitial = vastInterstitial;
        this.listener = listener;
    }

    @Override
    public void vastError(int error) {
        // The player's error code is not used; any load error is reported as NoFill.
        listener.onFullScreenAdFailedToLoad(AdError.NoFill);
    }

    @Override
    public void vastReady() {
        // The interstitial is passed so the receiver holds the object whose show method plays the
        // loaded ad.
        listener.onFullScreenAdLoaded(vastInterstitial);
    }

    @Override
    public void vastShown() {
        listener.onFullScreenAdShown();
    }

    @Override
    public void vastComplete() {
        listener.onFullScreenAdCompleted();
    }

    @Override
    public void vastDismiss(boolean isVideoFinished) {
        // Whether the video played to the end is passed through unchanged.
        listener.onFullScreenAdClosed(isVideoFinished);

    }

    @Override
    public void vastClick(String clickThroughUrl, final Activity activity) {
        // The click is reported before the URL is checked, so it counts even when no click-through
        // URL exists.
        listener.onFullScreenAdClicked();

        if (clickThroughUrl != null) {
            // A progress bar is shown while the browser opens, and the runnable passed to
            // openBrowser hides it again.
            if (activity instanceof VASTActivity) {
                ((VASTActivity) activity).showProgressBar();
            }
            Utils.openBrowser(activity, clickThroughUrl, new Runnable() {
                @Override
                public void run() {

                    if (activity != null & activity instanceof VASTActivity) {
                        ((VASTActivity) activity).hideProgressBar();
                    }
                }
            });
        }
    }
}
