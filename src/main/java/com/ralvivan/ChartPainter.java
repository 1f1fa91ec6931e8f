/*
 * Base for charts drawn on an Android Canvas. Subclasses supply drawSeries, drawPoint and
 * measureSlot, and this class lays out the legend through measureSlot and drawPoint. It also
 * provides background fills, multi-line text, and polylines whose segments are clipped to the
 * canvas height by clipSegment. It draws pie leader labels that move down to avoid labels recorded
 * earlier in a list the caller shares across calls. Every helper changes the Paint passed in
 * (colour, style, alignment or text size), so callers reset it as needed.
 */
package com.ralvivan;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.Serializable;
import java.text.NumberFormat;
import java.util.List;

public abstract class ChartPainter implements Serializable {
	public abstract void drawSeries(Canvas c, int top, int sectionHeight,
			int width, int bottom, Paint p);

	public abstract void drawPoint(Canvas c, ChartLabel lbl, float pleft,
			float ptop, int i, Paint p);

	/**
	 * drawLabels passes the legend index here, not a width, and reserves the returned value as
	 * horizontal space for the legend symbol.
	 */
	public abstract int measureSlot(int maxPointWidth);

	/**
	 * 填充背景区域，forceFill 为 true 时使用 fillWith 颜色
	 */
	protected void fillCell(ChartOptions opt, Canvas canvas, int left, int top,
			int pw, int pb, Paint p, boolean forceFill, int fillWith) {
		// Nothing is painted when the options disable the background colour and forceFill is
		// false; forceFill overrides both that option and its colour.
		if (!opt.isApplyBackgroundColor() && !forceFill)
			return;
		if (forceFill) {
			p.setColor(fillWith);
		} else {
			p.setColor(opt.getBackgroundColor());
		}
		p.setStyle(Paint.Style.FILL);
		canvas.drawRect(left, top, left + pw, top + pb, p);
	}

	/**
	 * 绘制图例标签，返回图例占用的高度
	 */
	protected int drawLabels(Canvas c, ChartOptions opt, String[] labels,
			int left, int right, int top, int bottom, int lastSectionTop,
			int lastH, Paint p, boolean preMes) {
		// Starts at 32 px and grows by one legend text size per wrapped row; the return adds one
		// more text size, so a hidden legend with text size 20 yields 52.
		float xOffset = 8 * 4;
		if (opt.isShowLegend()) {
			float ptop = top + lastSectionTop - lastH + 8 * 4;
			p.setTextAlign(Paint.Align.LEFT);
			p.setTextSize(opt.getLegendTextSize());
			// Only indices present in both the labels array and the options' label list are laid
			// out.
			int len = Math.min(labels.length, opt.getLabelCount());
			float lleft = left;
			for (int i = 0; i < len; i++) {
				ChartLabel lbl = opt.getLabel(i);
				float width = measureSlot(i);
				if (!lbl.isShowLegendItem()) {
					continue;
				}
				String lblText = labels[i];
				// Entries get their label colour only when the array length matches the label
				// count; otherwise all are drawn light gray.
				if (labels.length == opt.getLabelCount()) {
					p.setColor(lbl.getColor());
				} else {
					p.setColor(Color.LTGRAY);
				}
				int numCh = lblText.length();
				float[] widths = new float[numCh];
				p.getTextWidths(lblText, widths);
				float lwidth = 0;
				for (int ci = 0; ci < numCh; ci++) {
					lwidth += widths[ci];
				}
				// Entry width is symbol slot + 10 px gap + text width, e.g. slot 20 and text 50
				// give 80.
				lwidth = width + 10 + lwidth;
				// Wraps to a new row only after the first entry, so the first entry never wraps
				// and is truncated below instead if it is too wide.
				if (i > 0 && isBeyondLimit(lleft + lwidth, opt, right, bottom)) {
					ptop += opt.getLegendTextSize();
					xOffset += opt.getLegendTextSize();
					lleft = left;
				}
				// Text still too wide after wrapping is cut by breakText to the space left and
				// given "..."; in vertical orientation bottom is the limit instead of right.
				if (isBeyondLimit(lleft + lwidth, opt, right, bottom)) {
					float avail = right - lleft - width - 10;
					if (isVertical(opt)) {
						avail = bottom - lleft - width - 10;
					}
					lblText = lblText.substring(0, p.breakText(lblText, true, avail,
							widths)) + "...";
				}
				// With preMes true the layout runs and the same height is returned, but nothing is
				// drawn.
				if (!preMes) {
					drawPoint(c, lbl, lleft, ptop, i, p);
					// Text starts 5 px past the symbol slot, half of the 10 px gap counted in
					// lwidth.
					drawMultilineText(c, lblText, lleft + width + 5, ptop + 5, p);
				}
				lleft += lwidth;
			}
		}
		return Math.round(xOffset + opt.getLegendTextSize());
	}

