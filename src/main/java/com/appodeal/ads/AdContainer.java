package com.appodeal.ads;

import android.app.Activity;

import com.meldezo.sdk.utils.HttpTools;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One network request of a waterfall: the adapter, the waterfall entry it was made for and what
 * happened to it.
 */
public abstract class AdContainer {

    private final AdRequest adRequest;
    private boolean precache;
    /**
     * The waterfall entry: id, ecpm, precache, timeout, expiration_time, click_url, finish_url and
     * what the network needs to make its request.
     */
    protected JSONObject adObject = new JSONObject();
    private int placementId = -1;
    private int errorCode;
    private String userAgent;
    private boolean loaded;
    private boolean finished;

    public AdContainer(AdRequest adRequest) {
        this.adRequest = adRequest;
    }

    public abstract void onActivity(Activity activity, int event);

    /**
     * Starts the network request for this entry; requestId is the session, impressionId the
     * request's index in the walk and level how many networks were asked before it.
     */
    public abstract void startShow(Activity activity, int requestId, int impressionId, int level) throws JSONException;

    public AdRequest getAdRequest() {
        return adRequest;
    }

    public String getNetworkName() {
        return adRequest.networkInfo.getName();
    }

    void setPrecache(boolean precache) {
        this.precache = precache;
    }

    public boolean isPrecache() {
        return precache;
    }

    public String getId() {
        return adObject.optString("id");
    }

    public double getEcpm() {
        return adObject.optDouble("ecpm", 0);
    }

    /**
     * Seconds the loaded ads stay valid; 0 keeps them.
     */
    public long getExpirationTime() {
        return adObject.optLong("expiration_time");
    }

    int getConfiguredTimeout(JSONObject adTypeStackObject) {
        return adTypeStackObject.optInt("timeout");
    }

    JSONObject getRequestInfo() {
        return adObject;
    }

    public void setPlacementId(int placementId) {
        this.placementId = placementId;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public String getUserAgent() {
        return userAgent;
    }

    void markLoaded() {
        loaded = true;
    }

    void markFinished() {
        finished = true;
    }

    void trackClick() {
        HttpTools.fireUrl(adObject.optString("click_url"), null);
    }

    void trackFinish() {
        HttpTools.fireUrl(adObject.optString("finish_url"), null);
    }

    /**
     * A released container no longer counts as loaded.
     */
    void release() {
        loaded = false;
    }
}
