/*
 * Shows a card of facts about the device screen and build, plus a banner ad, as a support-library
 * Fragment. The lifecycle drives the work in order. onAttach keeps the host activity, and
 * onCreateView inflates the layout and binds every view into fields. onActivityCreated then reads
 * the display and configuration into the metric fields and writes them to the value views, and
 * onResume recolors all views from the stored color theme. The getters and name helpers only read
 * the cached metric fields, so they hold real values only after readDisplayMetrics has run, while
 * the ad view is paused, resumed and destroyed alongside the fragment.
 */
package personal.mbbibbo.screenfilter;

import org.joda.time.format.DateTimeFormatter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.CardView;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.lang.reflect.Method;
import java.util.Calendar;

import personal.mbbibbo.screenfilter.robototextview.RobotoTextView;

public class ScreenInfoFragment extends Fragment {

    /**
     * Marker meaning no width or height override; it shares the value -255 with
     * SCREEN_DIMENSION_NOT_AVAILABLE, so a field that could hold either cannot tell them apart.
     */
    private static final int SCREEN_DIMENSION_NO_OVERRIDE = -255;
    /**
     * Stored in widthDp, smallestWidthDp and pixelFormat before the real value is known;
     * pixelFormat keeps it on API 17 and later.
     */
    private static final int SCREEN_DIMENSION_NOT_AVAILABLE = -255;

    /**
     * Set in onAttach and used as the Context for system services, resources and preferences; it
     * is null before attach, so every method that reads it must run after that callback.
     */
    protected FragmentActivity hostActivity;

    /**
     * Bound in bindViews from fragment_screeninfo; the fields ending in LabelView hold the
     * captions and the matching ones without Label hold the values, and applyColorScheme recolors
     * both sets together.
     */
    private CardView cardView = null;
    private RobotoTextView titleView = null;
    private RobotoTextView deviceLabelView = null;
    private RobotoTextView osVersionLabelView = null;
    private RobotoTextView screenClassLabelView = null;
    private RobotoTextView densityClassLabelView = null;
    private RobotoTextView totalWidthPixelsLabelView = null;
    private RobotoTextView totalHeightPixelsLabelView = null;
    private RobotoTextView widthDpLabelView = null;
    private RobotoTextView heightDpLabelView = null;
    private RobotoTextView smallestDpLabelView = null;
    private RobotoTextView screenDpiLabelView = null;
    private RobotoTextView actualXdpiLabelView = null;
    private RobotoTextView actualYdpiLabelView = null;
    private RobotoTextView logicalDensityLabelView = null;
    private RobotoTextView fontScaleDensityLabelView = null;
    private RobotoTextView currentOrientationLabelView = null;
    private RobotoTextView touchscreenLabelView = null;
    private RobotoTextView deviceView = null;
    private RobotoTextView osVersionView = null;
    private RobotoTextView screenClassView = null;
    private RobotoTextView densityClassView = null;
    private RobotoTextView totalWidthPixelsView = null;
    private RobotoTextView totalHeightPixelsView = null;
    private RobotoTextView widthDpView = null;
    private RobotoTextView heightDpView = null;
    private RobotoTextView smallestDpView = null;
    private RobotoTextView screenDpiView = null;
    private RobotoTextView actualXdpiView = null;
    private RobotoTextView actualYdpiView = null;
    private RobotoTextView logicalDensityView = null;
    private RobotoTextView fontScaleDensityView = null;
    private RobotoTextView currentOrientationView = null;
    private RobotoTextView touchscreenView = null;

    /**
     * Set to null once destroyed in onDestroyView or onDestroy, which is why every ad call first
     * checks it for null.
     */
    private AdView adView=null;

    /*######################### DisplayMetrics ##########################*/
    private Display display;
    /**
     * Configuration of the host activity at the time readDisplayMetrics ran; the dp values, size
     * class, orientation and touchscreen type all come from it.
     */
    private Configuration configuration;

    /**
     * Only the size bits of screenLayout, one of the SCREENLAYOUT_SIZE_* values 0 to 4, read later
     * by sizeName.
     */
    private int screenLayoutSize;
    /**
     * Pixel size from Display.getSize when reflection finds that method, otherwise from the
     * deprecated getWidth and getHeight.
     */
    private int screenWidthPx;
    private int screenHeightPx;
    /**
     * Both are reset to SCREEN_DIMENSION_NO_OVERRIDE in readDisplayMetrics before use, so the dp
     * formulas take the measured pixel sizes.
     */
    private int widthOverride;
    private int heightOverride;

    /**
     * On API 13 and later width and smallest width come from Configuration; below that all three
     * are computed from pixels and density.
     */
    private int widthDp;
    private int heightDp;
    private int smallestWidthDp;

