/*
 * Tests the settings screen inside MainActivityMinimal with a real ScreenFilterService bound
 * behind it. openHost creates the service, registers its binder for binding and starts the host,
 * and openFromDrawer picks a drawer entry by its title. RtaDialogFragmentTest and
 * ScreenInfoFragmentTest reuse these helpers. setUp writes a fixed baseline of Preferences. Each
 * click runs the main looper so the view's handler and the service's reaction finish. Tests then
 * reload Preferences to see what was stored and read notification 1234 to see what the service
 * did.
 */
package personal.mbbibbo.screenfilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import personal.mbbibbo.screenfilter.drawer.NavDrawerItem;

/** The settings screen, opened from the host's drawer with the real service bound behind it. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    private Application app;
    /**
     * Set by open to the host showing the settings screen.
     */
    private MainServiceActivity host;

    /**
     * Runs the main looper's due messages; static so the other test classes can reuse it.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the host as the program does, with a running service's binder for it to bind. */
    static MainServiceActivity openHost() {
        Application app = RuntimeEnvironment.getApplication();
        // The service is created but not started. Its binder is registered before the host starts,
        // so the host's binding receives it.
        ScreenFilterService service = Robolectric.buildService(ScreenFilterService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ScreenFilterService.class), service.onBind(new Intent()));
        // setup takes the activity through create, start, resume and visible; idle then lets the
        // binding's connection callback run.
        MainServiceActivity host = Robolectric.buildActivity(MainActivityMinimal.class).setup().get();
        idle();
        return host;
    }

    /** Starts the host and picks the drawer entry with this title. */
    static MainServiceActivity openFromDrawer(int title) {
        MainServiceActivity host = openHost();
        ListView drawer = (ListView) host.findViewById(R.id.drawer_list);
        // Titles are compared with the host's string for the resource, so the search follows the
        // text of the current locale.
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            if (((NavDrawerItem) drawer.getAdapter().getItem(i)).getTitle().equals(host.getString(title))) {
                // performItemClick with the view from getView calls the list's click listener as a
                // tap would, with i as both position and id.
                drawer.performItemClick(drawer.getAdapter().getView(i, null, drawer), i, i);
                idle();
                return host;
            }
        }
        // Reached only when no entry carries that title.
        throw new AssertionError("no drawer entry " + host.getString(title));
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Baseline for every test, saved before any screen opens: filter off, notification mode 1,
        // style 1, theme 1, and boot start, toast and animation off.
        Preferences.load(app);
        Preferences.turnOn = false;
        Preferences.notification = 1;
        Preferences.notiStyle = 1;
        Preferences.colorThemeIndex = 1;
        Preferences.startOnBooting = false;
        Preferences.showOnOffToast = false;
        Preferences.showAnimationEffect = false;
        Preferences.save(app);
    }

    private void open() {
        host = openFromDrawer(R.string.drawer_settings);
        // A non-null remoteService shows the host bound to the service registered in openHost.
        assertNotNull(host.remoteService);
    }

    private void click(int id) {
        host.findViewById(id).performClick();
        idle();
    }

    private boolean checked(int id) {
        // Works for radio buttons and check boxes alike.
        return ((CompoundButton) host.findViewById(id)).isChecked();
    }

    private Notification shownNotification() {
        // 1234 is the id under which the service shows its notification in these tests.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1234);
    }

    private int titleColour() {
        return ((TextView) host.findViewById(R.id.settings_other_title)).getCurrentTextColor();
    }

    @Test
    public void notificationModeDecidesWhetherTheServiceShowsItsNotificationWhileOff() {
        // Mode 2 is written first, so the click on always-on is a real change.
        Preferences.notification = 2;
        Preferences.save(app);
        open();
        click(R.id.settings_noti_always_on);
        Preferences.load(app);
        assertEquals(1, Preferences.notification);
        // Mode 1 shows the notification even while the filter is off.
        assertNotNull(shownNotification());

        click(R.id.settings_noti_conditionally_on);
        Preferences.load(app);
        assertEquals(2, Preferences.notification);
        // Mode 2 leaves no notification shown while the filter is off.
        assertNull(shownNotification());
    }

    @Test
    public void notificationStyleMakesTheServiceRebuildItsNotification() {
        open();
        click(R.id.settings_noti_style_classic);
        Preferences.load(app);
        assertEquals(2, Preferences.notiStyle);
        // The classic style (notiStyle 2) uses the layout notification_new; the new style (1) uses
        // a different one.
        assertEquals("classic style is the app's own layout",
                R.layout.notification_new, shownNotification().contentView.getLayoutId());

        click(R.id.settings_noti_style_new);
        Preferences.load(app);
        assertEquals(1, Preferences.notiStyle);
        assertNotEquals("new style is the platform's layout",
                R.layout.notification_new, shownNotification().contentView.getLayoutId());
    }

    @Test
    public void toastAndAnimationCheckBoxesAreStored() {
        open();
        click(R.id.settings_show_onoff_toast);
        click(R.id.settings_show_animation_effect);
        Preferences.load(app);
        assertTrue(Preferences.showOnOffToast);
        assertTrue(Preferences.showAnimationEffect);

        // Clicking the toast box again clears only that setting; the animation setting stays
        // checked.
        click(R.id.settings_show_onoff_toast);
        Preferences.load(app);
        assertFalse(Preferences.showOnOffToast);
        assertTrue(Preferences.showAnimationEffect);
    }

    @Test
    public void bootStartsTheServiceOnlyWhenStartOnBootIsChecked() {
        open();
        // Starts recorded while opening are cleared, so the boot broadcast is the only possible
        // cause of a start found below.
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertNull(shadowOf(app).getNextStartedService());

        // Once start-on-boot is checked, the same broadcast must start ScreenFilterService.
        click(R.id.settings_startup_booting);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        assertEquals(ScreenFilterService.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void blackChosenWhileAutoIsOnStaysBlack() {
        // Theme index 3 is auto, which shows as the auto radio being checked.
        Preferences.colorThemeIndex = 3;
        Preferences.save(app);
        open();
        assertTrue(checked(R.id.settings_background_color_auto));

        click(R.id.settings_background_color_black);
        Preferences.load(app);
        // Black is 2 and white is 1, and choosing one unchecks the others, auto included; black
        // gives white title text and white gives black.
        assertEquals(2, Preferences.colorThemeIndex);
        assertTrue(checked(R.id.settings_background_color_black));
        assertFalse(checked(R.id.settings_background_color_white));
        assertFalse(checked(R.id.settings_background_color_auto));
        assertEquals(Color.WHITE, titleColour());

        click(R.id.settings_background_color_white);
        Preferences.load(app);
        assertEquals(1, Preferences.colorThemeIndex);
        assertEquals(Color.BLACK, titleColour());
    }

    @Test
    public void autoThemeIsLightBetweenSunriseAndSunsetAndDarkOtherwise() {
        open();
        // Today's first and last milliseconds, so the current time always lies between them.
        long startOfDay = new DateTime().withTimeAtStartOfDay().getMillis();
        long endOfDay = new DateTime().withTimeAtStartOfDay().plusDays(1).minusMillis(1).getMillis();

        // sunrise at 00:00 and sunset at 23:59:59.999: it is day now
        Preferences.load(app);
        Preferences.timeSunriseTurnOff = startOfDay;
        Preferences.timeSunsetTurnOn = endOfDay;
        Preferences.save(app);
        click(R.id.settings_background_color_auto);
        Preferences.load(app);
        assertEquals(3, Preferences.colorThemeIndex);
        // Daytime under auto gives the light theme's black title.
        assertEquals(Color.BLACK, titleColour());

        // sunset at 00:00 and sunrise at 23:59:59.999: it is night now
        click(R.id.settings_background_color_auto);
        Preferences.load(app);
        Preferences.timeSunsetTurnOn = startOfDay;
        Preferences.timeSunriseTurnOff = endOfDay;
        Preferences.save(app);
        click(R.id.settings_background_color_auto);
        assertEquals(Color.WHITE, titleColour());
    }
}
