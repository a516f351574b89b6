/*
 * Queues metrics in local storage and later drains them into one JSON payload grouped by metric
 * code. Both methods are static synchronized, so they lock on the class and the load, change and
 * save steps of one cannot interleave with the other within the process.
 */
package com.eltenix.push.utils;

import android.content.Context;

import com.eltenix.core.data.metrics.Metric;
import com.eltenix.core.utils.IOUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MetricsSender {

    private static final String TAG = "MetricsSender";

    public static synchronized String getPushDataToSend(Context context) throws JSONException {
        String result = "{}";
        ArrayList<Metric> metricArray = IOUtils.loadStorage(context, ArrayList.class, TAG);
        // With nothing stored, the result stays "{}" and storage is left as it was.
        if(metricArray.size() > 0) {
            JSONObject jsonToSend = new JSONObject();
            jsonToSend.put("po", new JSONArray());
            jsonToSend.put("pr", new JSONArray());
            jsonToSend.put("pt", new JSONArray());

            // Each metric goes into the array under its own code. A metric with any other code is
            // not written to the payload, but it is still cleared from storage below.
            for (Metric savedMetric : metricArray) {
                String metricCode = savedMetric.getMetricCode();
                if (metricCode.equals("po")) {
                    jsonToSend.optJSONArray("po").put(savedMetric.toJSON());
                }
                if (metricCode.equals("pr")) {
                    jsonToSend.optJSONArray("pr").put(savedMetric.toJSON());
                }
                if (metricCode.equals("pt")) {
                    jsonToSend.optJSONArray("pt").put(savedMetric.toJSON());
                }
            }
            // Storage is emptied as soon as the payload is built, so each stored metric is handed
            // out by one call only.
            metricArray.clear();
            IOUtils.saveStorage(context, metricArray, TAG);

            result = jsonToSend.toString();
        }
        return result;
    }

    public static synchronized void saveMetricToStorage(Context context, Metric metric) {
        ArrayList<Metric> metricArray = IOUtils.loadStorage(context, ArrayList.class, TAG);
        metricArray.add(metric);
        IOUtils.saveStorage(context, metricArray, TAG);

    }
}