    private int densityDpi;

    /**
     * Physical pixels per inch as reported by DisplayMetrics and displayed unchanged; the inch
     * calculation swaps in densityDpi when either is below 1.
     */
    private float xdpi;
    private float ydpi;
    private double density;
    private float scaledDensity;

    /**
     * Physical size computed from metrics pixels and dpi; the diagonal values are rounded to 0.1
     * inch and to whole millimetres.
     */
    private double widthInches;
    private double heightInches;
    private double diagonalInches;
    private double diagonalMm;
    /*#################### DisplayMetrics (END) #########################*/

    private int screenLayoutLong;
    /**
     * Raw Configuration codes: a TOUCHSCREEN_* value here and an ORIENTATION_* value in
     * orientation.
     */
    private int touchscreenType;
    private int orientation;
    /**
     * Localized orientation text cached by loadOrientationName; null until readDisplayMetrics has
     * run.
     */
    private String orientationName;
    /**
     * Read from Display.getPixelFormat only below API 17; otherwise it stays
     * SCREEN_DIMENSION_NOT_AVAILABLE.
     */
    private int pixelFormat;
	
    /**
     * Returns true when the current moment is at or after sunset, or at or before sunrise,
     * compared by time of day (getMillisOfDay). Because the two tests are joined by OR, night is two open-ended
     * ranges, not one interval. This lets a window match even when sunset comes after sunrise in
     * time-of-day order.
     */
    private Boolean isNightTime(long timeSunset,long timeSunrise){
    	
		// The current moment comes from the default Calendar, and the two stored millisecond
		// instants become DateTimes so that only their time of day is compared below.
		org.joda.time.DateTime now = new org.joda.time.DateTime(Calendar.getInstance());
		org.joda.time.DateTime sunset=new org.joda.time.DateTime(timeSunset);
		org.joda.time.DateTime sunrise = new org.joda.time.DateTime(timeSunrise);
		DateTimeFormatter df = org.joda.time.format.DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");
		df.print(sunset);df.print(sunrise);df.print(now);
		// Example: with sunset 20:00 and sunrise 06:00 the result is true at 23:00 (after sunset)
		// and at 05:30 (before sunrise), and false at 12:00, which fails both tests; the date part
		// of each instant plays no role.
		if (now.getMillisOfDay()>= sunset.getMillisOfDay() || now.getMillisOfDay() <= sunrise.getMillisOfDay()){
			return true;
		}else{
			return false;
		}
    }
    
    /**
     * Maps an ORIENTATION_* code to a localized string; the default label shares the undefined
     * case, so any code outside the four known ones, such as 7, also yields the undefined text.
     */
    private String orientationLabel(Context context,int orientation){
    	switch (orientation){
    	default:
    	case Configuration.ORIENTATION_UNDEFINED:
    		return context.getString(R.string.undefined);
    	case Configuration.ORIENTATION_PORTRAIT:
    		return context.getString(R.string.orientation_portrait);
    	case Configuration.ORIENTATION_LANDSCAPE:
    		return context.getString(R.string.orientation_landscape);
    	case Configuration.ORIENTATION_SQUARE:
    		return context.getString(R.string.orientation_square);
    	}
    }
    
