/*
 * Custom view that hands its canvas to a ChartPainter on every draw; create chooses the painter
 * from the chart type.
 */
package com.ralvivan;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * A view that draws a chart over its whole size (AChartEngine's GraphicalView and ChartFactory,
 * which no registry serves).
 */
public class ChartView extends View {
    private final ChartPainter chart;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ChartView(Context context, ChartPainter chart) {
        super(context);
        this.chart = chart;
    }

    /**
     * An x/y chart of the dataset, drawn as bars when types names "Bar", else as lines.
     */
    public static ChartView create(Context context, ChartDataset dataset, ChartRenderer renderer, String[] types) {
        // Only types[0] is checked. Any other name, including a null entry, gives the curve
        // renderer, and an empty array throws.
        SeriesRenderer chart = BarRenderer.TYPE_NAME.equals(types[0])
                ? new BarRenderer(dataset, renderer) : new CurveRendererBase(dataset, renderer);
        return new ChartView(context, chart);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Draws from the origin over the view's current width and height, reusing one anti-aliased
        // Paint for every draw.
        chart.drawSeries(canvas, 0, 0, getWidth(), getHeight(), paint);
    }
}