	/**
	 * 逐行绘制文本
	 */
	protected void drawMultilineText(Canvas c, String comment, float x,
			float y, Paint p) {
		if (comment != null) {
			// Each line is drawn below the previous one by its measured bound height plus 5 px; a
			// null comment draws nothing.
			String[] parts = comment.split("\n");
			Rect bounds = new Rect();
			float ly = 0;
			for (int i = 0; i < parts.length; i++) {
				c.drawText(parts[i], x, ly + y, p);
				p.getTextBounds(parts[i], 0, parts[i].length(), bounds);
				ly += bounds.height() + 5;
			}
		}
	}

	protected boolean isBeyondLimit(float x, ChartOptions opt, int right,
			int bottom) {
		boolean w = x > right;
		return isVertical(opt) ? x > bottom : w;
	}

	public boolean isVertical(ChartOptions opt) {
		// Only ChartRenderer options can be vertical; any other ChartOptions counts as horizontal.
		return opt instanceof ChartRenderer
				&& ((ChartRenderer) opt).getOrientation() == ChartRenderer.Orientation.VERTICAL;
	}

	protected String formatValue(NumberFormat nf, double val) {
		if (nf != null) {
			return nf.format(val);
		} else if (val == Math.round(val)) {
			return "" + Math.round(val);
		} else {
			return "" + val;
		}
	}

	/**
	 * 绘制折现
	 * 
	 * @param c
	 * @param pts
	 * @param p
	 * @param fill
	 */
	protected void drawListPolyline(Canvas c, List<Float> pts, Paint p,
			boolean fill) {
		Path path = new Path();
		int bottom = c.getHeight();
		int right = c.getWidth();
		// pts holds flattened x,y pairs, so fewer than four floats (two points) draws nothing.
		if (pts.size() < 4) {
			return;
		}
		// first line
		float[] res = clipSegment(pts.get(0), pts.get(1), pts.get(2),
				pts.get(3), bottom, right);
		path.moveTo(res[0], res[1]);
		path.lineTo(res[2], res[3]);

		// Each step joins the previous point to the current one; segments with both ends above 0
		// or both below the canvas height are skipped.
		for (int i = 4; i < pts.size(); i += 2) {
			if (pts.get(i - 1) < 0 && pts.get(i + 1) < 0) {
				// both points above the canvas
			} else if (pts.get(i - 1) > bottom && pts.get(i + 1) > bottom) {
				// both points below the canvas
			} else {
				res = clipSegment(pts.get(i - 2), pts.get(i - 1), pts.get(i),
						pts.get(i + 1), bottom, right);
				// Unfilled lines start every segment with moveTo, so skipped segments leave gaps;
				// filled paths join across them with lineTo, and a final lineTo back to the first
				// point closes the shape.
				if (!fill) {
					path.moveTo(res[0], res[1]);
				}
				path.lineTo(res[2], res[3]);
			}
		}

		if (fill) {
			path.lineTo(pts.get(0), pts.get(1));
		}
		c.drawPath(path, p);
	}

