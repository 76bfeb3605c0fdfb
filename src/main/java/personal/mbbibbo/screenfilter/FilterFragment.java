/*
 * Drives the filter settings screen, which has three modes: a preset color chosen in a spinner, a
 * biorhythm mode driven by a birthdate, and a custom color from a picker. onCreateView binds the
 * views, onActivityCreated wires the listeners and loads an ad, and onResume applies the color
 * theme and restores the saved mode from Preferences. Clicking a radio only changes which save
 * button is visible and bounces it. Settings are written and the host's remote service is notified
 * only when a save button is pressed or a birthdate is picked. State is shared with the listener
 * classes through Preferences' static fields and a few package-visible fields.
 */
package personal.mbbibbo.screenfilter;

import org.joda.time.DateTime;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.Calendar;
import java.util.Date;

import personal.mbbibbo.screenfilter.biorhythm.BiorhythmHelper;
import personal.mbbibbo.screenfilter.biorhythm.Controller;
import personal.mbbibbo.screenfilter.biorhythm.LegendView;
import personal.mbbibbo.screenfilter.biorhythm.TooltipViewRight;
import personal.mbbibbo.screenfilter.colorpicker.ColorPickerView;
import personal.mbbibbo.screenfilter.robototextview.RobotoTextView;

/**
 * Acts as the click listener for the three save buttons and three radios, the spinner's selection
 * listener and the color picker's change listener, so each callback branches on the source view's
 * id.
 */
public class FilterFragment extends Fragment implements  View.OnClickListener,AdapterView.OnItemSelectedListener,ColorPickerView.OnColorChangedListener{

    /**
     * Set in onAttach and used for every Preferences load and save and for the toasts; the apply
     * methods cast it to MainServiceActivity, so the host must be one.
     */
    protected FragmentActivity activity;
    private CardView cardView=null;
    private RobotoTextView colorTitle=null;
    private RadioButton basicRadio=null;
    private Button basicSaveButton=null;
    private Spinner colorSpinner=null;
    private RobotoTextView basicDescription=null;
    private RadioButton biorhythmRadio=null;
    private Button birthdateButton=null;
    private Button biorhythmSaveButton=null;
    private RobotoTextView biorhythmDescription=null;
    /**
     * Read by TooltipAnimationListener, which shows it during the first-time birthdate bounce.
     */
    TooltipViewRight birthdateTooltip;
    private LegendView legendView=null;
    /**
     * Taken from legendView in bindViews; initThemes and BirthdateSetListener hand it the
     * birthdate, while applyBiorhythmFilter asks legendView for the controller again.
     */
    Controller biorhythmController=null;
    private RadioButton userDefinedRadio=null;
    private Button userDefinedSaveButton=null;
    private ColorPickerView colorPicker=null;
    private com.google.android.gms.ads.AdView adView=null;
    /**
     * Birth year, zero-based month and day, copied from Preferences in initThemes and overwritten
     * by BirthdateSetListener.
     */
    int birthYear;
    int birthMonth;
    int birthDay;
    /**
     * One shared instance, handed to each DatePickerDialog that OpenDatePickerListener opens.
     */
    DatePickerDialog.OnDateSetListener dateSetListener=new BirthdateSetListener(this);
    /**
     * Returns true when now's millis of day is at or after the sunset value's, or at or before the
     * sunrise value's. Either test alone is enough, so the true span wraps past midnight. The from and
     * to arguments are not read; the bounds always come from Preferences.
     */
    private Boolean isNightTime(long from,long to){
        Boolean dateOutofRange=false;
        DateTime now=new DateTime(Calendar.getInstance());
        DateTime sunset=new DateTime(Preferences.timeSunsetTurnOn);
        DateTime sunrise=new DateTime(Preferences.timeSunriseTurnOff);

        // Example with sunset 20:00 and sunrise 06:00: at 23:00 the first test holds, at 03:00 the
        // second holds, and at 12:00 neither holds, so the result is false. When sunset's time of
        // day is not later than sunrise's, every moment passes one of the tests.
        if(now.getMillisOfDay()>=sunset.getMillisOfDay()||now.getMillisOfDay()<=sunrise.getMillisOfDay()){
            dateOutofRange=true;
        }else{dateOutofRange=false;}
        return dateOutofRange;
    }
    /**
     * Called from onCreateView, and must run before setupListeners and initThemes, which use these
     * fields.
     */
    private void bindViews(View rootView) {

        this.colorTitle=(RobotoTextView)rootView.findViewById(R.id.filter_filter_color_title);
        this.cardView=(CardView)rootView.findViewById(R.id.filter_cardview);
        this.basicRadio = (RadioButton) rootView.findViewById(R.id.filter_rb_basic_filter);
        this.basicSaveButton = (Button) rootView.findViewById(R.id.filter_bt_basic_filter_save);
        this.colorSpinner = (Spinner) rootView.findViewById(R.id.filter_sp_color_selector);
        this.basicDescription = (RobotoTextView) rootView.findViewById(R.id.filter_basic_filter_description);
        this.biorhythmRadio = (RadioButton) rootView.findViewById(R.id.filter_rb_biorhythm);
        this.birthdateButton = (Button) rootView.findViewById(R.id.filter_bt_biorhythm_birth);
        this.biorhythmSaveButton = (Button) rootView.findViewById(R.id.filter_bt_biorhythm_save);
        this.biorhythmDescription = (RobotoTextView) rootView.findViewById(R.id.filter_biorhythm_description);
        this.birthdateTooltip=(TooltipViewRight)rootView.findViewById(R.id.tooltipBirthdate);
        this.legendView=(LegendView)rootView.findViewById(R.id.filter_bioview);
        biorhythmController=this.legendView.getController();
        this.userDefinedRadio = (RadioButton) rootView.findViewById(R.id.filter_rb_user_defined);
        this.userDefinedSaveButton = (Button) rootView.findViewById(R.id.filter_bt_user_defined_save);
        this.colorPicker = (ColorPickerView) rootView.findViewById(R.id.filter_color_picker_view);
        this.adView = (AdView) rootView.findViewById(R.id.adView_filter);
    }

