/*
 * Renders a line chart. drawSeries strokes each series' screen points as one polyline, using the
 * series colour and the renderer's line width. The legend entry is a short horizontal line, and
 * measureSlot reserves the same width for every legend item.
 */
package com.ralvivan;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.List;

/**
 * An x/y chart that joins each series' points with lines (AChartEngine's LineChart, which no
 * registry serves).
 */
public class CurveRendererBase extends SeriesRenderer {
    public static final String TYPE_NAME = "Line";

    /**
     * Length of the legend line. drawPoint and measureSlot both use it, so the swatch always fills
     * its slot.
     */
    private static final int LEGEND_WIDTH = 30;

    public CurveRendererBase() {
    }

    public CurveRendererBase(ChartDataset dataset, ChartRenderer renderer) {
        super(dataset, renderer);
    }

    @Override
    public void drawSeries(Canvas canvas, Paint paint, List<Float> points, ChartLabel label,
                           float yAxisValue, int seriesIndex, int startIndex) {
        paint.setColor(label.getColor());
        // STROKE makes the paint draw the path as a line instead of filling the shape it encloses.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(renderer.getLineWidth());
        drawListPolyline(canvas, points, paint, false);
    }

    @Override
    public void drawPoint(Canvas canvas, ChartLabel label, float x, float y, int index, Paint paint) {
        canvas.drawLine(x, y, x + LEGEND_WIDTH, y, paint);
    }

    @Override
    public int measureSlot(int index) {
        return LEGEND_WIDTH;
    }

    @Override
    public String getName() {
        return TYPE_NAME;
    }
}