	/**
	 * Looks up every caption, value, card and ad view in the inflated layout and keeps them in
	 * fields. It must run, as onCreateView does, before onActivityCreated and onResume touch those
	 * fields, or they would throw NullPointerException. Each cast assumes the layout declares that
	 * id with that view type.
	 */
	private void bindViews(View view) {
		cardView=(CardView) view.findViewById(R.id.screeninfo_cardview);
		titleView=(RobotoTextView) view.findViewById(R.id.screeninfo_title);
		deviceLabelView=(RobotoTextView) view.findViewById(R.id.screeninfo_device_label);
		osVersionLabelView=(RobotoTextView) view.findViewById(R.id.screeninfo_os_version_label);
		screenClassLabelView=(RobotoTextView) view.findViewById(R.id.screeninfo_screen_class_label);
		densityClassLabelView=(RobotoTextView) view.findViewById(R.id.screeninfo_density_class_label);
		totalWidthPixelsLabelView=(RobotoTextView) view.findViewById(R.id.screeninfo_total_width_pixels_label);
		totalHeightPixelsLabelView=(RobotoTextView) view.findViewById(R.id.screeninfo_total_height_pixels_label);
		widthDpLabelView=(RobotoTextView) view.findViewById(R.id.screeninfo_width_dp_label);
		heightDpLabelView=(RobotoTextView) view.findViewById(R.id.screeninfo_height_dp_label);
		smallestDpLabelView=(RobotoTextView) view.findViewById(R.id.screeninfo_smallest_dp_label);
		screenDpiLabelView=(RobotoTextView) view.findViewById(R.id.screeninfo_screen_dpi_label);
		actualXdpiLabelView=(RobotoTextView) view.findViewById(R.id.screeninfo_actual_xdpi_label);
		actualYdpiLabelView=(RobotoTextView) view.findViewById(R.id.screeninfo_actual_ydpi_label);
		logicalDensityLabelView=(RobotoTextView) view.findViewById(R.id.screeninfo_logical_density_label);
		fontScaleDensityLabelView=(RobotoTextView) view.findViewById(R.id.screeninfo_font_scale_density_label);
		currentOrientationLabelView=(RobotoTextView) view.findViewById(R.id.screeninfo_current_orientation_label);
		touchscreenLabelView=(RobotoTextView) view.findViewById(R.id.screeninfo_touchscreen_label);
		deviceView=(RobotoTextView) view.findViewById(R.id.screeninfo_device_name);
		osVersionView=(RobotoTextView) view.findViewById(R.id.screeninfo_os_version);
		screenClassView=(RobotoTextView) view.findViewById(R.id.screeninfo_screen_class);
		densityClassView=(RobotoTextView) view.findViewById(R.id.screeninfo_density_class);
		totalWidthPixelsView=(RobotoTextView) view.findViewById(R.id.screeninfo_total_width_pixels);
		totalHeightPixelsView=(RobotoTextView) view.findViewById(R.id.screeninfo_total_height_pixels);
		widthDpView=(RobotoTextView) view.findViewById(R.id.screeninfo_width_dp);
		heightDpView=(RobotoTextView) view.findViewById(R.id.screeninfo_height_dp);
		smallestDpView=(RobotoTextView) view.findViewById(R.id.screeninfo_smallest_dp);
		screenDpiView=(RobotoTextView) view.findViewById(R.id.screeninfo_screen_dpi);
		actualXdpiView=(RobotoTextView) view.findViewById(R.id.screeninfo_actual_xdpi);
		actualYdpiView=(RobotoTextView) view.findViewById(R.id.screeninfo_actual_ydpi);
		logicalDensityView=(RobotoTextView) view.findViewById(R.id.screeninfo_logical_density);
		fontScaleDensityView=(RobotoTextView) view.findViewById(R.id.screeninfo_font_scale_density);
		currentOrientationView=(RobotoTextView) view.findViewById(R.id.screeninfo_current_orientation);
		touchscreenView=(RobotoTextView) view.findViewById(R.id.screeninfo_touchscreen);
		adView=(AdView) view.findViewById(R.id.adView_screeninfo);
	}

    /**
     * Takes the orientation code from the fragment's own resources but the strings from the passed
     * context, so both must belong to the same attached host.
     */
    private void loadOrientationName(Context context){
    	Configuration config = getResources().getConfiguration();
    	orientationName = orientationLabel(context, config.orientation);    	
    }
    
    /**
     * Fills every metric field from the default display and the host's configuration, and needs
     * hostActivity set, so it runs from onActivityCreated. Order matters: heightDp must exist
     * before the pre-API-13 branch uses it for smallestWidthDp, and loadOrientationName runs near
     * the end to cache the label.
     */
    private void readDisplayMetrics(){
        Context context=hostActivity;
        display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        //Retrieve Display Metrics
        configuration = context.getResources().getConfiguration();
        // Masking keeps only the size bits; the long-screen bits are read separately into
        // screenLayoutLong further down.
        screenLayoutSize = configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        // getSize is called through reflection so the code still runs where that method is absent;
        // any exception, including NoSuchMethodException, drops to the deprecated getters.
        try {
            //Try to use getSize through reflection
            Class c = display.getClass();
            Method m = c.getMethod("getSize", Point.class);
            Point realSize = new Point();
            m.invoke(display, realSize);
            screenWidthPx = realSize.x;
            screenHeightPx = realSize.y;
        } catch (Exception e){
            //Otherwise, use deprecated
            screenWidthPx = display.getWidth();
            screenHeightPx = display.getHeight();
        }

        // Resetting both overrides to the sentinel makes the ternaries below pick the measured
        // pixel size.
        widthOverride = SCREEN_DIMENSION_NO_OVERRIDE;
        heightOverride = SCREEN_DIMENSION_NO_OVERRIDE;

        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        // Adding 0.5 before the int cast rounds to nearest: 1920 px at density 3.0 gives 640.0 +
        // 0.5, truncated to 640; 1000 px at 1.5 gives 666.67 + 0.5 = 667.17, so 667.
        heightDp = (int) (((double) (heightOverride == SCREEN_DIMENSION_NO_OVERRIDE ? screenHeightPx : heightOverride)) / metrics.density + 0.5);
        widthDp = SCREEN_DIMENSION_NOT_AVAILABLE;
        smallestWidthDp = SCREEN_DIMENSION_NOT_AVAILABLE;

        // Configuration.screenWidthDp and smallestScreenWidthDp exist from API 13, so only there
        // are they read directly.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2){
            widthDp = configuration.screenWidthDp;
            smallestWidthDp = configuration.smallestScreenWidthDp;
        }else{
            // Same rounding as heightDp, and smallestWidthDp is the lesser of the two: 720 by 1280
            // px at density 2.0 gives widthDp 360, heightDp 640 and smallest 360.
            widthDp = (int) ((double)(widthOverride == SCREEN_DIMENSION_NO_OVERRIDE? screenWidthPx: widthOverride) / metrics.density + 0.5);
            smallestWidthDp = widthDp <= heightDp ? widthDp : heightDp;
        }
        densityDpi = metrics.densityDpi;
        xdpi = metrics.xdpi;
        ydpi = metrics.ydpi;
        density = metrics.density;
        scaledDensity = metrics.scaledDensity;

