/*
 * Drives the watch's main screen: a toggle image and an opacity slider that reflect and change the
 * filter settings saved in Preferences. Every change goes out as a COMMAND broadcast with a MODE
 * extra, which the filter service's receiver acts on. The service then broadcasts MAIN_UI_UPDATE,
 * which UpdateUIReceiver uses to hide the progress view and redraw the controls from Preferences;
 * that receiver is registered only between onResume and onPause. onCreate starts and binds the
 * filter service so it exists to take those commands, and onDestroy unbinds it.
 */
package personal.mbbibbo.screenfilter;

import android.animation.ObjectAnimator;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.wearable.activity.WearableActivity;
import android.support.wearable.view.BoxInsetLayout;
import android.util.Log;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class MainActivityWatch extends WearableActivity {

    private static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm",Locale.US);
    RelativeLayout progressLayout;
    private BoxInsetLayout container;
    private SeekBar opacitySeekBar;
    ImageView widgetImage;
    private ImageButton widgetButton;
    /**
     * Action the filter service broadcasts after it applies a command; onResume registers
     * UpdateUIReceiver for it.
     */
    public static String mainUiUpdateAction = "personal.mbbibbo.screenfilterwatch.MAIN_UI_UPDATE";

    private FilterServiceConnection filterConnection;

    /**
     * Starting the service before binding keeps it running after unbindFilterService, since a
     * started service is not stopped when its last client unbinds.
     */
    private void bindFilterService() {
        filterConnection = new FilterServiceConnection();
        Intent serviceIntent = new Intent();
        serviceIntent.setClassName("personal.mbbibbo.screenfilter", ScreenFilterServiceWatch.class.getName());
        startService(serviceIntent);
        bindService(serviceIntent, filterConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Must follow bindFilterService; onDestroy calls it once and the connection is then dropped.
     */
    private void unbindFilterService() {
        unbindService(filterConnection);
        filterConnection=null;
    }

    /**
     * Draws the toggle image from the saved on/off state, sends a COMMAND broadcast, then bounces
     * the image. translationY goes from -5 to 0 over 500 ms and repeats twice, so it plays three
     * times, about 1.5 s in all.
     */
    private void refreshWidget() {
        Preferences.load(this.getApplicationContext());
        if(Preferences.turnOn) {
            widgetImage.setImageResource(R.drawable.widget_on);
            Intent commandIntent = new Intent("personal.mbbibbo.screenfilterwatch.COMMAND");
            commandIntent.putExtra("MODE", "personal.mbbibbo.screenfilterwatch.COMMAND");
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent per COMMAND intent
            // and overwrites its MODE extra with the value set here.
            PendingIntent commandPendingIntent = PendingIntent.getBroadcast(
                    this.getApplicationContext(), 0, commandIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            try {
                commandPendingIntent.send();
            } catch (PendingIntent.CanceledException e) {
                e.printStackTrace();
            }
        }
        else {
            widgetImage.setImageResource(R.drawable.widget_off);
            Intent commandIntent = new Intent("personal.mbbibbo.screenfilterwatch.COMMAND");
            commandIntent.putExtra("MODE", "personal.mbbibbo.screenfilterwatch.COMMAND");
            PendingIntent commandPendingIntent = PendingIntent.getBroadcast(
                    this.getApplicationContext(), 0, commandIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            try {
                commandPendingIntent.send();
            } catch (PendingIntent.CanceledException e) {
                e.printStackTrace();
            }
        }

        ObjectAnimator animator = ObjectAnimator.ofFloat(widgetImage, "translationY", -5f, 0f);
        animator.setDuration(500);
        animator.setInterpolator(new BounceInterpolator());
        animator.setRepeatCount(2);
        animator.start();

    }

    private void resetLayout() {
    }

    /**
     * Reloads Preferences first, so values saved elsewhere since the last load are what the slider
     * shows.
     */
    private void refreshOpacitySlider() {
        Preferences.load(getApplicationContext());
        opacitySeekBar.setProgress(Preferences.opacity);
    }

    /**
     * Same as refreshOpacitySlider; UpdateUIReceiver calls this one after each service update.
     */
    private void refreshSeekBarProgress() {
        Preferences.load(getApplicationContext());
        opacitySeekBar.setProgress(Preferences.opacity);
    }

    @Override
    public void onEnterAmbient(Bundle info) {
        super.onEnterAmbient(info);
        resetLayout();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setAmbientEnabled();
        container = (BoxInsetLayout) findViewById(R.id.container);
        widgetImage = (ImageView)findViewById(R.id.widget_backimg);
        progressLayout = (RelativeLayout)findViewById(R.id.progressLL);

        // Looks up the same view id as widgetImage, so taps land on the image that refreshWidget
        // and UpdateUIReceiver redraw.
        widgetButton = (ImageButton) findViewById(R.id.widget_backimg);
        widgetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloads the state so the request asks for the opposite of what is saved now:
                // saved on sends USER_TURN_OFF, saved off sends USER_TURN_ON. The saved flag
                // itself is changed by the service, not here.
                Preferences.load(getApplicationContext());

                //Ask the filter service to toggle the filter
                Intent commandIntent = new Intent("personal.mbbibbo.screenfilterwatch.COMMAND");
                PendingIntent pendingIntent = null;

                if (Preferences.turnOn) {
                    commandIntent.putExtra("MODE", "USER_TURN_OFF");
                    pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0,
                            commandIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                } else {
                    commandIntent.putExtra("MODE", "USER_TURN_ON");
                    pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0,
                            commandIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                }
                try {
                    if (pendingIntent != null)
                        pendingIntent.send();
                } catch (PendingIntent.CanceledException e) {
                    e.printStackTrace();
                }

                // Stays visible until the service answers with MAIN_UI_UPDATE and UpdateUIReceiver
                // hides it.
                progressLayout.setVisibility(View.VISIBLE);
            }
        });

        opacitySeekBar = (SeekBar)findViewById(R.id.filter_opacity);
        opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // Acts only when the finger lifts, so a drag sends one update rather than one per
            // progress step.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Preferences.load(getApplicationContext());
                // Saved before the broadcast because the service's OPACITY_UPDATE branch saves
                // nothing and reads the opacity back from Preferences.
                Preferences.opacity = opacitySeekBar.getProgress();
                Preferences.save(getApplicationContext());

                Intent intent = new Intent("personal.mbbibbo.screenfilterwatch.COMMAND");
                // The service's filter lists this category, so the intent still matches. The
                // category also makes this PendingIntent distinct from the COMMAND ones that carry
                // no category.
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra("MODE", "OPACITY_UPDATE");

                PendingIntent pendingIntent = PendingIntent.getBroadcast(
                getApplicationContext(), 0, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);

                try {
                    pendingIntent.send();
                    Log.i("MainActivityWatch","Seekbar onStopTrackingTouch() sending OPACITY_UPDATE pendingIntent");

                } catch (PendingIntent.CanceledException e) {
                    e.printStackTrace();
                    Log.i("MainActivityWatch","Seekbar onStopTrackingTouch() sending OPACITY_UPDATE Exception :"+ e.getMessage());

                }
            }
        });
        //If no filter service, then run it
        bindFilterService();

        //Refresh widgets to match setting file
        refreshWidget();
        refreshOpacitySlider();
    }

    @Override
    protected void onDestroy() {
        unbindFilterService();
        super.onDestroy();
    }//onDestroy

    @Override
    public void onPause() {
        // The receiver exists only after the first onResume; each onPause unregisters the one that
        // onResume registered.
        if(updateReceiver != null) {
            unregisterReceiver(updateReceiver);
        }//if

        super.onPause();
    }

    UpdateUIReceiver updateReceiver = null;
    /**
     * Runs on the main thread when the service reports a finished command; it rereads Preferences
     * because the service saved the new state there.
     */
    public class UpdateUIReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            progressLayout.setVisibility(View.GONE);

      Preferences.load(getApplicationContext());
            if(Preferences.turnOn)
                widgetImage.setImageResource(R.drawable.widget_on);
            else
                widgetImage.setImageResource(R.drawable.widget_off);

            refreshSeekBarProgress();
        }
    }

    @Override
    public void onResume() {
        // Registered here and removed in onPause, so updates arrive only while this screen is in
        // the foreground.
        IntentFilter mainActivityFilter = new IntentFilter();
        mainActivityFilter.addAction(mainUiUpdateAction);
        updateReceiver = new UpdateUIReceiver();
        registerReceiver(updateReceiver,  mainActivityFilter);

        refreshWidget();


        super.onResume();


    }

    //////////////////////////////////service

    class FilterServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName comp, IBinder binder) {
            // Wraps the binder in the IScreenFilterService proxy; the field stays null until this
            // callback and again after a disconnect.
            filterService = (IScreenFilterService.Stub.asInterface(binder));
            Log.i("MainActivityWatch", "MainActivity onServiceConnected()");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            filterService = null;
        }
    }

    public IScreenFilterService filterService;

}//end of class
