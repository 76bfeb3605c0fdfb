/*
 * A started and bound service that draws a translucent colour overlay across the whole watch
 * screen and keeps it in step with Preferences. onCreate registers FilterReceiver for COMMAND
 * broadcasts, loads the colour table and calls refreshFilter. refreshFilter shows or removes the
 * overlay window, takes the colour from the user RGB values or a colorTable row, and shows or
 * cancels a status notification. Each command updates Preferences, refreshes the filter and, half
 * a second later, broadcasts MAIN_UI_UPDATE back to the watch screen. onStartCommand makes the
 * service foreground, and onDestroy removes the overlay and arms an alarm that restarts it.
 */
package personal.mbbibbo.screenfilter;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ScreenFilterServiceWatch extends Service {

    /**
     * Parameter lists used in onCreate to look up setForeground(boolean), startForeground(int,
     * Notification) and stopForeground(boolean) by reflection.
     */
    private static final Class[] setForegroundSignature = new Class[] {
            boolean.class};
    private static final Class[] startForegroundSignature = new Class[] {
            int.class, Notification.class};
    private static final Class[] stopForegroundSignature = new Class[] {
            boolean.class};
    /**
     * Both come from the same context. The status notification uses id 9234 and the foreground one
     * 9234321, so neither replaces the other.
     */
    public NotificationManagerCompat statusNotifier=null;
    private NotificationManagerCompat dismissNotifier=null;

    /**
     * Resolved in onCreate; when startForegroundMethod is null the compat wrappers fall back to
     * setForegroundMethod. Each args array is filled in place before its call.
     */
    private Method setForegroundMethod;
    private Object[] setForegroundArgs = new Object[1];
    private Method startForegroundMethod;
    private Object[] startForegroundArgs = new Object[2];
    private Method stopForegroundMethod;
    private Object[] stopForegroundArgs = new Object[1];
    private Notification foregroundNotification;
    private BroadcastReceiver filterReceiver;
    /**
     * Handler on the main looper. Overlay creation, colour changes and MAIN_UI_UPDATE are all
     * posted to it, so they run on the UI thread in the order posted.
     */
    Handler mainHandler =null;

    FrameLayout filterParentLayout;
    private LinearLayout filterLayout;
    /**
     * One row per colorData entry, each holding red, green and blue parsed from an r/g/b string.
     */
    int[][] colorTable;

	@Override
	public IBinder onBind(Intent intent) {
		// Each bind gets a fresh stub holding this service; binding alone does not set the
		// foreground state, which onStartCommand does.
		return new FilterServiceStub(this);
	}

    //Foreground service management///////////////////////////////////////////////////

    //This is a wrapper around the new startForeground method, using the older
    //APIs if it is not available.
    void startForegroundCompat(Notification notification) {
        // With startForeground the system shows the notification under this id itself. Without it,
        // setForeground(true) only changes the service's flag, so the notification is posted by
        // hand under the same id.
        if (startForegroundMethod != null) {
            startForegroundArgs[0] = 9234321;
            startForegroundArgs[1] = notification;
            invokeReflective(startForegroundMethod, startForegroundArgs);
        } else {
            setForegroundArgs[0] = Boolean.TRUE;
            invokeReflective(setForegroundMethod, setForegroundArgs);
           dismissNotifier.notify(9234321, notification); //This is our own custom ID to show and cancel notification
        }
    }

    //This is a wrapper around the new stopForeground method, using the older
    //APIs if it is not available.
    void stopForegroundCompat() {
        // Passing true removes the foreground notification along with the foreground state; the
        // fallback cancels it by hand before clearing the flag.
        if (stopForegroundMethod != null) {
            stopForegroundArgs[0] = Boolean.TRUE;
            invokeReflective(stopForegroundMethod, stopForegroundArgs);
        } else {
            dismissNotifier.cancel(9234321); //This is our own custom ID to show and cancel notification
            setForegroundArgs[0] = Boolean.FALSE;
            invokeReflective(setForegroundMethod, setForegroundArgs);
        }
    }//stopForegroundCompat

	@Override
	public void onCreate() {
        // Stop background restart
        cancelRestart();
        //Set notifier
        statusNotifier= NotificationManagerCompat.from(this);
        dismissNotifier= NotificationManagerCompat.from(this);
		// Created before refreshFilter runs, since the overlay and colour tasks are posted through
		// it.
		mainHandler = new Handler(this.getMainLooper());
        // Register service manager receiver
        IntentFilter filterReceiverInfo = new IntentFilter();
        filterReceiverInfo.addAction("personal.mbbibbo.screenfilterwatch.COMMAND");
        // Lets the OPACITY_UPDATE intents, which carry CATEGORY_DEFAULT, match; intents with no
        // category match as well.
        filterReceiverInfo.addCategory(Intent.CATEGORY_DEFAULT);
        filterReceiver = new FilterReceiver();
        // Registered on the application context and unregistered from that same context in
        // onDestroy.
        getApplicationContext().registerReceiver(filterReceiver, filterReceiverInfo);
        //Load color table
        loadColorTable();
        //Display filter and notification based on status
        refreshFilter(false);
        // These lookups run after refreshFilter but still finish before any onStartCommand calls
        // the compat wrappers.
        try {
            startForegroundMethod = getClass().getMethod("startForeground", startForegroundSignature);
            stopForegroundMethod = getClass().getMethod("stopForeground", stopForegroundSignature);
            return;
        } catch (NoSuchMethodException e) {
           // Running on an older platform.
            stopForegroundMethod = startForegroundMethod=null;
        }
        try {
            setForegroundMethod = getClass().getMethod("setForeground",
                    setForegroundSignature);
        } catch (NoSuchMethodException e) {
            // With neither API present the service cannot be made foreground, so creation fails.
            throw new IllegalStateException(
                    "OS doesn't have Service.startForeground OR Service.setForeground!");

        }


		super.onCreate();
	}

	@Override
	public void onDestroy() {
        hideFilterOverlay();
        stopForegroundCompat();
        // The alarm fires ReceiverRestartWatch one second from now and every two seconds after,
        // until the recreated service's onCreate cancels it.
        scheduleRestart();
        // Unregister service manager receiver
        getApplicationContext().unregisterReceiver(filterReceiver);
        super.onDestroy();
	}//onDestroy

    /**
     * Invocation failures are logged and swallowed, so a failed foreground call leaves the service
     * in its previous state.
     */
    void invokeReflective(Method method, Object[] args) {
        try {
             method.invoke(this, args);
        } catch (InvocationTargetException e) {
            Log.w("ApiDemos", "Unable to invoke method", e);
        } catch (IllegalAccessException e) {
            Log.w("ApiDemos", "Unable to invoke method", e);
        }
    }

    public void cancelStatusNotification(Context context) {

        statusNotifier.cancel(9234);
    }

    public void showStatusNotification(Notification notification) {

        // Posting again under the same id updates the existing status notification in place.
        statusNotifier.notify(9234, notification);
    }

    void scheduleRestart() {
        Intent restartIntent = new Intent(this, ReceiverRestartWatch.class);
        restartIntent.setAction(ReceiverRestartWatch.ACTION_RESTART);
        // Request code 0 and the same explicit action make this PendingIntent equal to the one in
        // cancelRestart, which is how that cancel finds the alarm.
        PendingIntent restartPendingIntent=PendingIntent.getBroadcast(this, 0, restartIntent, 0);
        // Example: with elapsedRealtime at 10000 ms the first broadcast is due at 11000 ms, then
        // every 2000 ms (13000, 15000 and so on). ELAPSED_REALTIME_WAKEUP wakes the device for
        // each one.
        long futureTime=SystemClock.elapsedRealtime()+1000;
        AlarmManager alarmManager=(AlarmManager)getSystemService(ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, futureTime,
                2000, restartPendingIntent);
    }

    void cancelRestart() {
        Intent restartIntent = new Intent(this, ReceiverRestartWatch.class);
        restartIntent.setAction(ReceiverRestartWatch.ACTION_RESTART);
        PendingIntent restartPendingIntent=PendingIntent.getBroadcast(this, 0, restartIntent, 0);
        AlarmManager alarmManager=(AlarmManager)getSystemService(ALARM_SERVICE);
        alarmManager.cancel(restartPendingIntent);
    }

    ////////////////////////////////////////////////////////////////////////////////

    public Notification buildStatusNotification(Context context, int contentTitleResId,
                                                  int detailResId, boolean showPowerButton) {
        // Reloads Preferences so the text carries the current saved opacity, e.g. the opacity
        // label then :40% for opacity 40. This is the raw slider value, not the
        // base-and-multiplier value used for drawing.
        Preferences.load(this.getApplicationContext());

        // Tapping the status notification opens the watch screen.
        PendingIntent pendingIntentActivity =
                PendingIntent.getActivity(this, 0, new Intent(this, MainActivityWatch.class), 0);

        Notification notification;
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.new_icon)
                        .setContentTitle(getString(contentTitleResId))
                        .setContentText(getString(R.string.opacity) + ":" + Preferences.opacity + "%")
                        .setContentIntent(pendingIntentActivity);
        notification = builder.build();
        return notification;
    }


    @Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		showNotification(intent);
		// START_STICKY has the system recreate the service after it is killed.
		return START_STICKY;
	}

	@Override
	public void onStart(Intent intent, int startId)
	{
		// onStartCommand is overridden without calling super, so this path is reached only where
		// the system calls onStart directly.
		showNotification(intent);
	}

	void showNotification(Intent it)
	{
        foregroundNotification = new Notification(R.drawable.new_icon, null, System.currentTimeMillis());
        PendingIntent clearNotificationPendingIntent = PendingIntent.getService(this, 0, new Intent(this,ClearNotificationServiceWatch.class), 0);
        // The content intent starts ClearNotificationServiceWatch, which posts and cancels this
        // same id.
        foregroundNotification = new Notification.Builder(getApplicationContext())
                .setContentTitle(getText(R.string.app_name))
                .setContentText("Please press this tab to close")
                .setSmallIcon(R.drawable.new_icon)
                .setContentIntent(clearNotificationPendingIntent)
                .build();
        startForegroundCompat(foregroundNotification);

        //Show and cancel an empty notification right away
        Notification emptyNotification = new Notification(0, null, System.currentTimeMillis());
        emptyNotification.contentIntent = PendingIntent.getService(this, 0, new Intent(this,ClearNotificationServiceWatch.class), 0); //This intent would cacncel noti
        // Posting an empty notification under the foreground id and cancelling it at once repeats
        // the step ClearNotificationServiceWatch takes.
        dismissNotifier.notify(9234321, emptyNotification); //This is our own custom ID to show and cancel notification
        dismissNotifier.cancel(9234321); //This is our own custom ID to show and cancel notification
	}