	/**
	 * 绘制折线
	 * 
	 * @param c
	 * @param pts
	 * @param p
	 * @param fill
	 */
	protected void drawFloatPolyline(Canvas c, float[] pts, Paint p,
			boolean fill) {
		// Same drawing as drawListPolyline, but reads x,y pairs from a float array.
		Path path = new Path();
		int bottom = c.getHeight();
		int right = c.getWidth();
		if (pts.length < 4) {
			return;
		}

		// first line
		float[] res = clipSegment(pts[0], pts[1], pts[2], pts[3], bottom, right);
		path.moveTo(res[0], res[1]);
		path.lineTo(res[2], res[3]);

		for (int i = 4; i < pts.length; i += 2) {
			if (pts[i - 1] < 0 && pts[i + 1] < 0) {
				// both points above the canvas
			} else if (pts[i - 1] > bottom && pts[i + 1] > bottom) {
				// both points below the canvas
			} else {
				res = clipSegment(pts[i - 2], pts[i - 1], pts[i], pts[i + 1],
						bottom, right);
				if (!fill) {
					path.moveTo(res[0], res[1]);
				}
				path.lineTo(res[2], res[3]);
			}
		}

		if (fill) {
			path.lineTo(pts[0], pts[1]);
		}
		c.drawPath(path, p);
	}

	/**
	 * Removes one trailing character per pass and appends "...", so "Apples" becomes "Apple...",
	 * then "Appl...", until it fits; once every character is gone it returns "..." alone.
	 */
	private String ellipsize(String s, float length, Paint p) {
		int trim = 0;
		String attempt = s;
		int slen = s.length();
		while (p.measureText(attempt) > length && trim < slen) {
			trim++;
			attempt = s.substring(0, slen - trim) + "...";
		}
		if (trim == slen) {
			return "...";
		} else {
			return attempt;
		}
	}

	/**
	 * The legend height from the options wins; a shown legend with height 0 uses
	 * maxcomponentWidth. A hidden legend with labels shown uses labelSize * 4 / 3 + bottom
	 * instead, e.g. 12 and 10 give 26.
	 */
	protected int resolveExtent(ChartOptions opt, int maxcomponentWidth,
			float bottom) {
		int extent = opt.getLegendHeight();
		if (opt.isShowLegend() && extent == 0) {
			extent = maxcomponentWidth;
		}
		if (!opt.isShowLegend() && opt.isShowLabels()) {
			extent = (int) (opt.getLabelSize() * 4 / 3 + bottom);
		}
		return extent;
	}

	/**
	 * 绘制饼图扇区外的标签及引线
	 */
	protected void drawLeaderLabel(Canvas c, String text, ChartOptions opt,
			List<RectF> labelLocs, int midx, int midy,
			float centerLabelOffset, float innerRadius, float startAngle,
			float sweep, int left, int right, int col2, Paint p,
			boolean spreadName, boolean draw) {
		// Returns early only when labels are off and draw is false.
		if (!opt.isShowLabels() && !draw) {
			return;
		}
		p.setColor(col2);
		// Using 90 minus the slice's middle angle makes sin the x offset and cos the y offset;
		// start 0 with sweep 90 gives phi 45°.
		double phi = 90 - (startAngle + sweep / 2.0f);
		phi = Math.toRadians(phi);
		double sin = Math.sin(phi);
		double cos = Math.cos(phi);
		// leader from crust of pie to outside with line-length centerlabeloffset
		int sx = Math.round(midx + (float) (centerLabelOffset * sin));
		int sy = Math.round(midy + (float) (centerLabelOffset * cos));
		// leader from crust of pie towards center innerRadius
		// this is where the label begins
		int ex = Math.round(midx + (float) (innerRadius * sin));
		int ey = Math.round(midy + (float) (innerRadius * cos));
		float labelOffset = opt.getLabelSize() / 2f;
		// The gap between leader end and text is at least 10 px.
		float labelGap = Math.max(labelOffset, 10);
		p.setTextAlign(Paint.Align.LEFT);
		if (sx > ex) {
			// then we're on the far side of the pie chart, so shift it
			// over the other side
			labelGap = -labelGap;
			p.setTextAlign(Paint.Align.RIGHT);
		}
		float x = ex + labelGap;
		// The text is trimmed to the space between the anchor and the left or right edge on its
		// side.
		text = ellipsize(text, sx > ex ? (x - left)
				: (right - x), p);
		float y = ey;
		float textWidth = p.measureText(text);
		float textHeight = opt.getLabelSize();
		boolean done = false;
		// move the label down until it no longer overlaps an earlier one
		while (!done && spreadName) {
			int bump = -1;
			for (int j = 0, n = labelLocs.size(); j < n && bump == -1; j++) {
				RectF test = labelLocs.get(j);
				if (test.intersects(x, y, x + textWidth, y + textHeight)) {
					y = Math.max(y, test.bottom);
					bump = j;
				}
			}
			done = bump == -1;
		}
		if (spreadName) {
			// The horizontal tick is drawn half a label size above the text baseline.
			int tickOffset = (int) (y - labelOffset);
			c.drawLine(sx, sy, ex, tickOffset, p);
			c.drawLine(ex, tickOffset, x, tickOffset, p);
		} else {
			// Without spreading, the text is centred at x and no leader is drawn.
			p.setTextAlign(Paint.Align.CENTER);
		}
		c.drawText(text, x, y, p);
		if (spreadName) {
			// Records the placed label so later calls sharing labelLocs avoid it.
			RectF loc = new RectF(x, y, x + textWidth, y + textHeight);
			labelLocs.add(loc);
		}
	}

