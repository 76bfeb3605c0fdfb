/*
 * Draws one ChartSeries as dots joined by straight segments, with each label as centred text under
 * its dot. Layout is worked out on every onDraw from the view size, the padding and dp margins.
 * setSeries only swaps the reference, so the caller calls refresh to have the change drawn.
 */
package personal.mbbibbo.screenfilter.graphalwaysview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * A line chart of labelled points: the points are spread evenly across the width, their values run
 * from 0 at the bottom to the largest value at the top, and each label is written under its point.
 */
public class ValueLineChart extends View {
	private ChartSeries series;
	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ValueLineChart(Context context) {
		super(context);
		init();
	}

	public ValueLineChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ValueLineChart(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		linePaint.setStrokeWidth(dp(2));
		labelPaint.setColor(Color.GRAY);
		labelPaint.setTextSize(dp(10));
		labelPaint.setTextAlign(Paint.Align.CENTER);
	}

	/**
	 * Converts dp to pixels for this screen's density.
	 */
	private float dp(float dp) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	/** Shows this series in place of the one shown before. */
	public void setSeries(ChartSeries series) {
		this.series = series;
	}

	/** Redraws the chart with its current series. */
	public void refresh() {
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (series == null || series.points.isEmpty()) {
			return;
		}
		int count = series.points.size();
		// max starts at 0, so the scale always reaches down to 0 even when every value is larger.
		float max = 0;
		for (ChartPoint point : series.points) {
			max = Math.max(max, point.value);
		}
		// A max of 0 would divide by zero below; 1 is used instead, which puts zero values on the
		// bottom line.
		if (max <= 0) {
			max = 1;
		}
		float radius = dp(3);
		float left = getPaddingLeft() + dp(8);
		float right = getWidth() - getPaddingRight() - dp(8);
		// top is inset by the dot radius so a dot at the maximum isn't cut off. bottom leaves a
		// text height plus 4 dp for the labels.
		float top = getPaddingTop() + radius;
		float bottom = getHeight() - getPaddingBottom() - labelPaint.getTextSize() - dp(4);
		// A single point has no spacing and sits at left.
		float step = count > 1 ? (right - left) / (count - 1) : 0;

		linePaint.setColor(series.color);
		float lastX = 0, lastY = 0;
		for (int i = 0; i < count; i++) {
			ChartPoint point = series.points.get(i);
			float x = left + i * step;
			// Example: with max 4, a value of 2 lands halfway between bottom and top.
			float y = bottom - (bottom - top) * point.value / max;
			if (i > 0) {
				canvas.drawLine(lastX, lastY, x, y, linePaint);
			}
			// linePaint keeps Paint's default fill style, so the dots are filled discs in the
			// series colour.
			canvas.drawCircle(x, y, radius, linePaint);
			// All labels share one baseline 2 dp above the bottom padding, whatever the point's y.
			canvas.drawText(point.label, x, getHeight() - getPaddingBottom() - dp(2), labelPaint);
			lastX = x;
			lastY = y;
		}
	}
}
