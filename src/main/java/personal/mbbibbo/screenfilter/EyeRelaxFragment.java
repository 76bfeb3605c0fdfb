/*
 * Shows and edits the eye relax settings (an on/off switch, a reminder interval, a notification
 * method, and a screen effect with a training time), all held in the static fields of Preferences.
 * mHost must be set in onAttach first. The views are then found in onCreateView, filled and wired
 * in onActivityCreated, and refreshed in onResume, which re-applies the stored state and the color
 * theme. User actions come back through onCheckedChanged, onItemSelected and onClick; each calls
 * Preferences.load, changes one field, calls Preferences.save, then updates the views or plays a
 * sample notification. Sample popups live in package-visible fields that the delayed dismiss tasks
 * read, and theme 3 picks dark or light colors through isNightTime.
 */
package personal.mbbibbo.screenfilter;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Calendar;

import personal.mbbibbo.screenfilter.robototextview.RobotoTextView;

/**
 * Fragment: Eye relax strategy page
 * Including enable/disable eye relax strategy, trigger time interval, method and screen effect
 */

public class EyeRelaxFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener, CompoundButton.OnCheckedChangeListener {

    /* Host activity */
    protected FragmentActivity mHost = null;

    /* Component */
    private CardView cardView_turnonoff = null;
    /**
     * Title of the on/off card; it and the other titles are recolored by applyTheme and marked
     * selected in onResume.
     */
    private RobotoTextView tv_turnonoff_title = null;
    private Switch sw_turnonoff = null;

    /**
     * Card holding the reminder interval; applySwitchState shows it only while eyeTurnOn is true.
     */
    private CardView cardView_time_interval = null;
    private RobotoTextView tv_time_interval_title = null;
    /**
     * Its position is stored as Preferences.timeAlarmIndex, and its entries come from
     * R.array.timeDataDescription.
     */
    private Spinner spinnerEyeNotificationTimeSelector = null;

    private CardView cardView_notification_method = null;
    private RobotoTextView tv_notification_method_title = null;
    /**
     * applySwitchState checks exactly one of these three for methodScreenEffectIndex 0, 1 or 2;
     * onClick stores the same three values.
     */
    private RadioButton rb_notification_method_window = null;
    private RadioButton rb_notification_method_sound = null;
    private RadioButton rb_notification_method_both = null;

    private CardView cardView_screen_effect = null;
    private RobotoTextView tv_screen_effect_title = null;
    /**
     * Index 0 of timeScreenEffectIndex; choosing it hides the training title, spinner and button.
     */
    private RadioButton rb_screen_effect_none = null;
    private RadioButton rb_screen_effect_ball = null;

    private RobotoTextView tv_eye_training_title = null;
    /**
     * Its position, not a number of seconds, is stored in Preferences.eyeTrainingSec; entries come
     * from R.array.timeEyeTrainingDescription.
     */
    private Spinner spinnerEyeTrainingTimeSelector = null;
    /**
     * Opens EyeTrainingActivity; it is visible only while the ball screen effect is chosen.
     */
    private ImageButton ib_eye_training_image_button = null;

    /* Advertisement */
    private AdView mAdView = null;

    /* Notification method layout: windows style */
    PopupWindow window_popup = null;
    /**
     * Posted on window_handler to close window_popup 2000 ms after it opens; onClick builds a new
     * one on every click of the window method button.
     */
    private Runnable window_dismiss_task = null;
    /**
     * Bound to the looper of the thread that constructs the fragment, so the posted dismiss task
     * runs on that thread.
     */
    private final Handler window_handler = new Handler();
    /**
     * Content of the window method popup, inflated again on each click.
     */
    private View view_notification_window = null;
    /* Notification method layout: both sound and window style */
    PopupWindow both_popup = null;
    /**
     * Same role as window_dismiss_task, but for both_popup, shown by the both method button.
     */
    private Runnable both_dismiss_task = null;
    /**
     * Separate handler so the both popup's dismissal is posted independently of the window
     * popup's.
     */
    private final Handler both_handler = new Handler();
    /**
     * Content of the both method popup, inflated again on each click.
     */
    private View view_notification_both = null;

    /**
     * Check night time
     * @param beginTime sunset time
     * @param endTime sunrise time
     * @return if currently is night true, otherwise false
     */
    private Boolean isNightTime(long beginTime, long endTime) {
        Boolean isNight = false;

        /* Current time */
        DateTime nowTime = new DateTime(Calendar.getInstance());

        /* Begin time, sunset */
        DateTime beginDateTime = new DateTime(beginTime);
        /* End time, sunrise */
        DateTime endDateTime = new DateTime(endTime);

        /* Format the times; the results are not used */
        DateTimeFormatter df = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");
        df.print(beginDateTime);
        df.print(endDateTime);
        df.print(nowTime);

        /* Check the time current is belong to night or day */
        if ((nowTime.getMillisOfDay() >= beginDateTime.getMillisOfDay()) || (nowTime.getMillisOfDay() <= endDateTime.getMillisOfDay())) {
            isNight = true;
        } else {
            isNight = false;
        }
        return isNight;
    }

