/*
 * Draws a 24-hour track with a grey bar, two thumbs placed at the sunset turn-on and sunrise
 * turn-off times from Preferences, blue segments from the left end to sunrise and from sunset to
 * the right end, chevrons, a red pointer for the current time, and an image that moves along a
 * path. Each time is reduced to milliseconds since its own local midnight, divided by msPerDay to
 * give a fraction, and mapped to pixels by fractionToX. Each onDraw pass rereads the times,
 * advances progress by speed and calls invalidate until the path end is passed, then resets
 * progress.
 */
package personal.mbbibbo.screenfilter.sunrisesunset;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.Duration;
import org.joda.time.LocalDateTime;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.Date;

import personal.mbbibbo.screenfilter.Preferences;
import personal.mbbibbo.screenfilter.R;

/**
 * Shows the sunset and sunrise times on an intra-day (0:00-23:59) track, together with
 * the current time and a marker that moves along a path between them.
 */
public class RangeSeekBarSun extends ImageView {


    /**
     * Opaque highlight colour (RGB 51, 181, 229) used to fill both selected segments of the track.
     */
    public static final int selectedColor = Color.argb(255, 51, 181, 229);

    private float timeTextWidth;


    /**
     * Rebuilt on every onDraw by formatTime from maxTime and minTime.
     */
    private String maxLabel;
    private String minLabel;

    //Private stuff for FilterBitmap

    Bitmap filterBitmap;
    Bitmap sunBitmap;
    int bitmapHalfWidth;
    int bitmapHalfHeight;

    Path path;
    PathMeasure pathMeasure;
    float pathLength;
    float speed; //distance moved along the path each onDraw()
    float progress; //distance travelled along the path
    /**
     * Two-element output arrays that PathMeasure.getPosTan fills with the x/y point and the
     * direction at progress.
     */
    float[] position;
    float[] tangent;
    /**
     * Reset on each animation frame, then rotated and translated so the moving bitmap follows the
     * path.
     */
    Matrix matrix;
    RectF arcRect;


