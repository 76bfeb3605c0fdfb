/*
 * Drives the phone program under Robolectric from launch to its last screen and saves a PNG of
 * each screen. start sets up the device state, creates ScreenFilterService once and registers its
 * binder, then loops over the screens. For each one, open creates the started activity, screenshot
 * draws it and grant plays the user's part on a permission screen; then the next activity the
 * program started is taken. idle runs after each step so that service starts and posted
 * main-thread work happen before the next screen is read. The serviceStarted flag keeps the
 * service's onStartCommand to a single call.
 */
package personal.mbbibbo.screenfilter;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the phone program under Robolectric, which stands in for the phone: it opens
 * MainActivity as the launcher does, grants on each permission screen what a user would grant,
 * opens each activity the program starts, runs the service it starts, and writes a PNG of each
 * screen to target/. Not part of the test run; README: mvn -B test -Dtest=PhoneStart ...
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class PhoneStart {

    /**
     * The application that every shadow is read from; started activities, started services and
     * bindings are all recorded on it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Created in start before any activity opens, so its binder already exists when the program
     * binds; idle runs its start command later.
     */
    private ServiceController<ScreenFilterService> service;
    /**
     * Set by idle on the first recorded start, so later starts and bindings never run
     * onStartCommand again.
     */
    private boolean serviceStarted = false;

    @Test
    public void start() throws Exception {
        // a freshly installed app on a phone whose GPS has a fix
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128);
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        // Overlay drawing and write-settings both begin ungranted, so the program shows its
        // permission screens instead of passing them.
        ShadowSettings.setCanDrawOverlays(false);
        setCanWrite(AppOpsManager.MODE_DEFAULT);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(51.5);
        fix.setLongitude(-0.12);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        // the program's ScreenFilterService; Robolectric answers a binding with a binder given
        // beforehand, so the service is created up front and started when the program starts it
        Intent serviceIntent = new Intent(app, ScreenFilterService.class);
        // create builds and runs the service's onCreate only; onBind is then called directly to
        // obtain the binder that is registered below.
        service = Robolectric.buildService(ScreenFilterService.class, serviceIntent).create();
        shadowOf(app).setComponentNameAndServiceForBindService(
                serviceIntent.getComponent(), service.get().onBind(serviceIntent));

        Intent next = new Intent(Intent.ACTION_MAIN).setClassName(app, MainActivity.class.getName());
        Activity activity = null;
        // n numbers the PNG files in opening order, starting at 1. The loop ends once the program
        // starts no further activity after a screen has been handled.
        for (int n = 1; next != null; n++) {
            activity = open(next);
            System.out.println("PhoneStart: " + activity.getClass().getName());
            screenshot(activity, new File("target", "phone-start-" + n + "-" + activity.getClass().getSimpleName() + ".png"));
            // grant runs before getNextStartedActivity because it takes off the queue the settings
            // page or dialog it opens. The loop therefore only picks up the activity the program
            // starts in response.
            grant(activity);
            next = shadowOf(app).getNextStartedActivity();
        }
        // the last screen with its navigation drawer opened, as by the action bar's menu button
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        // false opens the drawer without animation, and the idle that follows settles the layout
        // before the drawer is drawn.
        drawer.openDrawer(GravityCompat.START, false);
        shadowOf(Looper.getMainLooper()).idle();
        screenshot(activity, new File("target", "phone-start-drawer.png"));
    }

    /** Creates the activity, and takes it on to the screen unless it finished in onCreate. */
    private Activity open(Intent intent) throws ClassNotFoundException {
        // The component's class name is loaded by reflection; asSubclass throws ClassCastException
        // if the intent names anything but an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).create();
        // An activity that finished inside onCreate is left only created, so it is never laid out;
        // screenshot lays it out itself.
        if (!controller.get().isFinishing()) {
            controller.start().postCreate(null).resume().visible();
        }
        // Idling here lets a service start or posted work from onCreate or onResume run before the
        // screen is drawn.
        idle();
        return controller.get();
    }

    /** Runs the service's onStartCommand when the program starts it, then idles the main thread. */
    private void idle() {
        // Robolectric records a binding as a start too, so only the first start is run
        while (shadowOf(app).getNextStartedService() != null) {
            // Every queued start is taken off whether or not it is run, so the loop ends once the
            // queue is empty. Only the first start calls startCommand, with flags 0 and start id
            // 1.
            if (!serviceStarted) {
                service.startCommand(0, 1);
                serviceStarted = true;
            }
        }
        // The main looper runs only after all service starts are drained, so messages posted by
        // onStartCommand are handled too.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What a user grants on each permission screen. */
    private void grant(Activity activity) {
        // Each branch clicks the screen's button, takes the system page it opened off the queue,
        // changes the shadowed state as the user would, and hands the result back to the screen.
        if (activity instanceof PermissionOverlayActivity) {
            activity.findViewById(R.id.permission_overlay_button).performClick();
            Intent page = shadowOf(app).getNextStartedActivity(); // the system's settings page
            ShadowSettings.setCanDrawOverlays(true);
            // The result code is RESULT_CANCELED, so the screen can learn of the grant only from
            // the changed overlay setting, not from the result.
            shadowOf(activity).receiveResult(page, Activity.RESULT_CANCELED, null);
        } else if (activity instanceof PermissionSettingsActivity) {
            activity.findViewById(R.id.permission_settings_button).performClick();
            Intent page = shadowOf(app).getNextStartedActivity(); // the system's settings page
            setCanWrite(AppOpsManager.MODE_ALLOWED);
            shadowOf(activity).receiveResult(page, Activity.RESULT_CANCELED, null);
        } else if (activity instanceof PermissionLocationActivity) {
            activity.findViewById(R.id.permission_location_button).performClick();
            shadowOf(app).getNextStartedActivity(); // the system's permission dialog
            // The request code the screen used when asking is read back and passed to the
            // callback, so the callback answers that same request.
            int requestCode = shadowOf(activity).getLastRequestedPermission().requestCode;
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            activity.onRequestPermissionsResult(requestCode, new String[] { Manifest.permission.ACCESS_FINE_LOCATION },
                    new int[] { PackageManager.PERMISSION_GRANTED });
        }
        // Any service start or posted work set off by the result runs before the loop looks for
        // the next activity.
        idle();
    }

    /**
     * Sets the write-settings app-op for this app's uid and package. start uses MODE_DEFAULT to
     * leave it ungranted, and grant uses MODE_ALLOWED.
     */
    private void setCanWrite(int mode) {
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), mode);
    }

    private void screenshot(Activity activity, File file) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // A width of 0 means no layout pass has happened, so the decor is measured and laid out at
        // the display's full size in pixels.
        if (decor.getWidth() == 0) {
            // an activity that finished in onCreate was never laid out
            int width = app.getResources().getDisplayMetrics().widthPixels;
            int height = app.getResources().getDisplayMetrics().heightPixels;
            decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, width, height);
        }
        // The bitmap takes the decor's own size, so a screen that was laid out normally keeps its
        // size.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // Creates target/ if it is missing; each run overwrites files of the same name.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
