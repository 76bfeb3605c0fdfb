/*
 * Drives the eye rest screen through its controls and checks both the stored Preferences and what
 * the reminders do over simulated time. setUp makes the notification sound playable, records every
 * MediaPlayer created and opens the screen through DrawerScreens. The helpers click, select and
 * toggle views by id, then drain the main looper so listeners and posted work finish before the
 * assertions. pass moves the looper clock forward so timed reminders and popups fire.
 */
package personal.mbbibbo.screenfilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Looper;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.Switch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The eye rest screen, opened from the drawer of the program's host, and the reminders it sets up. */
@RunWith(RobolectricTestRunner.class)
public class EyeRestScreenTest {

    private Application app;
    private MainServiceActivity host;
    private EyeRelaxFragment screen;
    /** Sound players created since the test began, in order. */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        // spinners tell their listener of a selection after layout, as on a device, not at once
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        app = RuntimeEnvironment.getApplication();
        // the default notification sound can be prepared, and each player made is recorded
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        // The sound registered above lasts 60 000 ms and prepares with no delay. Players are
        // recorded as their shadows so tests can read their state.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));

        // the host, bound to a running filter service, opened on this screen from its drawer
        host = DrawerScreens.open(R.string.drawer_eyerelax);
        screen = (EyeRelaxFragment) host.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    @After
    public void tearDown() {
        // Cleared so the property doesn't carry over into other test classes in the same JVM.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pass(Duration time) {
        // idleFor moves the looper clock forward and runs everything that falls due on the way,
        // such as the reminder timer and popup dismissal.
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    private void click(int id) {
        host.findViewById(id).performClick();
        idle();
    }

    /**
     * Because of the property set in setUp, the spinner's listener hears of the selection only
     * once the looper is drained.
     */
    private void select(int spinnerId, int position) {
        ((Spinner) host.findViewById(spinnerId)).setSelection(position);
        idle();
    }

    /**
     * Sets the switch directly, which fires its change listener as a tap would.
     */
    private void turnReminders(boolean on) {
        ((Switch) host.findViewById(R.id.eyerelax_turn_onoff_switch)).setChecked(on);
        idle();
    }

    /** Minutes of the stored interval, as the service reads them. */
    private int intervalMinutes() {
        // Reloads first so the index is the one the screen stored, not an old static value. The
        // timeData entry at that index is then parsed as minutes.
        Preferences.load(app);
        return Integer.parseInt(app.getResources().getStringArray(R.array.timeData)[Preferences.timeAlarmIndex]);
    }

    private String nextStartedActivity() {
        // getNextStartedActivity removes and returns the oldest unread activity start, so each
        // call moves on; null means none is queued.
        Intent started = shadowOf(app).getNextStartedActivity();
        return started == null ? null : started.getComponent().getClassName();
    }

    @Test
    public void eachSettingIsStored() {
        // Each choice is stored as a position: both gives 2, ball gives 1, and spinner position 2
        // reads back as 2.
        turnReminders(true);
        select(R.id.eyerelax_notification_interval_spinner, 3);
        click(R.id.eyerelax_method_both);
        click(R.id.eyerelax_screen_effect_ball);
        select(R.id.eyerelax_training_time_spinner, 2);

        Preferences.load(app);
        assertTrue(Preferences.eyeTurnOn);
        assertEquals(3, Preferences.timeAlarmIndex);
        assertEquals(2, Preferences.methodScreenEffectIndex);
        assertEquals(1, Preferences.timeScreenEffectIndex);
        assertEquals(2, Preferences.eyeTrainingSec);

        // Switching to sound and no screen effect stores 1 and 0.
        click(R.id.eyerelax_method_sound);
        click(R.id.eyerelax_screen_effect_none);
        turnReminders(false);
        Preferences.load(app);
        assertFalse(Preferences.eyeTurnOn);
        assertEquals(1, Preferences.methodScreenEffectIndex);
        assertEquals(0, Preferences.timeScreenEffectIndex);
    }

    @Test
    public void windowReminderWithTheBallOpensTheTrainingAfterTheInterval() {
        click(R.id.eyerelax_method_window);
        click(R.id.eyerelax_screen_effect_ball);
        turnReminders(true);
        // Drops the activity starts so far, the host's among them, so only launches by the
        // reminder are seen.
        shadowOf(app).clearNextStartedActivities();

        // One second short of the interval nothing has started; the last second brings the
        // training screen, so the timer fires at exactly the interval.
        pass(Duration.ofMinutes(intervalMinutes()).minusSeconds(1));
        assertNull(nextStartedActivity());
        pass(Duration.ofSeconds(1));
        assertEquals(EyeTrainingActivity.class.getName(), nextStartedActivity());
    }

    @Test
    public void bothReminderPlaysTheSoundAndShowsThePopupScreen() {
        click(R.id.eyerelax_method_both);
        click(R.id.eyerelax_screen_effect_none);
        turnReminders(true);
        shadowOf(app).clearNextStartedActivities();
        // Players made during setup and the clicks are dropped, so exactly one must come from the
        // reminder.
        players.clear();

        // With both methods and no ball effect, the reminder starts the popup activity and plays
        // the sound, which is left STARTED.
        pass(Duration.ofMinutes(intervalMinutes()));
        assertEquals(EyeRelaxDummyActivity.class.getName(), nextStartedActivity());
        assertEquals(1, players.size());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
    }

    @Test
    public void soundSampleWithoutAPlayableSoundStillStoresTheMethod() {
        // Preparing the notification sound now throws IOException; the method choice and the popup
        // must still go through.
        ShadowMediaPlayer.addException(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)),
                new IOException("no notification sound"));
        click(R.id.eyerelax_method_sound);
        click(R.id.eyerelax_method_both);
        Preferences.load(app);
        assertEquals(2, Preferences.methodScreenEffectIndex);
        assertTrue(screen.both_popup.isShowing());
    }

    @Test
    public void turningRemindersOffStopsTheTimer() {
        click(R.id.eyerelax_method_window);
        turnReminders(true);
        turnReminders(false);
        shadowOf(app).clearNextStartedActivities();

        // Twice the interval gives a leftover timer two chances to fire.
        pass(Duration.ofMinutes(intervalMinutes() * 2));
        assertNull(nextStartedActivity());
    }

    @Test
    public void samplePopupClosesOnItsButtonOrAfterTwoSeconds() {
        turnReminders(true);
        click(R.id.eyerelax_method_window);
        // The window sample popup shows when the window method is picked while reminders are on.
        PopupWindow popup = screen.window_popup;
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.btnPopup).performClick();
        assertFalse("the close button left the popup open", popup.isShowing());

        click(R.id.eyerelax_method_both);
        assertTrue(screen.both_popup.isShowing());
        // No button is pressed on the both-method popup; it closes by itself after 2 s.
        pass(Duration.ofSeconds(2));
        assertFalse(screen.both_popup.isShowing());
    }

    @Test
    public void trainingButtonOpensTrainingThatEndsAfterItsLength() {
        turnReminders(true);
        click(R.id.eyerelax_screen_effect_ball);
        // Ball effect with spinner position 1, which the checks below pin to a 20 s training.
        select(R.id.eyerelax_training_time_spinner, 1);
        shadowOf(app).clearNextStartedActivities();
        click(R.id.eyerelax_training_time_image_button);

        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull("training not opened", started);
        assertEquals(EyeTrainingActivity.class.getName(), started.getComponent().getClassName());
        // The training activity is built from the launched intent, so any extras it carries reach
        // it.
        Activity training = Robolectric.buildActivity(EyeTrainingActivity.class, started).setup().get();
        // Still open at 19 s and finishing at 20 s fixes the training length to the second.
        pass(Duration.ofSeconds(19));
        assertFalse(training.isFinishing());
        pass(Duration.ofSeconds(1));
        assertTrue("training still running after 20 s", training.isFinishing());
    }
}
