/*
 * Opens MainActivityAndroidCached with a chosen auto-turn-on mode and on flag, finds its
 * MainFragment and drives each control. It then reloads Preferences to check what was stored and
 * inspects the bound service's overlay, the scheduled alarms, the system settings or the drawn
 * graph. setUp moves the default zone so that local time is about noon, which keeps times a few
 * hours around now on the same day, and tearDown restores both the java.util and the Joda
 * defaults. Alarms are told apart by the request code of their PendingIntent. Most checks idle the
 * main looper first, because the fragment and the service apply their changes through posted work.
 */
package personal.mbbibbo.screenfilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The main screen as the program shows it: the drawer's first screen of a launch screen
 * (MainActivityAndroidCached), bound to a running ScreenFilterService. Each control's stored setting and its effect on the service are checked.
 */
@RunWith(RobolectricTestRunner.class)
public class MainFragmentTest {
	/**
	 * Request codes that alarmCodes and alarm match against each scheduled alarm's PendingIntent.
	 * The tests only check which of them are present.
	 */
	private static final int SUN_ALARM = 123454321;
	private static final int USER_ON_ALARM = 223454322;
	private static final int USER_OFF_ALARM = 323454323;
	private static final int HOURLY_ALARM = 423454324;

	private Application app;
	/**
	 * Created directly and handed to bindService, so the fragment's calls land on this instance
	 * and tests can read filterParentLayout from it.
	 */
	private ScreenFilterService service;
	private MainFragment fragment;

	private TimeZone zone;
	private DateTimeZone jodaZone;
	/**
	 * The instant the noon zone is built around, also reused by the sun tests to place sunset and
	 * sunrise.
	 */
	private long now;