        /*COMPUTE SCREEN SIZE IN INCHES*/
        //fall back to densityDpi when the reported dpi is below 1
        double xdpi_ = metrics.xdpi >= 1 ?  metrics.xdpi : metrics.densityDpi;
        double ydpi_ = metrics.ydpi >= 1 ?  metrics.ydpi : metrics.densityDpi;

        // These use metrics.widthPixels and heightPixels, not screenWidthPx and screenHeightPx.
        // Example at 480 dpi on both axes: 1080 px gives 2.25 in and 1920 px gives 4.0 in.
        widthInches = metrics.widthPixels / xdpi_;
        heightInches = metrics.heightPixels / ydpi_;
        // Continuing the example, sqrt(2.25² + 4.0²) = sqrt(21.0625), about 4.589 in.
        double diagonal = Math.sqrt(Math.pow(widthInches, 2) + Math.pow(heightInches, 2));
        // Rounds to one decimal: 4.589 × 10 + 0.5 = 46.39, floored to 46 and divided by 10 gives
        // 4.6 in; the next line gives 4.589 × 25.4 + 0.5, about 117.07, floored to 117 mm.
        diagonalInches = Math.floor(diagonal * 10 + 0.5) / 10;
        diagonalMm = Math.floor(diagonal * 25.4 + 0.5);


        // Keeps only the long-screen bits of screenLayout: SCREENLAYOUT_LONG_NO,
        // SCREENLAYOUT_LONG_YES or undefined.
        screenLayoutLong = configuration.screenLayout & Configuration.SCREENLAYOUT_LONG_MASK;
        orientation = configuration.orientation;
        touchscreenType = configuration.touchscreen;

