/*
 * Maps each point of a series linearly into the box GraphView passes in, builds one path through
 * the points in array order, and strokes it. With setDrawBackground it also fills a translucent
 * shape under the path down to the box bottom. The paths are rebuilt from the current array on
 * every draw.
 */
package personal.mbbibbo.screenfilter.graphview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

/** Joins the points of each series with a line, optionally filling the area under it. */
public class LineGraphView extends GraphView {
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean drawBackground = false;

    public LineGraphView(Context context, String title) {
        super(context, title);
        linePaint.setColor(Color.rgb(0x00, 0x77, 0xCC));
        linePaint.setStyle(Paint.Style.STROKE);
        // 3 dp, so the line looks equally thick at any screen density.
        linePaint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
        backgroundPaint.setColor(Color.argb(0x55, 0x00, 0x77, 0xCC));
        backgroundPaint.setStyle(Paint.Style.FILL);
    }

    public void setDrawBackground(boolean drawBackground) {
        this.drawBackground = drawBackground;
        invalidate();
    }

    @Override
    protected void drawSeries(Canvas canvas, GraphViewData[] values, float left, float top,
                              float width, float height, double minX, double maxX, double minY, double maxY) {
        Path line = new Path();
        float firstX = 0;
        float lastX = 0;
        for (int i = 0; i < values.length; i++) {
            // Linear map from the x window to the box: with minX 40, maxX 100 and width 600, x 70
            // lands 300 px right of left. Points outside the window fall outside the box and are
            // clipped by GraphView.
            float x = left + (float) ((values[i].valueX - minX) / (maxX - minX) * width);
            // Screen y grows downwards, so minY maps to the box bottom (top + height) and maxY to
            // top.
            float y = top + height - (float) ((values[i].valueY - minY) / (maxY - minY) * height);
            if (i == 0) {
                line.moveTo(x, y);
                firstX = x;
            } else {
                line.lineTo(x, y);
            }
            lastX = x;
        }
        // The fill needs at least one point for firstX and lastX to mean anything.
        if (drawBackground && values.length > 0) {
            // The area copies the line and closes it along the box bottom from the last x back to
            // the first. It is drawn before the line so the line stays on top.
            Path area = new Path(line);
            area.lineTo(lastX, top + height);
            area.lineTo(firstX, top + height);
            area.close();
            canvas.drawPath(area, backgroundPaint);
        }
        canvas.drawPath(line, linePaint);
    }
}