///////////////////////////////////////////////////////////////private broadcast receiver
    //This broadcast receiver receives commands for the filter
    public class FilterReceiver extends BroadcastReceiver {
    
            public FilterReceiver() {
                Log.i("ScreenFilterServiceW..","ScreenFilerService FilterReceiver()");
            }
    
            //Tells the watch screen that a command changed the filter
            private void sendMainUiUpdate() {
                //Send result
                new Thread(new Runnable() {
                    public void run() {
                        //Send back MainUiUpdate in 0.5 seconds to Main activity, waiting on this thread
                        try {
                            // The sleep runs on its own thread, so onReceive returns at once; the
                            // broadcast follows 500 ms later, posted to the main handler.
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Log.i("ScreenFilterServiceW..",
                                        "ScreenFilerService onReceive() : Send MAIN_UI_UPDATE");
                                Intent intent = new Intent("personal.mbbibbo.screenfilterwatch.MAIN_UI_UPDATE");
                                PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0,
                                        intent, PendingIntent.FLAG_UPDATE_CURRENT);
                                try {
                                    pendingIntent.send();
                                    Log.i("ScreenFilterServiceW..",
                                            "ScreenFilerService onReceive() : pendingIntent.send()");
                                } catch (PendingIntent.CanceledException e) {
                                    e.printStackTrace();
                                    Log.i("ScreenFilterServiceW..",
                                            "ScreenFilerService onReceive() : CanceledException" + e.getMessage());
                                }
                            }
                        });
                    }
                }).start();
            }

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // String.valueOf turns a missing MODE into the text null, which matches no branch,
                // so such broadcasts are only logged.
                String mode = String.valueOf(intent.getExtras().getString("MODE"));
                Log.i("ScreenFilterServiceW..", "ScreenFilerService onReceive() : "+action +", mode="+mode);
    
                if (mode.equals("USER_TURN_ON")) {
                    Log.i("ScreenFilterServiceW..","ScreenFilerService onReceive() USER_TURN_ON");
                    try {
                        //Set setting file to turn on
                        Preferences.load(getApplicationContext());
                        // Saved before refreshFilter, which rereads Preferences and so sees the
                        // new state; passing true picks the animated colour path.
                        Preferences.turnOn = true;
                        Preferences.save(getApplicationContext());
                        refreshFilter(true);
    
                        sendMainUiUpdate();
    
    
                    } catch (Exception e) {
                        Log.i("ScreenFilterServiceW..","ScreenFilterService onReceive() Exception :" + e.getMessage());
                        e.printStackTrace();
                    }
                }
                else if (mode.equals("USER_TURN_OFF")) {
                    Log.i("ScreenFilterServiceW..","ScreenFilerService onReceive() USER_TURN_OFF");
                    try {
                        //Set setting file to turn off
                        Preferences.load(getApplicationContext());
                        Preferences.turnOn = false;
                        Preferences.save(getApplicationContext());
                        refreshFilter(true);
                        sendMainUiUpdate();
                    } catch (Exception e) {
                        Log.i("ScreenFilterServiceW..","ScreenFilterService onReceive() Exception :" + e.getMessage());
                        e.printStackTrace();
                    }
    
                }
                //User change opacitySlider
                else if (mode.equals("OPACITY_UPDATE")) {
                    Log.i("ScreenFilterServiceW..","ScreenFilerService onReceive() OPACITY_UPDATE");
                    try {
                        // No save here: the watch screen saved the new opacity before sending, and
                        // refreshFilter loads it.
                        refreshFilter(true);
                        sendMainUiUpdate();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }//update opacity
            }
        }

    public void showFilterOverlay() {
        // Builds the overlay only once; while filterParentLayout is set, later calls do nothing,
        // so repeated on commands add no second window.
        if (this.filterParentLayout == null) {
            this.filterParentLayout = new FrameLayout(this.getApplicationContext());

            //Layout params would apply to color layer
            this.filterLayout = new LinearLayout(this.getApplicationContext());
            this.filterLayout.setLayoutParams(new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT));
            // Starting background: white at alpha 100 of 255.
            this.filterLayout.setBackgroundColor(Color.argb(100, 255, 255, 255));

            Preferences.load(this.getApplicationContext());

            //Check if app is set to slide in/slide out
            if(Preferences.showAnimationEffect==true) {
                Animation slide_in_from_left = AnimationUtils.loadAnimation(this,
                        R.anim.slide_left_to_right);
                filterLayout.startAnimation(slide_in_from_left);

            }
                // The child is in place before the window is added on the main looper.
                filterParentLayout.addView(filterLayout);

            // The fields are set on this thread right away, but the window is added later on the
            // main looper. Colour tasks posted afterwards still run after it, because the handler
            // keeps posting order.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {

                    //Fully show all overlay w/o popup
                    WindowManager.LayoutParams overlayParams = new WindowManager.LayoutParams(
                            WindowManager.LayoutParams.MATCH_PARENT,
                            WindowManager.LayoutParams.MATCH_PARENT,
                            WindowManager.LayoutParams.TYPE_TOAST,
                            WindowManager.LayoutParams.FLAG_TOUCHABLE_WHEN_WAKING |
                                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                            , PixelFormat.TRANSLUCENT);
                    // FLAG_NOT_TOUCHABLE and FLAG_NOT_FOCUSABLE let touches and keys pass through
                    // to what lies below, and FLAG_KEEP_SCREEN_ON keeps the display on while the
                    // overlay is shown.
                    overlayParams.gravity = Gravity.TOP;
                    ((WindowManager)getSystemService(
                            WINDOW_SERVICE)).addView(
                            filterParentLayout, overlayParams);
                }
            });
        }
    }

