/*
 * Holds a series' symbol style; it defaults to a filled POINT with stroke width 1, and nothing in
 * this class changes these values.
 */
package com.ralvivan;

/**
 * How the points of an x/y series show: the symbol's shape, filled or outlined with a stroke width.
 */
public class SeriesLabels extends ChartLabel {
    public enum Shape {
        X, CIRCLE, TRIANGLE, SQUARE, DIAMOND, POINT
    }

    private Shape shape = Shape.POINT;
    private boolean filled = true;
    private float strokeWidth = 1;

    public Shape getShape() {
        return shape;
    }

    public boolean isFilled() {
        return filled;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }
}
