/*
 * Custom view that owns its Controller and draws from it: onDraw lays out a plot area above a
 * one-row legend, draws a zero line and a line at today's column, and then for each cycle draws a
 * path across the 31 values plus a coloured box with its label. Until the controller has a
 * birthdate, only the axes and the bare cycle names are drawn. The paints and the path are reused
 * on every draw; the text size is shrunk for one pass only and restored at the end.
 */
package personal.mbbibbo.screenfilter.biorhythm;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import personal.mbbibbo.screenfilter.R;

/**
 * Draws the physical, emotional and intellectual cycles of its Controller over the days around
 * today (today marked by a vertical line), with a legend giving each cycle's value today.
 */
public class LegendView extends View {

    /**
     * Indexed like Controller.PERIODS and CYCLE_NAMES: index c gives the colour of cycle c's line
     * and of its legend box.
     */
    private static final int[] CYCLE_COLORS = {0xFFE53935, 0xFF43A047, 0xFF1E88E5};
    private static final int[] CYCLE_NAMES = {R.string.biorhythm_physical, R.string.biorhythm_emotional,
            R.string.biorhythm_intellectual};

    /**
     * Built by a field initialiser with this view, so the controller exists before the constructor
     * body runs.
     */
    private final Controller controller = new Controller(this);
    private final float density = getResources().getDisplayMetrics().density;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public LegendView(Context context) {
        this(context, null);
    }

    public LegendView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LegendView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        linePaint.setStyle(Paint.Style.STROKE);
        // Grey reads on both the white and the dark card.
        textPaint.setColor(Color.GRAY);
        textPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public Controller getController() {
        return controller;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is whatever the parent offers; the height asks for 160 dp, limited by the
        // height spec through resolveSize.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                resolveSize((int) (160 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float pad = 8 * density;
        float legendHeight = textPaint.getTextSize() * 1.8f;
        float left = getPaddingLeft() + pad;
        float right = getWidth() - getPaddingRight() - pad;
        float top = getPaddingTop() + pad;
        // Keeps legendHeight, 1.8 text heights, free below the plot for the legend row.
        float bottom = getHeight() - getPaddingBottom() - pad - legendHeight;
        // A view too small for any plot area draws nothing at all, not even the legend.
        if (right <= left || bottom <= top) {
            return;
        }
        float midY = (top + bottom) / 2;
        float halfHeight = (bottom - top) / 2;
        int days = 2 * Controller.DAYS_AROUND;
        // 31 points leave 30 gaps; e.g. a plot 300 px wide gives a step of 10, which puts today at
        // left + 150.
        float step = (right - left) / days;

        linePaint.setColor(Color.GRAY);
        linePaint.setStrokeWidth(density);
        canvas.drawLine(left, midY, right, midY, linePaint);
        float todayX = left + Controller.DAYS_AROUND * step;
        canvas.drawLine(todayX, top, todayX, bottom, linePaint);

        float[][] values = controller.getValues();
        String[] labels = new String[values.length];
        float legendWidth = 0;
        for (int c = 0; c < values.length; c++) {
            labels[c] = getResources().getString(CYCLE_NAMES[c]);
            if (controller.hasBirthdate()) {
                // Today's value is column DAYS_AROUND, shown as a percentage; e.g. 0.5 shows as
                // 50% and -1 as -100%.
                labels[c] += " " + Math.round(values[c][Controller.DAYS_AROUND] * 100) + "%";
            }
            // Each entry is a box with its gap (1.5 text heights), two pads and the label's width,
            // the same amount by which legendX advances below.
            legendWidth += textPaint.getTextSize() * 1.5f + pad * 2 + textPaint.measureText(labels[c]);
        }
        // The legend is one row; on a narrow view its text shrinks to fit.
        float textSize = textPaint.getTextSize();
        float gaps = values.length * 2 * pad;
        if (legendWidth > right - left) {
            // Only the size-dependent part is scaled, with the fixed gaps taken off both sides;
            // e.g. a plot width of 300, gaps of 48 and a legendWidth of 348 give a factor of 252 /
            // 300 = 0.84.
            textPaint.setTextSize(textSize * (right - left - gaps) / (legendWidth - gaps));
        }
        float legendX = left;
        // The legend baseline sits one pad above the bottom padding, inside the legendHeight kept
        // free below the plot.
        float legendY = getHeight() - getPaddingBottom() - pad;
        float box = textPaint.getTextSize();
        for (int c = 0; c < values.length; c++) {
            linePaint.setColor(CYCLE_COLORS[c]);
            linePaint.setStrokeWidth(2 * density);
            if (controller.hasBirthdate()) {
                path.reset();
                for (int d = 0; d <= days; d++) {
                    float x = left + d * step;
                    // Screen y grows downwards, so positive values plot above midY; a value of +1
                    // reaches top and -1 reaches bottom.
                    float y = midY - values[c][d] * halfHeight;
                    if (d == 0) {
                        path.moveTo(x, y);
                    } else {
                        path.lineTo(x, y);
                    }
                }
                canvas.drawPath(path, linePaint);
            }
            // The shared paint is switched to FILL for the box and back to STROKE afterwards, so
            // the next cycle's path is drawn as a line.
            linePaint.setStyle(Paint.Style.FILL);
            canvas.drawRect(legendX, legendY - box, legendX + box, legendY, linePaint);
            linePaint.setStyle(Paint.Style.STROKE);
            canvas.drawText(labels[c], legendX + box + pad / 2, legendY - box * 0.15f, textPaint);
            legendX += box * 1.5f + pad * 2 + textPaint.measureText(labels[c]);
        }
        // Restores the unscaled size, so the next draw measures the legend again from 12 sp.
        textPaint.setTextSize(textSize);
    }
}
