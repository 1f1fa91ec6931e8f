/*
 * Draws a chart series as scatter symbols. points is a flat list of screen coordinates in x, y
 * pairs. drawSeries draws one symbol of the series' shape for each pair, buildPoints turns the
 * same pairs into tap areas paired with their data values, and drawPoint draws a single symbol for
 * the legend. Symbols are sized by symbolSize, which is read from the chart renderer in the
 * constructor that takes one and again in loadStyle.
 */
package com.ralvivan;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.List;

public class ScatterRenderer extends SeriesRenderer{
    /** The type name that this graph uses. */
    public static final String TYPE_NAME = "Scatter";

    /**
     * Half-width of a symbol in pixels until a chart renderer supplies one.
     */
    private static final float DEFAULT_SIZE = 3f;

    /**
     * Legend symbols are drawn this far right of the given x, and measureSlot reports the same
     * width.
     */
    private static final int LEGEND_OFFSET = 10;
    private float symbolSize = DEFAULT_SIZE;

    /**
     * Leaves symbolSize at the default until loadStyle runs.
     */
    ScatterRenderer() {
        super();
    }
    /**
     * Fills t with three vertices: the apex 1.5 × size above y, and the base size below y at size
     * either side of x. For size 3 at (100, 50) that gives (100, 45.5), (97, 53) and (103, 53).
     */
    private void drawTriangle(Canvas canvas, Paint paint, float[] t, float x, float y) {
        t[0] = x;
        t[1] = y - symbolSize - symbolSize / 2f;
        t[2] = x - symbolSize;
        t[3] = y + symbolSize;
        t[4] = x + symbolSize;
        t[5] = t[3];
        drawFloatPolyline(canvas, t, paint, true);
    }
    /**
     * Two diagonals through (x, y), each reaching symbolSize out in both directions.
     */
    private void drawCross(Canvas canvas, Paint paint, float x, float y) {
        canvas.drawLine(x - symbolSize, y - symbolSize, x + symbolSize, y + symbolSize, paint);
        canvas.drawLine(x + symbolSize, y - symbolSize, x - symbolSize, y + symbolSize, paint);
    }

    /**
     * Reloads symbolSize after the base style, so a changed chart setting takes effect.
     */
    @Override
    protected void loadStyle(ChartDataset dataset, ChartRenderer chartRenderer) {
        super.loadStyle(dataset, chartRenderer);
        symbolSize = chartRenderer.getSymbolSize();
    }
    public ScatterRenderer(ChartDataset dataset, ChartRenderer chartRenderer) {
        super(dataset, chartRenderer);
        symbolSize = chartRenderer.getSymbolSize();
    }
    @Override
    public void drawSeries(Canvas canvas, Paint paint, List<Float> points,
                           ChartLabel serie, float measureScale, int seriesIndex, int startIndex) {
        SeriesLabels seriesLabels = (SeriesLabels) serie;
        paint.setColor(seriesLabels.getColor());
        // The caller's stroke width is saved and restored at the end, because the unfilled branch
        // and the X shape change it.
        float originalValue = paint.getStrokeWidth();
        if (seriesLabels.isFilled()) {
            paint.setStyle(Paint.Style.FILL);
        } else {
            // draw only the outline of unfilled points
            paint.setStrokeWidth(seriesLabels.getStrokeWidth());
            paint.setStyle(Paint.Style.STROKE);
        }
        // Pairs are read at i and i + 1, so a list of odd length throws on its last element.
        int length = points.size();
        switch (seriesLabels.getShape()) {
            case X:
                // Crosses always take the series stroke width, even for a filled series, since
                // lines have no fill.
                paint.setStrokeWidth(seriesLabels.getStrokeWidth());
                for (int i = 0; i < length; i += 2) {
                    drawCross(canvas, paint, points.get(i), points.get(i + 1));
                }
                break;
            case CIRCLE:
                for (int i = 0; i < length; i += 2) {
                    drawCircle(canvas, paint, points.get(i), points.get(i + 1));
                }
                break;
            case TRIANGLE:
                // One vertex array is reused for every triangle in the series rather than
                // allocated per point.
                float[] t = new float[6];
                for (int i = 0; i < length; i += 2) {
                    drawTriangle(canvas, paint, t, points.get(i), points.get(i + 1));
                }
                break;
            case SQUARE:
                for (int i = 0; i < length; i += 2) {
                    drawSquare(canvas, paint, points.get(i), points.get(i + 1));
                }
                break;
            case DIAMOND:
                float[] d = new float[8];
                for (int i = 0; i < length; i += 2) {
                    drawDiamond(canvas, paint, d, points.get(i), points.get(i + 1));
                }
                break;
            case POINT:
                for (int i = 0; i < length; i += 2) {
                    canvas.drawPoint(points.get(i), points.get(i + 1), paint);
                }
                break;
        }
        paint.setStrokeWidth(originalValue);
    }
    /**
     * Square of side 2 × symbolSize centred on the point.
     */
    private void drawSquare(Canvas canvas, Paint paint, float x, float y) {
        canvas.drawRect(x - symbolSize, y - symbolSize, x + symbolSize, y + symbolSize, paint);
    }
    /**
     * data is indexed like points, so it must hold values in the same x, y pair layout. Each hit
     * area is a square of half-width getSelectableBuffer; with 15 at (40, 60) it is RectF(25, 45,
     * 55, 75).
     */
    @Override
    protected ScatterPoint[] buildPoints(List<Float> points, List<Double> data,
                                         float measureScale, int seriesIndex, int startIndex) {
        int length = points.size();
        ScatterPoint result[] = new ScatterPoint[length / 2];
        for (int i = 0; i < length; i += 2) {
            int l = renderer.getSelectableBuffer();
            result[i / 2] = new ScatterPoint(
                    new RectF(points.get(i) - l, points.get(i + 1)
                            - l, points.get(i) + l, points.get(i + 1) + l),
                    data.get(i), data.get(i + 1));
        }
        return result;
    }

