/*
 * Checks that the watch overlay follows the watch screen's button and opacity bar, and the phone
 * filter's state sent to the watch. The setup stores a known filter and starts
 * ScreenFilterServiceWatch, whose filterParentLayout is the overlay the tests read. Expected
 * colours come from the first colorData entry with alpha set to opacity + 50. The button tests
 * wait until the spinner hides before reading the overlay.
 */
package personal.mbbibbo.screenfilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class WatchTest {

	private Application app;
	private ScreenFilterServiceWatch watchService;

	@Before
	public void startWatchService() {
		app = RuntimeEnvironment.getApplication();
		Preferences.load(app);
		// Fixed starting values: off, opacity 50 and the first colour, which expectedColor
		// assumes.
		Preferences.turnOn = false;
		Preferences.opacity = 50;
		Preferences.colorIndex = 0;
		Preferences.userFilter = false;
		Preferences.filterIntensityBase = 50;
		Preferences.filterIntensityMultiplier = 1.0f;
		// Saved before the service is built, so values left in storage by another test do not set
		// the starting filter.
		Preferences.save(app);
		watchService = Robolectric.buildService(ScreenFilterServiceWatch.class).create().startCommand(0, 1).get();
	}

	// The watch service answers each command from a thread of its own, half a second later.
	private static void awaitAnswer(MainActivityWatch activity) throws InterruptedException {
		// Up to 300 rounds of 10 ms, about three seconds; real sleeps let the answering thread
		// run, and idling then runs what it posted.
		for (int i = 0; i < 300 && activity.progressLayout.getVisibility() != android.view.View.GONE; i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		assertEquals("the spinner hides once the service answers", android.view.View.GONE, activity.progressLayout.getVisibility());
	}

	private int overlayColor() {
		// Idled first so posted overlay changes are applied before the colour is read.
		ShadowLooper.idleMainLooper();
		assertNotNull("the watch overlay is shown", watchService.filterParentLayout);
		// The colour sits on the background of the overlay's first child.
		return ((ColorDrawable) watchService.filterParentLayout.getChildAt(0).getBackground()).getColor();
	}

	private int expectedColor(int opacity) {
		// Each colorData entry holds red, green and blue separated by slashes; index 0 matches
		// colorIndex 0 from setup.
		String[] rgb = app.getResources().getStringArray(R.array.colorData)[0].split("/");
		// Alpha is opacity + 50, so opacity 50 gives alpha 100 and opacity 80 gives 130.
		return Color.argb(opacity + 50, Integer.parseInt(rgb[0]), Integer.parseInt(rgb[1]), Integer.parseInt(rgb[2]));
	}

	@Test
	public void buttonAndOpacityBarReachTheWatchFilter() throws InterruptedException {
		MainActivityWatch activity = Robolectric.buildActivity(MainActivityWatch.class).setup().get();
		// The first tap turns the filter on from the off state stored in setup.
		activity.findViewById(R.id.widget_backimg).performClick();
		awaitAnswer(activity);
		assertEquals(expectedColor(50), overlayColor());

		SeekBar bar = activity.findViewById(R.id.filter_opacity);
		bar.setProgress(80);
		// setProgress does not fire the stop-tracking callback, so it is called by hand as the end
		// of a drag would.
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		assertEquals(expectedColor(80), overlayColor());

		// The second tap turns the filter off again.
		activity.findViewById(R.id.widget_backimg).performClick();
		awaitAnswer(activity);
		assertNull("turned off, the overlay is removed", watchService.filterParentLayout);
	}

	@Test
	public void phoneFilterTurnedOnReachesTheWatchThroughTheDataItem() {
		PackageInfo playServices = new PackageInfo();
		playServices.packageName = "com.google.android.gms";
		// With a package named com.google.android.gms installed, the GoogleApiAvailability class
		// here reports Play services as present.
		shadowOf(app.getPackageManager()).installPackage(playServices);
		Robolectric.buildService(ScreenFilterService.class).create().startCommand(0, 1);
		ShadowLooper.idleMainLooper();

		// The user turns the phone filter on with its widget button.
		app.sendBroadcast(new Intent("personal.mbbibbo.screenfilter.AUTO_TURN_ONOFF").putExtra("MODE", 12));
		ShadowLooper.idleMainLooper();

		// The Data Layer hands the /notification item to the watch's listener service.
		Intent dataChanged = null;
		// getNextStartedService removes each recorded start, so this drains them all and keeps the
		// last one aimed at NotificationUpdateServiceWatch.
		for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
			if (NotificationUpdateServiceWatch.class.getName().equals(started.getComponent().getClassName())) {
				dataChanged = started;
			}
		}
		assertNotNull("the phone sent its filter state to the watch", dataChanged);
		// Robolectric does not run a started service by itself, so the listener is built here from
		// the recorded intent; the overlay should then show opacity 50 from setup.
		Robolectric.buildService(NotificationUpdateServiceWatch.class, dataChanged).create().startCommand(0, 1);
		assertEquals(expectedColor(50), overlayColor());
	}
}
