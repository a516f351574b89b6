/*
 * Builds an event body and posts it as JSON to the ad server at a path named by the event's type.
 * A Builder seeds the body with the package, app key and SDK version, and its setters add optional
 * fields; build fixes them into an AdEvent. send queues the post on the shared sender thread. When
 * a click listener is set, it hands the request id back on the main thread after the post ends.
 */
package com.appodeal.ads;

import android.content.Context;

import com.appodeal.ads.utils.EventInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * An event of an ad request (stats, show, click, finish), posted as JSON to the ad server under its
 * type.
 */
public class AdEvent {

    /**
     * Runs on the main thread after a click event's post ends, and is given the id of the ad
     * request it belongs to.
     */
    public interface ClickListener {
        void onComplete(int adRequestId);
    }

    /**
     * One after another, so the server gets the events in the order they were sent.
     */
    private static final Executor sender = Executors.newSingleThreadExecutor();

    private final int adRequestId;
    private final String type;
    private final JSONObject body;
    private final ClickListener clickListener;

    private AdEvent(Builder builder) {
        adRequestId = builder.adRequestId;
        type = builder.type;
        body = builder.body;
        clickListener = builder.clickListener;
    }

    /**
     * Posts on the sender thread; a click listener completes on the main thread once the post has ended,
     * whatever the answer.
     */
    public void send() {
        sender.execute(() -> {
            try {
                // The log shows only whether a 200 answer came back; a non-200 status gives null
                // and logs false.
                Appodeal.log(String.format("%s event answered: %s", type, post(type, body) != null));
            } catch (Exception e) {
                Appodeal.logException(e);
            }
            // Reached even when the post threw, so the follow-up, such as opening the ad's url,
            // does not depend on the server's answer.
            if (clickListener != null) {
                AppUtils.post(() -> clickListener.onComplete(adRequestId));
            }
        });
    }

    /**
     * Posts JSON to the ad server under the path; the answer's text when it is 200, else null.
     */
    static String post(String path, JSONObject body) throws Exception {
        // A type of "show" posts to the server url followed by "/show".
        HttpURLConnection connection = (HttpURLConnection) new URL(AppodealSettings.adServerUrl + "/" + path).openConnection();
        try {
            // Ten-second connect and read limits keep a dead server from holding the single sender
            // thread, and so every later event, indefinitely.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), "UTF-8");
            }
        } finally {
            // Runs after the early null return and after the read, and also when writing or
            // reading throws.
            connection.disconnect();
        }
    }

    public static class Builder {
        private final int adRequestId;
        private final String type;
        private final JSONObject body = new JSONObject();
        private ClickListener clickListener;

        public Builder(Context context, int adRequestId, String type) {
            this.adRequestId = adRequestId;
            this.type = type;
            put("package", context.getPackageName());
            put("app_key", Appodeal.appKey);
            put("sdk", Appodeal.getVersion());
        }

        private Builder put(String key, Object value) {
            try {
                // putOpt skips a null value, so optional fields passed as null are left out; a
                // JSONException, as for a non-finite double, is only logged and the chain goes on.
                body.putOpt(key, value);
            } catch (JSONException e) {
                Appodeal.logException(e);
            }
            return this;
        }

        public Builder setPayload(String payload) {
            return put("payload", payload);
        }

        public Builder setAdUnit(AdUnit adUnit) {
            put("placement_name", adUnit.placementName);
            put("loaded_id", adUnit.loadedId);
            put("offer_id", adUnit.offerId);
            put("ecpm", adUnit.ecpm);
            put("extra", adUnit.extraData);
            // An empty expired list becomes null and so is left out of the body.
            return put("expired", adUnit.expiredIds.isEmpty() ? null : new org.json.JSONArray(adUnit.expiredIds));
        }

        public Builder setAdCount(int adCount) {
            return put("ad_count", adCount);
        }

        public Builder setRequestInfo(JSONObject requestInfo) {
            return put("request_info", requestInfo);
        }

        public Builder setPlacement(Placement placement) {
            return put("placement_id", placement == null ? null : placement.getId());
        }

        public Builder setEventInfo(EventInfo eventInfo) {
            try {
                return put("event_info", eventInfo.toJSON());
            } catch (JSONException e) {
                Appodeal.logException(e);
                return this;
            }
        }

        public Builder setAdType(String adType) {
            return put("ad_type", adType);
        }

        public Builder setRevenue(double revenue) {
            return put("revenue", revenue);
        }

        public Builder setClickListener(ClickListener clickListener) {
            this.clickListener = clickListener;
            return this;
        }

        public AdEvent build() {
            return new AdEvent(this);
        }
    }
}
