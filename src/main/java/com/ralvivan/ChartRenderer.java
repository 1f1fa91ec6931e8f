/*
 * Extends the chart-wide options with layout for x/y charts: orientation, margins, axis ranges and
 * colours, grid, titles and bar spacing. Renderers read the values through the getters, and the
 * setters change them. The default axis ranges are 0 to 1 on both axes.
 */
package com.ralvivan;

import android.graphics.Color;
import android.graphics.Paint;

/**
 * How an x/y chart is laid out: margins, axis ranges and colours, grid, titles and bars
 * (AChartEngine's XYMultipleSeriesRenderer, which no registry serves).
 */
public class ChartRenderer extends ChartOptions {
    public enum Orientation {
        HORIZONTAL, VERTICAL
    }

    private Orientation orientation = Orientation.HORIZONTAL;
    /**
     * symbolSize, selectableBuffer and orientation have no setters, so they keep 3, 15 and
     * HORIZONTAL.
     */
    private float symbolSize = 3;
    private int selectableBuffer = 15;
    private int marginsColor = Color.TRANSPARENT;
    /** Top, left, bottom, right. */
    private int[] margins = {20, 30, 10, 20};
    private float lineWidth = 1;
    private double barSpacing;
    private double xAxisMin;
    /**
     * Together with the zero minimums, these maximums give a 0 to 1 range on each axis until a
     * setter changes them.
     */
    private double xAxisMax = 1;
    private double yAxisMin;
    private double yAxisMax = 1;
    private double xAxisStep;
    /**
     * The pan flags are written only together, by setPanEnabled, and this class has no getter for
     * them.
     */
    private boolean panXEnabled = true;
    private boolean panYEnabled = true;
    private int xAxisColor = Color.LTGRAY;
    private int yAxisColor = Color.LTGRAY;
    /**
     * xLabelLimit, yLabelsAlign, xLabelCount, the two titles and axisTitleColor are stored by
     * setters only; this class has no getters for them.
     */
    private int xLabelLimit;
    private Paint.Align yLabelsAlign = Paint.Align.CENTER;
    private boolean showGrid;
    /**
     * Five x labels by default.
     */
    private int xLabelCount = 5;
    private String xTitle = "";
    private String yTitle = "";
    private int axisTitleColor = Color.LTGRAY;

    public Orientation getOrientation() {
        return orientation;
    }

    public float getSymbolSize() {
        return symbolSize;
    }

    public int getSelectableBuffer() {
        return selectableBuffer;
    }

    public int getMarginsColor() {
        return marginsColor;
    }

    public void setMarginsColor(int color) {
        marginsColor = color;
    }

    public int[] getMargins() {
        return margins;
    }

    public void setMargins(int[] margins) {
        // The array is stored as given, not copied, so later changes by the caller show in
        // getMargins, which returns that same array.
        this.margins = margins;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void setLineWidth(float width) {
        lineWidth = width;
    }

    public double getBarSpacing() {
        return barSpacing;
    }

    public void setBarSpacing(double spacing) {
        barSpacing = spacing;
    }

    public double getXAxisMin() {
        return xAxisMin;
    }

    public void setXAxisMin(double min) {
        xAxisMin = min;
    }

    public double getXAxisMax() {
        return xAxisMax;
    }

    public void setXAxisMax(double max) {
        xAxisMax = max;
    }

    public double getYAxisMin() {
        return yAxisMin;
    }

    public void setYAxisMin(double min) {
        yAxisMin = min;
    }

    public double getYAxisMax() {
        return yAxisMax;
    }

    public void setYAxisMax(double max) {
        yAxisMax = max;
    }

    public double getXAxisStep() {
        return xAxisStep;
    }

    public void setXAxisStep(double step) {
        xAxisStep = step;
    }

    public void setPanEnabled(boolean xEnabled, boolean yEnabled) {
        panXEnabled = xEnabled;
        panYEnabled = yEnabled;
    }

    public int getXAxisColor() {
        return xAxisColor;
    }

    public void setXAxisColor(int color) {
        xAxisColor = color;
    }

    public int getYAxisColor() {
        return yAxisColor;
    }

    /**
     * The chart has one y scale, so scale is always 0.
     */
    public void setYAxisColor(int scale, int color) {
        yAxisColor = color;
    }

    public void setXLabelLimit(int limit) {
        xLabelLimit = limit;
    }

    /**
     * The scale argument is ignored; one alignment serves the whole chart.
     */
    public void setYLabelsAlign(Paint.Align align, int scale) {
        yLabelsAlign = align;
    }

    public boolean isShowGrid() {
        return showGrid;
    }

    public void setShowGrid(boolean showGrid) {
        this.showGrid = showGrid;
    }

    public void setXLabelCount(int count) {
        xLabelCount = count;
    }

    public void setXTitle(String title) {
        xTitle = title;
    }

    public void setYTitle(String title) {
        yTitle = title;
    }

    public void setAxisTitleColor(int color) {
        axisTitleColor = color;
    }
}