public void hideFilterOverlay() {
    // Removes the window synchronously and clears both fields. After that, showFilterOverlay
    // builds a new window, and the apply and view methods return early.
    if (this.filterParentLayout != null
            && this.filterLayout != null) {

        //Destroy parent layout
        ((WindowManager) this.getSystemService(
                WINDOW_SERVICE)).removeView(
                this.filterParentLayout);
        this.filterLayout = null;
        this.filterParentLayout = null;
    }
}


public void hideFilterView() {
    if (this.filterParentLayout != null
            && this.filterLayout != null) {

        //Run dimming on main thread
        Runnable runnable = new HideViewTask(this).setView(filterLayout);
        mainHandler.post(runnable);
    }
}

public void showFilterView() {
    // refreshFilter calls this before showFilterOverlay, so on a first turn-on with no overlay yet
    // it does nothing.
    if (this.filterParentLayout != null && this.filterLayout != null) {

        //Run brighten on main thread
        Runnable runnable = new ShowViewTask(this).setView(filterLayout);
        mainHandler.post(runnable);
    }
}


/**
 * animateUpdate chooses the animated or the instant colour path. The notification setting decides
 * the status notification: 1 shows it in both states, 2 shows it only while on, and any other
 * value cancels it.
 */
public void refreshFilter(boolean animateUpdate) {
    //Immediately refresh overlay with setting file

    //Turn on if user is set on
    Preferences.load(this.getApplicationContext());
    if (Preferences.turnOn == true) {
        //Do animation fade in request
        showFilterView();

        //Recreate overlay if remove
        showFilterOverlay();

        ///Do animation update content
        Notification notif = buildStatusNotification(this,
                R.string.screenfilterongoing,
                R.string.screenfilter_tab_to_configure, true);

        //Define notification aciton based on setting
        if (Preferences.notification == 1) {
                showStatusNotification(notif);
        } else if (Preferences.notification == 2) {
                showStatusNotification(notif);
        } else {
                cancelStatusNotification(this);
        }
        //Apply color
        if (animateUpdate) {
            // userFilter picks the saved R, G and B values; otherwise colorIndex selects a
            // colorTable row.
            if (Preferences.userFilter) {
                applyFilterColorAnimated(Preferences.opacity, Preferences.userFilterR, Preferences.userFilterG, Preferences.userFilterB);
            } else {
                applyFilterColorAnimatedByIndex(Preferences.opacity, Preferences.colorIndex);
            }
        } else {
            if (Preferences.userFilter) {
                applyFilterColorInstant(Preferences.opacity, Preferences.userFilterR, Preferences.userFilterG, Preferences.userFilterB);
            } else {
                applyFilterColorInstantByIndex(Preferences.opacity, Preferences.colorIndex);
            }
        }

    } else {
        //Do animation fade out request
        hideFilterView();

        //Turn off screen overlay
        hideFilterOverlay();

        ///Do animation update content
        Notification notif = buildStatusNotification(this,
                R.string.screenfilterpoweroff,
                R.string.screenfilter_tab_to_configure, false);

        //Define notification aciton based on setting
        if (Preferences.notification == 1) {
                showStatusNotification(notif);
        } else if (Preferences.notification == 2) {

                cancelStatusNotification(this);
        } else {
                cancelStatusNotification(this);
        }
    }
}

