/*
 * Mutable holder for one screen point; x and y start at 0 and change only through their setters.
 */
package com.ralvivan;

/**
 * A point on the chart's screen.
 */
public class ChartArgs {
    private float x;
    private float y;

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }
}
