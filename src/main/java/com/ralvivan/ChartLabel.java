/*
 * Per-series display settings: blue and listed in the legend. With no setters, every label keeps
 * these values.
 */
package com.ralvivan;

import android.graphics.Color;

import java.io.Serializable;

/**
 * How one series shows: its colour and whether the legend lists it.
 */
public class ChartLabel implements Serializable {
    private int color = Color.BLUE;
    private boolean showLegendItem = true;

    public int getColor() {
        return color;
    }

    public boolean isShowLegendItem() {
        return showLegendItem;
    }
}
