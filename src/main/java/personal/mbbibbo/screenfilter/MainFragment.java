/*
 * Drives the main settings screen of a screen filter: it mirrors the static Preferences store into
 * switches, radio buttons, seek bars, a spinner and two charts, and sends user changes out through
 * the bound remote service of the hosting MainServiceActivity and through Android system settings.
 * The lifecycle sets the order: onAttach stores the activity, onCreateView inflates and binds the
 * views, onActivityCreated loads settings before attaching listeners, and onResume registers a
 * UI-update broadcast receiver, a minute-tick receiver and two content observers that onPause
 * removes again. Preferences is shared static state: most refresh methods reload it first and
 * several write it back, so values saved elsewhere show up on the next refresh.
 * Preferences.autoTurnOn (1 sun, 2 user timer, 3 always, 4 disable) selects the checked radio
 * button and the visible section, and colorThemeIndex selects a light look, a dark look, or one
 * that depends on day and night.
 */
package personal.mbbibbo.screenfilter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Calendar;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

import personal.mbbibbo.screenfilter.checkbox.CustomCheckBox;
import personal.mbbibbo.screenfilter.graphalwaysview.ChartPoint;
import personal.mbbibbo.screenfilter.graphalwaysview.ChartSeries;
import personal.mbbibbo.screenfilter.graphalwaysview.ValueLineChart;
import personal.mbbibbo.screenfilter.robototextview.RobotoTextView;
import personal.mbbibbo.screenfilter.sunrisesunset.RangeSeekBarSun;

public class MainFragment extends Fragment {

	/**
	 * Shared by all instances of the fragment; onResume hands them to the two content observers,
	 * and a ContentObserver built with a handler runs its onChange through that handler.
	 */
	private static Handler autoModeHandler = new MessageHandler();
	private static Handler brightnessValueHandler = new BrightnessValueHandler();
	/**
	 * Static, yet replaced with a new TimeTickReceiver each time bindViews runs; onResume
	 * registers it for the once-a-minute ACTION_TIME_TICK broadcast and onPause unregisters it.
	 */
	private static BroadcastReceiver timeTickReceiver;

	//	onCreateView에서는 View를
	//	onActivityCreated에서는 Adapter를 생성한다.

	public static String UI_UPDATE_ACTION = "personal.example.screenfilter.MAIN_UI_UPDATE";
	/**
	 * Set in onAttach and used throughout; the remote calls cast it to MainServiceActivity, so
	 * those calls work only when the fragment is hosted there with remoteService already set.
	 */
	protected FragmentActivity activity;

	/**
	 * Both observers are created and registered in onResume and unregistered in onPause; they stay
	 * null until the first onResume.
	 */
	BrightnessValueObserver brightnessValueObserver;
	BrightnessModeObserver brightnessModeObserver;

	private CardView topCardView = null;
	private RobotoTextView onOffTitle = null;
	Switch onOffSwitch = null;
	RadioButton sunRadio = null;
	RangeSeekBarSun sunGraph = null;

	RadioButton userRadio = null;

	Button userOnButton = null;
	private CustomCheckBox userOnCheckBox = null;
	Button userOffButton = null;
	private CustomCheckBox userOffCheckBox = null;

	RadioButton alwaysRadio = null;
	ValueLineChart alwaysGraph = null;
	RadioButton disableRadio = null;

	CardView middleCardView = null;
	private RobotoTextView opacityTitle = null;
	private Spinner intensitySpinner = null;
	RobotoTextView opacityPercent = null;
	private SeekBar opacitySeekBar = null;

	CardView bottomCardView = null;
	private RobotoTextView brightnessTitle = null;
	private SeekBar brightnessSeekBar = null;
	private CustomCheckBox autoBrightnessCheckBox = null;
	private AdView adView = null;
	ArrayList entries = new ArrayList();

    /**
     * Replaced with a new instance on each onResume, because onPause unregisters the previous one.
     */
    UpdateUIReceiver uiUpdateReceiver = null;

	LinearLayout userTimerLayout;

	TextView filterColorTitle;


