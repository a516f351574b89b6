package com.eltenix.push.data.metrics;

import com.eltenix.core.data.metrics.Metric;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Metric recorded when a notification or one of its buttons is opened.
 */
public final class PushOpen extends Metric {
    public static final String BUTTON_INDEX_KEY = "button";
    public static final String PUSH_ID_KEY = "pushId";

    /**
     *
     * @param pushId id push notification.
     * @param buttonId optional parameter which indicates that click on what action button occurred. Click on nothing (not a button) also can occur. In that situation it parameter have null value.
     */
    public PushOpen(int pushId, String buttonId) {
        super("Push Open", "po");
        addParameter(PUSH_ID_KEY, pushId);
        // Unix time in seconds.
        addParameter("timestamp", System.currentTimeMillis() / 1000);
        if (buttonId != null) {
            addParameter(BUTTON_INDEX_KEY, buttonId);
        }
    }

    @Override
    public JSONObject toJSON() {
        JSONObject obj = new JSONObject();
        try {
            obj.put(PUSH_ID_KEY, this.getParameter(PUSH_ID_KEY));
            obj.put("timestamp", this.getParameter("timestamp"));
            // Present only when a button was tapped.
            if (this.getParameter(BUTTON_INDEX_KEY) != null) {
                obj.put(BUTTON_INDEX_KEY, this.getParameter(BUTTON_INDEX_KEY));
            }
            // The constructor never sets push_data. org.json omits a key whose value is null.
            obj.put("push_data", this.getParameter("push_data"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }


}
