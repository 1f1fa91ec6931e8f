/*
 * Base for chart bar labels: draws an optional centred caption from ChartOptions, holds minimum
 * and maximum values, and sizes rows and point markers by ROW_HEIGHT.
 */
package com.ralvivan;

import android.graphics.Canvas;
import android.graphics.Paint;

public abstract class AbstractBarLabel extends ChartPainter {
	protected RecordSet owner;
	protected ChartOptions config;

	/**
	 * Both bounds start at Integer.MAX_VALUE, the same value as NO_VALUE, until a setter changes
	 * them.
	 */
	protected int minValue = Integer.MAX_VALUE;
	protected int maxValue = Integer.MAX_VALUE;

	protected static final int ROW_HEIGHT = 10;
	protected static final int NO_VALUE = Integer.MAX_VALUE;

	public AbstractBarLabel(RecordSet owner, ChartOptions config) {
		this.owner = owner;
		this.config = config;
	}

	public void drawLabel(Canvas canvas, int x, int y, int w, Paint paint) {
		if (!config.isShowLabels())
			return;

		paint.setColor(config.getLabelsColor());
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(config.getLabelSize());
		// The anchor is the horizontal centre of the w-wide span, one label size below y.
		drawMultilineText(canvas, config.getLabelText(), x + w / 2, y
				+ config.getLabelSize(), paint);
	}

	public int getMaxValue() {
		return maxValue;
	}

	public int getMinValue() {
		return minValue;
	}

	public ChartOptions getConfig() {
		return config;
	}

	public void setMinValue(int value) {
		minValue = value;
	}

	public void setMaxValue(int value) {
		maxValue = value;
	}

	@Override
	public int measureSlot(int defaultSlotsAmount) {
		return ROW_HEIGHT;
	}

	@Override
	public void drawPoint(Canvas canvas, ChartLabel label, float x, float y,
			int index, Paint paint) {
		// Draws a 10-unit square spanning x to x+10 and y-5 to y+5.
		canvas.drawRect(x, y - (ROW_HEIGHT / 2), x + ROW_HEIGHT, y
				+ (ROW_HEIGHT / 2), paint);
	}
}