    /**
     * Populate spinner: time interval and eye training time spinner
     */
    private void populateSpinners() {

        // Called before any Preferences field below is read.
        Preferences.load(mHost);

        /* Initialize spinner: spinnerEyeNotificationTimeSelector */
        ArrayAdapter<String> dataAdapterEyeNotification = new ArrayAdapter<String>(mHost, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.timeDataDescription));

        // Theme 1 gives light drop-down rows, 2 gives dark ones, and 3 chooses by isNightTime. Any
        // other value sets no adapter here, and applyTheme runs the same switch, so the spinner is
        // left without entries.
        switch(Preferences.colorThemeIndex) {
            case 1:
                /* White theme */
                dataAdapterEyeNotification.setDropDownViewResource(R.layout.spinner_textview_item_white);
                spinnerEyeNotificationTimeSelector.setAdapter(dataAdapterEyeNotification);
                // Restores the stored position after the adapter is set. Once laid out, the
                // spinner may report it to onItemSelected, which then stores the same index again.
                spinnerEyeNotificationTimeSelector.setSelection(Preferences.timeAlarmIndex);
                break;
            case 2:
                /* Black theme */
                dataAdapterEyeNotification.setDropDownViewResource(R.layout.spinner_textview_item_black);
                spinnerEyeNotificationTimeSelector.setAdapter(dataAdapterEyeNotification);
                spinnerEyeNotificationTimeSelector.setSelection(Preferences.timeAlarmIndex);
                break;
            case 3:
                /* Follow sunset and sunrise time */
                Preferences.load(mHost);
                /* Begin time, sunset */
                long beginTime = Preferences.timeSunsetTurnOn;
                /* End time, sunrise */
                long endTime = Preferences.timeSunriseTurnOff;

                // Night and day are judged only when this method runs, so the rows do not change
                // as time passes until the next call.
                if (isNightTime(beginTime, endTime)) {
                    /* Night, black theme */
                    dataAdapterEyeNotification.setDropDownViewResource(R.layout.spinner_textview_item_black);
                    spinnerEyeNotificationTimeSelector.setAdapter(dataAdapterEyeNotification);
                    spinnerEyeNotificationTimeSelector.setSelection(Preferences.timeAlarmIndex);
                } else {
                    /* Day, white theme */
                    dataAdapterEyeNotification.setDropDownViewResource(R.layout.spinner_textview_item_white);
                    spinnerEyeNotificationTimeSelector.setAdapter(dataAdapterEyeNotification);
                    spinnerEyeNotificationTimeSelector.setSelection(Preferences.timeAlarmIndex);
                }
                break;
            default:
                break;
        }

