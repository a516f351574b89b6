/*
 * Metric subclass whose constructor passes two empty strings and adds no parameters.
 */
package com.eltenix.push.data.metrics;

import com.eltenix.core.data.metrics.Metric;

public class EmptyPushMetricB extends Metric {
    public EmptyPushMetricB() {
        super("", "");
    }
}