    private final Paint rectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);



    private final Bitmap thumbDisabled = BitmapFactory.decodeResource(getResources(),
            R.drawable.seek_thumb_disabled);
    private final Bitmap thumbPressed = BitmapFactory.decodeResource(getResources(),
            R.drawable.seek_thumb_pressed);

    private final float thumbWidth = thumbDisabled.getWidth();
    /**
     * Half the thumb width is also the horizontal padding, so a thumb centred at fraction 0 or 1
     * stays inside the view.
     */
    private final float thumbHalfWidth = 0.5f * thumbWidth;
    private final float thumbHalfHeight = 0.5f * thumbDisabled.getHeight();

    /**
     * Track height is 30% of half the thumb height, centred vertically in onDraw.
     */
    private final float trackThickness = 0.3f * thumbHalfHeight;
    private final float padding = thumbHalfWidth;

    /**
     * drawMinThumb and drawMaxThumb use thumbPressed only when this equals their own Thumb
     * constant.
     */
    private Thumb pressedThumb = null;


    private final Bitmap pointerBitmap = BitmapFactory.decodeResource(getResources(),
            R.drawable.pointer_down);

    private final float pointerHalfWidth = 0.5f * pointerBitmap.getWidth();




    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * 86,400,000 ms; a double, so time-of-day divided by it gives a fraction, for example
     * 21,600,000 (06:00) gives 0.25.
     */
    private double msPerDay = 1000 * 60 * 60 * 24;

    /**
     * Fractions for the two ends of the track; onDraw uses them as the outer edges of the
     * highlighted segments.
     */
    private double leftFraction = 0;
    private double rightFraction = 1;


    /**
     * Milliseconds since local midnight: maxTime for the sunrise turn-off, minTime for the sunset
     * turn-on.
     */
    private long maxTime = 0;
    private long minTime = 0;

    private final Bitmap sunriseBitmap = BitmapFactory.decodeResource(getResources(),
            R.drawable.sunrise);
    private final Bitmap sunsetBitmap = BitmapFactory.decodeResource(getResources(),
            R.drawable.sunset);

    private Context context;

    public RangeSeekBarSun(Context context) {
        super(context);
        this.context = context;
        initialize(context);
    }

    public RangeSeekBarSun(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initialize(context);
    }

    public RangeSeekBarSun(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initialize(context);
    }

    /**
     * Maps a day fraction into the padded width, e.g. width 1000 and padding 20: fraction 0.5
     * gives 20 + 0.5 × 960 = 500.
     */
    private float fractionToX(double fraction) {
        return (float) (padding + fraction * (getWidth() - 2 * padding));
    }

    /**
     * Scales dp by densityDpi / 160, e.g. 12 dp at 320 dpi gives 24 px.
     */
    public static float dpToPx(final float dp, final Context context) {
        final Resources res = context.getResources();
        return res.getDisplayMetrics().densityDpi / 160.0f * dp;
    }

    /**
     * Chooses the pattern from the device's 12/24-hour setting.
     */
    public static String formatTime(Context context, long millis) {
        if (DateFormat.is24HourFormat(context)) {
            return DateFormat.format("k:mm", new Date(millis)).toString();
        } else {
            return DateFormat.format("h:mm aa", new Date(millis)).toString();
        }
    }

    /**
     * Draws the thumb bitmap centred on x and the track's vertical middle, then labels it with
     * minTime as a clock time.
     */
    private void drawMinThumb(float x, boolean pressed, Canvas canvas) {
        canvas.drawBitmap(pressed ? thumbPressed : thumbDisabled, x - thumbHalfWidth, 0.5f * getHeight() - thumbHalfHeight, rectPaint);

        long valueMillis = minTime; // milliseconds

        Duration timeR = new Duration(valueMillis);
        long hours = timeR.getStandardHours();
        // Minutes within the hour, e.g. 69,300,000 ms gives 19 hours and 1155 − 1140 = 15 minutes.
        long minutes =  timeR.getStandardMinutes() - (timeR.getStandardHours() * 60);     // minutes

        // Puts the hours and minutes on today's date so the formatter prints a local clock time
        // such as "19:15(PM)"; seconds are dropped.
        DateTime time = new DateTime().withTimeAtStartOfDay().plusHours((int) hours).plusMinutes((int) minutes);

        String timeString = DateTimeFormat.forPattern("HH:mm(a)").print(time);
        Rect rect = new Rect();
        textPaint.getTextBounds(timeString, 0, timeString.length(), rect);
        // If a label starting at the thumb's left edge would pass the right side of the view, it
        // is right-aligned with a 10% margin; otherwise it begins 0.3 label widths left of x.
        if (getWidth() < x - thumbHalfWidth + rect.width()) {
            canvas.drawText(timeString,
                    getWidth() - rect.width() * 1.1f,
                    0.5f * getHeight() + thumbHalfHeight,
                    textPaint);
        } else {
            canvas.drawText(timeString,
                    x - rect.width() * 0.3f,
                    0.5f * getHeight() + thumbHalfHeight,
                    textPaint);
        }
    }

    /**
     * Loads Preferences, turns the two stored timestamps into milliseconds since their own local
     * midnight, e.g. a timestamp at 06:30 gives 23,400,000, and creates the animation objects.
     */
    private void initialize(Context context) {

        Preferences.load(getContext());
        minTime = Preferences.timeSunsetTurnOn - new DateTime(Preferences.timeSunsetTurnOn).withMillisOfDay(0).getMillis();
        maxTime = Preferences.timeSunriseTurnOff - new DateTime(Preferences.timeSunriseTurnOff).withMillisOfDay(0).getMillis();


        //Filter image settings

        speed = 4;
        // The animation starts at the path's first point.
        progress = 0;
        position = new float[2];
        tangent = new float[2];
        matrix = new Matrix();

        // The sun image is drawn while the marker is between sunrise and sunset x; this one is
        // drawn everywhere else.
        filterBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.rangeseekbarsun_filteron);
        sunBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.rangeseekbarsun_sun);



        // Created once and reset in each onDraw, so drawing allocates no new path objects.
        path = new Path();
        arcRect = new RectF();
        pathMeasure = new PathMeasure();

    }

    /**
     * "N/A" means no update is stored; otherwise the string is parsed as epoch milliseconds, which
     * throws NumberFormatException if it is not numeric.
     */
    private void drawLastUpdate (Canvas canvas) {
        Preferences.load(getContext());
        if (!Preferences.locationServiceLastUpdate.equals("N/A")) {
            LocalDateTime lastUpdate = new LocalDateTime(Long.valueOf(Preferences.locationServiceLastUpdate));
            String now = getContext().getString(R.string.last_update, lastUpdate.toString("yyyy-MM-dd HH:mm "));
            Rect rect = new Rect();
            textPaint.getTextBounds(now, 0, now.length(), rect);

            // Right-aligned with a 10% margin, one text height above the bottom.
            canvas.drawText(now, getWidth() - rect.width() * 1.1f, getHeight() - rect.height(), textPaint);
        }
    }

    /**
     * Same layout and overflow rule as drawMinThumb, but labels maxTime.
     */
    private void drawMaxThumb(float x, boolean pressed, Canvas canvas) {
        canvas.drawBitmap(pressed ? thumbPressed : thumbDisabled,
                x - thumbHalfWidth,0.5f * getHeight() - thumbHalfHeight, rectPaint);

        long valueMillis = maxTime; // milliseconds

        Duration timeR = new Duration(valueMillis);
        long hours = timeR.getStandardHours();
        long minutes =  timeR.getStandardMinutes() - (timeR.getStandardHours() * 60);     // minutes

        DateTime time = new DateTime().withTimeAtStartOfDay().plusHours((int) hours).plusMinutes((int) minutes);

        String timeString = DateTimeFormat.forPattern("HH:mm(a)").print(time);

        Rect rect = new Rect();
        textPaint.getTextBounds(timeString, 0, timeString.length(), rect);
        if (getWidth() < x - thumbHalfWidth + rect.width()) {
            canvas.drawText(timeString,
                    getWidth() - rect.width() * 1.1f,
                    0.5f * getHeight() + thumbHalfHeight,
                    textPaint);
        } else {
            canvas.drawText(timeString,
                    x - rect.width() * 0.3f,
                    0.5f * getHeight() + thumbHalfHeight,
                    textPaint);
        }
    }

    /**
     * Places the pointer at the current time of day, e.g. 12:00 gives 43,200,000 / 86,400,000 =
     * 0.5, the middle of the track.
     */
    private void drawSunIndicator(Canvas canvas) {

        long valueMillis = new DateTime().getMillis() - new DateTime().withMillisOfDay(0).getMillis();

        float displayX = fractionToX(valueMillis / msPerDay);


        canvas.drawBitmap(pointerBitmap,
                displayX - pointerHalfWidth, 0.5f * getHeight() - thumbHalfHeight * 0.5f, rectPaint);

        String timeString = DateTimeFormat.forPattern("HH:mm(a)").print(new DateTime());

        Rect rect = new Rect();
        textPaint.getTextBounds(timeString, 0, timeString.length(), rect);

        // The red stays on textPaint, so drawLastUpdate later in onDraw also draws in red; onDraw
        // sets black again before the thumb labels.
        textPaint.setColor(Color.RED);

        // The label is pushed flush left if half its width would cross the left edge,
        // right-aligned at the pointer if it would cross the right edge, and centred otherwise.
        if (displayX - rect.width() / 2 < 0) {
            //Sun indicator hits edge of screen
            canvas.drawText(timeString,
                    0,
                    0.5f * getHeight() - thumbHalfHeight * 0.7f,
                    textPaint);
        } else if (rect.width() / 2 + displayX > getWidth()) {
            canvas.drawText(timeString,
                    displayX - rect.width(),
                    0.5f * getHeight() - thumbHalfHeight * 0.7f,
                    textPaint);

        } else {
            canvas.drawText(timeString,
                    displayX - rect.width() / 2,
                    0.5f * getHeight() - thumbHalfHeight * 0.7f,
                    textPaint);
        }


    }

    /**
     * Draws the track, thumbs, segments, chevrons and pointer, then the animated image, then the
     * last-update text; later items paint over earlier ones.
     */
    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //Update times every draw

        minTime = Preferences.timeSunsetTurnOn - new DateTime(Preferences.timeSunsetTurnOn).withMillisOfDay(0).getMillis();
        // Read from the static Preferences fields on every pass, so new times show up on the next
        // redraw.
        maxTime = Preferences.timeSunriseTurnOff - new DateTime(Preferences.timeSunriseTurnOff).withMillisOfDay(0).getMillis();

        maxLabel = formatTime(context, maxTime);
        minLabel = formatTime(context, minTime);
        // The grey track spans the padded width at trackThickness height; the same RectF is reused
        // for the blue segments.
        RectF rect = new RectF(padding,
                (getHeight() - trackThickness) * 0.5f,
                getWidth() - padding,
                (getHeight() + trackThickness) * 0.5f);

        //Draw grey rectangle
        rectPaint.setStyle(Paint.Style.FILL);
        rectPaint.setColor(Color.LTGRAY);
        rectPaint.setAntiAlias(true);
        canvas.drawRect(rect, rectPaint);
        textPaint.setColor(Color.BLACK);

        // 12 dp text size, set before any label is measured in this pass.
        textPaint.setTextSize(dpToPx(12, context));

        final double minN = minTime / msPerDay;
        final float minValuePoint = fractionToX(minN);
        drawMinThumb(minValuePoint, Thumb.MIN.equals(pressedThumb), canvas);


        final double maxN = maxTime / msPerDay;
        final float maxValuePoint = fractionToX(maxN);
        drawMaxThumb(maxValuePoint, Thumb.MAX.equals(pressedThumb), canvas);

        //Draw selected area
        rect.left = fractionToX(leftFraction);
        // First segment runs from the left end to sunrise, the second from sunset to the right
        // end.
        rect.right =  fractionToX(maxN);
        rectPaint.setColor(RangeSeekBarSun.selectedColor);
        canvas.drawRect(rect, rectPaint);
        rect.left = fractionToX(minN);
        rect.right =  fractionToX(rightFraction);
        rectPaint.setColor(RangeSeekBarSun.selectedColor);
        canvas.drawRect(rect, rectPaint);

        //Draw Sunrise and Sunset chevrons
        canvas.drawBitmap(sunsetBitmap,
                fractionToX(minN) - thumbHalfWidth,0.5f * getHeight() - thumbHalfHeight - 2 * thumbHalfHeight, rectPaint);
        // Sunset chevron sits above the track and sunrise chevron below it, each offset by a full
        // thumb height.
        canvas.drawBitmap(sunriseBitmap,
                fractionToX(maxN) - thumbHalfWidth,0.5f * getHeight() - thumbHalfHeight + 2 * thumbHalfHeight, rectPaint);


        drawSunIndicator(canvas);

        /* Sun images */


        //Bitmap dims
        bitmapHalfWidth = filterBitmap.getWidth()/2;
        bitmapHalfHeight = filterBitmap.getHeight()/2;



        // drawing params
        float height = getHeight();
        float heightHalf = height/2f;
        float width = getWidth();
        float widthHalf = width/2f;

        float halfNightX = fractionToX(maxN)/ 2;
        float sunriseX  = fractionToX(maxN);
        float startNightX = fractionToX(maxN) + (fractionToX(minN) -fractionToX(maxN))/ 2;
        float sunsetX  = fractionToX(minN);

        // init path
        path.reset();
        // Path runs from the bottom-left corner to sunrise at mid-height, over the upper half of
        // an oval to sunset, then down to the bottom-right corner.
        path.moveTo(0,height);
        path.lineTo(sunriseX,heightHalf);
        // The oval's vertical centre is heightHalf, so the arc starting at −180° begins exactly
        // where the line ends.
        arcRect.set(sunriseX, padding * 2,sunsetX,heightHalf * 2 - padding * 2);
        path.arcTo(arcRect, -180, 180);
        path.lineTo(width, height);
        path.moveTo(0,height);
        path.close();

        pathMeasure.setPath(path, false);
        // Total length over all contours; progress is compared against it every frame.
        pathLength = pathMeasure.getLength();

        if (progress < pathLength) {
            pathMeasure.getPosTan(progress,position,tangent);
            matrix.reset();
            // Tangent angle in degrees, e.g. direction (1, 0) gives 0° and (0, −1) gives −90°.
            float degrees = (float) (Math.atan2(tangent[1],tangent[0]) * 180.0 / Math.PI);
            matrix.postRotate(degrees,bitmapHalfWidth, bitmapHalfHeight);
            // Rotation is about the bitmap's centre, then the translation moves that centre onto
            // the path point.
            matrix.postTranslate(position[0] - bitmapHalfWidth,position[1] - bitmapHalfHeight);

            // Strict bounds: the sun appears only on the arc, and filterBitmap is used on both
            // slopes.
            if (position[0] > sunriseX && position[0] < sunsetX) {
                canvas.drawBitmap(sunBitmap, matrix, null);
            }
            else {
                canvas.drawBitmap(filterBitmap, matrix, null);
            }

            //speed
            progress += speed;
            // Requests another onDraw, so the image advances 4 units of path length per frame.
            invalidate();

        }
        else {
            // Past the end the state is reset and this pass does not call invalidate, so the image
            // moves again only when something else redraws the view.
            progress = 0;
            speed = 4;
            bitmapHalfWidth = filterBitmap.getWidth()/2;
            bitmapHalfHeight = filterBitmap.getHeight()/2;
        }

        drawLastUpdate(canvas);

    }

    /**
     * Width is the spec size unless UNSPECIFIED, then 200; height is six thumb heights, capped by
     * the spec size, e.g. a 40 px thumb with a 180 px limit gives 180.
     */
    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int width = 200;
        if (MeasureSpec.UNSPECIFIED != MeasureSpec.getMode(widthMeasureSpec)) {
            width = MeasureSpec.getSize(widthMeasureSpec);
        }

        final int minWidth = thumbDisabled.getHeight() * 6;

        int height = minWidth;


        if (MeasureSpec.UNSPECIFIED != MeasureSpec.getMode(heightMeasureSpec)) {
            height = Math.min(height,
                    MeasureSpec.getSize(heightMeasureSpec));
        }

        setMeasuredDimension(width, height);

        // Measured with the current text size of textPaint.
        timeTextWidth = textPaint.measureText("00:00");

    }

    /**
     * Names which thumb pressedThumb refers to.
     */
    private enum Thumb {
        MIN,
        MAX
    }

    public interface OnRangeSeekBarChangeListener {

    }

    public void setOnRangeSeekBarChangeListener(
            OnRangeSeekBarChangeListener listener) {
    }
}
