/*
 * Holds the per-request native state that NativeAdManager reads and updates: the loader backing
 * the session, the ad ids already shown, clicked and finished so each is counted once, and the
 * number of loaded ads.
 */
package com.appodeal.ads;

import android.support.annotation.Nullable;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeAdSession extends AdUnit {

    NativeAdLoader nativeLoader;

    ArrayList<Integer> shownIds = new ArrayList<>();
    ArrayList<Integer> clickedIds = new ArrayList<>();
    ArrayList<Integer> finishedIds = new ArrayList<>();

    public int adCount;

    public NativeAdSession(String placementName) {
        this.placementName = placementName;
    }

    @Override
    boolean isOwnedBy(@Nullable AdContainer container) {
        // Ownership is by identity, and a null container or loader never matches.
        return container != null && nativeLoader != null && nativeLoader == container;
    }

    @Override
    boolean isDebug() {
        return placementName.equals("debug_native");
    }

    @Override
    AdContainer getAdContainer() {
        return nativeLoader;
    }

    @Override
    void releaseAd() {
        if(nativeLoader != null) {
            nativeLoader.release();
        }
        nativeLoader = null;
    }

    void fillExtraData() {
        try {
            extraData = new JSONObject();
            // extraData is rebuilt on each call, so it reflects the ad type at show time; any
            // other type leaves it empty.
            if (Native.nativeAdType == Native.NativeAdType.Auto) {
                extraData.put("type", "auto");
            } else if (Native.nativeAdType == Native.NativeAdType.Video) {
                extraData.put("type", "video");
            } else if (Native.nativeAdType == Native.NativeAdType.NoVideo) {
                extraData.put("type", "static");
            }
        } catch (JSONException e) {
            Appodeal.logException(e);
        }
    }



}
