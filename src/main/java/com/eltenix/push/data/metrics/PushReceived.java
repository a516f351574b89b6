/*
 * Records that a push arrived. The constructor stores the push id and the current time in whole
 * seconds, and toJSON copies exactly those two parameters into a new JSON object.
 */
package com.eltenix.push.data.metrics;

import com.eltenix.core.data.metrics.Metric;

import org.json.JSONException;
import org.json.JSONObject;

public final class PushReceived extends Metric {
    public static final String PUSH_ID_KEY = "pushId";

    public PushReceived(int pushId) {
        super("Push Received", "pr");
        addParameter(PUSH_ID_KEY, pushId);
        // Integer division truncates milliseconds to seconds, e.g. 12345 ms becomes 12.
        addParameter("timestamp", System.currentTimeMillis() / 1000);
    }

    @Override
    public JSONObject toJSON() {
        JSONObject obj = new JSONObject();
        try {
            obj.put(PUSH_ID_KEY, this.getParameter(PUSH_ID_KEY));
            obj.put("timestamp", this.getParameter("timestamp"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

}
