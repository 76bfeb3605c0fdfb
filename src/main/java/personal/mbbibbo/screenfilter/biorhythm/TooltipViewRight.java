/*
 * Custom view that sizes itself to one line of text plus padding and an arrow, then draws a
 * rounded bubble with a triangle on its right edge and the text centred vertically inside the
 * bubble. Measuring and drawing both use 8 dp padding and an 8 dp arrow, so the bubble that is
 * drawn fits the size that was measured.
 */
package personal.mbbibbo.screenfilter.biorhythm;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import personal.mbbibbo.screenfilter.R;

/**
 * A speech bubble pointing right, at the birthdate button beside it, asking for the birthdate.
 */
public class TooltipViewRight extends View {

    private final float density = getResources().getDisplayMetrics().density;
    private final Paint bubblePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bubble = new RectF();
    private final Path arrow = new Path();
    private final String text;

    public TooltipViewRight(Context context) {
        this(context, null);
    }

    public TooltipViewRight(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TooltipViewRight(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        text = getResources().getString(R.string.biorhythm_tooltip);
        // Amber with black text stands out on both the white and the dark card.
        bubblePaint.setColor(0xFFFFB300);
        textPaint.setColor(0xFF000000);
        textPaint.setTextSize(13 * getResources().getDisplayMetrics().scaledDensity);
    }

    /**
     * The triangle is this wide and twice this tall: it spans 16 dp along the bubble's right edge
     * and points 8 dp beyond it.
     */
    private float arrowWidth() {
        return 8 * density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float pad = 8 * density;
        // Text width plus 8 dp on each side plus the arrow; e.g. 100 px of text at density 2 gives
        // 100 + 32 + 16 = 148 px before the view's padding is added.
        int w = (int) (textPaint.measureText(text) + 2 * pad + arrowWidth()) + getPaddingLeft() + getPaddingRight();
        // One text size high, plus 8 dp above and below.
        int h = (int) (textPaint.getTextSize() + 2 * pad) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float pad = 8 * density;
        // The arrow's width is taken off the right, so the triangle drawn beyond bubble.right
        // still lies inside the view.
        bubble.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight() - arrowWidth(),
                getHeight() - getPaddingBottom());
        canvas.drawRoundRect(bubble, 6 * density, 6 * density, bubblePaint);
        float midY = bubble.centerY();
        arrow.reset();
        arrow.moveTo(bubble.right, midY - arrowWidth());
        arrow.lineTo(bubble.right + arrowWidth(), midY);
        arrow.lineTo(bubble.right, midY + arrowWidth());
        arrow.close();
        canvas.drawPath(arrow, bubblePaint);
        // ascent is negative, so subtracting (ascent + descent) / 2 puts the text's middle on
        // midY; e.g. an ascent of -20 and a descent of 5 put the baseline at midY + 7.5.
        canvas.drawText(text, bubble.left + pad, midY - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
    }
}