    /**
     * Runs from onActivityCreated, after onCreateView has bound the views, and seeds the picker
     * from the stored custom RGB.
     */
    private void setupListeners() {
        this.colorSpinner.setOnItemSelectedListener(this);
        Preferences.load(this.activity);
        int defaultRed = Preferences.userFilterR;
        int defaultGreen = Preferences.userFilterG;
        int defaultBlue = Preferences.userFilterB;
        // Color.rgb gives an opaque color; for example, 51, 102, 153 becomes 0xFF336699.
        int defaultColor = Color.rgb(defaultRed,defaultGreen,defaultBlue);

        this.colorPicker.setOnColorChangedListener(this);
        this.colorPicker.setColor(defaultColor, true);
        this.basicSaveButton.setOnClickListener(this);
        this.biorhythmSaveButton.setOnClickListener(this);
        this.userDefinedSaveButton.setOnClickListener(this);
        this.basicRadio.setOnClickListener(this);
        this.biorhythmRadio.setOnClickListener(this);
        this.userDefinedRadio.setOnClickListener(this);
        // The birthdate button has its own listener, which opens the date picker instead of going
        // through onClick.
        this.birthdateButton.setOnClickListener(new OpenDatePickerListener(this));
    }

    /**
     * Has no body; onResume calls it before initThemes.
     */
    public void prepareState() {

    }


