package com.eltenix.core.data.metrics;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A named metric with a short code (e.g. "po") and its parameters; kept in storage until sent.
 */
public class Metric implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String name;
    private final String code;
    /**
     * HashMap is Serializable, but writing a metric fails if any parameter value is not.
     */
    private final HashMap<String, Object> parameters = new HashMap<>();

    public Metric(String name, String code) {
        this.name = name;
        this.code = code;
    }

    public String getMetricCode() {
        return code;
    }

    public Object getParameter(String key) {
        return parameters.get(key);
    }

    /**
     * Putting an existing key replaces its earlier value.
     */
    public void addParameter(String key, Object value) {
        parameters.put(key, value);
    }

    /**
     * Only the parameters are written; name and code are left out.
     */
    public JSONObject toJSON() {
        JSONObject obj = new JSONObject();
        try {
            for (Map.Entry<String, Object> entry : parameters.entrySet()) {
                obj.put(entry.getKey(), entry.getValue());
            }
        } catch (JSONException e) {
            // A JSONException, such as one from a NaN value, stops the loop. The object is still
            // returned with the entries put before it, and HashMap order decides which those are.
            e.printStackTrace();
        }
        return obj;
    }
}
