/*
 * Maps data values to screen pixels for x/y charts and leaves the drawing of each series to
 * subclasses. The six-argument drawSeries fills the background, draws the grid and axes, then
 * turns every series into a flat list of x,y pixels and calls the abstract drawSeries once per
 * series. The two-argument constructor or loadStyle must set dataset and renderer before anything
 * is drawn.
 */
package com.ralvivan;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

/**
 * An x/y chart: lays out the axes from the ChartRenderer and hands each series' screen points to
 * the chart type's drawSeries (AChartEngine's XYChart, which no registry serves).
 */
public abstract class SeriesRenderer extends ChartPainter {
    protected ChartDataset dataset;
    protected ChartRenderer renderer;

    protected SeriesRenderer() {
    }

    public SeriesRenderer(ChartDataset dataset, ChartRenderer renderer) {
        this.dataset = dataset;
        this.renderer = renderer;
    }

    protected void loadStyle(ChartDataset dataset, ChartRenderer renderer) {
        this.dataset = dataset;
        this.renderer = renderer;
    }

    /**
     * Draws the chart into the box x, y, width, height: margins, axes (and a grid line at each
     * x step), then every series.
     */
    @Override
    public void drawSeries(Canvas canvas, int x, int y, int width, int height, Paint paint) {
        // The margins are read in the order top, left, bottom, right.
        int[] margins = renderer.getMargins();
        int left = x + margins[1];
        int top = y + margins[0];
        int right = x + width - margins[3];
        int bottom = y + height - margins[2];
        fillCell(renderer, canvas, x, y, width, height, paint, true, renderer.getMarginsColor());
        double xMin = renderer.getXAxisMin();
        double yMin = renderer.getYAxisMin();
        // Pixels per data unit: 400 px across x values 0 to 10 gives 40 px per unit.
        double xScale = (right - left) / (renderer.getXAxisMax() - xMin);
        double yScale = (bottom - top) / (renderer.getYAxisMax() - yMin);
        paint.setStrokeWidth(1);
        if (renderer.isShowGrid() && renderer.getXAxisStep() > 0) {
            paint.setColor(renderer.getLabelsColor());
            // Starts one step past xMin, so no grid line falls on the y axis. With step 2 over 0
            // to 10, lines are drawn at 2, 4, 6, 8 and 10.
            for (double gx = xMin + renderer.getXAxisStep(); gx <= renderer.getXAxisMax(); gx += renderer.getXAxisStep()) {
                float sx = (float) (left + (gx - xMin) * xScale);
                canvas.drawLine(sx, top, sx, bottom, paint);
            }
        }
        paint.setColor(renderer.getXAxisColor());
        canvas.drawLine(left, bottom, right, bottom, paint);
        paint.setColor(renderer.getYAxisColor());
        canvas.drawLine(left, top, left, bottom, paint);
        // Screen y of the value 0. With bottom 300, yMin -5 and yScale 10 this is 250. When yMin
        // is above 0 the result would lie below bottom, so it is held at bottom.
        float yAxisValue = (float) Math.min(bottom, bottom + yMin * yScale);
        for (int i = 0; i < dataset.size(); i++) {
            ChartSeries series = dataset.get(i);
            List<Float> points = new ArrayList<Float>();
            for (int k = 0; k < series.size(); k++) {
                points.add((float) (left + (series.getX(k) - xMin) * xScale));
                // Screen y grows downward, so each value is subtracted from bottom.
                points.add((float) (bottom - (series.getY(k) - yMin) * yScale));
            }
            // Every series starts at point index 0 and gets the label at its own index.
            drawSeries(canvas, paint, points, renderer.getLabel(i), yAxisValue, i, 0);
        }
    }

    /**
     * Draws one series from its flattened x,y screen points; yAxisValue is the screen y of value 0.
     */
    public abstract void drawSeries(Canvas canvas, Paint paint, List<Float> points, ChartLabel label,
                                    float yAxisValue, int seriesIndex, int startIndex);

    /**
     * The touch boxes of a series' points; a chart type that can be touched builds them.
     */
    protected ScatterPoint[] buildPoints(List<Float> points, List<Double> data, float yAxisValue,
                                         int seriesIndex, int startIndex) {
        // The default for chart types without touch boxes is an empty array, never null.
        return new ScatterPoint[0];
    }

    public abstract String getName();
}
