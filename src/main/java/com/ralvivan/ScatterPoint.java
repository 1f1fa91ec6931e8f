/*
 * Pairs a screen RectF with the data values x and y it stands for; SeriesRenderer.buildPoints
 * returns arrays of these.
 */
package com.ralvivan;

import android.graphics.RectF;

/**
 * The screen box in which a touch selects the point x, y of a series.
 */
public class ScatterPoint {
    public final RectF rect;
    public final double x;
    public final double y;

    public ScatterPoint(RectF rect, double x, double y) {
        this.rect = rect;
        this.x = x;
        this.y = y;
    }
}