    /**
     * Saves the spinner position as the preset color and clears both other mode flags, so
     * initThemes restores the basic mode.
     */
    private void applyBasicFilter(){

        Preferences.load(this.activity);
        Preferences.colorIndex = this.colorSpinner.getSelectedItemPosition();

        //UPDATE PREFERENCES
        Preferences.bioFilter = false;
        Preferences.userFilter = false;
        Preferences.save(this.activity);
        Log.i("FilterFragment","updateSystemFilter colorindex="+Preferences.colorIndex);


        // The value passed to setFilterOn follows showAnimationEffect. A RemoteException is only
        // printed, so the preferences saved above stay in place.
        if (Preferences.showAnimationEffect) {
            //NOTIFY THE FILTER OVERLAY SERVICE CONFIGURATION CHANGES
            try {
                ((MainServiceActivity) this.activity).remoteService.setFilterOn(true);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }else{
            try {
                ((MainServiceActivity) this.activity).remoteService.setFilterOn(false);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

            // The toast names the system filter, and turnOn picks the on or off message;
            // Html.fromHtml renders markup in the formatted string.
            if (Preferences.showOnOffToast) {
                if (Preferences.turnOn) {
                    String temp = this.getString(R.string.filtertakeeffect_on, getString(R.string.systemfilter));
                    Toast.makeText(activity,
                            Html.fromHtml(temp),
                            Toast.LENGTH_LONG).show();
                } else {
                    String temp = this.getString(R.string.filtertakeeffect_off, getString(R.string.systemfilter));
                    Toast.makeText(activity,
                            Html.fromHtml(temp),
                            Toast.LENGTH_LONG).show();
                }

            }

    }

    /**
     * Also called from BirthdateSetListener after a new date is picked. Unlike the other apply
     * methods, it does not call Preferences.load, so showAnimationEffect, showOnOffToast and
     * turnOn are read as they are currently held in memory.
     */
    final void applyBiorhythmFilter(){
        BiorhythmHelper.prepare();
        BiorhythmHelper.save(activity);
        if(Preferences.showAnimationEffect){
            //NOTIFY THE FILTER OVERLAY SERVICE CONFIGURATION CHANGES
            try {
                ((MainServiceActivity) this.activity).remoteService.setFilterOn(true);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }else{
            try {
                ((MainServiceActivity) this.activity).remoteService.setFilterOn(false);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        Date test=BiorhythmHelper.getBirthdate(this.activity);
        Calendar testcal=Calendar.getInstance();
        testcal.setTime(test);

        // The legend's controller gets the birthdate as BiorhythmHelper reads it back for this
        // activity, not the fragment's birth fields.
        this.legendView.getController().setBirthdate(BiorhythmHelper.getBirthdate(this.activity));

        if (Preferences.showOnOffToast) {
            if (Preferences.turnOn) {
                String temp = this.getString(R.string.filtertakeeffect_on, getString(R.string.biorhythmfilter));
                Toast.makeText(activity,
                        Html.fromHtml(temp),
                        Toast.LENGTH_LONG).show();
            } else {
                String temp = this.getString(R.string.filtertakeeffect_off, getString(R.string.biorhythmfilter));
                Toast.makeText(activity,
                        Html.fromHtml(temp),
                        Toast.LENGTH_LONG).show();
            }

        }

    }

    /**
     * Stores the picker's current color as the custom filter, turning userFilter on and bioFilter
     * off.
     */
    private void applyUserFilter(){
        Preferences.load(this.activity);
        //UPDATE PREFERENCES
        Preferences.bioFilter=false;
        Preferences.userFilter=true;
        int defaultcolor = this.colorPicker.getColor();
        // Each shift and mask takes one byte of the ARGB int. For 0xFF336699 this gives red 0x33
        // (51), green 0x66 (102) and blue 0x99 (153); alpha is dropped.
        Preferences.userFilterR =  (defaultcolor>>16)&0xFF;
        Preferences.userFilterG =  (defaultcolor>>8)&0xFF;
        Preferences.userFilterB =  (defaultcolor>>0)&0xFF;

        Preferences.save(this.activity);
        //NOTIFY THE FILTER OVERLAY SERVICE CONFIGURATION CHANGES
        if(Preferences.showAnimationEffect){
            try {
                ((MainServiceActivity) this.activity).remoteService.setFilterOn(true);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }else{
            try {
                ((MainServiceActivity) this.activity).remoteService.setFilterOn(false);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        if (Preferences.showOnOffToast) {
            if (Preferences.turnOn) {
                String temp = this.getString(R.string.filtertakeeffect_on, getString(R.string.userfilter));
                Toast.makeText(activity,
                        Html.fromHtml(temp),
                        Toast.LENGTH_LONG).show();
            } else {
                String temp = this.getString(R.string.filtertakeeffect_off, getString(R.string.userfilter));
                Toast.makeText(activity,
                        Html.fromHtml(temp),
                        Toast.LENGTH_LONG).show();
            }

        }
    }


    /**
     * colorThemeIndex 1 is light, 2 is dark, and 3 picks light or dark by isNightTime(). The
     * spinner adapter is only set inside those three cases, and setSelection below uses it.
     */
    private void initThemes() {
        Preferences.load(this.activity);
        // The adapter is rebuilt from the color string array on each resume; setSelection at the
        // end of this method indexes into it.
        ArrayAdapter spinnerAdapter = new ArrayAdapter<String>(this.activity, android.R.layout.simple_spinner_item, this.getResources().getStringArray(R.array.color));
        switch (Preferences.colorThemeIndex) {
            // Light theme: white card and legend, black text, and the white drop-down item layout.
            case 1:
                this.cardView.setCardBackgroundColor(this.getResources().getColor(R.color.white));
                this.colorTitle.setTextColor(this.getResources().getColor(R.color.black));
                this.basicRadio.setTextColor(this.getResources().getColor(R.color.black));
                spinnerAdapter.setDropDownViewResource(R.layout.spinner_textview_item_white);
                this.colorSpinner.setAdapter(spinnerAdapter);
                this.basicDescription.setTextColor(this.getResources().getColor(R.color.black));
                this.biorhythmRadio.setTextColor(this.getResources().getColor(R.color.black));
                this.biorhythmDescription.setTextColor(this.getResources().getColor(R.color.black));
                this.legendView.setBackgroundColor(this.getResources().getColor(R.color.white));
                this.userDefinedRadio.setTextColor(this.getResources().getColor(R.color.black));
                break;
            // Dark theme: semi-black card, white text, a transparent legend background and the
            // black drop-down item layout.
            case 2:
                this.cardView.setCardBackgroundColor(this.getResources().getColor(R.color.semi_black));
                this.colorTitle.setTextColor(this.getResources().getColor(R.color.white));
                this.basicRadio.setTextColor(this.getResources().getColor(R.color.white));
                spinnerAdapter.setDropDownViewResource(R.layout.spinner_textview_item_black);
                this.colorSpinner.setAdapter(spinnerAdapter);
                this.basicDescription.setTextColor(this.getResources().getColor(R.color.white));
                this.biorhythmRadio.setTextColor(this.getResources().getColor(R.color.white));
                this.biorhythmDescription.setTextColor(this.getResources().getColor(R.color.white));
                this.legendView.setBackgroundColor(this.getResources().getColor(android.R.color.transparent));
                this.userDefinedRadio.setTextColor(this.getResources().getColor(R.color.white));
                break;
            case 3:
                Preferences.load(this.activity);
                long timeFrom = Preferences.timeSunriseTurnOff;
                long timeTo = Preferences.timeSunsetTurnOn;
                // Night or day decides which of the two styles above is reused.
                Boolean isNight = isNightTime(timeTo,timeFrom);
                if(isNight){
                    //NIGHTMODE
                    this.cardView.setCardBackgroundColor(this.getResources().getColor(R.color.semi_black));
                    this.colorTitle.setTextColor(this.getResources().getColor(R.color.white));
                    this.basicRadio.setTextColor(this.getResources().getColor(R.color.white));
                    spinnerAdapter.setDropDownViewResource(R.layout.spinner_textview_item_black);
                    this.colorSpinner.setAdapter(spinnerAdapter);
                    this.basicDescription.setTextColor(this.getResources().getColor(R.color.white));
                    this.biorhythmRadio.setTextColor(this.getResources().getColor(R.color.white));
                    this.biorhythmDescription.setTextColor(this.getResources().getColor(R.color.white));
                    this.legendView.setBackgroundColor(this.getResources().getColor(android.R.color.transparent));
                    this.userDefinedRadio.setTextColor(this.getResources().getColor(R.color.white));
                }else{
                    //DAYMODE
                    this.cardView.setCardBackgroundColor(this.getResources().getColor(R.color.white));
                    this.colorTitle.setTextColor(this.getResources().getColor(R.color.black));
                    this.basicRadio.setTextColor(this.getResources().getColor(R.color.black));
                    spinnerAdapter.setDropDownViewResource(R.layout.spinner_textview_item_white);
                    this.colorSpinner.setAdapter(spinnerAdapter);
                    this.basicDescription.setTextColor(this.getResources().getColor(R.color.black));
                    this.biorhythmRadio.setTextColor(this.getResources().getColor(R.color.black));
                    this.biorhythmDescription.setTextColor(this.getResources().getColor(R.color.black));
                    this.legendView.setBackgroundColor(this.getResources().getColor(R.color.white));
                    this.userDefinedRadio.setTextColor(this.getResources().getColor(R.color.black));
                }

            // Case 3 runs on into this default, which only breaks, so no index gets more than one
            // style.
            default:
                break;
        }

        // Changing the selection can make the spinner call onItemSelected, which recolors the
        // shown item and updates the description.
        this.colorSpinner.setSelection(Preferences.colorIndex);
        Log.i("FilterFragment","initThemes colorindex="+Preferences.colorIndex
                +",biofilter="+Preferences.bioFilter
                +",userfilter"+Preferences.userFilter);

        // The mode is chosen by flag priority: bioFilter wins over userFilter, and with neither
        // set the basic mode is shown. Only the chosen mode's save button is visible, and the
        // birthdate button only in biorhythm mode.
        if(Preferences.bioFilter){
            this.basicRadio.setChecked(false);
            this.biorhythmRadio.setChecked(true);
            this.userDefinedRadio.setChecked(false);
            this.basicSaveButton.setVisibility(View.INVISIBLE);
            this.biorhythmSaveButton.setVisibility(View.VISIBLE);
            this.birthdateButton.setVisibility(View.VISIBLE);
            this.userDefinedSaveButton.setVisibility(View.INVISIBLE);

        }else if(Preferences.userFilter){
            this.basicRadio.setChecked(false);
            this.biorhythmRadio.setChecked(false);
            this.userDefinedRadio.setChecked(true);
            this.basicSaveButton.setVisibility(View.INVISIBLE);
            this.biorhythmSaveButton.setVisibility(View.INVISIBLE);
            this.birthdateButton.setVisibility(View.INVISIBLE);
            this.userDefinedSaveButton.setVisibility(View.VISIBLE);
        }else{
            this.basicRadio.setChecked(true);
            this.biorhythmRadio.setChecked(false);
            this.userDefinedRadio.setChecked(false);
            this.basicSaveButton.setVisibility(View.VISIBLE);
            this.biorhythmSaveButton.setVisibility(View.INVISIBLE);
            this.birthdateButton.setVisibility(View.INVISIBLE);
            this.userDefinedSaveButton.setVisibility(View.INVISIBLE);

            String[] test = this.getResources().getStringArray(R.array.colorDescription);
            if (test != null) {
                // colorIndex must lie inside the colorDescription array, or this throws
                // ArrayIndexOutOfBoundsException.
                this.basicDescription.setText(test[Preferences.colorIndex]);
            }
            Log.i("FilterFragment","initPref basic_filter_selected="+test[Preferences.colorIndex]);

        }
        //init biorhythmcontroller
        this.birthYear=Preferences.bioFilterYear;
        this.birthMonth=Preferences.bioFilterMonth;
        this.birthDay=Preferences.bioFilterDay;
        Calendar cal=Calendar.getInstance();
        cal.set(Calendar.YEAR,this.birthYear);
        cal.set(Calendar.MONTH,this.birthMonth);
        cal.set(Calendar.DAY_OF_MONTH,this.birthDay);
        cal.set(Calendar.HOUR_OF_DAY,12);
        cal.set(Calendar.MINUTE,0);
        cal.set(Calendar.SECOND,0);
        cal.set(Calendar.MILLISECOND,0);
        Date myDate = cal.getTime();
        biorhythmController.setBirthdate(myDate);
    }

    /**
     * Any color change bounces the custom save button three times (one run plus two repeats);
     * nothing is stored until the button is pressed.
     */
    @Override
    public void onColorChanged(int color) {
        // translationY goes from -5 to 0, so the button drops five pixels back into place with a
        // bounce.
        ObjectAnimator anim1 = ObjectAnimator.ofFloat(this.userDefinedSaveButton , "translationY", new float[]{-5.0F, 0.0F});
        anim1.setDuration(500L);
        anim1.setInterpolator(new BounceInterpolator());
        anim1.setRepeatCount(2);
        anim1.start();
    }


    /**
     * Listeners are wired here, after onCreateView has bound the views; the ad request also starts
     * loading here.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupListeners();
        AdRequest adRequest = new AdRequest.Builder().build();
        // Start loading the ad in the background.
        this.adView.loadAd(adRequest);


    }




    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host is not a FragmentActivity.
        this.activity = (FragmentActivity) activity;
    }

    /**
     * The tests are separate ifs, not else-ifs; a view has one id, so at most one branch acts per
     * click. The radio branches clear only the other two radios, leaving the clicked one to its
     * own checked state, and switching modes saves nothing.
     */
    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.filter_bt_basic_filter_save){
            //Synchronize color by colorspinner
            applyBasicFilter();

        }if(v.getId()==R.id.filter_bt_biorhythm_save){
            //synchronize color by biorhythm
            applyBiorhythmFilter();
        }
        if(v.getId()==R.id.filter_bt_user_defined_save){
            //synchronize by userdefined
            applyUserFilter();
        }if(v.getId()==R.id.filter_rb_basic_filter){
            this.biorhythmRadio.setChecked(false);
            this.userDefinedRadio.setChecked(false);
            this.basicSaveButton.setVisibility(View.VISIBLE);
            this.biorhythmSaveButton.setVisibility(View.INVISIBLE);
            this.birthdateButton.setVisibility(View.INVISIBLE);
            this.userDefinedSaveButton.setVisibility(View.INVISIBLE);

            ObjectAnimator anim1 = ObjectAnimator.ofFloat(this.basicSaveButton, "translationY", new float[]{-5.0F, 0.0F});
            anim1.setDuration(500L);
            anim1.setInterpolator(new BounceInterpolator());
            anim1.setRepeatCount(2);
            anim1.start();

        }if(v.getId()==R.id.filter_rb_biorhythm){
            this.basicRadio.setChecked(false);
            this.userDefinedRadio.setChecked(false);
            this.basicSaveButton.setVisibility(View.INVISIBLE);
            this.biorhythmSaveButton.setVisibility(View.VISIBLE);
            this.birthdateButton.setVisibility(View.VISIBLE);
            this.userDefinedSaveButton.setVisibility(View.INVISIBLE);

            Preferences.load(this.activity);
            // bioFilterIsFirst is cleared and saved before the animation starts, so the slower
            // bounce with the tooltip plays only on the first biorhythm selection. Picking a
            // birthdate also clears the flag.
            if(Preferences.bioFilterIsFirst){
                Preferences.bioFilterIsFirst=false;
                Preferences.save(this.activity);
                ObjectAnimator anim1 = ObjectAnimator.ofFloat(this.birthdateButton, "translationY", new float[]{-5.0F, 0.0F});
                anim1.setDuration(1500L);
                anim1.setInterpolator(new BounceInterpolator());
                anim1.setRepeatCount(2);
                anim1.addListener(new TooltipAnimationListener(this));
                anim1.start();
            }else{
                // Later selections bounce the save button instead of the birthdate button.
                ObjectAnimator anim1 = ObjectAnimator.ofFloat(this.biorhythmSaveButton, "translationY", new float[]{-5.0F, 0.0F});
                anim1.setDuration(500L);
                anim1.setInterpolator(new BounceInterpolator());
                anim1.setRepeatCount(2);
                anim1.start();

            }


        }if(v.getId()==R.id.filter_rb_user_defined){
            this.basicRadio.setChecked(false);
            this.biorhythmRadio.setChecked(false);
            this.basicSaveButton.setVisibility(View.INVISIBLE);
            this.biorhythmSaveButton.setVisibility(View.INVISIBLE);
            this.birthdateButton.setVisibility(View.INVISIBLE);
            this.userDefinedSaveButton.setVisibility(View.VISIBLE);

            ObjectAnimator anim1 = ObjectAnimator.ofFloat(this.userDefinedSaveButton, "translationY", new float[]{-5.0F, 0.0F});
            anim1.setDuration(500L);
            anim1.setInterpolator(new BounceInterpolator());
            anim1.setRepeatCount(2);
            anim1.start();

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // With attachToRoot false, the container attaches the returned view itself.
        View rootView = inflater.inflate(R.layout.fragment_filter, container, false);

        bindViews(rootView);

        return rootView;
    }

    @Override
    public void onDestroy() {
        // onDestroyView normally runs first and already destroys and nulls the ad view, so this
        // check skips a second destroy.
        if (this.adView != null) {
            this.adView.destroy();
            this.adView=null;
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Nulling the field lets onDestroy, onPause and onResume skip the ad once the view is
        // gone.
        if(this.adView != null) {
            this.adView.removeAllViews();
            this.adView.destroy();
            this.adView = null;
        }
        super.onDestroyView();
    }

    /**
     * Reacts only to the color spinner. parent.getChildAt(0) is the spinner's shown item view,
     * recolored for the theme by the same day/night rule initThemes uses.
     */
    @Override
    public void onItemSelected(AdapterView parent, View view, int position, long id) {
        if(parent.getId()==R.id.filter_sp_color_selector){
            Preferences.load(this.activity);
            switch(Preferences.colorThemeIndex){
                case 1:
                    ((TextView) parent.getChildAt(0)).setTextColor(this.getResources().getColor(R.color.black));
                    break;
                case 2:
                    ((TextView) parent.getChildAt(0)).setTextColor(this.getResources().getColor(R.color.white));
                    break;
                case 3:
                    Preferences.load(this.activity);
                    long timeFrom = Preferences.timeSunriseTurnOff;
                    long timeTo = Preferences.timeSunsetTurnOn;
                    Boolean isNight=isNightTime(timeTo,timeFrom);

                    if(isNight){
                        //NIGHTMODE
                        ((TextView) parent.getChildAt(0)).setTextColor(this.getResources().getColor(R.color.white));
                    }else{
                        //DAYMODE
                        ((TextView) parent.getChildAt(0)).setTextColor(this.getResources().getColor(R.color.black));
                    }
                // As in initThemes, case 3 runs on into this default.
                default:
                    break;
            }

            // The description follows the highlighted position even before that position is saved.
            String[] test = this.getResources().getStringArray(R.array.colorDescription);
            if (test != null) {
                this.basicDescription.setText(test[position]);
            }

            // The basic save button bounces only when the highlighted color differs from the
            // stored colorIndex just loaded above.
            if(Preferences.colorIndex!=position){
                ObjectAnimator anim1 = ObjectAnimator.ofFloat(this.basicSaveButton, "translationY", new float[]{-5.0F, 0.0F});
                anim1.setDuration(500L);
                anim1.setInterpolator(new BounceInterpolator());
                anim1.setRepeatCount(2);
                anim1.start();
            }
        }

    }

    @Override
    public void onNothingSelected(AdapterView parent) {

    }

    @Override
    public void onPause() {
        if (this.adView != null) {
            this.adView.pause();
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        if (this.adView != null) {
            this.adView.resume();
        }

        // initThemes runs on every resume, so returning to the screen reloads the theme and the
        // saved mode, and any unsaved radio or spinner choice is dropped.
        this.prepareState();
        // Selected state is what lets a TextView set to marquee scroll its text.
        this.basicDescription.setSelected(true);
        initThemes();


        super.onResume();
    }



}
