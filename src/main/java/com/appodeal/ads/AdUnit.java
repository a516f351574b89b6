package com.appodeal.ads;

import android.support.annotation.Nullable;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The state of one ad request: its waterfall, what was asked and what came back.
 */
public abstract class AdUnit {

    String placementName;
    Placement placement;
    JSONObject config = new JSONObject();
    JSONObject extraData;

    /**
     * Waterfall entries still to ask, in order.
     */
    final List<JSONObject> pendingNetworks = new ArrayList<>();
    final List<JSONObject> pendingPrecacheNetworks = new ArrayList<>();
    /**
     * Names of the networks asked so far.
     */
    final List<String> requestedNetworks = new ArrayList<>();
    final List<String> requestedPrecacheNetworks = new ArrayList<>();
    final List<String> expiredIds = new ArrayList<>();

    int bestRequestIndex = -1;
    double ecpm;
    boolean loading;
    boolean succeeded;
    boolean precacheSucceeded;
    boolean statsSent;
    boolean loadNotified;
    boolean offerMode;
    boolean shown;
    boolean clicked;
    boolean finished;
    String offerId;
    String loadedId;

    abstract boolean isOwnedBy(@Nullable AdContainer container);

    abstract boolean isDebug();

    abstract AdContainer getAdContainer();

    abstract void releaseAd();

    void markExpired(String id) {
        expiredIds.add(id);
    }

    /**
     * An expired unit holds no result any more.
     */
    void resetState() {
        loading = false;
        succeeded = false;
        precacheSucceeded = false;
        loadedId = null;
    }

    boolean isCompleted() {
        return !loading;
    }
}
