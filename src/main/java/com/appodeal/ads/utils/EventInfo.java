/*
 * Gathers the details of one impression through setters and turns them into a JSON object for
 * sending.
 */
package com.appodeal.ads.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What is known of an impression: network, ad, url and when it was shown and clicked.
 */
public class EventInfo {

    /**
     * Fixed when the object is created, not when it is serialized.
     */
    private final long time = System.currentTimeMillis();
    private String networkName;
    private String adId;
    private String url;
    private long showTime;
    private long clickTime;

    public void setNetworkName(String networkName) {
        this.networkName = networkName;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setShowTime(long showTime) {
        this.showTime = showTime;
    }

    public void setClickTime(long clickTime) {
        this.clickTime = clickTime;
    }

    /**
     * putOpt skips null values, so an unset network, ad id or url is left out. show_time and
     * click_time always appear, as 0 when never set.
     */
    public JSONObject toJSON() throws JSONException {
        return new JSONObject()
                .put("time", time)
                .putOpt("network", networkName)
                .putOpt("ad_id", adId)
                .putOpt("url", url)
                .put("show_time", showTime)
                .put("click_time", clickTime);
    }
}