        /* Initialize EyeTraining spinner: spinnerEyeTrainingTimeSelector */
        ArrayAdapter<String> dataAdapterEyeTraining = new ArrayAdapter<String>(mHost, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.timeEyeTrainingDescription));

        // Same theme choice as above for the training spinner; eyeTrainingSec is used directly as
        // the spinner position.
        switch(Preferences.colorThemeIndex) {
            case 1:
                /* White theme */
                dataAdapterEyeTraining.setDropDownViewResource(R.layout.spinner_textview_item_white);
                spinnerEyeTrainingTimeSelector.setAdapter(dataAdapterEyeTraining);
                spinnerEyeTrainingTimeSelector.setSelection(Preferences.eyeTrainingSec);
                break;
            case 2:
                /* Black theme */
                dataAdapterEyeTraining.setDropDownViewResource(R.layout.spinner_textview_item_black);
                spinnerEyeTrainingTimeSelector.setAdapter(dataAdapterEyeTraining);
                spinnerEyeTrainingTimeSelector.setSelection(Preferences.eyeTrainingSec);
                break;
            case 3:
                /* Follow sunset and sunrise time */
                Preferences.load(mHost);
                /* Begin time, sunset */
                long beginTime = Preferences.timeSunsetTurnOn;
                /* End time, sunrise */
                long endTime = Preferences.timeSunriseTurnOff;

                if (isNightTime(beginTime, endTime)) {
                    /* Night, black theme */
                    dataAdapterEyeTraining.setDropDownViewResource(R.layout.spinner_textview_item_black);
                    spinnerEyeTrainingTimeSelector.setAdapter(dataAdapterEyeTraining);
                    spinnerEyeTrainingTimeSelector.setSelection(Preferences.eyeTrainingSec);
                } else {
                    /* Day, white theme */
                    dataAdapterEyeTraining.setDropDownViewResource(R.layout.spinner_textview_item_white);
                    spinnerEyeTrainingTimeSelector.setAdapter(dataAdapterEyeTraining);
                    spinnerEyeTrainingTimeSelector.setSelection(Preferences.eyeTrainingSec);
                }
                break;
            default:
                break;
        }
    }

    /* Retrieve each layout element/component */
    private void bindViews(View v) {

        /* EYE turn on/off card view */
        cardView_turnonoff = ((CardView) v.findViewById(R.id.eyerelax_cardview_1));
        // populateSpinners, applySwitchState, applyTheme and the listeners use these fields
        // without null checks, so each id must exist in the inflated fragment_eyerelax layout and
        // this method must run first.
        tv_turnonoff_title = (RobotoTextView) v.findViewById(R.id.eyerelax_turn_onoff_title);
        sw_turnonoff = (Switch) v.findViewById(R.id.eyerelax_turn_onoff_switch);

        /* Time interval card view */
        cardView_time_interval = ((CardView) v.findViewById(R.id.eyerelax_cardview_2));
        tv_time_interval_title = (RobotoTextView) v.findViewById(R.id.eyerelax_notification_interval_title);
        spinnerEyeNotificationTimeSelector = (Spinner) v.findViewById(R.id.eyerelax_notification_interval_spinner);

        /* Notification method card view */
        cardView_notification_method = ((CardView) v.findViewById(R.id.eyerelax_cardview_3));
        tv_notification_method_title = (RobotoTextView) v.findViewById(R.id.eyerelax_notification_method_title);
        rb_notification_method_window = (RadioButton) v.findViewById(R.id.eyerelax_method_window);
        rb_notification_method_sound = (RadioButton) v.findViewById(R.id.eyerelax_method_sound);
        rb_notification_method_both = (RadioButton) v.findViewById(R.id.eyerelax_method_both);

        /* Screen effect card view */
        cardView_screen_effect = ((CardView) v.findViewById(R.id.eyerelax_cardview_4));
        tv_screen_effect_title = (RobotoTextView) v.findViewById(R.id.eyerelax_screen_effect_title);
        rb_screen_effect_none = (RadioButton) v.findViewById(R.id.eyerelax_screen_effect_none);
        rb_screen_effect_ball = (RadioButton) v.findViewById(R.id.eyerelax_screen_effect_ball);

        /* Eye Training Time */
        tv_eye_training_title = (RobotoTextView) v.findViewById(R.id.eyerelax_training_time_title);
        spinnerEyeTrainingTimeSelector = (Spinner) v.findViewById(R.id.eyerelax_training_time_spinner);
        ib_eye_training_image_button = (ImageButton) v.findViewById(R.id.eyerelax_training_time_image_button);

        /* Advertisement */
        mAdView = (AdView) v.findViewById(R.id.adView_eyerelax);
    }

    /* Bind listeners */
    private void bindListeners() {
        // Registered after populateSpinners and applySwitchState in onActivityCreated, so
        // setChecked during that first setup reaches no listener.
        sw_turnonoff.setOnCheckedChangeListener(this);
        spinnerEyeNotificationTimeSelector.setOnItemSelectedListener(this);
        spinnerEyeTrainingTimeSelector.setOnItemSelectedListener(this);
        ib_eye_training_image_button.setOnClickListener(this);
        rb_notification_method_window.setOnClickListener(this);
        rb_notification_method_sound.setOnClickListener(this);
        rb_notification_method_both.setOnClickListener(this);
        rb_screen_effect_none.setOnClickListener(this);
        rb_screen_effect_ball.setOnClickListener(this);
    }

    /**
     * Apply switch state for auto eye relax strategy
     */
    private void applySwitchState() {
        // Runs from onActivityCreated, onResume and after each switch change, and reads eyeTurnOn
        // and the two index fields after this load call.
        Preferences.load(mHost);
        if (Preferences.eyeTurnOn) {
            /**
             * Eye relax function enabled
             * then set on
             * and display those components and cardViews
             */
            sw_turnonoff.setChecked(true);
            // setChecked with an unchanged state does not call onCheckedChanged, so calling this
            // method from that listener does not loop.
            sw_turnonoff.setSelected(true);
            spinnerEyeNotificationTimeSelector.setVisibility(View.VISIBLE);
            spinnerEyeNotificationTimeSelector.setSelection(Preferences.timeAlarmIndex);
            cardView_time_interval.setVisibility(View.VISIBLE);
            cardView_notification_method.setVisibility(View.VISIBLE);
            cardView_screen_effect.setVisibility(View.VISIBLE);

            /* Set screen effect: none or eye training with ball */
            switch(Preferences.timeScreenEffectIndex){
                case 0:
                    spinnerEyeTrainingTimeSelector.setVisibility(View.GONE);
                    tv_eye_training_title.setVisibility(View.GONE);
                    ib_eye_training_image_button.setVisibility(View.GONE);
                    rb_screen_effect_none.setChecked(true);
                    rb_screen_effect_ball.setChecked(false);
                    break;
                case 1:
                    spinnerEyeTrainingTimeSelector.setVisibility(View.VISIBLE);
                    spinnerEyeTrainingTimeSelector.setSelection(Preferences.eyeTrainingSec);
                    tv_eye_training_title.setVisibility(View.VISIBLE);
                    ib_eye_training_image_button.setVisibility(View.VISIBLE);
                    rb_screen_effect_none.setChecked(false);
                    rb_screen_effect_ball.setChecked(true);
                    break;
                default:
                    break;
            }

            /* Set notification method: window or sound or both */
            switch(Preferences.methodScreenEffectIndex){
                case 0:
                    rb_notification_method_window.setChecked(true);
                    rb_notification_method_sound.setChecked(false);
                    rb_notification_method_both.setChecked(false);
                    break;
                case 1:
                    rb_notification_method_window.setChecked(false);
                    rb_notification_method_sound.setChecked(true);
                    rb_notification_method_both.setChecked(false);
                    break;
                case 2:
                    rb_notification_method_window.setChecked(false);
                    rb_notification_method_sound.setChecked(false);
                    rb_notification_method_both.setChecked(true);
                    break;
                default:
                    break;
            }
        } else {
            /**
             * Eye relax function disabled
             * remove those components and cardViews
             */
            sw_turnonoff.setChecked(false);
            sw_turnonoff.setSelected(false);

            // Off hides the interval spinner with GONE but the three cards with INVISIBLE, so the
            // cards keep their space in the layout.
            spinnerEyeNotificationTimeSelector.setVisibility(View.GONE);
            cardView_time_interval.setVisibility(View.INVISIBLE);
            cardView_notification_method.setVisibility(View.INVISIBLE);
            cardView_screen_effect.setVisibility(View.INVISIBLE);
        }
    }

    /* Apply theme to each components on this fragment */
    private void applyTheme() {
        // Called before colorThemeIndex and the sunset and sunrise fields are read; runs on every
        // onResume.
        Preferences.load(mHost);

        /* Apply theme on cardViews */
        switch(Preferences.colorThemeIndex) {
            case 1:
                /* White theme */
                cardView_turnonoff.setCardBackgroundColor(getResources().getColor(R.color.white));
                tv_turnonoff_title.setTextColor(getResources().getColor(R.color.black));

                cardView_time_interval.setCardBackgroundColor(getResources().getColor(R.color.white));
                tv_time_interval_title.setTextColor(getResources().getColor(R.color.black));

                cardView_notification_method.setCardBackgroundColor(getResources().getColor(R.color.white));
                tv_notification_method_title.setTextColor(getResources().getColor(R.color.black));
                rb_notification_method_window.setTextColor(getResources().getColor(R.color.black));
                rb_notification_method_sound.setTextColor(getResources().getColor(R.color.black));
                rb_notification_method_both.setTextColor(getResources().getColor(R.color.black));

                cardView_screen_effect.setCardBackgroundColor(getResources().getColor(R.color.white));
                tv_screen_effect_title.setTextColor(getResources().getColor(R.color.black));
                rb_screen_effect_none.setTextColor(getResources().getColor(R.color.black));
                rb_screen_effect_ball.setTextColor(getResources().getColor(R.color.black));

                tv_eye_training_title.setTextColor(getResources().getColor(R.color.black));
                break;
            case 2:
                /* Black theme */
                cardView_turnonoff.setCardBackgroundColor(getResources().getColor(R.color.semi_black));
                tv_turnonoff_title.setTextColor(getResources().getColor(R.color.white));

                cardView_time_interval.setCardBackgroundColor(getResources().getColor(R.color.semi_black));
                tv_time_interval_title.setTextColor(getResources().getColor(R.color.white));

                cardView_notification_method.setCardBackgroundColor(getResources().getColor(R.color.semi_black));
                tv_notification_method_title.setTextColor(getResources().getColor(R.color.white));
                rb_notification_method_window.setTextColor(getResources().getColor(R.color.white));
                rb_notification_method_sound.setTextColor(getResources().getColor(R.color.white));
                rb_notification_method_both.setTextColor(getResources().getColor(R.color.white));

                cardView_screen_effect.setCardBackgroundColor(getResources().getColor(R.color.semi_black));
                tv_screen_effect_title.setTextColor(getResources().getColor(R.color.white));
                rb_screen_effect_none.setTextColor(getResources().getColor(R.color.white));
                rb_screen_effect_ball.setTextColor(getResources().getColor(R.color.white));

                tv_eye_training_title.setTextColor(getResources().getColor(R.color.white));
                break;
            case 3:
                /* Follow sunset and sunrise time */
                Preferences.load(mHost);
                /* Begin time, sunset */
                long beginTime = Preferences.timeSunsetTurnOn;
                /* End time, sunrise */
                long endTime = Preferences.timeSunriseTurnOff;

                // Night takes the theme 2 colors and day the theme 1 colors, decided once per
                // call.
                if (isNightTime(beginTime, endTime)) {
                    /* Apply black theme for night time */
                    cardView_turnonoff.setCardBackgroundColor(getResources().getColor(R.color.semi_black));
                    tv_turnonoff_title.setTextColor(getResources().getColor(R.color.white));

                    cardView_time_interval.setCardBackgroundColor(getResources().getColor(R.color.semi_black));
                    tv_time_interval_title.setTextColor(getResources().getColor(R.color.white));

                    cardView_notification_method.setCardBackgroundColor(getResources().getColor(R.color.semi_black));
                    tv_notification_method_title.setTextColor(getResources().getColor(R.color.white));
                    rb_notification_method_window.setTextColor(getResources().getColor(R.color.white));
                    rb_notification_method_sound.setTextColor(getResources().getColor(R.color.white));
                    rb_notification_method_both.setTextColor(getResources().getColor(R.color.white));

                    cardView_screen_effect.setCardBackgroundColor(getResources().getColor(R.color.semi_black));
                    tv_screen_effect_title.setTextColor(getResources().getColor(R.color.white));
                    rb_screen_effect_none.setTextColor(getResources().getColor(R.color.white));
                    rb_screen_effect_ball.setTextColor(getResources().getColor(R.color.white));

                    tv_eye_training_title.setTextColor(getResources().getColor(R.color.white));

                } else {
                    /* Apply white theme for day time */
                    cardView_turnonoff.setCardBackgroundColor(getResources().getColor(R.color.white));
                    tv_turnonoff_title.setTextColor(getResources().getColor(R.color.black));

                    cardView_time_interval.setCardBackgroundColor(getResources().getColor(R.color.white));
                    tv_time_interval_title.setTextColor(getResources().getColor(R.color.black));

                    cardView_notification_method.setCardBackgroundColor(getResources().getColor(R.color.white));
                    tv_notification_method_title.setTextColor(getResources().getColor(R.color.black));
                    rb_notification_method_window.setTextColor(getResources().getColor(R.color.black));
                    rb_notification_method_sound.setTextColor(getResources().getColor(R.color.black));
                    rb_notification_method_both.setTextColor(getResources().getColor(R.color.black));

                    cardView_screen_effect.setCardBackgroundColor(getResources().getColor(R.color.white));
                    tv_screen_effect_title.setTextColor(getResources().getColor(R.color.black));
                    rb_screen_effect_none.setTextColor(getResources().getColor(R.color.black));
                    rb_screen_effect_ball.setTextColor(getResources().getColor(R.color.black));

                    tv_eye_training_title.setTextColor(getResources().getColor(R.color.black));
                }
                break;
            default:
                break;
        }

        /* Apply theme on eye reminder interval spinner */
        /* Initialize spinner: spinnerEyeNotificationTimeSelector */
        ArrayAdapter<String> dataAdapterEyeNotification = new ArrayAdapter<String>(mHost, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.timeDataDescription));

        // Both spinners get fresh adapters here as in populateSpinners, so a theme change made
        // since onActivityCreated reaches their drop-down rows when the fragment resumes.
        switch(Preferences.colorThemeIndex) {
            case 1:
                /* White theme */
                dataAdapterEyeNotification.setDropDownViewResource(R.layout.spinner_textview_item_white);
                spinnerEyeNotificationTimeSelector.setAdapter(dataAdapterEyeNotification);
                spinnerEyeNotificationTimeSelector.setSelection(Preferences.timeAlarmIndex);
                break;
            case 2:
                /* Black theme */
                dataAdapterEyeNotification.setDropDownViewResource(R.layout.spinner_textview_item_black);
                spinnerEyeNotificationTimeSelector.setAdapter(dataAdapterEyeNotification);
                spinnerEyeNotificationTimeSelector.setSelection(Preferences.timeAlarmIndex);
                break;
            case 3:
                /* Follow sunset and sunrise time */
                Preferences.load(mHost);
                /* Begin time, sunset */
                long beginTime = Preferences.timeSunsetTurnOn;
                /* End time, sunrise */
                long endTime = Preferences.timeSunriseTurnOff;

                if (isNightTime(beginTime, endTime)) {
                    /* Night, black theme */
                    dataAdapterEyeNotification.setDropDownViewResource(R.layout.spinner_textview_item_black);
                    spinnerEyeNotificationTimeSelector.setAdapter(dataAdapterEyeNotification);
                    spinnerEyeNotificationTimeSelector.setSelection(Preferences.timeAlarmIndex);
                } else {
                    /* Day, white theme */
                    dataAdapterEyeNotification.setDropDownViewResource(R.layout.spinner_textview_item_white);
                    spinnerEyeNotificationTimeSelector.setAdapter(dataAdapterEyeNotification);
                    spinnerEyeNotificationTimeSelector.setSelection(Preferences.timeAlarmIndex);
                }
                break;
            default:
                break;
        }


        /* Apply theme on eye training spinner */
        /* Initialize EyeTraining spinner: spinnerEyeTrainingTimeSelector */
        ArrayAdapter<String> dataAdapterEyeTraining = new ArrayAdapter<String>(mHost, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.timeEyeTrainingDescription));

        // Same choice for the training spinner, restoring eyeTrainingSec as its position.
        switch(Preferences.colorThemeIndex) {
            case 1:
                /* White theme */
                dataAdapterEyeTraining.setDropDownViewResource(R.layout.spinner_textview_item_white);
                spinnerEyeTrainingTimeSelector.setAdapter(dataAdapterEyeTraining);
                spinnerEyeTrainingTimeSelector.setSelection(Preferences.eyeTrainingSec);
                break;
            case 2:
                /* Black theme */
                dataAdapterEyeTraining.setDropDownViewResource(R.layout.spinner_textview_item_black);
                spinnerEyeTrainingTimeSelector.setAdapter(dataAdapterEyeTraining);
                spinnerEyeTrainingTimeSelector.setSelection(Preferences.eyeTrainingSec);
                break;
            case 3:
                /* Follow sunset and sunrise time */
                Preferences.load(mHost);
                /* Begin time, sunset */
                long beginTime = Preferences.timeSunsetTurnOn;
                /* End time, sunrise */
                long endTime = Preferences.timeSunriseTurnOff;

                if (isNightTime(beginTime, endTime)) {
                    /* Night, black theme */
                    dataAdapterEyeTraining.setDropDownViewResource(R.layout.spinner_textview_item_black);
                    spinnerEyeTrainingTimeSelector.setAdapter(dataAdapterEyeTraining);
                    spinnerEyeTrainingTimeSelector.setSelection(Preferences.eyeTrainingSec);
                } else {
                    /* Day, white theme */
                    dataAdapterEyeTraining.setDropDownViewResource(R.layout.spinner_textview_item_white);
                    spinnerEyeTrainingTimeSelector.setAdapter(dataAdapterEyeTraining);
                    spinnerEyeTrainingTimeSelector.setSelection(Preferences.eyeTrainingSec);
                }
                break;
            default:
                break;
        }

    }

    /**
     * Runs after onCreateView, so the bound views exist. Spinners and switch state are filled
     * before the listeners are attached.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        /* Populate spinners */
        populateSpinners();

        /* Apply switch's state */
        applySwitchState();

        /* Bind listeners */
        bindListeners();

        /* Ads */
        AdRequest adRequest = new AdRequest.Builder().build();
        // Called without a null check; mAdView comes from bindViews and is cleared only in
        // onDestroyView or onDestroy.
        mAdView.loadAd(adRequest);
    }

    /**
     * The cast requires the host to be a FragmentActivity. mHost then serves as the Context for
     * Preferences, adapters, broadcasts, system services and intents.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mHost = (FragmentActivity) activity;
    }

    /**
     * Only the eye relax switch is handled; the single & evaluates both sides, but the id test
     * alone keeps other buttons out.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

        /* EYE turn on/off switch listeners */
        /* Turn on/off EYE strategy */
        if (b & (compoundButton.getId() == R.id.eyerelax_turn_onoff_switch)){
            // Stores eyeTurnOn as true and broadcasts the EYE_TURN_ON action. applySwitchState
            // then reloads the saved value and shows the cards.
            Preferences.load(mHost);
            Preferences.eyeTurnOn = true;
            Preferences.save(mHost);
            mHost.sendBroadcast(new Intent("personal.mbbibbo.screenfilter.EYE_TURN_ON"));

            applySwitchState();

        } else if (compoundButton.getId() == R.id.eyerelax_turn_onoff_switch && !b) {
            // Mirrors the branch above with false and the EYE_TURN_OFF action; applySwitchState
            // then hides the cards.
            Preferences.load(mHost);
            Preferences.eyeTurnOn = false;
            Preferences.save(mHost);
            mHost.sendBroadcast(new Intent("personal.mbbibbo.screenfilter.EYE_TURN_OFF"));

            applySwitchState();
        }
    }

    /**
     * Each if tests one view id, so a click runs at most one branch, and each radio branch saves
     * its choice before acting.
     */
    @Override
    public void onClick(View view) {
        /* EYE training button listeners */
        if (view.getId() == R.id.eyerelax_training_time_image_button){

            /* Jump to EyeTraining Activity */
            Intent intent = new Intent(mHost, EyeTrainingActivity.class);
            // CLEAR_TOP with SINGLE_TOP reuses an EyeTrainingActivity already in the task, closing
            // activities above it and passing the intent to onNewIntent. NEW_TASK starts it in the
            // task matching its affinity.
            intent.setFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP |
                        Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }

        /* rb_screen_effect_none listeners */
        if (view.getId() == R.id.eyerelax_screen_effect_none){
            // Index 0 means no screen effect. The training row is hidden here directly rather than
            // through applySwitchState.
            Preferences.load(mHost);
            Preferences.timeScreenEffectIndex = 0;
            Preferences.save(mHost);

            spinnerEyeTrainingTimeSelector.setVisibility(View.GONE);
            tv_eye_training_title.setVisibility(View.GONE);
            ib_eye_training_image_button.setVisibility(View.GONE);
        }

        /* rb_screen_effect_ball listeners */
        if (view.getId() == R.id.eyerelax_screen_effect_ball){
            // Index 1 selects the ball effect and shows the training row with its stored position.
            Preferences.load(mHost);
            Preferences.timeScreenEffectIndex = 1;
            Preferences.save(mHost);

            spinnerEyeTrainingTimeSelector.setVisibility(View.VISIBLE);
            tv_eye_training_title.setVisibility(View.VISIBLE);
            ib_eye_training_image_button.setVisibility(View.VISIBLE);

            /* Set EyeTrainingTimeSelector index */
            switch(Preferences.eyeTrainingSec){
                case 0:
                    spinnerEyeTrainingTimeSelector.setSelection(0);
                    break;
                case 1:
                    spinnerEyeTrainingTimeSelector.setSelection(1);
                    break;
                case 2:
                    spinnerEyeTrainingTimeSelector.setSelection(2);
                    break;
                default:
                    break;
            }
        }

        /* rb_notification_method_window listeners */
        if (view.getId() == R.id.eyerelax_method_window){
            // Index 0 is the window method; the click also shows a sample popup at once.
            Preferences.load(mHost);
            Preferences.methodScreenEffectIndex = 0;
            Preferences.save(mHost);

            /* Simulate eye turn-on notification by popping up window */
            LayoutInflater inflater = (LayoutInflater) mHost.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent, so each click gets a fresh view owned only by the new
            // popup.
            view_notification_window = inflater.inflate(R.layout.time_notification_bar, null);
            final TextView txtMsg = (TextView) view_notification_window.findViewById(R.id.txtPopup);
            txtMsg.setText(mHost.getResources().getString(R.string.eye_turn_on_message));
            ImageButton btnClose =(ImageButton) view_notification_window.findViewById(R.id.btnPopup);

            // WRAP_CONTENT sizes the popup to the inflated notification bar.
            window_popup = new PopupWindow(view_notification_window, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            btnClose.setOnClickListener(new FragmentDismissClickListener(window_popup));
            window_popup.setOutsideTouchable(true);
            // A background drawable is set because, on older platform versions, PopupWindow only
            // dismisses on outside touches when it has one.
            window_popup.setBackgroundDrawable(new BitmapDrawable());
            window_popup.setAnimationStyle(R.style.CustomDialogAnimation);

            // Shown at the top-left corner, 40 pixels down. The task posted next reads
            // window_popup when it fires two seconds later, so it closes whichever popup the field
            // holds at that moment.
            window_popup.showAtLocation(view_notification_window, Gravity.TOP | Gravity.LEFT, 0, 40);

            /* Dismiss notification after 2000ms */
            window_dismiss_task = new FragmentWindowDismissTask(this);
            /* 2000ms delay for dismiss */
            window_handler.postDelayed(window_dismiss_task, 2000);
        }

        /* rb_notification_method_sound listeners */
        if (view.getId() == R.id.eyerelax_method_sound){
            // Index 1 is the sound method; the default notification sound plays once as a sample.
            Preferences.load(mHost);
            Preferences.methodScreenEffectIndex = 1;
            Preferences.save(mHost);

            /* Simulate eye turn-on notification by playing the default notification sound */
            MediaPlayer mp = MediaPlayer.create(mHost, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            // MediaPlayer.create returns null when the sound cannot be prepared, for example with
            // no default notification sound, and then nothing plays.
            if (mp != null) {
                // The completion listener is attached before start, so it is in place when
                // playback ends.
                mp.setOnCompletionListener(new ReleasePlayerListener());
                mp.start();
            }
        }

        /* rb_notification_method_both listeners */
        if (view.getId() == R.id.eyerelax_method_both){
            // Index 2 combines both samples. It shows the same popup as the window method, held in
            // the both_ fields with its own handler and task, and plays the notification sound.
            Preferences.load(mHost);
            Preferences.methodScreenEffectIndex = 2;
            Preferences.save(mHost);

            /* Simulate eye turn-on notification by popping up window */
            LayoutInflater inflater = (LayoutInflater) mHost.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view_notification_both = inflater.inflate(R.layout.time_notification_bar, null);
            final TextView txtMsg = (TextView) view_notification_both.findViewById(R.id.txtPopup);
            txtMsg.setText(mHost.getResources().getString(R.string.eye_turn_on_message));
            ImageButton btnClose =(ImageButton) view_notification_both.findViewById(R.id.btnPopup);

            both_popup = new PopupWindow(view_notification_both, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            btnClose.setOnClickListener(new FragmentDismissClickListener(both_popup));
            both_popup.setOutsideTouchable(true);
            both_popup.setBackgroundDrawable(new BitmapDrawable());
            both_popup.setAnimationStyle(R.style.CustomDialogAnimation);

            // Same position and 2000 ms dismissal as the window popup, through
            // FragmentBothDismissTask reading both_popup.
            both_popup.showAtLocation(view_notification_both, Gravity.TOP | Gravity.LEFT, 0, 40);

            /* Dismiss notification after 2000ms */
            both_dismiss_task = new FragmentBothDismissTask(this);
            /* 2000ms delay for dismiss */
            both_handler.postDelayed(both_dismiss_task, 2000);

            /* Playing notification sound */
            MediaPlayer mp = MediaPlayer.create(mHost, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            // Same null check as in the sound branch.
            if (mp != null) {
                mp.setOnCompletionListener(new ReleasePlayerListener());
                mp.start();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the container adds the returned view itself. bindViews
        // must run here, before onActivityCreated uses the fields.
        View v = inflater.inflate(R.layout.fragment_eyerelax, container, false);

        /* Bind views */
        bindViews(v);

        return v;
    }

    /**
     * When a view existed, onDestroyView has already destroyed and cleared mAdView, so the null
     * check here prevents a second destroy.
     */
    @Override
    public void onDestroy() {
        /* Resolve Ads */
        if (mAdView != null) {
            /* Finish: Remove AdView */
            mAdView.destroy();
            mAdView = null;
        }
        super.onDestroy();
    }

    /**
     * removeAllViews detaches the ad's children before destroy. Clearing the field lets onPause,
     * onResume and onDestroy skip the ad once the view is gone.
     */
    @Override
    public void onDestroyView() {
        /* Resolve Ads */
        if (mAdView != null) {
            /* Finish: Remove AdView */
            mAdView.removeAllViews();
            mAdView.destroy();
            mAdView = null;
        }
        super.onDestroyView();
    }

    /**
     * Fires for both spinners, including the first position the spinner reports after layout.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

        /* spinnerEyeNotificationTimeSelector listeners */
        if (adapterView.getId() ==  R.id.eyerelax_notification_interval_spinner) {
            // The position goes into timeAlarmIndex at once but is saved only after the text color
            // is set.
            Preferences.load(mHost);
            Preferences.timeAlarmIndex = i;

            switch(Preferences.colorThemeIndex) {
                case 1:
                    /* White theme */
                    ((TextView) adapterView.getChildAt(0)).setTextColor(getResources().getColor(R.color.black));
                    break;
                case 2:
                    /* Black theme */
                    ((TextView) adapterView.getChildAt(0)).setTextColor(getResources().getColor(R.color.white));
                    break;
                // Uses the sunset and sunrise fields as read by the load call above, without
                // loading again.
                case 3:
                    /* Follow sunset and sunrise time */
                    /* Begin time, sunset */
                    long beginTime = Preferences.timeSunsetTurnOn;
                    /* End time, sunrise */
                    long endTime = Preferences.timeSunriseTurnOff;

                    if (isNightTime(beginTime, endTime)) {
                        /* Night, black theme */
                        ((TextView) adapterView.getChildAt(0)).setTextColor(getResources().getColor(R.color.white));
                    } else {
                        /* Day, white theme */
                        ((TextView) adapterView.getChildAt(0)).setTextColor(getResources().getColor(R.color.black));
                    }
                    break;
                default:
                    break;
            }

            // Runs even for the automatic first selection, when it stores the same position
            // populateSpinners just restored.
            Preferences.save(mHost);

        }

        /* spinnerEyeTrainingTimeSelector listeners */
        if (adapterView.getId() ==  R.id.eyerelax_training_time_spinner) {
            // Same handling as the interval spinner, but the position goes into eyeTrainingSec.
            Preferences.load(mHost);
            Preferences.eyeTrainingSec = i;

            Log.i("EyeRelaxFragment", "spinnerEyeTrainingTimeSelector sec index" + Preferences.eyeTrainingSec);

            switch(Preferences.colorThemeIndex) {
                case 1:
                    /* White theme */
                    ((TextView) adapterView.getChildAt(0)).setTextColor(getResources().getColor(R.color.black));
                    break;
                case 2:
                    /* Black theme */
                    ((TextView) adapterView.getChildAt(0)).setTextColor(getResources().getColor(R.color.white));
                    break;
                case 3:
                    /* Follow sunset and sunrise time */
                    /* Begin time, sunset */
                    long beginTime = Preferences.timeSunsetTurnOn;
                    /* End time, sunrise */
                    long endTime = Preferences.timeSunriseTurnOff;

                    if (isNightTime(beginTime, endTime)) {
                        /* Night, black theme */
                        ((TextView) adapterView.getChildAt(0)).setTextColor(getResources().getColor(R.color.white));
                    } else {
                        /* Day, white theme */
                        ((TextView) adapterView.getChildAt(0)).setTextColor(getResources().getColor(R.color.black));
                    }
                    break;
                default:
                    break;
            }

            Preferences.save(mHost);

        }
    }

    /**
     * Nothing is stored when the selection disappears, so the last saved position stays.
     */
    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
        // Do nothing.
    }

    /**
     * Pauses the ad before the fragment pauses; mAdView is null after onDestroyView, which the
     * check allows for.
     */
    @Override
    public void onPause() {
        /* Resolve Ads */
        if (mAdView != null) {
            /* Pause: Stop AdView */
            mAdView.pause();
        }
        super.onPause();
    }

    /**
     * State and theme are re-applied on every resume. Settings changed elsewhere, and a day or
     * night change under theme 3, show when the page returns.
     */
    @Override
    public void onResume() {
        super.onResume();

        /* Resolve Ads */
        if (mAdView != null) {
            /* Resume: resume AdView */
            mAdView.resume();
        }
        /* Apply selection for roboto text views */
        tv_turnonoff_title.setSelected(true);
        // A TextView runs marquee scrolling only while selected, so these calls let long titles
        // scroll if their layout uses marquee ellipsizing.
        tv_eye_training_title.setSelected(true);
        tv_screen_effect_title.setSelected(true);
        tv_time_interval_title.setSelected(true);
        tv_notification_method_title.setSelected(true);

        /* Apply state for each component */
        applySwitchState();

        /* Apply theme on each component */
        applyTheme();
    }

}
