/*
 * Checks ScreenFilterService through what it produces: overlay colour, the notification with id
 * 1234, alarms, handling of the broadcasts it receives, widget views, database rows and stored
 * location. Each test writes the static Preferences, saves them, starts the service with start,
 * then sends broadcasts or advances the main looper. It then reloads Preferences to read what the
 * service stored. Because Preferences are static and shared, every test sets the fields it depends
 * on before start. stopDelayedAlarmTasks interrupts re-planning threads after each test, so none
 * of them writes Preferences during a later one.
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
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;

import personal.mbbibbo.screenfilter.timeline.UsageDatabase;
import personal.mbbibbo.screenfilter.widget.widget_1x1;

/** The filter service as the program runs it: started, then driven by the broadcasts it registers for. */
@RunWith(RobolectricTestRunner.class)
public class ScreenFilterServiceTest {

    /**
     * The action of the service's on/off broadcast; its "MODE" extra selects what the service
     * does.
     */
    private static final String TURN_ONOFF = "personal.mbbibbo.screenfilter.AUTO_TURN_ONOFF";

    private Application app;

    @Before
    public void setUp() {
        // Taken again before each test, since Robolectric gives each test its own application.
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopDelayedAlarmTasks() {
        // The alarm handlers re-plan on a thread 30 s later (Delayed*Task); an interrupt skips that,
        // so no task reaches the static Preferences of a later test.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            for (StackTraceElement e : t.getStackTrace()) {
                // The prefix matches every class whose name begins with Delayed. break stops at
                // the first matching frame, so each thread is interrupted once.
                if (e.getClassName().startsWith("personal.mbbibbo.screenfilter.Delayed")) {
                    t.interrupt();
                    break;
                }
            }
        }
    }

    private ScreenFilterService start() {
        // create followed by startCommand with flags 0 and start id 1 starts the service as the
        // system would; idle then runs what it posted.
        ServiceController<ScreenFilterService> c = Robolectric.buildService(ScreenFilterService.class).create().startCommand(0, 1);
        idle();
        return c.get();
    }

    private static void idle() {
        // Runs every message already due on the main looper without moving the clock, so delayed
        // tasks stay pending.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void broadcast(String action, int mode) {
        // Sent through the application, so it reaches the receivers the service registered.
        app.sendBroadcast(new Intent(action).putExtra("MODE", mode));
        idle();
    }

    private int overlayColor(ScreenFilterService service) {
        assertNotNull("no overlay", service.filterParentLayout);
        // The colour comes from the first child's background, which must be a ColorDrawable or the
        // cast fails.
        return ((ColorDrawable) service.filterParentLayout.getChildAt(0).getBackground()).getColor();
    }

    @Test
    public void overlayTakesColourFromFilterAndAlphaFromOpacityAndIntensity() {
        // Loading first keeps every field not set here at its stored value when save writes them
        // all back.
        Preferences.load(app);
        Preferences.turnOn = true;
        Preferences.colorIndex = 2;
        Preferences.opacity = 30;
        Preferences.filterIntensityBase = 50;
        Preferences.filterIntensityMultiplier = 1.2f;
        Preferences.save(app);

        ScreenFilterService service = start();

        // Entries of colorData are "r/g/b" strings; index 2 matches colorIndex 2 above.
        String[] rgb = app.getResources().getStringArray(R.array.colorData)[2].split("/");
        // For opacity 30, intensity base 50 and multiplier 1.2, the overlay is expected to have
        // alpha 96 over that filter colour.
        int expected = Color.argb(96, Integer.parseInt(rgb[0]), Integer.parseInt(rgb[1]), Integer.parseInt(rgb[2]));
        // Comparing hex strings makes a failure show both ARGB values readably.
        assertEquals(Integer.toHexString(expected), Integer.toHexString(overlayColor(service)));
        assertNotNull("overlay not attached to the window manager", service.filterParentLayout.getParent());
        assertNotNull("no ongoing notification", shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1234));
    }

    @Test
    public void biorhythmFilterShowsTodaysCycles() {
        Calendar birth = Calendar.getInstance();
        // A birth date seven days before today puts every cycle at day 7.
        birth.add(Calendar.DAY_OF_MONTH, -7);
        Preferences.load(app);
        Preferences.turnOn = true;
        Preferences.bioFilter = true;
        Preferences.bioFilterYear = birth.get(Calendar.YEAR);
        Preferences.bioFilterMonth = birth.get(Calendar.MONTH);
        Preferences.bioFilterDay = birth.get(Calendar.DAY_OF_MONTH);
        Preferences.save(app);

        ScreenFilterService service = start();

        // day 7: physical sin(2pi*7/23)=0.942, emotional sin(pi/2)=1, intellectual sin(2pi*7/33)=0.972
        int color = overlayColor(service);
        assertEquals(248, Color.red(color));
        assertEquals(255, Color.green(color));
        assertEquals(251, Color.blue(color));
    }

    @Test
    public void sunAlarmTurnsFilterOnAndSunriseTurnsItOff() throws Exception {
        Preferences.load(app);
        // autoTurnOn 1 makes the service schedule the next sun event on start; turnOn false means
        // the filter starts off.
        Preferences.autoTurnOn = 1;
        Preferences.turnOn = false;
        Preferences.save(app);
        ScreenFilterService service = start();

        // the alarm set for the next sun event carries MODE 1 (sunset, on) or 0 (sunrise, off)
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull("no sun alarm", alarm);
        // -1 is the default, so an alarm without a MODE extra fails the comparison below.
        int mode = shadowOf(alarm.operation).getSavedIntent().getIntExtra("MODE", -1);
        Preferences.load(app);
        // The alarm must fire at exactly the stored time of whichever event its MODE names.
        assertEquals(mode == 1 ? Preferences.timeSunsetTurnOn : Preferences.timeSunriseTurnOff, alarm.triggerAtTime);

        broadcast(TURN_ONOFF, 1);
        Preferences.load(app);
        assertTrue(Preferences.turnOn);
        assertNotNull(service.filterParentLayout);

        // Clearing earlier activity starts leaves only what the sunrise broadcast opens for the
        // check below.
        shadowOf(app).clearNextStartedActivities();
        broadcast(TURN_ONOFF, 0);
        Preferences.load(app);
        assertFalse(Preferences.turnOn);
        assertNull(service.filterParentLayout);
        assertEquals(SunriseAutoCloseActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void notificationUpAndDownChangeOpacityWithinBounds() throws Exception {
        Preferences.load(app);
        Preferences.turnOn = true;
        Preferences.notiStyle = 1;
        // Starting at 99, two ups end at 100, so the step past the top is held at 100; one down
        // then gives 99.
        Preferences.opacity = 99;
        Preferences.save(app);
        start();

        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1234);
        PendingIntent up = null, down = null;
        // The actions are found by their titles, so if the notification lacks them, up or down
        // stays null and send fails.
        for (Notification.Action a : n.actions) {
            if (a.title.equals(app.getString(R.string.noti_up))) up = a.actionIntent;
            if (a.title.equals(app.getString(R.string.noti_down))) down = a.actionIntent;
        }

        up.send();
        idle();
        up.send();
        idle();
        Preferences.load(app);
        assertEquals(100, Preferences.opacity);

        down.send();
        idle();
        Preferences.load(app);
        assertEquals(99, Preferences.opacity);

        // Opacity 0 is written straight to storage, and the down below must leave it at 0 rather
        // than going below.
        Preferences.opacity = 0;
        Preferences.save(app);
        down.send();
        idle();
        Preferences.load(app);
        assertEquals(0, Preferences.opacity);
    }

    @Test
    public void widgetButtonReachesServiceWithItsOwnMode() {
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        // Registering info with the widget's provider lets lookups by provider class find this
        // widget id.
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(app, widget_1x1.class);
        int id = shadowOf(manager).createWidget(widget_1x1.class, R.layout.widget_1x1);
        shadowOf(manager).putWidgetInfo(id, info);
        Preferences.load(app);
        Preferences.turnOn = true;
        Preferences.save(app);
        ScreenFilterService service = start();

        // the widget shows its progress look, then its settled look 750 ms later, without the
        // main thread waiting in between
        assertEquals(View.VISIBLE, shadowOf(manager).getViewFor(id).findViewById(R.id.progressLL).getVisibility());
        // idleFor moves the looper clock forward 750 ms and runs what falls due, so the delayed
        // switch to the settled look runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(750));
        assertEquals(View.GONE, shadowOf(manager).getViewFor(id).findViewById(R.id.progressLL).getVisibility());

        // the service rebuilt the widget and then the notification (whose power button is MODE 2)
        shadowOf(manager).getViewFor(id).findViewById(R.id.widget_btn).performClick();
        // performClick sends the widget's broadcast at once, so the newest recorded broadcast is
        // the button's.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent last = sent.get(sent.size() - 1);
        assertEquals(TURN_ONOFF, last.getAction());
        assertEquals(13, last.getIntExtra("MODE", -1));

        // Running the broadcast turns the filter off because it was on when the button was
        // pressed.
        idle();
        Preferences.load(app);
        assertFalse(Preferences.turnOn);
        assertNull(service.filterParentLayout);
    }

    @Test
    public void restartAlarmStartsServiceAgain() throws Exception {
        ServiceController<ScreenFilterService> c = Robolectric.buildService(ScreenFilterService.class).create().startCommand(0, 1);
        idle();
        c.destroy();

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // After the service is destroyed, the next scheduled alarm must target ReceiverRestart.
        assertEquals(ReceiverRestart.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // Starts recorded so far are dropped, so a start found below can only come from the alarm.
        shadowOf(app).clearStartedServices();
        // Sending the PendingIntent delivers its broadcast to ReceiverRestart, which must start
        // the service again.
        alarm.operation.send();
        idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull("service not restarted", started);
        assertEquals(ScreenFilterService.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void eyeRestTimerOpensChosenScreenWhenItFires() {
        Preferences.load(app);
        Preferences.eyeTurnOn = true;
        // Index 0 picks the first entry of timeData, which is read below as the timer's length in
        // minutes.
        Preferences.timeAlarmIndex = 0;
        Preferences.methodScreenEffectIndex = 0;
        Preferences.timeScreenEffectIndex = 1;
        Preferences.save(app);
        start();
        // Activities started during start are dropped, so the null check below sees only the
        // timer's effect.
        shadowOf(app).clearNextStartedActivities();

        app.sendBroadcast(new Intent("personal.mbbibbo.screenfilter.EYE_TURN_ON"));
        idle();
        int minutes = Integer.parseInt(app.getResources().getStringArray(R.array.timeData)[0]);
        // One minute short of the timer's length nothing is opened, and the last minute makes it
        // fire, so the timer fires neither a minute early nor late.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(minutes - 1));
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertNotNull("eye rest screen not opened", opened);
        assertEquals(EyeTrainingActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void screenOffRecordsSessionEvenAfterAnotherConnectionCloses() {
        start();
        // the timeline screen opens and closes its own connection to the same database
        new UsageDatabase(app).open().close();

        DateTime off = DateTime.now();
        Preferences.load(app);
        // The screen went on five minutes before now, giving a session for the screen-off
        // broadcast to record.
        Preferences.screenOn = off.minusMinutes(5).getMillis();
        Preferences.save(app);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();

        UsageDatabase db = new UsageDatabase(app).open();
        Cursor rows = db.queryAll();
        assertTrue("no session recorded", rows.moveToFirst());
        // Column 0 holds the screen-off day formatted as year-month-day, and column 2 holds 1.
        assertEquals(DateTimeFormat.forPattern("YYYY-MM-dd").print(off), rows.getString(0));
        assertEquals(1, rows.getInt(2));
        rows.close();
        db.close();
    }

    @Test
    public void googleLocationFixIsStoredAndFusedUpdatesStop() {
        // With this package installed and fine location granted, the service must request location
        // updates when it starts; the check below confirms at least one listener.
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        shadowOf(app.getPackageManager()).installPackage(gms);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        start();
        assertFalse("no fused updates requested", shadowOf(lm).getLocationUpdateListeners().isEmpty());

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.85);
        fix.setLongitude(2.35);
        fix.setTime(System.currentTimeMillis());
        // The fix is delivered to the registered listeners, and idle runs their handling.
        shadowOf(lm).simulateLocation(fix);
        idle();

        Preferences.load(app);
        assertEquals(1, Preferences.locationServiceStatus);
        // The latitude is stored as a string and parsed back; the tolerance of 1e-9 allows only
        // rounding.
        assertEquals(48.85, Double.parseDouble(Preferences.locationLatitude), 1e-9);
        // After one fix the service removes its listeners, so updates stop.
        assertTrue("fused updates not removed", shadowOf(lm).getLocationUpdateListeners().isEmpty());
    }
}
