/*
 * Shows the stored Preferences as check boxes and radio buttons and writes each user change back
 * through Preferences.load, an assignment and Preferences.save, all against the activity kept by
 * onAttach. onCreateView inflates the layout and caches its widgets, onActivityCreated copies the
 * stored values onto them before attaching this fragment as listener, and onResume recolors the
 * screen. The notification controls also broadcast an update or call the host's remote service, so
 * for those the host must be a MainServiceActivity. The background setting picks a light or dark
 * color scheme, or in automatic mode chooses between them by comparing the current time of day
 * with the stored sunset and sunrise times.
 */
package personal.mbbibbo.screenfilter;


import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Calendar;

import personal.mbbibbo.screenfilter.checkbox.CustomCheckBox;
import personal.mbbibbo.screenfilter.robototextview.RobotoTextView;

public class SettingsFragment extends Fragment
        implements
        CompoundButton.OnCheckedChangeListener,
        RadioGroup.OnCheckedChangeListener {
    //views
    private RobotoTextView notificationOnOffTitle = null;
    private RadioGroup notificationOnOffGroup = null;
    private RadioButton alwaysOnButton = null;
    private RadioButton conditionallyOnButton = null;

    private RobotoTextView notificationStyleTitle = null;
    private RadioGroup notificationStyleGroup = null;
    private RadioButton newStyleButton = null;
    private RadioButton classicStyleButton = null;

    private RobotoTextView messageOnOffTitle = null;
    private CustomCheckBox showToastCheckBox = null;

    private RobotoTextView otherTitle = null;
    private CustomCheckBox showAnimationCheckBox = null;
    private CustomCheckBox startupBootingCheckBox = null;

    private RobotoTextView backgroundColorTitle = null;
    private RadioGroup backgroundColorGroup = null;
    private RadioButton whiteButton = null;
    private RadioButton blackButton = null;
    private CustomCheckBox autoColorCheckBox = null;

    //cardviews
    private CardView settingsCardView = null;
    private CardView newStyleCardView = null;
    private CardView classicStyleCardView = null;

    //AdView
    private AdView adView = null;

    //etc
    protected FragmentActivity activity = null;

    // the stored times are read directly; the arguments are not used
    private Boolean isNightTime(long timeSunset, long timeSunrise) {
        // Returns true when the time of day of now is at or after that of the sunset time, or at or
        // before that of the sunrise time, and false otherwise. It never returns null, so the
        // unboxing in applyColorTheme does not throw.
        org.joda.time.DateTime now = new org.joda.time.DateTime(Calendar.getInstance());
        // Only millisecond-of-day values are compared, all in the default time zone, so the dates
        // carried by the stored times play no part; with sunset at 19:00 and sunrise at 06:00, a
        // current time of 22:00 or 05:30 gives true and 12:00 gives false.
        org.joda.time.DateTime sunrise = new org.joda.time.DateTime(Preferences.timeSunriseTurnOff);
        org.joda.time.DateTime sunset = new org.joda.time.DateTime(Preferences.timeSunsetTurnOn);

        //check the sunset/sunrise time
        if (now.getMillisOfDay() >= sunset.getMillisOfDay() || now.getMillisOfDay() <= sunrise.getMillisOfDay())
            return true;
        else
            return false;

    }

    //listeners
    private void setCheckedListeners() {
        // restoreSettings must have run before this, because once these are set any setChecked
        // call lands in one of the onCheckedChanged methods. The two radio groups report through
        // the RadioGroup overload, while the white and black buttons are registered one by one and
        // reach the CompoundButton overload, which keeps them and the auto check box exclusive.
        startupBootingCheckBox.setOnCheckedChangeListener(this);
        showAnimationCheckBox.setOnCheckedChangeListener(this);
        showToastCheckBox.setOnCheckedChangeListener(this);

        notificationStyleGroup.setOnCheckedChangeListener(this);
        notificationOnOffGroup.setOnCheckedChangeListener(this);

        whiteButton.setOnCheckedChangeListener(this);
        blackButton.setOnCheckedChangeListener(this);
        autoColorCheckBox.setOnCheckedChangeListener(this);
    }

    /**
     * Caches the widgets of the layout inflated in onCreateView; apart from adView these fields
     * are used elsewhere without null checks, so an id missing from the layout surfaces later as a
     * NullPointerException, and a widget of another type fails here with a ClassCastException.
     */
    private void findViews(View view) {
        notificationOnOffTitle = (RobotoTextView) view.findViewById(R.id.settings_notification_onoff_title);
        notificationOnOffGroup = (RadioGroup) view.findViewById(R.id.settings_noti_on_off_settings);
        alwaysOnButton = (RadioButton) view.findViewById(R.id.settings_noti_always_on);
        conditionallyOnButton = (RadioButton) view.findViewById(R.id.settings_noti_conditionally_on);

        notificationStyleTitle = (RobotoTextView) view.findViewById(R.id.settings_notification_style_title);
        notificationStyleGroup = (RadioGroup) view.findViewById(R.id.settings_noti_style_settings);
        newStyleButton = (RadioButton) view.findViewById(R.id.settings_noti_style_new);
        classicStyleButton = (RadioButton) view.findViewById(R.id.settings_noti_style_classic);

        messageOnOffTitle = (RobotoTextView) view.findViewById(R.id.settings_message_onoff_title);
        showToastCheckBox = (CustomCheckBox) view.findViewById(R.id.settings_show_onoff_toast);

        otherTitle = (RobotoTextView) view.findViewById(R.id.settings_other_title);
        showAnimationCheckBox = (CustomCheckBox) view.findViewById(R.id.settings_show_animation_effect);
        startupBootingCheckBox = (CustomCheckBox) view.findViewById(R.id.settings_startup_booting);

        backgroundColorTitle = (RobotoTextView) view.findViewById(R.id.settings_background_color_title);
        whiteButton = (RadioButton) view.findViewById(R.id.settings_background_color_white);
        blackButton = (RadioButton) view.findViewById(R.id.settings_background_color_black);
        autoColorCheckBox = (CustomCheckBox) view.findViewById(R.id.settings_background_color_auto);

        settingsCardView = (CardView) view.findViewById(R.id.settings_cardview);
        newStyleCardView = (CardView) view.findViewById(R.id.settings_cardview_new_style);
        classicStyleCardView = (CardView) view.findViewById(R.id.settings_cardview_classic_style);

        adView = (AdView) view.findViewById(R.id.settings_adview);
    }

    /**
     * Copies the stored values onto the widgets while no listeners are attached yet, so none of
     * these setChecked calls saves, broadcasts or calls the remote service.
     */
    private void restoreSettings() {
        Preferences.load(activity);

        startupBootingCheckBox.setChecked(Preferences.startOnBooting); //set custom_checkbox
        showAnimationCheckBox.setChecked(Preferences.showAnimationEffect); //set custom_checkbox

        showToastCheckBox.setChecked(Preferences.showOnOffToast);

        //background color
        switch (Preferences.colorThemeIndex) {
            // Index 1 means white, 2 black and 3 automatic; any other value falls to default and
            // leaves all three controls as the layout set them.
            case 1:
                whiteButton.setChecked(true);
                blackButton.setChecked(false);
                autoColorCheckBox.setChecked(false);
                break;
            case 2:
                whiteButton.setChecked(false);
                blackButton.setChecked(true);
                autoColorCheckBox.setChecked(false);
                break;
            case 3:
                whiteButton.setChecked(false);
                blackButton.setChecked(false);
                autoColorCheckBox.setChecked(true);
                break;
            default:
                break;
        }
        // The style choice is only offered from JELLY_BEAN (API 16) on; below that the group is
        // hidden with GONE and its buttons keep their layout state. A notiStyle other than 1 or 2
        // also leaves both buttons untouched.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            notificationStyleGroup.setVisibility(View.VISIBLE);
            Preferences.load(activity);

            Log.i("SettingsFragment", "noti_style=" + Preferences.notiStyle);
            if (Preferences.notiStyle == 1) {
                newStyleButton.setChecked(true);
                classicStyleButton.setChecked(false);
            } else if (Preferences.notiStyle == 2) {
                newStyleButton.setChecked(false);
                classicStyleButton.setChecked(true);
            }

        } else {
            notificationStyleGroup.setVisibility(View.GONE);
        }
        // Only the matching button is checked and none is cleared here; a value other than 1 or 2
        // changes neither button.
        if (Preferences.notification == 1) {
            alwaysOnButton.setChecked(true);
        } else if (Preferences.notification == 2) {
            conditionallyOnButton.setChecked(true);
        }
    }

    /**
     * Recolors the cards and every title, radio button and check box from
     * Preferences.colorThemeIndex: 1 light, 2 dark, 3 light or dark by isNightTime, anything else
     * no change. It runs on each onResume and after each background choice, so in automatic mode
     * the look only follows the clock at those moments, not while the screen stays open.
     */
    private void applyColorTheme() {
        Preferences.load(activity);

        switch (Preferences.colorThemeIndex) {
            case 1:
                // Light scheme: all three cards white and all text black.
                settingsCardView.setCardBackgroundColor(getResources().getColor(R.color.white));
                newStyleCardView.setCardBackgroundColor(getResources().getColor(R.color.white));
                classicStyleCardView.setCardBackgroundColor(getResources().getColor(R.color.white));

                notificationOnOffTitle.setTextColor(getResources().getColor(R.color.black));
                alwaysOnButton.setTextColor(getResources().getColor(R.color.black));
                conditionallyOnButton.setTextColor(getResources().getColor(R.color.black));

                notificationStyleTitle.setTextColor(getResources().getColor(R.color.black));
                newStyleButton.setTextColor(getResources().getColor(R.color.black));
                classicStyleButton.setTextColor(getResources().getColor(R.color.black));

                messageOnOffTitle.setTextColor(getResources().getColor(R.color.black));
                showToastCheckBox.setTextColor(getResources().getColor(R.color.black));

                otherTitle.setTextColor(getResources().getColor(R.color.black));
                showAnimationCheckBox.setTextColor(getResources().getColor(R.color.black));
                startupBootingCheckBox.setTextColor(getResources().getColor(R.color.black));

                backgroundColorTitle.setTextColor(getResources().getColor(R.color.black));
                whiteButton.setTextColor(getResources().getColor(R.color.black));
                blackButton.setTextColor(getResources().getColor(R.color.black));
                autoColorCheckBox.setTextColor(getResources().getColor(R.color.black));
                break;
            case 2:
                // Dark scheme: the main card semi_black, the two style cards transparent instead
                // of white, and all text white.
                settingsCardView.setCardBackgroundColor(getResources().getColor(R.color.semi_black));
                newStyleCardView.setCardBackgroundColor(getResources().getColor(android.R.color.transparent));
                classicStyleCardView.setCardBackgroundColor(getResources().getColor(android.R.color.transparent));

                notificationOnOffTitle.setTextColor(getResources().getColor(R.color.white));
                alwaysOnButton.setTextColor(getResources().getColor(R.color.white));
                conditionallyOnButton.setTextColor(getResources().getColor(R.color.white));

                notificationStyleTitle.setTextColor(getResources().getColor(R.color.white));
                newStyleButton.setTextColor(getResources().getColor(R.color.white));
                classicStyleButton.setTextColor(getResources().getColor(R.color.white));

                messageOnOffTitle.setTextColor(getResources().getColor(R.color.white));
                showToastCheckBox.setTextColor(getResources().getColor(R.color.white));

                otherTitle.setTextColor(getResources().getColor(R.color.white));
                showAnimationCheckBox.setTextColor(getResources().getColor(R.color.white));
                startupBootingCheckBox.setTextColor(getResources().getColor(R.color.white));

                backgroundColorTitle.setTextColor(getResources().getColor(R.color.white));
                whiteButton.setTextColor(getResources().getColor(R.color.white));
                blackButton.setTextColor(getResources().getColor(R.color.white));
                autoColorCheckBox.setTextColor(getResources().getColor(R.color.white));
                break;
            case 3:
                // Night gives exactly the case 2 colors and day exactly the case 1 colors, so a
                // change to either scheme has to be made in both places.
                Preferences.load(activity);
                boolean isNight = isNightTime(
                        Preferences.timeSunriseTurnOff,
                        Preferences.timeSunsetTurnOn
                );

                if (isNight) {
                    settingsCardView.setCardBackgroundColor(
                            getResources().getColor(R.color.semi_black));
                    newStyleCardView.setCardBackgroundColor(
                            getResources().getColor(android.R.color.transparent));
                    classicStyleCardView.setCardBackgroundColor(
                            getResources().getColor(android.R.color.transparent));

                    notificationOnOffTitle.setTextColor(getResources().getColor(R.color.white));
                    alwaysOnButton.setTextColor(getResources().getColor(R.color.white));
                    conditionallyOnButton.setTextColor(getResources().getColor(R.color.white));

                    notificationStyleTitle.setTextColor(getResources().getColor(R.color.white));
                    newStyleButton.setTextColor(getResources().getColor(R.color.white));
                    classicStyleButton.setTextColor(getResources().getColor(R.color.white));

                    messageOnOffTitle.setTextColor(getResources().getColor(R.color.white));
                    showToastCheckBox.setTextColor(getResources().getColor(R.color.white));

                    otherTitle.setTextColor(getResources().getColor(R.color.white));
                    showAnimationCheckBox.setTextColor(getResources().getColor(R.color.white));
                    startupBootingCheckBox.setTextColor(getResources().getColor(R.color.white));

                    backgroundColorTitle.setTextColor(getResources().getColor(R.color.white));
                    whiteButton.setTextColor(getResources().getColor(R.color.white));
                    blackButton.setTextColor(getResources().getColor(R.color.white));
                    autoColorCheckBox.setTextColor(getResources().getColor(R.color.white));
                    break;
                } else {
                    settingsCardView.setCardBackgroundColor(getResources().getColor(R.color.white));
                    newStyleCardView.setCardBackgroundColor(getResources().getColor(R.color.white));
                    classicStyleCardView.setCardBackgroundColor(getResources().getColor(R.color.white));

                    notificationOnOffTitle.setTextColor(getResources().getColor(R.color.black));
                    alwaysOnButton.setTextColor(getResources().getColor(R.color.black));
                    conditionallyOnButton.setTextColor(getResources().getColor(R.color.black));

                    notificationStyleTitle.setTextColor(getResources().getColor(R.color.black));
                    newStyleButton.setTextColor(getResources().getColor(R.color.black));
                    classicStyleButton.setTextColor(getResources().getColor(R.color.black));

                    messageOnOffTitle.setTextColor(getResources().getColor(R.color.black));
                    showToastCheckBox.setTextColor(getResources().getColor(R.color.black));

                    otherTitle.setTextColor(getResources().getColor(R.color.black));
                    showAnimationCheckBox.setTextColor(getResources().getColor(R.color.black));
                    startupBootingCheckBox.setTextColor(getResources().getColor(R.color.black));

                    backgroundColorTitle.setTextColor(getResources().getColor(R.color.black));
                    whiteButton.setTextColor(getResources().getColor(R.color.black));
                    blackButton.setTextColor(getResources().getColor(R.color.black));
                    autoColorCheckBox.setTextColor(getResources().getColor(R.color.black));
                    break;
                }
            // Both branches of case 3 break inside the if, so case 3 never reaches this default.
            default:
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //checkbox
        float dp = getResources().getDisplayMetrics().density;

        // Adds 30dp to each check box's left padding, converted to pixels and rounded to nearest:
        // density 2.0 gives 60.5, cast to 60 px, and density 1.5 gives 45.5, cast to 45 px. The
        // padding is added to the current value, but the views are new each time onCreateView
        // inflates the layout.
        startupBootingCheckBox.setPadding(
                startupBootingCheckBox.getPaddingLeft() + (int) (30.0f * dp + 0.5f),
                startupBootingCheckBox.getPaddingTop(),
                startupBootingCheckBox.getPaddingRight(),
                startupBootingCheckBox.getPaddingBottom());
        showAnimationCheckBox.setPadding(
                showAnimationCheckBox.getPaddingLeft() + (int) (30.0f * dp + 0.5f),
                showAnimationCheckBox.getPaddingTop(),
                showAnimationCheckBox.getPaddingRight(),
                showAnimationCheckBox.getPaddingBottom());
        showToastCheckBox.setPadding(
                showToastCheckBox.getPaddingLeft() + (int) (30.0f * dp + 0.5f),
                showToastCheckBox.getPaddingTop(),
                showToastCheckBox.getPaddingRight(),
                showToastCheckBox.getPaddingBottom());

        //restore
        restoreSettings();
        // Listeners are attached only after restoreSettings; in the other order each restored
        // setChecked would call onCheckedChanged, saving values back, sending the style broadcast
        // and calling setFilterOn on the remote service.
        setCheckedListeners();

        //AdView
        AdRequest adRequest = new AdRequest.Builder().build();
        // An AdRequest with no options; the same adView is then paused, resumed and destroyed by
        // the lifecycle methods below.
        adView.loadAd(adRequest);
    }

    /**
     * Keeps the host as a FragmentActivity for Preferences, broadcasts and the remote service; a
     * host of another type fails here with ClassCastException, and the field stays null until this
     * runs.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (FragmentActivity) activity;
    }

    /**
     * Handles the three option check boxes and the background color controls, dispatching on the
     * view's id; each branch reloads Preferences, changes one field and saves.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each pair of branches simply stores isChecked into one boolean field.
        if (buttonView.getId() == R.id.settings_startup_booting && isChecked) {
            Preferences.load(activity);
            Preferences.startOnBooting = true;
            Preferences.save(activity);
        } else if (buttonView.getId() == R.id.settings_startup_booting && !isChecked) {
            Preferences.load(activity);
            Preferences.startOnBooting = false;
            Preferences.save(activity);
        }
        if (buttonView.getId() == R.id.settings_show_animation_effect && isChecked) {
            Preferences.load(activity);
            Preferences.showAnimationEffect = true;
            Preferences.save(activity);
        } else if (buttonView.getId() == R.id.settings_show_animation_effect && !isChecked) {
            Preferences.load(activity);
            Preferences.showAnimationEffect = false;
            Preferences.save(activity);
        }
        if (buttonView.getId() == R.id.settings_show_onoff_toast && isChecked) {
            Preferences.load(activity);
            Preferences.showOnOffToast = true;
            Preferences.save(activity);
        } else if (buttonView.getId() == R.id.settings_show_onoff_toast && !isChecked) {
            Preferences.load(activity);
            Preferences.showOnOffToast = false;
            Preferences.save(activity);
        }

        // The setChecked calls below re-enter this method for those views whenever their state
        // changes. Unchecking auto with neither white nor black checked falls back to white (index 1);
        // when white or black unchecks it, that choice stands.
        if (buttonView.getId() == R.id.settings_background_color_auto && isChecked) {
            // Example: with black checked, checking auto saves index 3, and
            // blackButton.setChecked(false) re-enters with black and false, which matches no
            // branch because every color branch needs isChecked or the auto id; applyColorTheme
            // then picks the scheme by time of day.
            Preferences.load(activity);
            Preferences.colorThemeIndex = 3;
            Preferences.save(activity);
            whiteButton.setChecked(false);
            blackButton.setChecked(false);
            applyColorTheme();
            Log.i("SettingsFragment", "colorthemeindex auto is pressed!!!");
        } else if (buttonView.getId() == R.id.settings_background_color_auto && !isChecked
                && !whiteButton.isChecked() && !blackButton.isChecked()) {
            // Reached when the user unchecks auto directly. whiteButton.setChecked(true) re-enters
            // the white branch below, which saves index 1 again and calls applyColorTheme, so on
            // this path the colors are applied twice.
            Preferences.load(activity);
            Preferences.colorThemeIndex = 1;
            Preferences.save(activity);
            whiteButton.setChecked(true);
            blackButton.setChecked(false);
            applyColorTheme();
            Log.i("SettingsFragment", "colorthemeindex auto is unpressed!!!");
        }

        // Example: with black checked, checking white saves index 1; blackButton.setChecked(false)
        // re-enters with isChecked false and matches nothing, and auto, already unchecked, raises
        // no callback because its state does not change.
        if (buttonView.getId() == R.id.settings_background_color_white && isChecked) {
            Preferences.load(activity);
            Preferences.colorThemeIndex = 1;
            Preferences.save(activity);
            whiteButton.setChecked(true);
            blackButton.setChecked(false);
            autoColorCheckBox.setChecked(false);
            applyColorTheme();
            Log.i("SettingsFragment", "colorthemeindex white is pressed!!!");
        }
        // Example: with auto checked, checking black saves index 2, then
        // autoColorCheckBox.setChecked(false) re-enters with auto unchecked; since black is
        // already checked, the fallback to white above is skipped and index 2 stands.
        if (buttonView.getId() == R.id.settings_background_color_black && isChecked) {
            Preferences.load(activity);
            Preferences.colorThemeIndex = 2;
            Preferences.save(activity);
            whiteButton.setChecked(false);
            blackButton.setChecked(true);
            autoColorCheckBox.setChecked(false);
            applyColorTheme();
            Log.i("SettingsFragment", "colorthemeindex black is pressed!!!");
        }
    }

    /**
     * Handles both radio groups; checkedId is the id of the newly checked button, and each choice
     * is saved as 1 or 2 before its side effect runs.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (group.getId() == R.id.settings_noti_style_settings) {
            switch (checkedId) {
                case R.id.settings_noti_style_new:
                    Preferences.load(activity);
                    Preferences.notiStyle = 1;
                    Preferences.save(activity);
                    // Both styles send the same intent action with MODE 7; only the saved
                    // notiStyle tells them apart.
                    Intent intentUpdate = new Intent("personal.mbbibbo.screenfilter.NOTIFICATION_UPDATE");
                    intentUpdate.putExtra("MODE", 7);
                    activity.sendBroadcast(intentUpdate);

                    break;
                case R.id.settings_noti_style_classic:
                    Preferences.load(activity);
                    Preferences.notiStyle = 2;
                    Preferences.save(activity);
                    Intent intentUpdate2 = new Intent("personal.mbbibbo.screenfilter.NOTIFICATION_UPDATE");
                    intentUpdate2.putExtra("MODE", 7);
                    activity.sendBroadcast(intentUpdate2);
                    break;
                // Any other id, such as -1 when a group's check is cleared, changes nothing.
                default:
                    break;
            }
        }
        if (group.getId() == R.id.settings_noti_on_off_settings) {
            switch (checkedId) {
                case R.id.settings_noti_always_on:
                    Preferences.load(activity);
                    Preferences.notification = 1;
                    Preferences.save(activity);
                    // Casts the host to MainServiceActivity and calls its remoteService, so a null
                    // remoteService throws; a RemoteException is only printed, and the
                    // notification value saved above is kept either way. Both choices make the
                    // same setFilterOn(false) call.
                    try {
                        ((MainServiceActivity) activity).remoteService.setFilterOn(false);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    // Re-shows and re-syncs the style buttons; if that changes a button's state,
                    // the style branch above runs and saves and broadcasts again.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        notificationStyleGroup.setVisibility(View.VISIBLE);
                        Preferences.load(activity);
                        if (Preferences.notiStyle == 1) {
                            newStyleButton.setChecked(true);
                            classicStyleButton.setChecked(false);
                        } else if (Preferences.notiStyle == 2) {
                            newStyleButton.setChecked(false);
                            classicStyleButton.setChecked(true);
                        }
                    } else {
                        notificationStyleGroup.setVisibility(View.GONE);
                    }
                    break;
                case R.id.settings_noti_conditionally_on:
                    Preferences.load(activity);
                    Preferences.notification = 2;
                    Preferences.save(activity);
                    try {
                        ((MainServiceActivity) activity).remoteService.setFilterOn(false);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        notificationStyleGroup.setVisibility(View.VISIBLE);
                        Preferences.load(activity);
                        if (Preferences.notiStyle == 1) {
                            newStyleButton.setChecked(true);
                            classicStyleButton.setChecked(false);
                        } else if (Preferences.notiStyle == 2) {
                            newStyleButton.setChecked(false);
                            classicStyleButton.setChecked(true);
                        }
                    } else {
                        notificationStyleGroup.setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; findViews must run here so that onActivityCreated and later callbacks
        // find the widgets.
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        findViews(view);

        return view;
    }

    @Override
    public void onDestroy() {
        // When a view was created, onDestroyView runs first and nulls adView, so this check keeps
        // the ad from being destroyed twice.
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Releases the ad along with the view; nulling it makes onPause, onResume and onDestroy
        // skip it until onCreateView inflates a new layout and findViews assigns a fresh adView.
        if (adView != null) {
            adView.removeAllViews();
            adView.destroy();
            adView = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // Pauses the ad before the superclass call; adView is null here after onDestroyView.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        Log.i("SettingsFragment", "SettingsFragment onResume()");
        super.onResume();
        if (adView != null) {
            adView.resume();
        }

        // Recomputed on every resume so automatic mode reflects the current time and any theme
        // saved while the fragment was away.
        applyColorTheme();
    }
}
