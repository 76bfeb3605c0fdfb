/*
 * Drives the sunrise-and-sunset screen under Robolectric by opening it from the drawer and
 * checking its views against values read back from Preferences. setUp loads the stored preferences
 * into the static Preferences fields, and open() saves them back before launching the host, so a
 * field a test changes in between is what the screen starts with. The location tests use the
 * shadow LocationManager for permissions, enabled providers and cached or simulated fixes, and
 * check that the GPS listener is gone once a fix arrives or the timeout body runs. Each step that
 * depends on posted work idles the main looper by hand so that clock updates, broadcasts and
 * location callbacks run before the asserts.
 */
package personal.mbbibbo.screenfilter;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;


/** The sunrise and sunset screen: clock, today's sun times, day graph and location. */
@RunWith(RobolectricTestRunner.class)
public class SunriseSunsetFragmentTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Fills the static Preferences fields from storage so that open() and the theme test start
        // from stored values, not from whatever an earlier test left in them.
        Preferences.load(app);
    }

    /** Opens the screen from the drawer of the program's host activity. */
    private SunriseSunsetFragment open() {
        // Writes back any field the test changed, such as colorThemeIndex, before the screen is
        // created and reads it.
        Preferences.save(app);
        MainServiceActivity host = DrawerScreens.open(R.string.drawer_sunrisesunset);
        // The drawer places the chosen screen in content_frame; the cast fails if another fragment
        // is shown there.
        return (SunriseSunsetFragment) host.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static TextView text(SunriseSunsetFragment fragment, int id) {
        // getView() is only non-null while the fragment's view exists, so this is used only on an
        // open screen.
        return (TextView) fragment.getView().findViewById(id);
    }

    @Test
    public void showsTheStoredSunriseAndSunsetWithTheirDates() {
        SunriseSunsetFragment fragment = open();

        // the times the filter service computed and stored for the host's location status
        Preferences.load(app);
        // Read after open(), so the expected instants are the ones stored while the screen started
        // rather than the copy loaded in setUp.
        DateTime sunrise = new DateTime(Preferences.timeSunriseTurnOff);
        DateTime sunset = new DateTime(Preferences.timeSunsetTurnOn);
        // Each instant is expected as a 24-hour HH:mm time plus a yyyy/MM/dd date, both in the
        // default zone that DateTime(long) uses.
        assertEquals(sunrise.toString("HH:mm"), text(fragment, R.id.sunrisesunset_sunrise_time).getText().toString());
        assertEquals(sunrise.toString("yyyy/MM/dd"), text(fragment, R.id.sunrisesunset_sunrise_date).getText().toString());
        assertEquals(sunset.toString("HH:mm"), text(fragment, R.id.sunrisesunset_sunset_time).getText().toString());
        assertEquals(sunset.toString("yyyy/MM/dd"), text(fragment, R.id.sunrisesunset_sunset_date).getText().toString());
    }

    @Test
    public void clockTicksEachSecondAndGraphRedrawsOnTheMinuteTick() throws InterruptedException {
        SunriseSunsetFragment fragment = open();
        TextView clock = text(fragment, R.id.sunrisesunset_current_time);
        // Blanked first so that the loop can tell a fresh write from the text set when the screen
        // opened.
        clock.setText("");
        // Real sleeps let wall-clock time pass for the one-second clock: at most 60 rounds of 50
        // ms, about three seconds, stopping as soon as text appears.
        for (int i = 0; i < 60 && clock.getText().length() == 0; i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        // Expects hours, minutes and seconds, such as 09:05:07.
        assertTrue(clock.getText().toString().matches("\\d\\d:\\d\\d:\\d\\d"));

        View graph = fragment.getView().findViewById(R.id.sunrisesunset_graph);
        // Resets the flag so only invalidations after this point count.
        shadowOf(graph).clearWasInvalidated();
        shadowOf(getMainLooper()).idle();
        // Idling alone must not redraw the graph, which shows that the redraw below comes from the
        // minute broadcast.
        assertFalse(shadowOf(graph).wasInvalidated());
        // ACTION_TIME_TICK is the system's once-a-minute broadcast; Robolectric hands it to
        // registered receivers when the looper is idled.
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        shadowOf(getMainLooper()).idle();
        assertTrue(shadowOf(graph).wasInvalidated());
    }

    @Test
    public void platformFixReachesLatitudeAndLongitudeAndEndsTheRequest() {
        // Granted before open() so the screen can request GPS updates without asking for the
        // permission.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(LocationManager.class);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        // no cached fix: once the client connects, GPS updates are requested
        SunriseSunsetFragment fragment = open();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(51.5);
        fix.setLongitude(-0.125);
        // Delivers the fix to the GPS listeners the screen registered.
        shadowOf(manager).simulateLocation(fix);
        shadowOf(getMainLooper()).idle();

        // Coordinates are expected as plain decimal text: 51.5 shows as 51.5 and -0.125 as -0.125.
        assertEquals("51.5", text(fragment, R.id.sunrisesunset_latitude).getText().toString());
        assertEquals("-0.125", text(fragment, R.id.sunrisesunset_longitude).getText().toString());
        // An empty listener list means the screen ended its GPS request after the first fix.
        assertTrue(shadowOf(manager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
    }

    @Test
    public void leavingTheScreenBeforeTheTimeoutStillEndsTheRequest() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(LocationManager.class);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        SunriseSunsetFragment fragment = open();
        // The request is live before the screen goes away, so the empty check below can only pass
        // if the timeout removed it.
        assertFalse(shadowOf(manager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());

        // the user leaves the screen; a minute later the timeout runs on its own thread
        fragment.getFragmentManager().beginTransaction().remove(fragment).commitNow();
        // Calling run() on the test thread replaces the one-minute wait; the fragment is already
        // detached when it runs.
        new GpsTimeoutTask(fragment).run();
        assertTrue(shadowOf(manager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
    }

    @Test
    public void grantedPermissionComesBackToTheScreenAndShowsTheCachedFix() {
        LocationManager manager = (LocationManager) app.getSystemService(LocationManager.class);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-33.75);
        fix.setLongitude(151.25);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        SunriseSunsetFragment fragment = open();
        // A cached fix exists, but without the permission nothing is shown when the screen starts.
        assertEquals("", text(fragment, R.id.sunrisesunset_latitude).getText().toString());

        // Without the permission this asks for it; Robolectric records the request instead of
        // showing a dialog.
        fragment.requestLocationUpdates();
        ShadowActivity.PermissionsRequest request = shadowOf(fragment.getActivity()).getLastRequestedPermission();
        // Granted in the shadow first so that any permission check made while handling the result
        // passes.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The recorded request code goes back through the activity, and the cached fix is then
        // expected to show with no new GPS update simulated.
        fragment.getActivity().onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});

        assertEquals("-33.75", text(fragment, R.id.sunrisesunset_latitude).getText().toString());
        assertEquals("151.25", text(fragment, R.id.sunrisesunset_longitude).getText().toString());
    }

    @Test
    public void eachThemeResumes() {
        // Theme 1 expects black text, theme 2 white text, and theme 3 depends on the time of day.
        for (int theme = 1; theme <= 3; theme++) {
            // Reloaded each round so the other fields come from storage before colorThemeIndex is
            // overwritten.
            Preferences.load(app);
            Preferences.colorThemeIndex = theme;
            SunriseSunsetFragment fragment = open();
            int clock = text(fragment, R.id.sunrisesunset_current_time).getCurrentTextColor();
            if (theme < 3) {
                int expected = theme == 1 ? Color.BLACK : Color.WHITE;
                assertEquals(expected, clock);
                assertEquals(expected, text(fragment, R.id.sunrisesunset_longitude).getCurrentTextColor());
            } else {
                // theme 3 is dark from the stored sunset to the stored sunrise
                Preferences.load(app);
                // Only the millisecond of the day is compared, so the dates of the stored times do
                // not matter: with sunset 18:30 and sunrise 06:10, 23:00 and 05:00 count as night
                // and 12:00 as day; both bounds count as night.
                int now = new DateTime().getMillisOfDay();
                boolean night = now >= new DateTime(Preferences.timeSunsetTurnOn).getMillisOfDay()
                        || now <= new DateTime(Preferences.timeSunriseTurnOff).getMillisOfDay();
                assertEquals(night ? Color.WHITE : Color.BLACK, clock);
            }
        }
    }
}
