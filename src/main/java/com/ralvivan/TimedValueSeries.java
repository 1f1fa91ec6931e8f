/*
 * Chart series keyed by time: add stores each Date as epoch milliseconds, and the scale is always
 * 1.0.
 */
package com.ralvivan;

import java.util.Date;

public class TimedValueSeries extends ChartSeries {
    public TimedValueSeries(String label) {
        super(label);
    }

    public synchronized void add(Date timestamp, double value) {
        super.add(timestamp.getTime(), value);
    }

    @Override
    protected double getScale() {
        return 1.0;
    }
}
