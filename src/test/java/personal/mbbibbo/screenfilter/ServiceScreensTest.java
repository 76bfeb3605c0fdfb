/*
 * Opens each screen the filter service starts, on its own, and drives it by advancing the main
 * looper's clock. advance moves time in whole seconds and runs every message then due, so timed
 * countdowns and delayed finishes can be checked at chosen moments.
 */
package personal.mbbibbo.screenfilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** The screens the filter service opens: sunrise auto-close, eye training and the eye-rest popup. */
@RunWith(RobolectricTestRunner.class)
public class ServiceScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static void advance(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void sunriseScreenCountsDownThenClosesItself() {
        SunriseAutoCloseActivity activity = Robolectric.buildActivity(SunriseAutoCloseActivity.class).setup().get();
        // After 3 seconds the message shows 6; after 7 more seconds, 10 in all, the screen must
        // have finished itself.
        advance(3);
        TextView message = (TextView) activity.findViewById(R.id.sunrise_close_message);
        assertEquals(app.getString(R.string.auto_sunsetsunrise_close_msg, 6), message.getText().toString());
        assertFalse(activity.isFinishing());
        advance(7);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sunriseScreenCloseButtonClosesAtOnce() {
        SunriseAutoCloseActivity activity = Robolectric.buildActivity(SunriseAutoCloseActivity.class).setup().get();
        activity.findViewById(R.id.sunrise_close_button).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void trainingCountdownStopsWhenScreenIsClosedEarly() {
        ActivityController<EyeTrainingActivity> c = Robolectric.buildActivity(EyeTrainingActivity.class).setup();
        advance(2);
        String shown = c.get().countdownText.getText().toString();
        // Destroying the activity must stop its countdown: 30 seconds later the text still reads
        // what it did at 2 seconds.
        c.pause().stop().destroy();
        advance(30);
        assertEquals(shown, c.get().countdownText.getText().toString());
    }

    @Test
    public void eyeRestPopupShowsDismissesAndScreenFinishes() {
        // The activity is made visible and given window focus before the popup is checked.
        EyeRelaxDummyActivity activity = Robolectric.buildActivity(EyeRelaxDummyActivity.class).setup().visible().windowFocusChanged(true).get();
        assertTrue(activity.popup.isShowing());
        activity.popup.getContentView().findViewById(R.id.btnPopup).performClick();
        assertFalse(activity.popup.isShowing());
        // Within 2 seconds of the dismissal the screen must be finishing.
        advance(2);
        assertTrue(activity.isFinishing());
    }
}
