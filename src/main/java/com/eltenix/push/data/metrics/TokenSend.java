/*
 * Metric that carries a device token under the "token" parameter; toJSON emits an object holding
 * only that value.
 */
package com.eltenix.push.data.metrics;

import com.eltenix.core.data.metrics.Metric;

import org.json.JSONException;
import org.json.JSONObject;

public final class TokenSend extends Metric {
    public static final String TOKEN_KEY = "token";

    public TokenSend(String deviceId) {
        super("DeviceId Send", "pt");
        addParameter(TOKEN_KEY, deviceId);
    }

    @Override
    public JSONObject toJSON() {
        JSONObject obj = new JSONObject();
        try {
            // If the stored token is null, JSONObject.put leaves the key out and the object is
            // empty.
            obj.put(TOKEN_KEY, this.getParameter(TOKEN_KEY));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

}
