/*
 * Drives the launcher and the screens it leads to, and checks two things: which activity comes
 * next for each mix of granted permissions, enabled location providers, the Play services package
 * and stored location status, and what location status and coordinates each screen leaves in
 * Preferences. setUp resets MainActivity's static first-run flag, gives bindService the binder of
 * a real ScreenFilterService and grants every permission, so each test withdraws only what it
 * needs. launch builds MainActivity and returns the intent it started, which lets the routing
 * tests chain several launches while changing one condition at a time. Screens reached that way
 * are then built from the returned intent, and the main looper is idled so their posted work runs.
 */
package personal.mbbibbo.screenfilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/** The program's start: MainActivity's routing, the permission screens and the location screens. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /**
     * The one runtime permission that both the routing and the location screens check. grantAll,
     * denyPermissions and the request assertions all use it.
     */
    private static final String FINE = Manifest.permission.ACCESS_FINE_LOCATION;

    private Application app;
    /**
     * Fetched fresh in setUp for every test. Its shadow is where tests switch providers on or off
     * and plant last-known fixes.
     */
    private LocationManager locationManager;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // MainActivity's static first-run flag lives as long as the process; each test is a fresh start
        java.lang.reflect.Field firstRun = MainActivity.class.getDeclaredField("firstRun");
        // getDeclaredField plus setAccessible reaches the field whatever its access modifier is.
        firstRun.setAccessible(true);
        // The target is null because the field is static. Without this reset, a test that runs
        // after another would find the first run already done, and the dialog that gpsOffAsks
        // relies on would never appear.
        firstRun.set(null, true);
        // the host binds ScreenFilterService: hand it a running service's binder
        ScreenFilterService service = Robolectric.buildService(ScreenFilterService.class).create().get();
        // Robolectric answers any bindService for this component with this binder, so the host's
        // remoteService check in assertShowsTheDrawerWithTheMainScreen can pass.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ScreenFilterService.class), service.onBind(new Intent()));
        // Every test starts with all three grants in place, so routing passes the permission
        // screens unless the test revokes one.
        grantAll();
    }

    /**
     * Overlay, write-settings and fine location are the three grants MainActivity routes on,
     * checked in that order as eachMissingPermissionLeadsToItsScreenInTurn shows.
     */
    private void grantAll() {
        ShadowSettings.setCanDrawOverlays(true);
        setCanWrite(true);
        shadowOf(app).grantPermissions(FINE);
    }

    private void setCanWrite(boolean allowed) {
        // Write-settings is decided by the app op for this uid and package, not by a runtime
        // grant. Setting the shadow's mode is therefore the only way to allow it (MODE_ALLOWED) or
        // refuse it (MODE_ERRORED).
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(),
                allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    private static void idle() {
        // Runs everything queued on the main looper, such as location callbacks, fragment
        // transactions and handed-over timeouts, before the assertions look.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the launcher as the system does: past onCreate only if it did not finish there. */
    private Intent launch() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        // A launcher that routes in onCreate calls finish there, and its lifecycle stops at that
        // point, so later steps are only driven when it stayed open.
        if (!controller.get().isFinishing()) {
            controller.start().postCreate(null).resume().visible();
        }
        // Every route ends with MainActivity finishing, whether it decided in onCreate or after
        // resuming.
        assertTrue(controller.get().isFinishing());
        // getNextStartedActivity pops the oldest unread started intent. An intent left unread
        // would be returned by the next call in place of a newer one.
        return shadowOf(app).getNextStartedActivity();
    }

    private static void assertOpens(Class<?> expected, Intent intent) {
        // A null intent fails here with a message instead of throwing a NullPointerException on
        // getComponent.
        assertNotNull("nothing started", intent);
        // Compares the class name of the explicit component that was started.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
    }

    private void setFix(String provider, double lat, double lon) {
        // Enables the provider and plants a last-known fix stamped with the current time, so it
        // counts as recent.
        shadowOf(locationManager).setProviderEnabled(provider, true);
        Location fix = new Location(provider);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setAccuracy(20);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locationManager).setLastKnownLocation(provider, fix);
    }

    /**
     * Checks shared by every screen that reaches the drawer: the layout is inflated, MainFragment
     * sits in the content frame, the binder arrived and ScreenFilterService was started.
     * getNextStartedService pops its queue, so each call consumes one started service.
     */
    private void assertShowsTheDrawerWithTheMainScreen(MainServiceActivity host) {
        assertNotNull(host.findViewById(R.id.drawer_layout));
        assertTrue(host.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof MainFragment);
        assertNotNull(host.remoteService);
        assertEquals(ScreenFilterService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    private void installPlayServices() {
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        // Registering a package under this name is what sends routing to MainActivityGoogle
        // instead of MainActivityAndroid.
        shadowOf(app.getPackageManager()).installPackage(gms);
    }

    private static void setStatus(Context context, int status) {
        // Loads first so other stored values survive the save, and only locationServiceStatus
        // changes.
        Preferences.load(context);
        Preferences.locationServiceStatus = status;
        Preferences.save(context);
    }

    private int storedStatus() {
        // Reloads from storage, so the result is what the screens saved and not only what sits in
        // the static field.
        Preferences.load(app);
        return Preferences.locationServiceStatus;
    }

    @Test
    public void eachMissingPermissionLeadsToItsScreenInTurn() {
        // All three grants refused: the overlay screen comes first.
        ShadowSettings.setCanDrawOverlays(false);
        setCanWrite(false);
        shadowOf(app).denyPermissions(FINE);
        assertOpens(PermissionOverlayActivity.class, launch());

        // Each launch rereads the grants, so granting one moves routing on to the next missing
        // screen.
        ShadowSettings.setCanDrawOverlays(true);
        assertOpens(PermissionSettingsActivity.class, launch());

        setCanWrite(true);
        assertOpens(PermissionLocationActivity.class, launch());
    }

    @Test
    public void settingsPermissionScreensGoBackToTheLauncherOnceGranted() {
        ShadowSettings.setCanDrawOverlays(false);
        PermissionOverlayActivity overlay = Robolectric.buildActivity(PermissionOverlayActivity.class).setup().get();
        overlay.findViewById(R.id.permission_overlay_button).performClick();
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, page.getAction());
        // Both results carry the same cancelled code and only the grant differs, so the screen
        // decides by rechecking the grant itself. Still refused, it starts nothing and stays open.
        shadowOf(overlay).receiveResult(page, Activity.RESULT_CANCELED, null);
        assertNull("not granted: stays", shadowOf(app).getNextStartedActivity());
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(overlay).receiveResult(page, Activity.RESULT_CANCELED, null);
        // Once granted, the screen goes back to MainActivity so routing resumes from the top, and
        // then finishes.
        assertOpens(MainActivity.class, shadowOf(app).getNextStartedActivity());
        assertTrue(overlay.isFinishing());

        setCanWrite(false);
        PermissionSettingsActivity write = Robolectric.buildActivity(PermissionSettingsActivity.class).setup().get();
        write.findViewById(R.id.permission_settings_button).performClick();
        page = shadowOf(app).getNextStartedActivity();
        // Same pattern for write-settings, with the grant given before the result arrives.
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, page.getAction());
        setCanWrite(true);
        shadowOf(write).receiveResult(page, Activity.RESULT_CANCELED, null);
        assertOpens(MainActivity.class, shadowOf(app).getNextStartedActivity());
        assertTrue(write.isFinishing());
    }

    @Test
    public void locationPermissionScreenGoesBackToTheLauncherWhenGrantedAndOnWithoutLocationWhenDenied() {
        shadowOf(app).denyPermissions(FINE);
        PermissionLocationActivity screen = Robolectric.buildActivity(PermissionLocationActivity.class).setup().get();
        screen.findViewById(R.id.permission_location_button).performClick();
        // Robolectric records the request without answering it, so the test delivers the answer by
        // calling onRequestPermissionsResult directly.
        assertEquals(FINE, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        screen.onRequestPermissionsResult(9, new String[] { FINE }, new int[] { PackageManager.PERMISSION_GRANTED });
        assertOpens(MainActivity.class, shadowOf(app).getNextStartedActivity());

        // Status 1 is set beforehand to show that a refusal overwrites it. It goes to the screen
        // without location and leaves status 2.
        setStatus(app, 1);
        screen = Robolectric.buildActivity(PermissionLocationActivity.class).setup().get();
        screen.onRequestPermissionsResult(9, new String[] { FINE }, new int[] { PackageManager.PERMISSION_DENIED });
        assertOpens(MainActivityMinimal.class, shadowOf(app).getNextStartedActivity());
        assertEquals(2, storedStatus());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void withoutPlayServicesThePlatformScreenStoresTheFixAndShowsTheDrawer() {
        // Only GPS has a fix and no Play services package is installed, so routing picks
        // MainActivityAndroid.
        setFix(LocationManager.GPS_PROVIDER, 48.85, 2.35);
        Intent next = launch();
        assertOpens(MainActivityAndroid.class, next);

        // Built from the launcher's own intent, so whatever it carries reaches the screen.
        MainActivityAndroid screen = Robolectric.buildActivity(MainActivityAndroid.class, next).setup().get();
        idle();
        // Status 1 follows a stored fix. The coordinates are kept as strings, hence the parse, and
        // each is compared to within 1e-9.
        assertEquals(1, storedStatus());
        assertEquals(48.85, Double.parseDouble(Preferences.locationLatitude), 1e-9);
        assertEquals(2.35, Double.parseDouble(Preferences.locationLongitude), 1e-9);
        assertShowsTheDrawerWithTheMainScreen(screen);
    }

    @Test
    public void withPlayServicesTheFusedScreenStoresTheFixAndShowsTheDrawer() {
        installPlayServices();
        // This time the fix sits only on the network provider, and it still ends up stored.
        setFix(LocationManager.NETWORK_PROVIDER, -33.87, 151.21);
        Intent next = launch();
        assertOpens(MainActivityGoogle.class, next);

        MainActivityGoogle screen = Robolectric.buildActivity(MainActivityGoogle.class, next).setup().get();
        idle();
        assertEquals(1, storedStatus());
        assertEquals(-33.87, Double.parseDouble(Preferences.locationLatitude), 1e-9);
        assertShowsTheDrawerWithTheMainScreen(screen);
    }

    @Test
    public void gpsOffAsksOnTheFirstRunAndLaterFallsBackOnTheStoredStatus() {
        // Both providers off on a first run: MainActivity stays open and asks through a dialog
        // instead of routing in onCreate.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Declining leads to the screen without location and stores status 2.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertOpens(MainActivityMinimal.class, shadowOf(app).getNextStartedActivity());
        assertEquals(2, storedStatus());
        assertTrue(first.isFinishing());

        // Later launches in the same process skip the dialog and route by the stored status.
        // Status 0 gives MainActivityMinimal and is rewritten to 2, while status 1 (an earlier
        // fix) gives MainActivityAndroidCached and becomes 4.
        setStatus(app, 0);
        assertOpens(MainActivityMinimal.class, launch());
        assertEquals(2, storedStatus());
        setStatus(app, 1);
        assertOpens(MainActivityAndroidCached.class, launch());
        assertEquals(4, storedStatus());
    }

    @Test
    public void minimalScreenStoresThatThereIsNoLocation() {
        // Status 1 is set first so that reading 2 shows the screen wrote it, rather than finding 2
        // already there.
        setStatus(app, 1);
        MainActivityMinimal screen = Robolectric.buildActivity(MainActivityMinimal.class).setup().get();
        idle();
        assertEquals(2, storedStatus());
        assertNotNull(screen.findViewById(R.id.drawer_layout));
    }

    @Test
    public void platformScreenWithOnlyGpsOnWaitsForTheGpsFix() {
        // GPS is enabled but has no last-known fix, so the screen has nothing to store. It starts
        // nothing and status stays 0 until a fix arrives.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        MainActivityAndroid screen = Robolectric.buildActivity(MainActivityAndroid.class).setup().get();
        idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(0, storedStatus());

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(40.7);
        fix.setLongitude(-74.0);
        // simulateLocation delivers the fix to the registered listeners. The drawer appearing
        // afterwards shows the screen was waiting on it.
        shadowOf(locationManager).simulateLocation(fix);
        idle();
        assertEquals(1, storedStatus());
        assertEquals(40.7, Double.parseDouble(Preferences.locationLatitude), 1e-9);
        assertNotNull(screen.findViewById(R.id.drawer_layout));
    }

    @Test
    public void fusedScreenAsksOnceToTurnLocationOnAndFallsBackWhenRefused() {
        installPlayServices();
        // Play services present but both providers off: the fused screen should ask the user to
        // turn location on.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        ActivityController<MainActivityGoogle> controller = Robolectric.buildActivity(MainActivityGoogle.class).setup();
        idle();
        Intent page = shadowOf(app).getNextStartedActivity();
        // The first check sends the user to the location source settings page.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, page.getAction());

        // back from elsewhere, the client reconnects and checks the settings again
        controller.pause().resume();
        idle();
        // A reconnect while that page is still open must not open it a second time.
        assertNull("asked twice", shadowOf(app).getNextStartedActivity());

        // Coming back from the page with RESULT_CANCELED counts as a refusal: the minimal screen
        // opens and status 2 is stored.
        shadowOf(controller.get()).receiveResult(page, Activity.RESULT_CANCELED, null);
        assertOpens(MainActivityMinimal.class, shadowOf(app).getNextStartedActivity());
        assertEquals(2, storedStatus());
    }

    @Test
    public void fusedScreenWithoutAFixGoesOnAfterOneSecond() throws InterruptedException {
        installPlayServices();
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Threads alive before the screen is built, so the later scan counts only threads that
        // this screen created.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        MainActivityGoogle screen = Robolectric.buildActivity(MainActivityGoogle.class).setup().get();
        idle();
        // The fallback waits on real time, which idling the looper cannot fast-forward, so the
        // drawer is still absent right after setup.
        assertNull(screen.findViewById(R.id.drawer_layout));
        // the timeout runs on its own thread and hands over to the main thread
        for (int i = 0; i < 50 && screen.findViewById(R.id.drawer_layout) == null; i++) {
            Thread.sleep(100);
            idle();
        }
        assertNotNull(screen.findViewById(R.id.drawer_layout));
        // No fix ever arrived, so the status stays 0 even though the drawer is shown.
        assertEquals(0, storedStatus());

        // the timeout's thread ends once it has run, and does not linger for each lookup
        List<Thread> left = new ArrayList<>();
        // Waits up to 50 × 20 ms = 1 s for the executor threads to end. The "pool-" prefix is the
        // thread name that Executors' default thread factory gives, which is how the timeout's
        // threads are recognised.
        for (int i = 0; i < 50; i++) {
            left.clear();
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                if (!before.contains(t) && t.getName().startsWith("pool-")) left.add(t);
            }
            if (left.isEmpty()) break;
            Thread.sleep(20);
        }
        assertTrue("timeout threads still alive: " + left, left.isEmpty());
    }

    @Test
    public void platformScreenLeftOpenForThePermissionDialogWaitsForTheAnswer() {
        // Permission denied with status 1 stored: the platform screen requests FINE itself instead
        // of routing away.
        shadowOf(app).denyPermissions(FINE);
        setStatus(app, 1);
        ActivityController<MainActivityAndroid> controller = Robolectric.buildActivity(MainActivityAndroid.class).setup();
        assertEquals(FINE, shadowOf(controller.get()).getLastRequestedPermission().requestedPermissions[0]);
        // Discards intents started during setup, so the null check below sees only what happens
        // after pausing.
        shadowOf(app).clearNextStartedActivities();

        // the permission dialog covers the screen: it pauses, and the user has not answered yet
        controller.pause();
        idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        // Pausing alone must neither route away nor rewrite the stored status.
        assertEquals(1, storedStatus());

        shadowOf(app).grantPermissions(FINE);
        // The grant and a network fix are in place before the answer arrives, so the resumed
        // screen can read the fix.
        setFix(LocationManager.NETWORK_PROVIDER, 35.68, 139.69);
        controller.get().onRequestPermissionsResult(7, new String[] { FINE }, new int[] { PackageManager.PERMISSION_GRANTED });
        controller.resume();
        idle();
        assertEquals(35.68, Double.parseDouble(Preferences.locationLatitude), 1e-9);
        assertNotNull(controller.get().findViewById(R.id.drawer_layout));
    }

    @Test
    public void backLeavesTheFilterServiceRunning() {
        ActivityController<MainActivityMinimal> controller = Robolectric.buildActivity(MainActivityMinimal.class).setup();
        idle();
        assertNotNull(shadowOf(app).getNextStartedService());
        // Back followed by full teardown unbinds the one connection but never stops the service,
        // so the filter outlives the screen.
        controller.get().onBackPressed();
        controller.pause().stop().destroy();
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        assertNull(shadowOf(app).getNextStoppedService());
    }

    @Test
    public void drawerEntryShowsItsScreenAndKeepsItWhenTheScreenIsRecreated() {
        ActivityController<MainActivityMinimal> controller = Robolectric.buildActivity(MainActivityMinimal.class).setup();
        idle();
        // Finds the drawer position of the settings entry by scanning SCREENS rather than
        // hard-coding an index. It throws ArrayIndexOutOfBoundsException if no entry uses
        // SettingsFragment.
        int settings = 0;
        while (MainServiceActivity.SCREENS[settings].fragment != SettingsFragment.class) settings++;
        ListView drawer = (ListView) controller.get().findViewById(R.id.drawer_list);
        // performItemClick needs a view, so the adapter builds one for that position; the position
        // and the id are both the index.
        drawer.performItemClick(drawer.getAdapter().getView(settings, null, drawer), settings, settings);
        idle();
        assertTrue(shownFragment(controller.get()) instanceof SettingsFragment);

        // recreate tears the activity down and rebuilds it the way a configuration change does.
        // The restored screen must still be SettingsFragment, not the default MainFragment.
        controller.recreate();
        idle();
        assertTrue(shownFragment(controller.get()) instanceof SettingsFragment);
    }

    private static Fragment shownFragment(MainServiceActivity host) {
        return host.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }
}