private void applyFilterColorInstantByIndex(int opacity, int colorIndex) {
    // colorIndex must be a valid colorTable row; an index past the table throws
    // ArrayIndexOutOfBoundsException.
    applyFilterColorInstant(opacity,
            colorTable[colorIndex][0],
            colorTable[colorIndex][1], colorTable[colorIndex][2]);
}

private void applyFilterColorAnimatedByIndex(int opacity, int colorIndex) {
    applyFilterColorAnimated(opacity,
            colorTable[colorIndex][0],
            colorTable[colorIndex][1], colorTable[colorIndex][2]);
}

	private void loadColorTable() {

        // Each entry is split on slash into three integers, e.g. 255/120/0 becomes the row {255,
        // 120, 0}; a non-numeric part throws NumberFormatException.
        String[] colorData = this.getResources().getStringArray(R.array.colorData);
        String[] eachColorData;
        int colordata_count = colorData.length;
        colorTable = new int[colordata_count][3];

		for (int i = 0; i < 9 ; i++)
		{
            eachColorData= colorData[i].split("/");
            for(int j=0; j<3;j++)
                colorTable[i][j]=Integer.parseInt(eachColorData[j]);
		}
	}

    public void applyFilterColorInstant(int opacity, int rval, int gval, int bval) {
        // Returns without drawing until showFilterOverlay has created both layouts.
        if (this.filterParentLayout == null) {
            Log.i("ScreenFilterServiceW..","this.filterParentLayout == null");
            return;
        } else if (this.filterLayout == null) {
            Log.i("ScreenFilterServiceW..","this.filterLayout == null");
            return;
        }

        //Get latest setting
        Preferences.load(this.getApplicationContext());

        //Adjust opacity with the offset and scale from the settings
        opacity = (int) ((opacity + Preferences.filterIntensityBase) * Preferences.filterIntensityMultiplier);
        // Example for the adjustment above: opacity 40 with filterIntensityBase 10 and
        // filterIntensityMultiplier 1.5 becomes (40 + 10) * 1.5 = 75, and the cast drops any
        // fraction.
        Runnable runnable = new SetOverlayColorTask(this).configure(opacity, rval, gval, bval, filterLayout);
        mainHandler.post(runnable);
    }

    //Apply animated color render
    public void applyFilterColorAnimated(int opacity, int rval, int gval, int bval) {
        // Same guard and opacity adjustment as applyFilterColorInstant; only the posted task
        // differs.
        if (this.filterParentLayout == null) {
            Log.i("ScreenFilterServiceW..", "this.filterParentLayout == null");
            return;
        } else if (this.filterLayout == null) {
            Log.i("ScreenFilterServiceW..", "this.filterLayout == null");
            return;
        }

        //Get latest setting
        Preferences.load(this.getApplicationContext());

        //Adjust opacity with the offset and scale from the settings
        opacity = (int) ((opacity + Preferences.filterIntensityBase) * Preferences.filterIntensityMultiplier);

        //Run animation on main thread
        Runnable runnable = new AnimatedColorTask(this).configure(opacity, rval, gval, bval, filterLayout);
        mainHandler.post(runnable);
    }

}//end of class
