/*
 * Lays out a plot box inside a LinearLayout, prints an optional title and min/max labels around
 * it, and has the subclass draw each series clipped to that box. addSeries also registers the
 * graph with the series, so appendData can move the x window and request a redraw. The x range
 * comes only from viewportStart and viewportSize, which are set by setViewPort, scrollToEnd or a
 * pinch. The y range is recomputed from all points on every draw.
 */
package personal.mbbibbo.screenfilter.graphview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A graph of series of (x, y) points. Only the x window [viewportStart, viewportStart + viewportSize]
 * is shown; the y range fits the points of all series. Subclasses draw the points of one series.
 */
public abstract class GraphView extends LinearLayout {

    /**
     * One immutable point; LineGraphView reads valueX and valueY directly.
     */
    public static class GraphViewData {
        final double valueX;
        final double valueY;

        public GraphViewData(double valueX, double valueY) {
            this.valueX = valueX;
            this.valueY = valueY;
        }
    }

    final List<GraphViewSeries> series = new ArrayList<GraphViewSeries>();
    private final String title;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ScaleGestureDetector scaleDetector;
    /**
     * Left edge and width of the visible x window, in data units.
     */
    double viewportStart;
    double viewportSize;
    private boolean scalable = false;
    private boolean showTitle = false;
    private boolean showHorizontalLabels = true;
    private boolean showVerticalLabels = true;

    public GraphView(Context context, String title) {
        super(context);
        this.title = title;
        // Fills the container it is added to; a LinearLayout with no children would measure 0 x 0.
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // LinearLayout, like other view groups, skips onDraw unless this flag is cleared, so
        // without it nothing would be drawn.
        setWillNotDraw(false);
        textPaint.setColor(Color.GRAY);
        // 12 scaled pixels, so the labels follow the user's font size setting.
        textPaint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
        // A pinch changes the width of the x window, keeping its right edge (the newest point).
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Example: a window of 40..100 with a scale factor of 2 (fingers spreading)
                // becomes width 30 and start 70, still ending at 100. Fingers closing give a
                // factor below 1 and widen the window.
                double end = viewportStart + viewportSize;
                viewportSize /= detector.getScaleFactor();
                viewportStart = end - viewportSize;
                invalidate();
                return true;
            }
        });
    }

    /** Draws the points of one series, scaled so [minX, maxX] x [minY, maxY] fills the given box. */
    protected abstract void drawSeries(Canvas canvas, GraphViewData[] values, float left, float top,
                                       float width, float height, double minX, double maxX, double minY, double maxY);

    public void addSeries(GraphViewSeries s) {
        // The graph registers with the series first, so later appendData calls reach it.
        s.addGraphView(this);
        series.add(s);
        invalidate();
    }

    public void setViewPort(double start, double size) {
        viewportStart = start;
        viewportSize = size;
        invalidate();
    }

    /** Moves the x window, keeping its width, so it ends at endX. */
    void scrollToEnd(double endX) {
        // Doesn't invalidate; appendData requests the redraw after calling this.
        viewportStart = endX - viewportSize;
    }

    public void setScalable(boolean scalable) {
        this.scalable = scalable;
    }

    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
        invalidate();
    }

    public void setShowHorizontalLabels(boolean showHorizontalLabels) {
        this.showHorizontalLabels = showHorizontalLabels;
        invalidate();
    }

    public void setShowVerticalLabels(boolean showVerticalLabels) {
        this.showVerticalLabels = showVerticalLabels;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With scaling off, touches get normal LinearLayout handling. With it on, every touch is
        // consumed so the pinch detector sees the whole gesture.
        if (!scalable) {
            return super.onTouchEvent(event);
        }
        scaleDetector.onTouchEvent(event);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        double minX = viewportStart;
        double maxX = viewportStart + viewportSize;
        double minY = 0;
        double maxY = 0;
        // first lets the first point seed both bounds; with no points at all, minY and maxY stay
        // 0.
        boolean first = true;
        for (GraphViewSeries s : series) {
            for (GraphViewData d : s.values) {
                if (first || d.valueY < minY) minY = d.valueY;
                if (first || d.valueY > maxY) maxY = d.valueY;
                first = false;
            }
        }
        // A zero y span would divide by zero in drawSeries. All points at 5 give 5..6, and no
        // points give 0..1.
        if (maxY <= minY) {
            maxY = minY + 1;
        }
        float textHeight = textPaint.getTextSize();
        // The left margin is as wide as the top label plus half a text height. Labels drop
        // fractions through the long cast, so 3.9 shows as 3.
        float left = showVerticalLabels ? textPaint.measureText(String.valueOf((long) maxY)) + textHeight / 2 : 0;
        float top = showTitle ? textHeight * 1.5f : 0;
        // The title and the bottom labels each reserve one and a half text heights.
        float bottom = getHeight() - (showHorizontalLabels ? textHeight * 1.5f : 0);
        float width = getWidth() - left;
        float height = bottom - top;

        if (showTitle) {
            canvas.drawText(title, left, textHeight, textPaint);
        }
        if (showVerticalLabels) {
            // Text is drawn on its baseline, so the top label sits one text height below the box
            // top and the bottom label ends on the box bottom.
            canvas.drawText(String.valueOf((long) maxY), 0, top + textHeight, textPaint);
            canvas.drawText(String.valueOf((long) minY), 0, bottom, textPaint);
        }
        if (showHorizontalLabels) {
            String maxLabel = String.valueOf((long) maxX);
            canvas.drawText(String.valueOf((long) minX), left, getHeight(), textPaint);
            canvas.drawText(maxLabel, getWidth() - textPaint.measureText(maxLabel), getHeight(), textPaint);
        }

        // The clip keeps points outside the x window, and their lines, out of the label margins.
        // restore removes it again after the series are drawn.
        canvas.save();
        canvas.clipRect(left, top, left + width, bottom);
        for (GraphViewSeries s : series) {
            drawSeries(canvas, s.values, left, top, width, height, minX, maxX, minY, maxY);
        }
        canvas.restore();
    }
}