	/**
	 * 判断点是否合法
	 */
	public boolean isNonFinite(double test) {
		// Double.MAX_VALUE is rejected along with NaN and infinities.
		return Double.isNaN(test) || Double.isInfinite(test)
				|| test == Double.MAX_VALUE;
	}

	/**
	 * Moves an endpoint lying above 0 or below the bottom onto where the line crosses that edge,
	 * or onto x = 0 or x = right when the crossing falls outside. For example, (0,-10)->(10,10)
	 * has slope 2 and tmp = 5, so the start becomes (5,0).
	 */
	private static float[] clipSegment(float x1, float y1, float x2, float y2,
			int bottom, int right) {
		float tmp = 0;
		float clippedX1 = x1;
		float clippedY1 = y1;
		if (y1 > bottom) {
			float slope = (y2 - y1) / (x2 - x1);
			tmp = (bottom - y1 + slope * x1) / slope;
			if (tmp < 0) {
				clippedY1 = y1 - slope * x1;
				clippedX1 = 0;
			} else if (tmp > right) {
				clippedY1 = y1 + slope * right - slope * x1;
				clippedX1 = right;
			} else {
				clippedY1 = bottom;
				clippedX1 = tmp;
			}
		} else if (y1 < 0) {
			float slope = (y2 - y1) / (x2 - x1);
			tmp = (y1 - slope * x1) / (-slope);
			if (tmp < 0) {
				clippedY1 = y1 - slope * x1;
				clippedX1 = 0;
			} else if (tmp > right) {
				clippedY1 = y1 + slope * right - slope * x1;
				clippedX1 = right;
			} else {
				clippedY1 = 0;
				clippedX1 = tmp;
			}
		}
		if (y2 > bottom) {
			float slope = (y2 - y1) / (x2 - x1);
			tmp = (bottom - y1 + slope * x1) / slope;
			if (tmp < 0) {
				y2 = y1 - slope * x1;
				x2 = 0;
			} else if (tmp > right) {
				y2 = y1 + slope * right - slope * x1;
				x2 = right;
			} else {
				y2 = bottom;
				x2 = tmp;
			}
		} else if (y2 < 0) {
			float slope = (y2 - y1) / (x2 - x1);
			tmp = (y1 - slope * x1) / (-slope);
			if (tmp < 0) {
				y2 = y1 - slope * x1;
				x2 = 0;
			} else if (tmp > right) {
				y2 = y1 + slope * right - slope * x1;
				x2 = right;
			} else {
				y2 = 0;
				x2 = tmp;
			}
		}
		return new float[] { clippedX1, clippedY1, x2, y2 };
	}

	/**
	 * 构造注释
	 */
	public Annotation createAnnotation(ChartArgs ca) {
		// This class always returns null here.
		return null;
	}
}