        // Runs after configuration is read; the cached name is what getOrientationName returns.
        loadOrientationName(context);
        pixelFormat = SCREEN_DIMENSION_NOT_AVAILABLE;
        // Display.getPixelFormat is deprecated from API 17, so it is queried only below that
        // level.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
            pixelFormat = display.getPixelFormat();
    }
    
	/**
	 * Recolors the card and all text views from Preferences.colorThemeIndex, read after
	 * Preferences.load(hostActivity). Index 1 gives black text on a white card, 2 white text on a
	 * semi-black card, and 3 picks one of those two looks through isNightTime. Any other index
	 * leaves the layout's own colors. It runs on every onResume, so a theme changed elsewhere
	 * shows when the user comes back.
	 */
	private void applyColorScheme() {
		Preferences.load(hostActivity);
		switch(Preferences.colorThemeIndex){
		case 1://black
			cardView.setCardBackgroundColor(getResources().getColor(R.color.white));
			titleView.setTextColor(getResources().getColor(R.color.black));
			deviceLabelView.setTextColor(getResources().getColor(R.color.black));
			osVersionLabelView.setTextColor(getResources().getColor(R.color.black));
			screenClassLabelView.setTextColor(getResources().getColor(R.color.black));
			densityClassLabelView.setTextColor(getResources().getColor(R.color.black));
			totalWidthPixelsLabelView.setTextColor(getResources().getColor(R.color.black));
			totalHeightPixelsLabelView.setTextColor(getResources().getColor(R.color.black));
			widthDpLabelView.setTextColor(getResources().getColor(R.color.black));
			heightDpLabelView.setTextColor(getResources().getColor(R.color.black));
			smallestDpLabelView.setTextColor(getResources().getColor(R.color.black));
			screenDpiLabelView.setTextColor(getResources().getColor(R.color.black));
			actualXdpiLabelView.setTextColor(getResources().getColor(R.color.black));
			actualYdpiLabelView.setTextColor(getResources().getColor(R.color.black));
			logicalDensityLabelView.setTextColor(getResources().getColor(R.color.black));
			fontScaleDensityLabelView.setTextColor(getResources().getColor(R.color.black));
			currentOrientationLabelView.setTextColor(getResources().getColor(R.color.black));
			touchscreenLabelView.setTextColor(getResources().getColor(R.color.black));
			
			deviceView.setTextColor(getResources().getColor(R.color.black));
			deviceView.setSelected(true);
			osVersionView.setTextColor(getResources().getColor(R.color.black));
			screenClassView.setTextColor(getResources().getColor(R.color.black));
			densityClassView.setTextColor(getResources().getColor(R.color.black));
			totalWidthPixelsView.setTextColor(getResources().getColor(R.color.black));
			totalHeightPixelsView.setTextColor(getResources().getColor(R.color.black));
			widthDpView.setTextColor(getResources().getColor(R.color.black));
			heightDpView.setTextColor(getResources().getColor(R.color.black));
			smallestDpView.setTextColor(getResources().getColor(R.color.black));
			screenDpiView.setTextColor(getResources().getColor(R.color.black));
			actualXdpiView.setTextColor(getResources().getColor(R.color.black));
			actualYdpiView.setTextColor(getResources().getColor(R.color.black));
			logicalDensityView.setTextColor(getResources().getColor(R.color.black));
			fontScaleDensityView.setTextColor(getResources().getColor(R.color.black));
			currentOrientationView.setTextColor(getResources().getColor(R.color.black));
			touchscreenView.setTextColor(getResources().getColor(R.color.black));
			break;
		case 2://white
			cardView.setCardBackgroundColor(getResources().getColor(R.color.semi_black));
			titleView.setTextColor(getResources().getColor(R.color.white));
			deviceLabelView.setTextColor(getResources().getColor(R.color.white));
			osVersionLabelView.setTextColor(getResources().getColor(R.color.white));
			screenClassLabelView.setTextColor(getResources().getColor(R.color.white));
			densityClassLabelView.setTextColor(getResources().getColor(R.color.white));
			totalWidthPixelsLabelView.setTextColor(getResources().getColor(R.color.white));
			totalHeightPixelsLabelView.setTextColor(getResources().getColor(R.color.white));
			widthDpLabelView.setTextColor(getResources().getColor(R.color.white));
			heightDpLabelView.setTextColor(getResources().getColor(R.color.white));
			smallestDpLabelView.setTextColor(getResources().getColor(R.color.white));
			screenDpiLabelView.setTextColor(getResources().getColor(R.color.white));
			actualXdpiLabelView.setTextColor(getResources().getColor(R.color.white));
			actualYdpiLabelView.setTextColor(getResources().getColor(R.color.white));
			logicalDensityLabelView.setTextColor(getResources().getColor(R.color.white));
			fontScaleDensityLabelView.setTextColor(getResources().getColor(R.color.white));
			currentOrientationLabelView.setTextColor(getResources().getColor(R.color.white));
			touchscreenLabelView.setTextColor(getResources().getColor(R.color.white));
			
			deviceView.setTextColor(getResources().getColor(R.color.white));
			deviceView.setSelected(true);
			osVersionView.setTextColor(getResources().getColor(R.color.white));
			screenClassView.setTextColor(getResources().getColor(R.color.white));
			densityClassView.setTextColor(getResources().getColor(R.color.white));
			totalWidthPixelsView.setTextColor(getResources().getColor(R.color.white));
			totalHeightPixelsView.setTextColor(getResources().getColor(R.color.white));
			widthDpView.setTextColor(getResources().getColor(R.color.white));
			heightDpView.setTextColor(getResources().getColor(R.color.white));
			smallestDpView.setTextColor(getResources().getColor(R.color.white));
			screenDpiView.setTextColor(getResources().getColor(R.color.white));
			actualXdpiView.setTextColor(getResources().getColor(R.color.white));
			actualYdpiView.setTextColor(getResources().getColor(R.color.white));
			logicalDensityView.setTextColor(getResources().getColor(R.color.white));
			fontScaleDensityView.setTextColor(getResources().getColor(R.color.white));
			currentOrientationView.setTextColor(getResources().getColor(R.color.white));
			touchscreenView.setTextColor(getResources().getColor(R.color.white));
			break;
		case 3://auto look
			Preferences.load(hostActivity);
			long timeSunrise = Preferences.timeSunriseTurnOff;
			// Night, judged against the stored sunset turn-on and sunrise turn-off instants, takes
			// the same white-on-semi-black look as index 2; day takes the look of index 1.
			if (isNightTime(Preferences.timeSunsetTurnOn,timeSunrise)){
				//white
				cardView.setCardBackgroundColor(getResources().getColor(R.color.semi_black));
				titleView.setTextColor(getResources().getColor(R.color.white));
				deviceLabelView.setTextColor(getResources().getColor(R.color.white));
				osVersionLabelView.setTextColor(getResources().getColor(R.color.white));
				screenClassLabelView.setTextColor(getResources().getColor(R.color.white));
				densityClassLabelView.setTextColor(getResources().getColor(R.color.white));
				totalWidthPixelsLabelView.setTextColor(getResources().getColor(R.color.white));
				totalHeightPixelsLabelView.setTextColor(getResources().getColor(R.color.white));
				widthDpLabelView.setTextColor(getResources().getColor(R.color.white));
				heightDpLabelView.setTextColor(getResources().getColor(R.color.white));
				smallestDpLabelView.setTextColor(getResources().getColor(R.color.white));
				screenDpiLabelView.setTextColor(getResources().getColor(R.color.white));
				actualXdpiLabelView.setTextColor(getResources().getColor(R.color.white));
				actualYdpiLabelView.setTextColor(getResources().getColor(R.color.white));
				logicalDensityLabelView.setTextColor(getResources().getColor(R.color.white));
				fontScaleDensityLabelView.setTextColor(getResources().getColor(R.color.white));
				currentOrientationLabelView.setTextColor(getResources().getColor(R.color.white));
				touchscreenLabelView.setTextColor(getResources().getColor(R.color.white));
				
				deviceView.setTextColor(getResources().getColor(R.color.white));
				deviceView.setSelected(true);
				osVersionView.setTextColor(getResources().getColor(R.color.white));
				screenClassView.setTextColor(getResources().getColor(R.color.white));
				densityClassView.setTextColor(getResources().getColor(R.color.white));
				totalWidthPixelsView.setTextColor(getResources().getColor(R.color.white));
				totalHeightPixelsView.setTextColor(getResources().getColor(R.color.white));
				widthDpView.setTextColor(getResources().getColor(R.color.white));
				heightDpView.setTextColor(getResources().getColor(R.color.white));
				smallestDpView.setTextColor(getResources().getColor(R.color.white));
				screenDpiView.setTextColor(getResources().getColor(R.color.white));
				actualXdpiView.setTextColor(getResources().getColor(R.color.white));
				actualYdpiView.setTextColor(getResources().getColor(R.color.white));
				logicalDensityView.setTextColor(getResources().getColor(R.color.white));
				fontScaleDensityView.setTextColor(getResources().getColor(R.color.white));
				currentOrientationView.setTextColor(getResources().getColor(R.color.white));
				touchscreenView.setTextColor(getResources().getColor(R.color.white));
			}else{
				//black
				cardView.setCardBackgroundColor(getResources().getColor(R.color.white));
				titleView.setTextColor(getResources().getColor(R.color.black));
				deviceLabelView.setTextColor(getResources().getColor(R.color.black));
				osVersionLabelView.setTextColor(getResources().getColor(R.color.black));
				screenClassLabelView.setTextColor(getResources().getColor(R.color.black));
				densityClassLabelView.setTextColor(getResources().getColor(R.color.black));
				totalWidthPixelsLabelView.setTextColor(getResources().getColor(R.color.black));
				totalHeightPixelsLabelView.setTextColor(getResources().getColor(R.color.black));
				widthDpLabelView.setTextColor(getResources().getColor(R.color.black));
				heightDpLabelView.setTextColor(getResources().getColor(R.color.black));
				smallestDpLabelView.setTextColor(getResources().getColor(R.color.black));
				screenDpiLabelView.setTextColor(getResources().getColor(R.color.black));
				actualXdpiLabelView.setTextColor(getResources().getColor(R.color.black));
				actualYdpiLabelView.setTextColor(getResources().getColor(R.color.black));
				logicalDensityLabelView.setTextColor(getResources().getColor(R.color.black));
				fontScaleDensityLabelView.setTextColor(getResources().getColor(R.color.black));
				currentOrientationLabelView.setTextColor(getResources().getColor(R.color.black));
				touchscreenLabelView.setTextColor(getResources().getColor(R.color.black));
				
				deviceView.setTextColor(getResources().getColor(R.color.black));
				deviceView.setSelected(true);
				osVersionView.setTextColor(getResources().getColor(R.color.black));
				screenClassView.setTextColor(getResources().getColor(R.color.black));
				densityClassView.setTextColor(getResources().getColor(R.color.black));
				totalWidthPixelsView.setTextColor(getResources().getColor(R.color.black));
				totalHeightPixelsView.setTextColor(getResources().getColor(R.color.black));
				widthDpView.setTextColor(getResources().getColor(R.color.black));
				heightDpView.setTextColor(getResources().getColor(R.color.black));
				smallestDpView.setTextColor(getResources().getColor(R.color.black));
				screenDpiView.setTextColor(getResources().getColor(R.color.black));
				actualXdpiView.setTextColor(getResources().getColor(R.color.black));
				actualYdpiView.setTextColor(getResources().getColor(R.color.black));
				logicalDensityView.setTextColor(getResources().getColor(R.color.black));
				fontScaleDensityView.setTextColor(getResources().getColor(R.color.black));
				currentOrientationView.setTextColor(getResources().getColor(R.color.black));
				touchscreenView.setTextColor(getResources().getColor(R.color.black));
			}
			break;
		// Index 0 and any other unlisted value change no colors.
		default:
			break;
		}
		
	}
	
	/**
	 * @return android.os.Build.MODEL
	 */
    public String getDeviceModel(){
        return Build.MODEL;
    }
    
    /**
     * @return a name for the Configuration.SCREENLAYOUT_SIZE_* value:<ul>
     * <li>1: small</li>
     * <li>2: normal</li>
     * <li>3: large</li>
     * <li>4: xlarge</li>
     * </ul>
     */
    public String sizeName(Context context){
        // Reads the cached screenLayoutSize, so before readDisplayMetrics the field is 0 and the
        // result is the undefined text; sizes 1 to 4 return fixed English names, not resource
        // strings.
        switch (screenLayoutSize){
        case Configuration.SCREENLAYOUT_SIZE_SMALL:
        	return "small";
        case Configuration.SCREENLAYOUT_SIZE_NORMAL:
            return "normal";
        case Configuration.SCREENLAYOUT_SIZE_LARGE:
            return "large";
        case Configuration.SCREENLAYOUT_SIZE_XLARGE:
            return "xlarge";
        case Configuration.SCREENLAYOUT_SIZE_UNDEFINED:
            return context.getString(R.string.undefined);
        default:
            return context.getString(R.string.unknown);
        }
    }
    
    public String getOsVersion(){
        return Build.VERSION.RELEASE;
    }
	
	/**
	 * @return the density bucket name for densityDpi
	 */
    public String densityName(Context context){
        // Only the six listed buckets are named (120, 160, 213, 240, 320 and 480 dpi); any other
        // value, such as 640 or 420, returns the unknown text.
        switch (densityDpi) {
        case DisplayMetrics.DENSITY_LOW:
            return "ldpi";
        case DisplayMetrics.DENSITY_MEDIUM:
            return "mdpi";
        case DisplayMetrics.DENSITY_HIGH:
            return "hdpi";
        case DisplayMetrics.DENSITY_TV:
            return "tvdpi";
        case DisplayMetrics.DENSITY_XHIGH:
            return "xhdpi";
        case DisplayMetrics.DENSITY_XXHIGH:
            return "xxhdpi";
        default:
            return context.getString(R.string.unknown);
        }
    }
    
    /**
     * @return screenWidthPx
     */
    public int getScreenWidthPx() {
        // Like the other getters here, returns the value cached at the last readDisplayMetrics
        // call; a later display change is not re-read.
        return screenWidthPx;
    }
    
    /**
     * @return a human-readable orientation: Undefined, Portrait, Landscape, Square
     */
    public String getOrientationName(Context context){
		 // Returns the label cached by loadOrientationName; it is null if readDisplayMetrics has
		 // not yet run.
		 return orientationName;
    }
    
    /**
     * @return screenHeightPx
     */
    public int getScreenHeightPx() {
        return screenHeightPx;
    }

    /**
     * @return a human-readable touchscreen type: NoTouch, Stylus, Finger
     */
    public String touchscreenName(Context context){
       // TOUCHSCREEN_UNDEFINED and any unlisted code both reach the default and yield the
       // undefined text.
       switch (touchscreenType){
        case Configuration.TOUCHSCREEN_NOTOUCH:
        	return context.getString(R.string.touchscreen_none);
        case Configuration.TOUCHSCREEN_FINGER:
			return context.getString(R.string.touchscreen_finger);
        case Configuration.TOUCHSCREEN_STYLUS:
			return context.getString(R.string.touchscreen_stylus);
        default:
            return context.getString(R.string.undefined);      
        }
    	
    }

    /**
     * @return widthDp
     */
    public int getWidthDp() {
        return widthDp;
    }

    /**
     * @return heightDp
     */
    public int getHeightDp() {
        return heightDp;
    }

    /**
     * @return smallestWidthDp
     */
    public int getSmallestWidthDp() {
        // The lesser of widthDp and heightDp below API 13; otherwise the configuration's
        // smallestScreenWidthDp.
        return smallestWidthDp;
    }

    /**
     * @return densityDpi
     */
    public int getDensityDpi() {
        return densityDpi;
    }

    /**
     * @return xdpi
     */
    public float getXdpi() {
        return xdpi;
    }

    /**
     * @return ydpi
     */
    public float getYdpi() {
        return ydpi;
    }

    /**
     * @return density
     */
    public double getDensity() {
        // Held as a double though DisplayMetrics.density is a float, so Double.toString can print
        // more digits than Float.toString: 2.625f prints as 2.625 either way, but 1.33f widens to
        // 1.3300000429153442.
        return density;
    }

    /**
     * @return scaledDensity
     */
    public float getScaledDensity() {
        return scaledDensity;
    }
	
	/**
	 * Runs after onAttach and onCreateView in the Fragment lifecycle, so hostActivity and the
	 * bound views are ready. It reads the metrics once and writes each value to its view in Java's
	 * default number text form.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		Context context=hostActivity;
		
		readDisplayMetrics();
		
		deviceView.setText(getDeviceModel());
		deviceView.setSelected(true);
		osVersionView.setText(getOsVersion());
		screenClassView.setText(sizeName(context));
		densityClassView.setText(densityName(context));
		totalWidthPixelsView.setText(Integer.toString(getScreenWidthPx()));
		totalHeightPixelsView.setText(Integer.toString(getScreenHeightPx()));
		widthDpView.setText(Integer.toString(getWidthDp()));
		heightDpView.setText(Integer.toString(getHeightDp()));
		smallestDpView.setText(Integer.toString(getSmallestWidthDp()));
		screenDpiView.setText(Integer.toString(getDensityDpi()));
		actualXdpiView.setText(Float.toString(getXdpi()));
		actualYdpiView.setText(Float.toString(getYdpi()));
		logicalDensityView.setText(Double.toString(getDensity()));
		fontScaleDensityView.setText(Float.toString(getScaledDensity()));
		currentOrientationView.setText(getOrientationName(context));
		touchscreenView.setText(touchscreenName(context));
  	    
 		// GOOGLE ADS: Create your ad request
 		AdRequest adRequest = new AdRequest.Builder()
 		    .build();
 		// A default AdRequest with no targeting is built and loaded into the ad view bound from
 		// the layout.
 		adView.loadAd(adRequest);
	}
	
	/**
	 * The cast requires the host to be a FragmentActivity; the stored reference serves as Context
	 * in later callbacks.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.hostActivity=(FragmentActivity) activity;
	}

	/**
	 * Inflates without attaching to container, since the framework adds the returned view itself,
	 * then binds all fields from it.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		//Inflating the fragment
        View rootView=inflater.inflate(R.layout.fragment_screeninfo, container, false);
        bindViews(rootView);
        return rootView;
	}
	
    /**
     * onDestroyView normally runs first and nulls adView, so this branch only destroys an ad view
     * still held at this point.
     */
    @Override
    public void onDestroy() {
        if (adView != null) {
           adView.destroy();
           adView=null;
        }
        super.onDestroy();
    }
    
    /**
     * Removes the ad's children and destroys it along with the view hierarchy. Nulling the field
     * stops onPause, onResume and onDestroy from touching it, and a later onCreateView binds a
     * fresh ad view.
     */
    @Override
    public void onDestroyView() {
        if (adView != null) {
           adView.removeAllViews();
           adView.destroy();
           adView=null;
        }
        super.onDestroyView();
    }
	
	  /**
	   * Pauses the ad before the fragment itself pauses.
	   */
	  @Override
	  public void onPause() {
	    if (adView != null) {
	      adView.pause();
	    }
	    super.onPause();
	  }

	  /**
	   * Resumes the ad, puts the device name view back in the selected state and reapplies the
	   * color scheme each time the fragment returns, so preference changes made while it was
	   * hidden take effect; super.onResume is called after this work.
	   */
	  @Override
	  public void onResume() {
	    if (adView != null) {
	      adView.resume();
	    }
	    deviceView.setSelected(true);
	    applyColorScheme();
	    
	    super.onResume();
	  }
	
}
