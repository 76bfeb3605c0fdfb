/*
 * Draws a grey ring and a filled ball whose place on the ring comes from the wall clock since
 * startExercise. The frame runnable asks for a redraw and reposts itself every FRAME_MS while
 * running is true. onDraw works out the angle afresh from the clock each time, so a late frame
 * makes the ball jump ahead rather than slow down.
 */
package personal.mbbibbo.screenfilter.eyetraining;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Eye exercise: a ball runs round a circle for the eyes to follow. startExercise() starts it; it
 * goes on until the view is detached from its window.
 */
public class CircleExerciseView extends View {

    /** One lap takes this long. */
    static final long LAP_MS = 4000;
    /**
     * Delay between redraws, about 60 a second.
     */
    static final long FRAME_MS = 16;

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ballPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private long startTime;
    private boolean running = false;

    /**
     * Stops reposting once running is false, so a frame still queued when the view detaches ends
     * the loop.
     */
    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            if (running) {
                invalidate();
                postDelayed(this, FRAME_MS);
            }
        }
    };

    public CircleExerciseView(Context context) {
        this(context, null);
    }

    public CircleExerciseView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleExerciseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(4);
        circlePaint.setColor(Color.GRAY);
        ballPaint.setColor(Color.rgb(255, 147, 41));
    }

    public void startExercise() {
        startTime = System.currentTimeMillis();
        running = true;
        // Drops any queued frame first, so a second call restarts the lap instead of running two
        // redraw loops.
        removeCallbacks(frame);
        post(frame);
    }

    @Override
    protected void onDetachedFromWindow() {
        running = false;
        removeCallbacks(frame);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Both sizes scale with the smaller side: in a 400 x 600 view the ball is 20 and the ring
        // 200 - 40 = 160, so the ball's outer edge stays 20 inside the view.
        float ball = Math.min(getWidth(), getHeight()) / 20f;
        float radius = Math.min(getWidth(), getHeight()) / 2f - 2 * ball;
        // The radius is 0.4 of the smaller side, so this only skips drawing when the view has no
        // size.
        if (radius <= 0) {
            return;
        }
        canvas.drawCircle(cx, cy, radius, circlePaint);
        // The fraction of the current lap times a full turn. 5000 ms after the start gives 1000 /
        // 4000 = 0.25 lap, a quarter turn. Screen y grows downwards, so the ball is then straight
        // below the centre and moves clockwise.
        double angle = 2 * Math.PI * ((System.currentTimeMillis() - startTime) % LAP_MS) / LAP_MS;
        canvas.drawCircle(cx + (float) (radius * Math.cos(angle)), cy + (float) (radius * Math.sin(angle)), ball, ballPaint);
    }
}
