/*
 * Draws a bar for each x, y pair around its x, sized from the spacing of the first two points, and
 * draws legend markers as small squares.
 */
package com.ralvivan;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.List;

/**
 * An x/y chart that draws each point as a bar up from value 0, the bars sharing the step between
 * points with barSpacing times their width of gap.
 */
public class BarRenderer extends SeriesRenderer {
    public static final String TYPE_NAME = "Bar";

    private static final int LEGEND_WIDTH = 10;

    public BarRenderer(ChartDataset dataset, ChartRenderer renderer) {
        super(dataset, renderer);
    }

    @Override
    public void drawSeries(Canvas canvas, Paint paint, List<Float> points, ChartLabel label,
                           float yAxisValue, int seriesIndex, int startIndex) {
        paint.setColor(label.getColor());
        paint.setStyle(Paint.Style.FILL);
        // points hold x, y pairs, so the step is the x distance between the first two points. With
        // a single point, LEGEND_WIDTH is used.
        float step = points.size() > 2 ? points.get(2) - points.get(0) : LEGEND_WIDTH;
        // half is half a bar width. With step 30 and barSpacing 0.5, half is 30 / 2 / 1.5 = 10, so
        // bars are 20 wide with a 10 gap, which is 0.5 times their width.
        float half = step / 2 / (1 + (float) renderer.getBarSpacing());
        for (int i = 0; i < points.size(); i += 2) {
            // Each bar spans from the point's y to yAxisValue, centred on the point's x.
            canvas.drawRect(points.get(i) - half, points.get(i + 1), points.get(i) + half, yAxisValue, paint);
        }
    }

    @Override
    public void drawPoint(Canvas canvas, ChartLabel label, float x, float y, int index, Paint paint) {
        // Legend marker: a LEGEND_WIDTH square starting at x and centred vertically on y.
        canvas.drawRect(x, y - LEGEND_WIDTH / 2, x + LEGEND_WIDTH, y + LEGEND_WIDTH / 2, paint);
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