	/**
	 * Listens for UI_UPDATE_ACTION only between onResume and onPause, so broadcasts sent while
	 * paused are not seen and onResume does its own full refresh instead. Nothing is read from the
	 * intent; each refresh method reloads Preferences itself.
	 */
	public class UpdateUIReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i("MainFragment","UpdateUIReceiver in MainFragment()");
			// refreshTimer first: in sun mode it recomputes and saves turnOn, which the switch shows.
			refreshTimer();
			updateBrightnessSeek();
			updateSwitchState();
			refreshIntensitySpinner();
			refreshTimeButtons();
			updateAlwaysGraph();
		}
    }

    /**
     * Looks up a framework integer resource by name, falling back from the setting minimum to the
     * dim level. getIdentifier returns 0 for a name that does not exist, so 0 means not found. If
     * neither resource exists or reading it fails, the minimum is 0. Values come from
     * Resources.getSystem(), the framework's own resources.
     */
    public static int getMinimumBrightness(Context p_context) {
		Resources res = Resources.getSystem();
		int resId = res.getIdentifier("config_screenBrightnessSettingMinimum", "integer", "android");

		if (resId == 0) {
			resId = res.getIdentifier("config_screenBrightnessDim", "integer", "android");
		}

		if (resId != 0) {
			try {
				return res.getInteger(resId);
			} catch (Resources.NotFoundException e) {}
		}
		return 0;
	}

	/**
	 * Same lookup as getMinimumBrightness with a single name; 255, the top of the classic 0 to 255
	 * brightness scale, is returned when the resource is missing or unreadable.
	 */
	static public int getMaximumBrightness(Context p_context) {
		Resources res = Resources.getSystem();
		int resId = res.getIdentifier("config_screenBrightnessSettingMaximum", "integer", "android");
		if (resId != 0) {
			try {
				return res.getInteger(resId);
			} catch (Resources.NotFoundException e) {}
		}
		return 255;
	}

	/**
	 * Forwards the flag to the bound service's setFilterOn. The cast throws if the host is not
	 * MainServiceActivity, and a null remoteService throws on the call. A RemoteException is only
	 * printed, so callers cannot tell that the call failed.
	 */
	void setRemoteSunMode(boolean p_enabled) {
		try {
			((MainServiceActivity)this.activity).remoteService.setFilterOn(p_enabled);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same pattern as setRemoteSunMode, forwarding to the service's setNightMode.
	 */
	final void setRemoteUserMode(boolean p_enabled) {
		try {
			((MainServiceActivity)this.activity).remoteService.setNightMode(p_enabled);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same pattern, forwarding to setBlueFilter.
	 */
	final void setRemoteAlwaysMode(boolean p_enabled) {
		try {
			((MainServiceActivity)this.activity).remoteService.setBlueFilter(p_enabled);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same pattern, forwarding to setGrayscale.
	 */
	final void setRemoteDisableMode(boolean p_enabled) {
		try {
			((MainServiceActivity)this.activity).remoteService.setGrayscale(p_enabled);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same pattern, forwarding to setInverted.
	 */
	final void setRemoteOpacityMode(boolean p_enabled) {
		try {
			((MainServiceActivity)this.activity).remoteService.setInverted(p_enabled);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds the series from the stored hourly values on every call and replaces the graph's
	 * series, so a changed value shows once the graph is refreshed. Points go in the order 8, 10,
	 * 12, 14, 16, then hourly to 24, then 2, 4, 6, so the x axis runs from morning past midnight
	 * to early morning with the evening in the middle. alwaysGraph must already be bound by
	 * bindViews.
	 */
	final void initChartSeries(){
        ChartSeries series = new ChartSeries();
        series.setColor(-13388315);
        series.addPoint(new ChartPoint("8", Preferences.timeAlways8));
        series.addPoint(new ChartPoint("10", Preferences.timeAlways10));
        series.addPoint(new ChartPoint("12", Preferences.timeAlways12));
        series.addPoint(new ChartPoint("14", Preferences.timeAlways14));
        series.addPoint(new ChartPoint("16", Preferences.timeAlways16));
        series.addPoint(new ChartPoint("17", Preferences.timeAlways17));
        series.addPoint(new ChartPoint("18", Preferences.timeAlways18));
        series.addPoint(new ChartPoint("19", Preferences.timeAlways19));
        series.addPoint(new ChartPoint("20", Preferences.timeAlways20));
        series.addPoint(new ChartPoint("21", Preferences.timeAlways21));
        series.addPoint(new ChartPoint("22", Preferences.timeAlways22));
        series.addPoint(new ChartPoint("23", Preferences.timeAlways23));
        series.addPoint(new ChartPoint("24", Preferences.timeAlways24));
        series.addPoint(new ChartPoint("2", Preferences.timeAlways2));
        series.addPoint(new ChartPoint("4", Preferences.timeAlways4));
        series.addPoint(new ChartPoint("6", Preferences.timeAlways6));
        alwaysGraph.setSeries(series);
    }

	/**
	 * Same pattern, forwarding to setAutoStart.
	 */
	final void setRemoteFilterMode(boolean p_enabled) {
		try {
			((MainServiceActivity)this.activity).remoteService.setAutoStart(p_enabled);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Looks up every view from the inflated layout; later methods assume these fields are set, so
	 * this must run before loadSettings or bindListeners. It also loads Preferences and, when
	 * locationServiceStatus is 2, hides the sun option and switches to mode 4.
	 */
	private void bindViews(View p_view) {
		this.topCardView = (CardView) p_view.findViewById(R.id.main_cardview_top);
		onOffSwitch = (Switch) p_view.findViewById(R.id.main_switch_onoff);
		onOffTitle = (RobotoTextView) p_view.findViewById(R.id.main_turn_onoff_title);
		this.sunRadio = (RadioButton) p_view.findViewById(R.id.main_turn_onoff_sun);
		this.sunGraph = (RangeSeekBarSun) p_view.findViewById(R.id.main_turn_onoff_sun_graph);

		this.userRadio = (RadioButton) p_view.findViewById(R.id.main_turn_onoff_user);
		userOnCheckBox = (CustomCheckBox) p_view.findViewById(R.id.main_turn_onoff_user_on_cb);
		userOffCheckBox = (CustomCheckBox) p_view.findViewById(R.id.main_turn_onoff_user_off_cb);
		userOnButton = (Button) p_view.findViewById(R.id.main_turn_onoff_user_on_btn);
		userOffButton = (Button) p_view.findViewById(R.id.main_turn_onoff_user_off_btn);

		this.alwaysRadio = (RadioButton) p_view.findViewById(R.id.main_turn_onoff_always);
		alwaysGraph = (ValueLineChart) p_view.findViewById(R.id.main_turn_onoff_always_graph);
		this.alwaysGraph = (ValueLineChart) p_view.findViewById(R.id.main_turn_onoff_always_graph);
		this.disableRadio = (RadioButton) p_view.findViewById(R.id.main_turn_onoff_disable);

		this.middleCardView = (CardView) p_view.findViewById(R.id.main_cardview_middle);
		opacityTitle = (RobotoTextView) p_view.findViewById(R.id.main_opacity_title);
		this.opacityPercent = (RobotoTextView) p_view.findViewById(R.id.main_opacity_percent);
		this.opacitySeekBar = (SeekBar) p_view.findViewById(R.id.main_opacity_sb);
		intensitySpinner = (Spinner) p_view.findViewById(R.id.main_opacity_filter_intensity);

		this.bottomCardView = (CardView) p_view.findViewById(R.id.main_cardview_bottom);
		this.brightnessTitle = (RobotoTextView) p_view.findViewById(R.id.main_brightness_title);
		this.brightnessSeekBar = (SeekBar) p_view.findViewById(R.id.main_brightness_sb);
		this.autoBrightnessCheckBox = (CustomCheckBox) p_view.findViewById(R.id.main_brightness_auto_cb);

		this.adView = (AdView) p_view.findViewById(R.id.adView_main);

		this.userTimerLayout = (LinearLayout) p_view.findViewById(R.id.main_user_timer);

		// A new receiver for each created view; it overwrites the static field, so onResume
		// registers only the latest instance.
		timeTickReceiver = new TimeTickReceiver(this);



		Preferences.load(getActivity());
		Log.i("MainFragment","screenfilter: MainFragment Preference.location_service_status = " + Preferences.locationServiceStatus);

		if(Preferences.locationServiceStatus == 2){ // status 2: hide the sun mode and fall back to the disabled mode
			sunRadio.setVisibility(View.GONE);
			sunGraph.setVisibility(View.GONE);
			// Saved right away so loadSettings, which reloads Preferences, reads mode 4 instead of
			// the stored sun mode.
			Preferences.autoTurnOn = 4;
			Preferences.save(getActivity());
			disableRadio.setChecked(true);
		}else{
			sunRadio.setVisibility(View.VISIBLE);
			sunRadio.invalidate();
			sunGraph.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Publishes this instance through the static Preferences.mainFragment so other code can reach
	 * the live fragment; the field holds whichever instance ran this last.
	 */
	private void registerFragment() {
		Preferences.load(this.activity);
		Preferences.mainFragment = this;
	}

	/**
	 * Attached after loadSettings, so the setChecked and setProgress calls made while loading
	 * reach no listener; later programmatic changes, such as those in updateSwitchState, do.
	 */
	private void bindListeners() {

		onOffSwitch.setOnCheckedChangeListener(new OnOffCheckListener(this));
		this.opacitySeekBar.setOnSeekBarChangeListener(new OpacitySeekListener(this));
		this.brightnessSeekBar.setOnSeekBarChangeListener(new BrightnessSeekListener(this));
		this.intensitySpinner.setOnItemSelectedListener(new SpinnerSelectionListener(this));
		this.autoBrightnessCheckBox.setOnCheckedChangeListener(new AutoBrightnessCheckListener(this));
		this.sunRadio.setOnClickListener(new SunModeClickListener(this));
		this.userRadio.setOnClickListener(new UserTimerModeClickListener(this));
		this.alwaysRadio.setOnClickListener(new AlwaysModeClickListener(this));
		this.disableRadio.setOnClickListener(new DisableClickListener(this));
		this.userOnCheckBox.setOnCheckedChangeListener(new UserOnCheckListener(this));
		this.userOffCheckBox.setOnCheckedChangeListener(new UserOffCheckListener(this));
		this.userOnButton.setOnClickListener(new UserOnButtonListener(this));
		this.userOffButton.setOnClickListener(new UserOffButtonListener(this));
	}

	/**
	 * Applies stored settings to the views when the activity is created. The mode switch checks
	 * one radio button and shows only that mode's section: 1 the sun graph, 2 the timer rows, 3
	 * the always graph, 4 none of them. An unknown mode changes nothing.
	 */
	private void loadSettings() {
		Preferences.load(this.activity);
		this.onOffSwitch.setChecked(Preferences.turnOn);
		this.opacityPercent.setText(String.valueOf(Preferences.opacity) + "%");
		this.opacitySeekBar.setProgress(Preferences.opacity);

		// Runs here with the stored brightness and again at the end of this method. The bar's
		// maximum is set only afterwards, and under the default maximum this first progress value
		// can be clamped.
		updateBrightnessSeek();

		ArrayAdapter arrayAdapter = new ArrayAdapter(this.activity, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.filterIntensityDescription));
		// Theme 1 uses the white drop-down rows, theme 2 the black ones, and theme 3 uses black at
		// night and white by day via isNightTime. Any other index leaves the spinner without a new
		// adapter.
		switch (Preferences.colorThemeIndex){
			case 1:
				arrayAdapter.setDropDownViewResource(R.layout.spinner_textview_item_white);
				this.intensitySpinner.setAdapter(arrayAdapter);
				this.intensitySpinner.setSelection(Preferences.filterIntensityMultiplierIndex);
				break;
			case 2:
				arrayAdapter.setDropDownViewResource(R.layout.spinner_textview_item_black);
				this.intensitySpinner.setAdapter(arrayAdapter);
				this.intensitySpinner.setSelection(Preferences.filterIntensityMultiplierIndex);
				break;
			case 3:
				long todaySunriseTurnOffTime = Preferences.timeSunriseTurnOff;
				// Theme 3 depends on the current time, so the look changes only when a refresh
				// runs again, such as onResume or a UI update broadcast.
				if(isNightTime(Preferences.timeSunsetTurnOn, todaySunriseTurnOffTime)){
					arrayAdapter.setDropDownViewResource(R.layout.spinner_textview_item_black);
					this.intensitySpinner.setAdapter(arrayAdapter);
					this.intensitySpinner.setSelection(Preferences.filterIntensityMultiplierIndex);
				}else{
					//day
					arrayAdapter.setDropDownViewResource(R.layout.spinner_textview_item_white);
					this.intensitySpinner.setAdapter(arrayAdapter);
					this.intensitySpinner.setSelection(Preferences.filterIntensityMultiplierIndex);
				}
		}

		switch (Preferences.autoTurnOn) {
			case 1:
				this.sunRadio.setChecked(true);
				this.userRadio.setChecked(false);
				this.alwaysRadio.setChecked(false);
				disableRadio.setChecked(false);

				this.sunGraph.setVisibility(View.VISIBLE);
				this.userTimerLayout.setVisibility(View.GONE);
				this.alwaysGraph.setVisibility(View.GONE);
				this.middleCardView.setVisibility(View.VISIBLE);
				this.onOffSwitch.setVisibility(View.VISIBLE);
				break;
			case 2:
				this.sunRadio.setChecked(false);
				this.userRadio.setChecked(true);
				this.alwaysRadio.setChecked(false);
				disableRadio.setChecked(false);

				this.sunGraph.setVisibility(View.GONE);
				this.userTimerLayout.setVisibility(View.VISIBLE);
				// Each button's enabled state follows its timer flag, while its text shows the
				// stored time in both cases.
				if (Preferences.userTimerOn) {
					this.userOnCheckBox.setChecked(true);
					this.userOnButton.setText(this.formatTimeOfDay(Preferences.userTimerOnTimeHour, Preferences.userTimerOnTimeMin));
					this.userOnButton.setEnabled(true);
				} else {
					this.userOnCheckBox.setChecked(false);
					this.userOnButton.setText(this.formatTimeOfDay(Preferences.userTimerOnTimeHour, Preferences.userTimerOnTimeMin));
					this.userOnButton.setEnabled(false);
				}
				if (Preferences.userTimerOff) {
					this.userOffCheckBox.setChecked(true);
					this.userOffButton.setEnabled(true);
					this.userOffButton.setText(this.formatTimeOfDay(Preferences.userTimerOffTimeHour, Preferences.userTimerOffTimeMin));
				} else {
					this.userOffCheckBox.setChecked(false);
					this.userOffButton.setEnabled(false);
					this.userOffButton.setText(this.formatTimeOfDay(Preferences.userTimerOffTimeHour, Preferences.userTimerOffTimeMin));
				}
				this.alwaysGraph.setVisibility(View.GONE);

				this.middleCardView.setVisibility(View.VISIBLE);
				this.onOffSwitch.setVisibility(View.VISIBLE);
				break;
			case 3:
				this.initChartSeries();
				this.sunRadio.setChecked(false);
				this.userRadio.setChecked(false);
				this.alwaysRadio.setChecked(true);
				disableRadio.setChecked(false);
				this.sunGraph.setVisibility(View.GONE);
				this.userTimerLayout.setVisibility(View.GONE);

				// Mode 3 saves turnOn as true and hides the switch, so the filter cannot be turned
				// off from this screen while in that mode.
				Preferences.turnOn = true;
				onOffSwitch.setChecked(Preferences.turnOn);
				Preferences.save(this.activity);

				this.alwaysGraph.setVisibility(View.VISIBLE);
				this.alwaysGraph.refresh();
				this.middleCardView.setVisibility(View.GONE);
				this.onOffSwitch.setVisibility(View.GONE);
				break;
			case 4:
				this.sunRadio.setChecked(false);
				this.userRadio.setChecked(false);
				this.alwaysRadio.setChecked(false);
				disableRadio.setChecked(true);
				this.sunGraph.setVisibility(View.GONE);
				this.userTimerLayout.setVisibility(View.GONE);
				this.alwaysGraph.setVisibility(View.GONE);
				this.middleCardView.setVisibility(View.VISIBLE);
				this.onOffSwitch.setVisibility(View.VISIBLE);
				break;
		}

		// Live system values replace the stored ones: the brightness range from framework
		// resources and the current mode and level from Settings.System. They are saved so other
		// readers of Preferences see them.
		Preferences.systemBrightnessMax = getMaximumBrightness(this.activity); 
		Preferences.systemBrightnessMin = getMinimumBrightness(this.activity);
		Preferences.brightnessAuto = this.isAutoBrightness();
		Preferences.brightnessDigit = this.getScreenBrightness();
		Preferences.save(this.activity);

		Log.i("MainFragment", "Minimum brightness level=" + getMinimumBrightness(this.activity) +
				", Maximum brightness level=" + getMaximumBrightness(this.activity));


		// The bar runs from 0 to max minus min, and progress is an offset from the minimum. With
		// min 10 and max 255 the range is 0 to 245, and a brightness of 128 shows as 118.
		this.brightnessSeekBar.setMax(Preferences.systemBrightnessMax - Preferences.systemBrightnessMin);

		this.updateSwitchState();
		this.updateBrightnessSeek();

	}

	/**
	 * The check box follows the live auto-brightness mode, but the bar uses the stored
	 * brightnessDigit rather than a fresh read. The offset by systemBrightnessMin matches the
	 * range that loadSettings sets.
	 */
	final void updateBrightnessSeek() {
		if (this.isAutoBrightness()) {
			this.autoBrightnessCheckBox.setChecked(true);
		} else {
			this.autoBrightnessCheckBox.setChecked(false);
		}

      this.brightnessSeekBar.setProgress(Preferences.brightnessDigit - Preferences.systemBrightnessMin);
	}

	/**
	 * Acts only in mode 2. Button text is refreshed even when a timer is off, so the stored time
	 * stays visible on the disabled button. The check boxes follow the stored timers too, since
	 * loadSettings sets them only when the screen opens in mode 2.
	 */
	final void refreshTimeButtons() {
		// Reloads first so that timer values saved elsewhere since the last load are shown.
		Preferences.load(this.activity);
		if (Preferences.autoTurnOn == 2) {
			this.userOnCheckBox.setChecked(Preferences.userTimerOn);
			this.userOffCheckBox.setChecked(Preferences.userTimerOff);
			this.userOnButton.setText(this.formatTimeOfDay(Preferences.userTimerOnTimeHour, Preferences.userTimerOnTimeMin));
			this.userOffButton.setText(this.formatTimeOfDay(Preferences.userTimerOffTimeHour, Preferences.userTimerOffTimeMin));
			if (Preferences.userTimerOn) {
				this.userOnButton.setEnabled(true);
			} else {
				this.userOnButton.setEnabled(false);
			}

			if (Preferences.userTimerOff) {
				this.userOffButton.setEnabled(true);
			} else {
				this.userOffButton.setEnabled(false);
			}
		}
	}

	/**
	 * Reloads Preferences and reapplies the opacity bar position and the intensity spinner. Each
	 * call builds a new adapter with the same theme choice as loadSettings and then restores the
	 * stored selection index.
	 */
	final void refreshIntensitySpinner() {
		Preferences.load(this.activity);
		this.opacitySeekBar.setProgress(Preferences.opacity);

		ArrayAdapter arrayAdapter = new ArrayAdapter(this.activity, android.R.layout.simple_spinner_item, this.getResources().getStringArray(R.array.filterIntensityDescription));
		switch (Preferences.colorThemeIndex){
			case 1:
				arrayAdapter.setDropDownViewResource(R.layout.spinner_textview_item_white);
				this.intensitySpinner.setAdapter(arrayAdapter);
				this.intensitySpinner.setSelection(Preferences.filterIntensityMultiplierIndex);
				break;
			case 2:
				arrayAdapter.setDropDownViewResource(R.layout.spinner_textview_item_black);
				this.intensitySpinner.setAdapter(arrayAdapter);
				this.intensitySpinner.setSelection(Preferences.filterIntensityMultiplierIndex);
				break;
			case 3:
				long todaySunriseTurnOffTime = Preferences.timeSunriseTurnOff;
				if(isNightTime(Preferences.timeSunsetTurnOn, todaySunriseTurnOffTime)){
					arrayAdapter.setDropDownViewResource(R.layout.spinner_textview_item_black);
					this.intensitySpinner.setAdapter(arrayAdapter);
					this.intensitySpinner.setSelection(Preferences.filterIntensityMultiplierIndex);
				}else{
					//day
					arrayAdapter.setDropDownViewResource(R.layout.spinner_textview_item_white);
					this.intensitySpinner.setAdapter(arrayAdapter);
					this.intensitySpinner.setSelection(Preferences.filterIntensityMultiplierIndex);
				}
		}
	}

	/**
	 * The opacity card shows only when the filter is on and the mode is not 3. The brightness card
	 * shows whenever the filter is on. Reads the static Preferences as last loaded, without
	 * reloading.
	 */
	final void updateCardVisibility() {
		if (Preferences.turnOn) {
			if(Preferences.autoTurnOn==3){
				this.middleCardView.setVisibility(View.GONE);
			}else{
				this.middleCardView.setVisibility(View.VISIBLE);
			}
			this.bottomCardView.setVisibility(View.VISIBLE);
		} else {
			this.middleCardView.setVisibility(View.GONE);
			this.bottomCardView.setVisibility(View.GONE);
		}
	}

	// True when the current time of day is at or after sunset, or at or before sunrise.
	Boolean isNightTime(long start, long end)
	{
		DateTime now = new DateTime(Calendar.getInstance());

		DateTime sunsetTime = new DateTime(Preferences.timeSunsetTurnOn);
		DateTime sunriseTime = new DateTime(Preferences.timeSunriseTurnOff);

		// Only the milliseconds since local midnight are compared, so the dates stored with the
		// times do not matter. With sunset 18:30 and sunrise 06:10, 23:00 passes the first test
		// and 05:00 the second. At 12:00 neither holds, so the result is false.
		long currentTime = now.getMillisOfDay();
		long sunSetTime = sunsetTime.getMillisOfDay();
		long sunRiseTime = sunriseTime.getMillisOfDay();

		return (currentTime >= sunSetTime) || (currentTime <= sunRiseTime);
	}

	/**
	 * Adds the hour and minute to today's local midnight and prints 24-hour time with the AM/PM
	 * marker: 21 and 5 give 21:05 followed by the marker in parentheses, such as (PM) in an
	 * English locale.
	 */
	String formatTimeOfDay(int p_hour, int p_min) {
		DateTime now = new DateTime().withTimeAtStartOfDay().plusHours(p_hour).plusMinutes(p_min);
		return DateTimeFormat.forPattern("HH:mm(a)").print(now);
	}

	/**
	 * Acts only in mode 1 once the graph is bound. It redraws the sun graph and recomputes turnOn
	 * from the current time, saving it so updateSwitchState and other Preferences readers see it.
	 * Nothing is sent to the remote service here.
	 */
	void refreshTimer() {
		Preferences.load(this.activity);
		if (Preferences.autoTurnOn == 1 && this.sunGraph != null) {
			this.sunGraph.invalidate();
			Preferences.turnOn = isNightTime(Preferences.timeSunsetTurnOn,Preferences.timeSunriseTurnOff);
			Log.i("MainFragment", "refreshTimer() main_sun_graph is invalidted.");
			Preferences.save(this.activity);
		}
	}

    final void requestRemoteStart() {
        try {
            ((MainServiceActivity)this.activity).remoteService.isFilterOn();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

	final void requestRemoteStop() {
		try {
			((MainServiceActivity)this.activity).remoteService.isNightMode();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Colors all three cards and their texts for the theme, with the same mapping as the spinner:
	 * 1 light, 2 dark, 3 dark at night and light by day. It also rebuilds the spinner adapter and
	 * selection. An index outside 1 to 3 changes nothing.
	 */
	private void applyThemeColors(){
		Preferences.load(this.activity);
		ArrayAdapter arrayAdapter = new ArrayAdapter(this.activity, android.R.layout.simple_spinner_item, this.getResources().getStringArray(R.array.filterIntensityDescription));
		switch (Preferences.colorThemeIndex) {
			case 1:
				this.topCardView.setCardBackgroundColor(getResources().getColor(R.color.white));
				this.onOffTitle.setTextColor(getResources().getColor(R.color.black));
				this.sunRadio.setTextColor(getResources().getColor(R.color.black));
				this.userRadio.setTextColor(getResources().getColor(R.color.black));
				this.alwaysRadio.setTextColor(getResources().getColor(R.color.black));
				this.disableRadio.setTextColor(getResources().getColor(R.color.black));
				this.userOnButton.setTextColor(getResources().getColor(R.color.black));
				this.userOffButton.setTextColor(getResources().getColor(R.color.black));

				this.middleCardView.setCardBackgroundColor(getResources().getColor(R.color.white));
				this.opacityTitle.setTextColor(getResources().getColor(R.color.black));
				this.opacityPercent.setTextColor(getResources().getColor(R.color.black));

				this.bottomCardView.setCardBackgroundColor(getResources().getColor(R.color.white));
				this.brightnessTitle.setTextColor(getResources().getColor(R.color.black));
				this.autoBrightnessCheckBox.setTextColor(getResources().getColor(R.color.black));

				arrayAdapter.setDropDownViewResource(R.layout.spinner_textview_item_white);
				this.intensitySpinner.setAdapter(arrayAdapter);
				this.intensitySpinner.setSelection(Preferences.filterIntensityMultiplierIndex);
				break;
			case 2:
				this.topCardView.setCardBackgroundColor(getResources().getColor(R.color.semi_black));
				this.onOffTitle.setTextColor(getResources().getColor(R.color.white));
				this.sunRadio.setTextColor(getResources().getColor(R.color.white));
				this.userRadio.setTextColor(getResources().getColor(R.color.white));
				this.alwaysRadio.setTextColor(getResources().getColor(R.color.white));
				this.disableRadio.setTextColor(getResources().getColor(R.color.white));
				this.userOnButton.setTextColor(getResources().getColor(R.color.white));
				this.userOffButton.setTextColor(getResources().getColor(R.color.white));

				this.middleCardView.setCardBackgroundColor(getResources().getColor(R.color.semi_black));
				this.opacityTitle.setTextColor(getResources().getColor(R.color.white));
				this.opacityPercent.setTextColor(getResources().getColor(R.color.white));

				this.bottomCardView.setCardBackgroundColor(getResources().getColor(R.color.semi_black));
				this.brightnessTitle.setTextColor(getResources().getColor(R.color.white));
				this.autoBrightnessCheckBox.setTextColor(getResources().getColor(R.color.white));

				arrayAdapter.setDropDownViewResource(R.layout.spinner_textview_item_black);
				this.intensitySpinner.setAdapter(arrayAdapter);
				this.intensitySpinner.setSelection(Preferences.filterIntensityMultiplierIndex);
				break;
			case 3:
				Preferences.load(this.activity);

				long todaySunriseTurnOffTime = Preferences.timeSunriseTurnOff;
				if(isNightTime(Preferences.timeSunsetTurnOn, todaySunriseTurnOffTime)){
					this.topCardView.setCardBackgroundColor(getResources().getColor(R.color.semi_black));
					this.onOffTitle.setTextColor(getResources().getColor(R.color.white));
					this.sunRadio.setTextColor(getResources().getColor(R.color.white));
					this.userRadio.setTextColor(getResources().getColor(R.color.white));
					this.alwaysRadio.setTextColor(getResources().getColor(R.color.white));
					this.disableRadio.setTextColor(getResources().getColor(R.color.white));
					this.userOnButton.setTextColor(getResources().getColor(R.color.white));
					this.userOffButton.setTextColor(getResources().getColor(R.color.white));

					this.middleCardView.setCardBackgroundColor(getResources().getColor(R.color.semi_black));
					this.opacityTitle.setTextColor(getResources().getColor(R.color.white));
					this.opacityPercent.setTextColor(getResources().getColor(R.color.white));

					this.bottomCardView.setCardBackgroundColor(getResources().getColor(R.color.semi_black));
					this.brightnessTitle.setTextColor(getResources().getColor(R.color.white));
					this.autoBrightnessCheckBox.setTextColor(getResources().getColor(R.color.white));

					arrayAdapter.setDropDownViewResource(R.layout.spinner_textview_item_black);
					this.intensitySpinner.setAdapter(arrayAdapter);
					this.intensitySpinner.setSelection(Preferences.filterIntensityMultiplierIndex);

				}else{
					//day
					this.topCardView.setCardBackgroundColor(getResources().getColor(R.color.white));
					this.onOffTitle.setTextColor(getResources().getColor(R.color.black));
					this.sunRadio.setTextColor(getResources().getColor(R.color.black));
					this.userRadio.setTextColor(getResources().getColor(R.color.black));
					this.alwaysRadio.setTextColor(getResources().getColor(R.color.black));
					this.disableRadio.setTextColor(getResources().getColor(R.color.black));
					this.userOnButton.setTextColor(getResources().getColor(R.color.black));
					this.userOffButton.setTextColor(getResources().getColor(R.color.black));

					this.middleCardView.setCardBackgroundColor(getResources().getColor(R.color.white));
					this.opacityTitle.setTextColor(getResources().getColor(R.color.black));
					this.opacityPercent.setTextColor(getResources().getColor(R.color.black));

					this.bottomCardView.setCardBackgroundColor(getResources().getColor(R.color.white));
					this.brightnessTitle.setTextColor(getResources().getColor(R.color.black));
					this.autoBrightnessCheckBox.setTextColor(getResources().getColor(R.color.black));

					arrayAdapter.setDropDownViewResource(R.layout.spinner_textview_item_white);
					this.intensitySpinner.setAdapter(arrayAdapter);
					this.intensitySpinner.setSelection(Preferences.filterIntensityMultiplierIndex);
				}

		}
	}

	/**
	 * Changes only this activity window's brightness through its layout parameters, not the system
	 * setting. 128 becomes about 0.502 and 255 becomes 1.0.
	 */
	public void setScreenBrightness(int p_value) {
		Log.i("MainFragment", "setScreenBrightness");
        WindowManager.LayoutParams layoutParams = this.activity.getWindow().getAttributes();
        // scale 0..255 to 0..1
        layoutParams.screenBrightness = p_value * 0.003921569f;
        this.activity.getWindow().setAttributes(layoutParams);
	}

	public void setRemoteEnabled(boolean p_enabled) {
		try {
			((MainServiceActivity)this.activity).remoteService.setDimmed(p_enabled);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the system brightness mode; a missing setting is reported as manual.
	 */
	public boolean isAutoBrightness() {

        int mode = Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL;
        try {
            mode = Settings.System.getInt(this.activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
			return false;
        }
        return (mode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
    }

	/**
	 * From API level M, writing system settings needs write-settings access. Without it the user
	 * is sent to the system screen under request code 4, and onActivityResult retries the write.
	 * Older versions write directly.
	 */
	public void startAutoBrightness() {
		Log.i("MainFragment", "startAutoBrightness");

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			boolean retVal = Settings.System.canWrite(getActivity());

			if (retVal) {
				Settings.System.putInt(this.activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
			} else {
				Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
						Uri.parse("package:" + getActivity().getPackageName()));
				startActivityForResult(intent, 4);
			}
		}else {

			Settings.System.putInt(this.activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);

		}
	}

	/**
	 * Writes the system brightness and notifies observers of that URI, which also reaches
	 * BrightnessValueObserver while it is registered. Without write access the value travels as an
	 * extra on the request-code-3 intent. onActivityResult falls back to the stored
	 * brightnessDigit if the result data lacks that extra.
	 */
	public void saveScreenBrightness(int p_value) {
		Log.i("MainFragment", "saveScreenBrightness");

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			boolean retVal = Settings.System.canWrite(getActivity());

			if(retVal) {
				Uri mUri = Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS);
				Settings.System.putInt(this.activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, p_value);
				this.activity.getContentResolver().notifyChange(mUri, null);
			}else{
				Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getActivity().getPackageName()));
				intent.putExtra("brightness", p_value);
				startActivityForResult(intent, 3);

			}
		}else{
			Uri mUri = Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS);
			Settings.System.putInt(this.activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, p_value);
			this.activity.getContentResolver().notifyChange(mUri, null);
		}
	}

	/**
	 * Mirror of startAutoBrightness that writes the manual mode and uses request code 5.
	 */
	public void stopAutoBrightness() {
		Log.i("MainFragment", "stopAutoBrightness");

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			boolean retVal = Settings.System.canWrite(getActivity());

			if(retVal) {
				Settings.System.putInt(this.activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
			}else{
				Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getActivity().getPackageName()));
				startActivityForResult(intent, 5);
			}
		}else{
			Settings.System.putInt(this.activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);

		}
	}

	// Retries the pending settings write once write access is granted
	// (3: brightness value, 4: auto brightness on, 5: auto brightness off).
	@Override
	public void onActivityResult(int requestCode,int resultCode,Intent data){
		// The requests in this file are started only on M and later. canWrite is checked again
		// because returning from the settings screen does not show whether access was granted. If
		// access is still denied, the pending write is dropped with a log line.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if(requestCode == 3){
				boolean retVal3 = Settings.System.canWrite(getActivity());
				if(retVal3){
					Log.i("MainFragment", "MainFragment onActivityResult canWrite is TRUE");
					Uri mUri = Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS);
					Preferences.load(getActivity());
					int value = Preferences.brightnessDigit;
					if (data != null) {
						value = data.getIntExtra("brightness", value);
					}
					Settings.System.putInt(this.activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, value);
					this.activity.getContentResolver().notifyChange(mUri, null);
				}else{
					Log.i("MainFragment", "MainFragment onActivityResult canWrite is FALSE");

				}
			}
			if(requestCode == 4){
				boolean retVal3 = Settings.System.canWrite(getActivity());
				if(retVal3){
					Settings.System.putInt(this.activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
				}else{
					Log.i("MainFragment", "MainFragment onActivityResult canWrite is FALSE");
				}
			}

			if(requestCode == 5){
				boolean retVal3 = Settings.System.canWrite(getActivity());
				if(retVal3){
					Settings.System.putInt(this.activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
				}else{
					Log.i("MainFragment", "MainFragment onActivityResult canWrite is FALSE");
				}
			}
		}
	}

	/**
	 * Returns the system brightness level, or 255 if reading it fails for any reason.
	 */
	public int getScreenBrightness() {
		Log.i("MainFragment", "getScreenBrightness");
		int nBrightnessValue = 255;
		ContentResolver contentResolver = this.activity.getContentResolver();
		try {
			nBrightnessValue = Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return nBrightnessValue;
	}

	/**
	 * Mirrors the freshly loaded turnOn into the switch. After bindListeners, a change of checked
	 * state here also calls OnOffCheckListener, because Switch notifies its listener on
	 * programmatic changes.
	 */
	public void updateSwitchState() {
		Preferences.load(this.activity);
		if (Preferences.turnOn) {
		this.onOffSwitch.setChecked(true);
		} else {
		this.onOffSwitch.setChecked(false);
		}
	}

	/**
	 * Acts only in mode 3. The points are rebuilt from storage, since the service changes the
	 * hourly values when the notification's opacity buttons are used.
	 */
	public void updateAlwaysGraph(){
		Preferences.load(activity);
		if(Preferences.autoTurnOn==3){
			initChartSeries();
			alwaysGraph.refresh();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Adds 30 dp, rounded to pixels, to the check box's left padding. At density 2.0 that is
		// 60.5, cast to 60 extra pixels. This runs on each activity creation, starting from the
		// padding of the freshly inflated view.
		int pixel= autoBrightnessCheckBox.getPaddingLeft();
		float dpi = getResources().getDisplayMetrics().density;
		autoBrightnessCheckBox.setPadding((int)(pixel+(30*dpi + 0.5f)),autoBrightnessCheckBox.getPaddingTop(),autoBrightnessCheckBox.getPaddingRight(),autoBrightnessCheckBox.getPaddingBottom());
		// registerFragment loads Preferences, loadSettings applies it to the views, and
		// bindListeners comes last so the initial values are set before any listener exists.
		this.registerFragment();
		this.loadSettings();
		this.bindListeners();

		// Requests an ad for the banner bound in bindViews.
		AdRequest adRequest =  new AdRequest.Builder().build();
		this.adView.loadAd(adRequest);
	}

    @Override
    public void onAttach(Activity p_activity) {
        super.onAttach(p_activity);
        // Kept while the fragment is attached; the cast throws for a host that is not a
        // FragmentActivity.
        this.activity = (FragmentActivity)p_activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_main, container, false);
		this.bindViews(v);
		return v;
	}

	@Override
	public void onDestroy() {
		// Whichever of onDestroyView and onDestroy runs first destroys the ad view and nulls the
		// field, so the other skips it; bindViews assigns a new one if the view is created again.
		if (this.adView != null) {
			this.adView.destroy();
			this.adView = null;
		}
		super.onDestroy();
	}


	@Override
	public void onDestroyView() {
		if (this.adView != null) {
			this.adView.removeAllViews();
			this.adView.destroy();
			this.adView = null;
		}
		super.onDestroyView();
	}

	/**
	 * Keeps the brightness seek bar and auto check box in step with the system brightness level.
	 * The one-second interval only limits the log line, and every change still updates the views.
	 */
	public class BrightnessValueObserver extends ContentObserver {
		private ContentResolver contentResolver;
		private SeekBar brightnessSeekBar;
		private CheckBox autoCheckBox;
		private Handler handler;

		private long lastChangeTime = 0;
	    private long lastNotifyTime = 0;
	    private long minInterval = 1000;

		public BrightnessValueObserver(Handler handler, ContentResolver resolver,
				SeekBar brightnessSeekBar, CheckBox autoCheckBox) {
			super(handler);
            this.contentResolver = resolver;
            this.handler = handler;
            this.brightnessSeekBar = brightnessSeekBar;
            this.autoCheckBox = autoCheckBox;
		}

        @Override
        public boolean deliverSelfNotifications() {
            return true;
        }

        @Override
        public void onChange(boolean selfChange) {
            this.lastChangeTime = System.currentTimeMillis();
            if (lastChangeTime - lastNotifyTime > this.minInterval) {
                Log.i("MainFragment", "BrightnessValueObserver onChange(boolean)=" + selfChange);
                this.lastNotifyTime = System.currentTimeMillis();
            }

            try {
                // Converts the system level to the bar offset, as updateBrightnessSeek does: level
                // 128 with minimum 10 gives progress 118. In auto mode the bar is disabled and
                // keeps its position. Any exception is printed and the views keep their state.
                int systemValue = Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
                int finalValue = systemValue - Preferences.systemBrightnessMin;
                if(isAutoBrightness()) {
                    this.autoCheckBox.setChecked(true);
                    brightnessSeekBar.setClickable(false);
                    brightnessSeekBar.setFocusable(false);
                    brightnessSeekBar.setEnabled(false);
                }else {
                    this.autoCheckBox.setChecked(false);
                    brightnessSeekBar.setClickable(true);
                    brightnessSeekBar.setFocusable(true);
                    brightnessSeekBar.setEnabled(true);
                    brightnessSeekBar.setProgress(finalValue);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
	}

	/**
	 * Follows the system auto-brightness mode. It saves the mode as Preferences.brightnessAuto and
	 * enables or disables the seek bar to match.
	 */
	public class BrightnessModeObserver extends ContentObserver {

		private Handler handler;
		private SeekBar brightnessSeekBar;
		private CheckBox autoCheckBox;
		private long lastChangeTime = 0;
        private long lastHandledTime = 0;
        private long minInterval = 1000;
		public BrightnessModeObserver(Handler handler, SeekBar brightnessSeekBar, CheckBox autoCheckBox) {
			super(handler);
			this.brightnessSeekBar = brightnessSeekBar;
			this.handler = handler;
			this.autoCheckBox = autoCheckBox;
		}

		@Override
		public boolean deliverSelfNotifications() {
			return true;
		}

		@Override
		public void onChange(boolean selfChange) {

			try {
                this.lastChangeTime = System.currentTimeMillis();
                // Events within one second of the last handled one are dropped completely: after
                // one handled at t, one at t+400 ms is dropped and one at t+1500 ms is handled.
                // lastHandledTime starts at 0, so the first event is always handled.
                if (this.lastChangeTime - this.lastHandledTime > this.minInterval) {
                    this.lastHandledTime = System.currentTimeMillis();
                    if (isAutoBrightness()) {
                        Log.i("MainFragment", "BrightnessModeObserver onChange(boolean)=" + selfChange + ", isAutoBrightness(true)");
                        // Reloads before saving, so that only brightnessAuto changes and values
                        // saved elsewhere are not overwritten with an older copy.
                        Preferences.load(activity);
                        Preferences.brightnessAuto = true;
                        Preferences.save(activity);
                        this.autoCheckBox.setChecked(true);
                        this.brightnessSeekBar.setClickable(false);
                        this.brightnessSeekBar.setFocusable(false);
                        this.brightnessSeekBar.setEnabled(false);
                    } else {
                        Log.i("MainFragment", "BrightnessModeObserver onChange(boolean)=" + selfChange + ", isAutoBrightness(false)");
                        Preferences.load(activity);
                        Preferences.brightnessAuto = false;
                        Preferences.save(activity);
                        this.autoCheckBox.setChecked(false);
                        this.brightnessSeekBar.setClickable(true);
                        this.brightnessSeekBar.setFocusable(true);
                        this.brightnessSeekBar.setEnabled(true);
                    }
                } else {
                    Log.i("MainFragment", "BrightnessModeObserver time is so fast, Give up your event.");
                }
			} catch (Exception e) {
                e.printStackTrace();
            }
		}
	}

	@Override
	public void onPause() {
		if (this.adView != null) {
			this.adView.pause();
		}

		// Undoes each registration made in onResume. unregisterReceiver throws
		// IllegalArgumentException for a receiver that is not registered, so these calls rely on
		// onResume having run before.
		if(this.uiUpdateReceiver != null){
			this.activity.unregisterReceiver(this.uiUpdateReceiver);
		}

		if (this.brightnessValueObserver != null) {
			this.activity.getContentResolver().unregisterContentObserver(this.brightnessValueObserver);
		}
		if (this.brightnessModeObserver != null) {
			this.activity.getContentResolver().unregisterContentObserver(this.brightnessModeObserver);
		}

		if (this.timeTickReceiver !=null){
			this.activity.unregisterReceiver(this.timeTickReceiver);
		}

        super.onPause();
	}

	@Override
	public void onResume() {
        IntentFilter uiUpdateFilter = new IntentFilter();
        uiUpdateFilter.addAction(MainFragment.UI_UPDATE_ACTION);
        this.uiUpdateReceiver = new UpdateUIReceiver();
        activity.registerReceiver(this.uiUpdateReceiver, uiUpdateFilter);

		// Both observers watch their settings URI with descendants included and run their
		// callbacks through the shared static handlers.
		this.brightnessValueObserver = new BrightnessValueObserver(
                MainFragment.brightnessValueHandler, this.activity.getContentResolver(),
				this.brightnessSeekBar, this.autoBrightnessCheckBox);
		this.activity.getContentResolver().registerContentObserver(
				Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS), true,
				this.brightnessValueObserver);
		this.brightnessModeObserver = new BrightnessModeObserver(MainFragment.autoModeHandler, this.brightnessSeekBar, this.autoBrightnessCheckBox);
		this.activity.getContentResolver().registerContentObserver(Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS_MODE), true, this.brightnessModeObserver);
		this.onOffTitle.setSelected(true);

		// Registers the receiver that bindViews stored last; onPause removes it.
		this.activity.registerReceiver(this.timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));

		if (this.adView != null) {
			// Resume the AdView.
			this.adView.resume();
		}

		// Order matters here: refreshTimer recomputes and saves Preferences.turnOn in sun mode
		// before updateSwitchState reads it. Otherwise the switch would show the state from before
		// the recomputation. applyThemeColors runs last and resets the spinner adapter and
		// selection once more.
		this.updateBrightnessSeek();
		this.updateCardVisibility();
		this.refreshTimer();
		this.refreshTimeButtons();
		this.updateAlwaysGraph();
		this.updateSwitchState();
		this.applyThemeColors();
        super.onResume();
	}
}