	@Before
	public void setUp() {
		// A zone where it is now about noon, so times a few hours either side stay on today.
		zone = TimeZone.getDefault();
		jodaZone = DateTimeZone.getDefault();
		now = System.currentTimeMillis();
		// Shifts the zone by noon minus the time of day in UTC. If now is 03:00 UTC, now %
		// 86400000 is 10800000, so the offset is 43200000 − 10800000 = 32400000 (+9 h) and local
		// time is 12:00. At 20:00 UTC the offset is −8 h. The result always lies in (−12 h, +12 h]
		// and fits an int.
		int offset = (int) (12 * 3600000L - now % 86400000L);
		TimeZone.setDefault(new SimpleTimeZone(offset, "noon"));
		// Joda keeps its own default zone, separate from java.util's, so it is moved too. DateTime
		// values such as the alarm check in timeButton then resolve in the same local day.
		DateTimeZone.setDefault(DateTimeZone.forOffsetMillis(offset));

		app = (Application) org.robolectric.RuntimeEnvironment.getApplication();
		service = Robolectric.buildService(ScreenFilterService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, ScreenFilterService.class), service.onBind(new Intent()));
	}

	/** Stores the given mode, then opens the main screen. */
	private void open(int mode, boolean on) {
		// Loads first so other stored fields survive. The radio tests show autoTurnOn 1 is sun, 2
		// user timer, 3 always and 4 manual.
		Preferences.load(app);
		Preferences.autoTurnOn = mode;
		Preferences.turnOn = on;
		Preferences.save(app);
		MainServiceActivity activity = Robolectric.buildActivity(MainActivityAndroidCached.class).setup().get();
		// Idling lets the fragment transaction commit before the scan. If no MainFragment is
		// attached, the assert fails.
		ShadowLooper.idleMainLooper();
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (f instanceof MainFragment) {
				fragment = (MainFragment) f;
			}
		}
		assertNotNull(fragment);
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(zone);
		DateTimeZone.setDefault(jodaZone);
	}

	/** A tap, and what the main thread runs after it. */
	private static void click(View view) {
		view.performClick();
		ShadowLooper.idleMainLooper();
	}

	private List<Integer> alarmCodes() {
		List<Integer> codes = new ArrayList<Integer>();
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
			// The request code is read from each alarm's PendingIntent. A code repeats in the list
			// if two alarms share it.
			codes.add(shadowOf(alarm.operation).getRequestCode());
		}
		return codes;
	}

	/**
	 * Returns the first scheduled alarm with this request code, or null if none matches.
	 */
	private ScheduledAlarm alarm(int code) {
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
			if (shadowOf(alarm.operation).getRequestCode() == code) {
				return alarm;
			}
		}
		return null;
	}

	private int overlayColor() {
		ShadowLooper.idleMainLooper();
		assertNotNull("the overlay is shown", service.filterParentLayout);
		// The overlay's colour is the ColorDrawable background of its first child; the opacity
		// tests compare its alpha.
		return ((ColorDrawable) service.filterParentLayout.getChildAt(0).getBackground()).getColor();
	}

	private static void stored() {
		// Reloads from storage so assertions read what was saved, not fields set only in memory.
		Preferences.load(org.robolectric.RuntimeEnvironment.getApplication());
	}

	@Test
	public void switchTurnsTheFilterOnAndOff() {
		open(4, false);
		// Manual mode with the filter off: no overlay view exists yet.
		assertNull(service.filterParentLayout);

		click(fragment.onOffSwitch);
		stored();
		assertTrue(Preferences.turnOn);
		overlayColor();
		// The middle card is shown only while the filter is on, and it goes away again when the
		// filter turns off.
		assertEquals(View.VISIBLE, fragment.middleCardView.getVisibility());

		click(fragment.onOffSwitch);
		stored();
		assertFalse(Preferences.turnOn);
		assertNull(service.filterParentLayout);
		assertEquals(View.GONE, fragment.middleCardView.getVisibility());
	}

	@Test
	public void sunModeReplacesTheAlwaysModeAlarmWithTheSunAlarm() {
		open(4, false);
		click(fragment.alwaysRadio);
		stored();
		assertEquals(3, Preferences.autoTurnOn);
		assertTrue(Preferences.turnOn);
		// Always mode turns the filter on as well as scheduling the hourly alarm.
		assertTrue(alarmCodes().contains(HOURLY_ALARM));

		click(fragment.sunRadio);
		stored();
		assertEquals(1, Preferences.autoTurnOn);
		// Switching to sun mode cancels the hourly alarm, schedules the sun alarm and shows the
		// sun graph.
		assertFalse(alarmCodes().contains(HOURLY_ALARM));
		assertTrue(alarmCodes().contains(SUN_ALARM));
		assertEquals(View.VISIBLE, fragment.sunGraph.getVisibility());
	}

	@Test
	public void userTimerModeArmsTheCheckedTimersAndTheCheckBoxesArmOrCancel() {
		Preferences.load(app);
		// Only the on-timer is enabled before the mode is picked, so entering user mode should arm
		// only its alarm.
		Preferences.userTimerOn = true;
		Preferences.userTimerOff = false;
		Preferences.save(app);
		open(4, false);

		click(fragment.userRadio);
		stored();
		assertEquals(2, Preferences.autoTurnOn);
		assertTrue(alarmCodes().contains(USER_ON_ALARM));
		assertFalse(alarmCodes().contains(USER_OFF_ALARM));
		assertTrue(fragment.userOnButton.isEnabled());

		View view = fragment.getView();
		// Each box flips its own flag and arms or cancels its own alarm, and the on-time button is
		// enabled only while its box is checked.
		click(view.findViewById(R.id.main_turn_onoff_user_on_cb));
		click(view.findViewById(R.id.main_turn_onoff_user_off_cb));
		stored();
		assertFalse(Preferences.userTimerOn);
		assertTrue(Preferences.userTimerOff);
		assertFalse(alarmCodes().contains(USER_ON_ALARM));
		assertTrue(alarmCodes().contains(USER_OFF_ALARM));
		assertFalse(fragment.userOnButton.isEnabled());
	}

	@Test
	public void manualModeCancelsTheAlwaysModeAlarm() {
		open(3, true);
		click(fragment.alwaysRadio);
		// Picking always from mode 3 with the filter on still leaves the hourly alarm scheduled.
		assertTrue(alarmCodes().contains(HOURLY_ALARM));

		click(fragment.disableRadio);
		stored();
		assertEquals(4, Preferences.autoTurnOn);
		// Manual mode leaves no alarm of any kind, and the on/off switch is visible again.
		assertTrue(alarmCodes().isEmpty());
		assertEquals(View.VISIBLE, fragment.onOffSwitch.getVisibility());
	}

	@Test
	public void timeButtonStoresThePickedTimeAndReArmsTheTimer() {
		Preferences.load(app);
		Preferences.userTimerOn = true;
		Preferences.save(app);
		open(2, false);

		click(fragment.userOnButton);
		TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// Picks 21:05. The label shows 24-hour digits followed by a (PM) suffix.
		dialog.updateTime(21, 5);
		click(dialog.getButton(Dialog.BUTTON_POSITIVE));

		stored();
		assertEquals(21, Preferences.userTimerOnTimeHour);
		assertEquals(5, Preferences.userTimerOnTimeMin);
		assertEquals("21:05(PM)", fragment.userOnButton.getText().toString());
		assertNotNull(alarm(USER_ON_ALARM));
		DateTime at = new DateTime(alarm(USER_ON_ALARM).triggerAtTime);
		// The alarm falls on 21:05 of the local day in the noon zone: minute of day 21 × 60 + 5 =
		// 1265.
		assertEquals(21 * 60 + 5, at.getMinuteOfDay());
	}

	@Test
	public void opacityBarStoresTheOpacityAndRecoloursTheOverlay() {
		open(4, true);
		((SeekBar) fragment.getView().findViewById(R.id.main_opacity_sb)).setProgress(70);

		stored();
		// setProgress notifies the listener directly, so the stored value is there without idling.
		assertEquals(70, Preferences.opacity);
		assertEquals("70%", fragment.opacityPercent.getText().toString());
		// Alpha is (base + opacity) × multiplier truncated to an int. With a base of 30 and a
		// multiplier of 1.0 this would be (30 + 70) × 1.0 = 100.
		assertEquals((int) ((Preferences.filterIntensityBase + 70) * Preferences.filterIntensityMultiplier),
				Color.alpha(overlayColor()));
	}

	@Test
	public void intensityStoresTheMultiplierAndRecoloursTheOverlay() {
		open(4, true);
		((Spinner) fragment.getView().findViewById(R.id.main_opacity_filter_intensity)).setSelection(2);
		// The selection reaches the fragment only after the main looper runs.
		ShadowLooper.idleMainLooper();

		stored();
		assertEquals(2, Preferences.filterIntensityMultiplierIndex);
		// Index 2 of the intensity spinner corresponds to a multiplier of exactly 1.4.
		assertEquals(1.4f, Preferences.filterIntensityMultiplier, 0f);
		assertEquals((int) ((Preferences.filterIntensityBase + Preferences.opacity) * 1.4f), Color.alpha(overlayColor()));
	}

	@Test
	public void brightnessBarSetsTheScreenBrightness() throws Exception {
		open(4, true);
		((SeekBar) fragment.getView().findViewById(R.id.main_brightness_sb)).setProgress(40);

		stored();
		// Progress is an offset from systemBrightnessMin, so bar 40 gives level min + 40. The
		// level is written to the system setting and, divided by 255, to the window's
		// screenBrightness; for a minimum of 10 that is 50 and about 0.196.
		int level = Preferences.systemBrightnessMin + 40;
		assertEquals(level, Preferences.brightnessDigit);
		assertEquals(level, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
		assertEquals(level / 255f, fragment.getActivity().getWindow().getAttributes().screenBrightness, 0.001f);
	}

	@Test
	public void autoBrightnessBoxSwitchesTheSystemMode() throws Exception {
		open(4, true);
		View box = fragment.getView().findViewById(R.id.main_brightness_auto_cb);
		click(box);

		stored();
		assertTrue(Preferences.brightnessAuto);
		assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC,
				Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE));
		// While brightness is automatic the bar is disabled, and a second click returns the system
		// to manual mode.
		assertFalse(fragment.getView().findViewById(R.id.main_brightness_sb).isEnabled());

		click(box);
		stored();
		assertFalse(Preferences.brightnessAuto);
		assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL,
				Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE));
	}

	/** Keeps the points and labels a view draws. */
	private static class RecordingCanvas extends Canvas {
		/**
		 * The y of each circle, in draw order, one per hourly point. Only heights are recorded
		 * because the test compares heights alone.
		 */
		final List<Float> ys = new ArrayList<Float>();
		final List<String> labels = new ArrayList<String>();

		@Override
		public void drawCircle(float cx, float cy, float radius, Paint paint) {
			ys.add(cy);
		}

		@Override
		public void drawText(String text, float x, float y, Paint paint) {
			labels.add(text);
		}
	}

	private RecordingCanvas drawAlwaysGraph() {
		// A fresh recorder for each call, so every list holds exactly one drawing pass.
		RecordingCanvas canvas = new RecordingCanvas();
		fragment.alwaysGraph.draw(canvas);
		return canvas;
	}

	@Test
	public void alwaysGraphShowsTheHourlyOpacitiesInOrderAndFollowsTheirChanges() {
		open(4, false);
		click(fragment.alwaysRadio);
		click(fragment.alwaysRadio);

		RecordingCanvas canvas = drawAlwaysGraph();
		// Sixteen points from 8 through 24 that wrap to 2, 4 and 6, in that drawing order. The
		// values array below follows the same order.
		assertEquals(Arrays.asList("8", "10", "12", "14", "16", "17", "18", "19", "20", "21", "22", "23", "24",
				"2", "4", "6"), canvas.labels);
		stored();
		float[] values = { Preferences.timeAlways8, Preferences.timeAlways10, Preferences.timeAlways12,
				Preferences.timeAlways14, Preferences.timeAlways16, Preferences.timeAlways17,
				Preferences.timeAlways18, Preferences.timeAlways19, Preferences.timeAlways20,
				Preferences.timeAlways21, Preferences.timeAlways22, Preferences.timeAlways23,
				Preferences.timeAlways24, Preferences.timeAlways2, Preferences.timeAlways4, Preferences.timeAlways6 };
		assertEquals(16, canvas.ys.size());
		// Checks every pair i, j: the sign of values[j] − values[i] must equal the sign of y[i] −
		// y[j]. Canvas y grows downward, so a larger value gives a smaller y.
		for (int i = 0; i < 16; i++) {
			for (int j = 0; j < 16; j++) {
				// A larger opacity is drawn higher up, equal ones at the same height.
				assertEquals(Float.compare(values[j], values[i]), Float.compare(canvas.ys.get(i), canvas.ys.get(j)));
			}
		}

		// The notification's opacity buttons change an hour's value in the service.
		service.setOpacityForHour(20, 0);
		ShadowLooper.idleMainLooper();
		canvas = drawAlwaysGraph();
		// Index 8 is the point labelled 20. After its value drops to 0 it must sit lower, with a
		// larger y, than the point labelled 8.
		assertTrue(canvas.ys.get(8) > canvas.ys.get(0));
	}

	@Test
	public void nightRangeStartsAtSunsetAndEndsAtSunrise() {
		MainFragment screen = new MainFragment();
		// Each case places sunset and sunrise around a given instant. Night is true exactly at
		// sunset and false a minute before it. It is still true with sunrise a minute away and
		// false a minute after sunrise, so the range includes sunset and ends at sunrise.
		long minute = 60000;
		// at sunset, a minute before sunset, a minute before sunrise, a minute after sunrise
		assertEquals(true, night(screen, now, now - 6 * 60 * minute));
		assertEquals(false, night(screen, now + minute, now - 6 * 60 * minute));
		assertEquals(true, night(screen, now + 6 * 60 * minute, now + minute));
		assertEquals(false, night(screen, now + 6 * 60 * minute, now - minute));
	}

	@Test
	public void sunModeTurnsTheFilterOnAtTheMinuteTickAfterSunset() {
		open(1, false);
		Preferences.load(app);
		// Sunset a minute ago and sunrise six hours ago put now inside the night range, so the
		// next tick should turn the filter on.
		Preferences.timeSunsetTurnOn = now - 60000;
		Preferences.timeSunriseTurnOff = now - 6 * 3600000L;
		Preferences.save(app);

		// sendBroadcast delivers ACTION_TIME_TICK to the registered receivers once the looper is
		// idled.
		app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		ShadowLooper.idleMainLooper();

		stored();
		assertTrue(Preferences.turnOn);
		assertTrue(fragment.onOffSwitch.isChecked());
		overlayColor();
	}

	private static Boolean night(MainFragment screen, long sunset, long sunrise) {
		// Stores the same sunset and sunrise that it passes, so Preferences' fields and the
		// arguments agree. Boxed so assertEquals compares the objects.
		Preferences.timeSunsetTurnOn = sunset;
		Preferences.timeSunriseTurnOff = sunrise;
		return screen.isNightTime(sunset, sunrise);
	}
}