    /**
     * Applies the same fill rule as drawSeries and draws one symbol centred LEGEND_OFFSET to the
     * right of x.
     */
    @Override
    public void drawPoint(Canvas canvas, ChartLabel series, float x, float y,
                                 int size, Paint paint) {
        SeriesLabels seriesLabels = (SeriesLabels) series;
        if (seriesLabels.isFilled()) {
            paint.setStyle(Paint.Style.FILL);
        } else {
            paint.setStyle(Paint.Style.STROKE);
        }
        switch (seriesLabels.getShape()) {
            case X:
                drawCross(canvas, paint, x + LEGEND_OFFSET, y);
                break;
            case CIRCLE:
                drawCircle(canvas, paint, x + LEGEND_OFFSET, y);
                break;
            case TRIANGLE:
                float[] t = new float[6];
                drawTriangle(canvas, paint, t, x + LEGEND_OFFSET, y);
                break;
            case SQUARE:
                drawSquare(canvas, paint, x + LEGEND_OFFSET, y);
                break;
            case DIAMOND:
                float[] d = new float[8];
                drawDiamond(canvas, paint, d, x + LEGEND_OFFSET, y);
                break;
            case POINT:
                canvas.drawPoint(x + LEGEND_OFFSET, y, paint);
                break;
        }
    }

    private void drawCircle(Canvas canvas, Paint paint, float x, float y) {
        canvas.drawCircle(x, y, symbolSize, paint);
    }
    /**
     * Four vertices in the order top, left, bottom, right, each symbolSize from the centre.
     */
    private void drawDiamond(Canvas canvas, Paint paint, float[] d, float x, float y) {
        d[0] = x;
        d[1] = y - symbolSize;
        d[2] = x - symbolSize;
        d[3] = y;
        d[4] = x;
        d[5] = y + symbolSize;
        d[6] = x + symbolSize;
        d[7] = y;
        drawFloatPolyline(canvas, d, paint, true);
    }

    @Override
    public String getName() {
        return TYPE_NAME;
    }
    /**
     * The legend reserves LEGEND_OFFSET pixels for the symbol whatever legendTextSize is.
     */
    @Override
    public int measureSlot(int legendTextSize) {
        return LEGEND_OFFSET;
    }
}
