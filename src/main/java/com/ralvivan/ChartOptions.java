/*
 * Chart-wide display settings plus one ChartLabel per series, found by series index. Values
 * without a setter keep their initial ones: no background colour applied (black when it is
 * applied), legend shown at text size 12, and labels shown at size 10 in light grey.
 */
package com.ralvivan;

import android.graphics.Color;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * What a chart shows around its series: background, legend, labels and one ChartLabel per series
 * (AChartEngine's DefaultRenderer, which no registry serves).
 */
public class ChartOptions implements Serializable {
    /**
     * Index i holds the label of series i, in the order addSeriesLabels was called. getLabel
     * outside 0 to getLabelCount()-1 throws IndexOutOfBoundsException.
     */
    private final List<ChartLabel> labels = new ArrayList<ChartLabel>();
    private boolean applyBackgroundColor;
    private int backgroundColor = Color.BLACK;
    private boolean showLegend = true;
    private float legendTextSize = 12;
    /**
     * Stays 0 here, since this class has no setter for it.
     */
    private int legendHeight;
    private boolean showLabels = true;
    private float labelSize = 10;
    private int labelsColor = Color.LTGRAY;
    /**
     * Never assigned in this class, so getLabelText returns null.
     */
    private String labelText;

    public void addSeriesLabels(ChartLabel label) {
        labels.add(label);
    }

    public ChartLabel getLabel(int index) {
        return labels.get(index);
    }

    public int getLabelCount() {
        return labels.size();
    }

    public boolean isApplyBackgroundColor() {
        return applyBackgroundColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public boolean isShowLegend() {
        return showLegend;
    }

    public float getLegendTextSize() {
        return legendTextSize;
    }

    public int getLegendHeight() {
        return legendHeight;
    }

    public boolean isShowLabels() {
        return showLabels;
    }

    public float getLabelSize() {
        return labelSize;
    }

    public void setLabelSize(float labelSize) {
        this.labelSize = labelSize;
    }

    public int getLabelsColor() {
        return labelsColor;
    }

    public void setLabelsColor(int labelsColor) {
        this.labelsColor = labelsColor;
    }

    public String getLabelText() {
        return labelText;
    }
}
