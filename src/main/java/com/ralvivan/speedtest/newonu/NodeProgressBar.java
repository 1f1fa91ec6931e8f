/*
 * Sizes itself to fit its circles and labels, then draws one node per label, spaced evenly across
 * the width; both setters only store their value and ask for a redraw.
 */
package com.ralvivan.speedtest.newonu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of nodes joined by a line, each with its text below; the nodes up to the progress are
 * filled green, the others grey.
 */
public class NodeProgressBar extends View {
    private static final int REACHED = Color.rgb(0x2E, 0x9D, 0x3A);
    private static final int PENDING = Color.rgb(0xBD, 0xBD, 0xBD);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private String[] textArr = new String[0];
    private int node;

    public NodeProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        radius = 8 * density;
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(10 * density);
        paint.setStrokeWidth(3 * density);
    }

    public void setTextArr(String[] textArr) {
        this.textArr = textArr;
        invalidate();
    }

    /**
     * @param node how many nodes are reached, 0 for none
     */
    public void setProgressByNode(int node) {
        this.node = node;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height fits circles centred at 2 radii and the labels' baseline at 3 radii plus 1.5 text
        // heights; at density 2 (radius 16, text 20) that is 64 + 40 = 104 px.
        int height = (int) (4 * radius + 2 * paint.getTextSize());
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each node gets an equal slot with its centre in the middle: width 300 with three labels
        // gives centres at 50, 150 and 250. max(1, …) keeps the division off zero when there are
        // no labels.
        float step = getWidth() / (float) Math.max(1, textArr.length);
        float y = 2 * radius;
        for (int i = 0; i < textArr.length; i++) {
            float x = step * (i + 0.5f);
            // The segment into a node takes that node's colour, so with node 2 the first two
            // circles and the line between them are green, and the line into the third is grey.
            paint.setColor(i < node ? REACHED : PENDING);
            if (i > 0) {
                canvas.drawLine(x - step + radius, y, x - radius, y, paint);
            }
            canvas.drawCircle(x, y, radius, paint);
            paint.setColor(Color.DKGRAY);
            canvas.drawText(textArr[i], x, y + radius + 1.5f * paint.getTextSize(), paint);
        }
    }
}
