/*
 * Series of x,y points kept in a DeltaTrackingTreeMap keyed by x, with every access synchronized
 * on the series. add never overwrites a point: a repeated x is shifted until it is free.
 */
package com.ralvivan;

import java.io.Serializable;

/**
 * A titled series of x,y points in the order they were added (AChartEngine's XYSeries, which no
 * registry serves).
 */
public class ChartSeries implements Serializable {
    private final String title;
    private final DeltaTrackingTreeMap<Double, Double> values = new DeltaTrackingTreeMap<Double, Double>();

    public ChartSeries(String title) {
        this.title = title;
    }

    /**
     * An x that the series already holds moves on by getScale(), or by the next double when that
     * step is too small to change x, so both points stay.
     */
    public synchronized void add(double x, double y) {
        while (values.get(x) != null) {
            // Adding x=2 twice stores 2 and 2.000001. At x=1e12, adding 0.000001 leaves x
            // unchanged, so Math.nextUp moves it to the next representable double instead.
            double next = x + getScale();
            x = next != x ? next : Math.nextUp(x);
        }
        values.put(x, y);
    }

    /**
     * Subclasses can override the step used to shift repeated x values.
     */
    protected double getScale() {
        return 0.000001;
    }

    public synchronized int size() {
        return values.size();
    }

    public synchronized double getX(int index) {
        return values.keyAt(index);
    }

    public synchronized double getY(int index) {
        return values.valueAt(index);
    }
}
