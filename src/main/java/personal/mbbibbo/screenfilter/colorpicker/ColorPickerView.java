/*
 * Custom view that keeps the current colour both as an ARGB int and as an HSV triple: setColor and
 * touches update both, onSizeChanged lays out the square and the bar, onDraw paints gradients and
 * markers from hsv, and each change made by touch is passed to the listener. A gesture stays tied
 * to the part it began in until it ends, so dragging out of the square keeps changing saturation
 * and value at clamped positions. Touches change only hue, saturation and value, so the alpha of
 * the last colour set is kept.
 */
package personal.mbbibbo.screenfilter.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A plain HSV colour picker: a saturation/value square with a hue bar on its right. Touching either
 * part picks a colour and tells the listener.
 */
public class ColorPickerView extends View {

    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }

    /**
     * The part the current gesture began in; chosen on ACTION_DOWN and reset on UP or CANCEL.
     */
    private static final int TRACK_NONE = 0;
    private static final int TRACK_SV = 1;
    private static final int TRACK_HUE = 2;

    private final float density = getResources().getDisplayMetrics().density;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF svRect = new RectF();
    private final RectF hueRect = new RectF();
    /**
     * Hue is 0..360, saturation and value are 0..1; the start values match the initial white.
     */
    private final float[] hsv = new float[]{0f, 0f, 1f};
    private int color = Color.WHITE;
    private int tracking = TRACK_NONE;
    private OnColorChangedListener listener;

    public ColorPickerView(Context context) {
        this(context, null);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        markerPaint.setStyle(Paint.Style.STROKE);
        markerPaint.setStrokeWidth(2 * density);
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    /** Shows argb in the picker; the listener hears of it only when notify is true. */
    public void setColor(int argb, boolean notify) {
        color = argb;
        Color.colorToHSV(argb, hsv);
        invalidate();
        // The listener is optional; when none is set, the colour still changes silently.
        if (notify && listener != null) {
            listener.onColorChanged(color);
        }
    }

    public int getColor() {
        return color;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The height asks for 60% of the width; e.g. a view 500 px wide asks for 300 px, limited
        // by the height spec.
        int height = resolveSize((int) (width * 0.6f), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        float pad = 8 * density;
        float hueWidth = 24 * density;
        // The hue bar is 24 dp wide on the right, inset 8 dp from the padded edges.
        hueRect.set(w - getPaddingRight() - pad - hueWidth, getPaddingTop() + pad, w - getPaddingRight() - pad, h - getPaddingBottom() - pad);
        // The square fills the rest, ending 16 dp before the bar and sharing its top and bottom,
        // so its sides need not be equal.
        svRect.set(getPaddingLeft() + pad, hueRect.top, hueRect.left - 2 * pad, hueRect.bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Before the first size pass, or on a tiny view, the square has no area, so nothing is
        // drawn.
        if (svRect.width() <= 0 || svRect.height() <= 0) {
            return;
        }
        // Saturation grows to the right, value falls downwards.
        int pureHue = Color.HSVToColor(new float[]{hsv[0], 1f, 1f});
        // Two passes over the same rect: a white-to-hue horizontal gradient, then a
        // transparent-to-black vertical gradient drawn on top of it.
        paint.setShader(new LinearGradient(svRect.left, 0, svRect.right, 0, Color.WHITE, pureHue, Shader.TileMode.CLAMP));
        canvas.drawRect(svRect, paint);
        paint.setShader(new LinearGradient(0, svRect.top, 0, svRect.bottom, Color.TRANSPARENT, Color.BLACK, Shader.TileMode.CLAMP));
        canvas.drawRect(svRect, paint);

        // Seven stops at hues 0, 60, … 360, so the bar starts and ends on the same colour.
        int[] hues = new int[7];
        for (int i = 0; i < hues.length; i++) {
            hues[i] = Color.HSVToColor(new float[]{360f * i / (hues.length - 1), 1f, 1f});
        }
        paint.setShader(new LinearGradient(0, hueRect.top, 0, hueRect.bottom, hues, null, Shader.TileMode.CLAMP));
        canvas.drawRect(hueRect, paint);
        // Cleared so the paint carries no shader into the next draw.
        paint.setShader(null);

        float x = svRect.left + hsv[1] * svRect.width();
        float y = svRect.top + (1f - hsv[2]) * svRect.height();
        // A black ring on light areas and a white one on dark areas, switching at a value of 0.5.
        markerPaint.setColor(hsv[2] > 0.5f ? Color.BLACK : Color.WHITE);
        canvas.drawCircle(x, y, 6 * density, markerPaint);
        // Hue 0 is at the top of the bar and 360 at the bottom; e.g. hue 180 sits at its middle.
        float hy = hueRect.top + hsv[0] / 360f * hueRect.height();
        markerPaint.setColor(Color.BLACK);
        // A 4 dp tall marker, 1 dp wider than the hue bar on each side.
        canvas.drawRect(hueRect.left - density, hy - 2 * density, hueRect.right + density, hy + 2 * density, markerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // The hue bar is tested first; the 16 dp gap keeps the two rects from overlapping.
            tracking = hueRect.contains(x, y) ? TRACK_HUE : (svRect.contains(x, y) ? TRACK_SV : TRACK_NONE);
            if (tracking != TRACK_NONE) {
                // Keeps a scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        // A gesture that began outside both parts is refused at ACTION_DOWN, so the view is not
        // sent its later events.
        if (tracking == TRACK_NONE) {
            return false;
        }
        // A cancel ends tracking without changing the colour or calling the listener.
        if (action == MotionEvent.ACTION_CANCEL) {
            tracking = TRACK_NONE;
            return true;
        }
        if (tracking == TRACK_HUE) {
            // Vertical position gives the hue; e.g. a touch a quarter of the way down the bar
            // gives 90.
            hsv[0] = 360f * clamp((y - hueRect.top) / hueRect.height());
        } else {
            // Positions outside the square are clamped, so dragging past an edge holds saturation
            // or value at 0 or 1.
            hsv[1] = clamp((x - svRect.left) / svRect.width());
            hsv[2] = 1f - clamp((y - svRect.top) / svRect.height());
        }
        // The UP position has already been applied above before tracking ends here.
        if (action == MotionEvent.ACTION_UP) {
            tracking = TRACK_NONE;
        }
        // The touched hue is kept even where the colour itself (grey, black) carries none.
        color = Color.HSVToColor(Color.alpha(color), hsv);
        invalidate();
        if (listener != null) {
            listener.onColorChanged(color);
        }
        return true;
    }

    /**
     * Limits a fraction to 0..1; e.g. -0.2 gives 0 and 1.3 gives 1.
     */
    private static float clamp(float v) {
        return v < 0f ? 0f : (v > 1f ? 1f : v);
    }
}
