/*
 * Shows live readings from the device light sensor as a number and a scrolling line graph, with a
 * banner ad and card colors taken from the saved theme. Views are bound in onCreateView; the
 * sensor manager, graph and ad are set up in onActivityCreated using the activity stored by
 * onAttach. The listener is registered in onResume and removed in onPause, and each reading
 * updates the lux field, the graph series and the text view.
 */
package personal.mbbibbo.screenfilter;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Calendar;

import personal.mbbibbo.screenfilter.graphview.GraphView;
import personal.mbbibbo.screenfilter.graphview.GraphViewSeries;
import personal.mbbibbo.screenfilter.graphview.LineGraphView;
import personal.mbbibbo.screenfilter.robototextview.RobotoTextView;

// Lux Meter Fragment ------------------------------------------------------
public class LuxMeterFragment extends Fragment implements SensorEventListener {
    /**
     * Set in onAttach and used for system services and preferences, so it is only valid once the
     * fragment is attached.
     */
    protected FragmentActivity activity;
    
    // properties -----------------------------------------------------------
    private int lux = 0;
    /**
     * Highest reading seen; starts at 0 and only rises in onSensorChanged.
     */
    private int maxLux;
    private int minLux = 0;
    private SensorManager sensorManager;
    /**
     * getDefaultSensor returns null when the device has no light sensor.
     */
    private Sensor lightSensor;
    // --- UI views
    private CardView topCard = null;
    private CardView bottomCard = null;
    private RobotoTextView titleView = null;
    private RobotoTextView luxValue = null;
    private RobotoTextView recommendedTitle = null;
    private RobotoTextView livingroomTitle = null;
    private RobotoTextView livingroomValue = null;
    private RobotoTextView officeTitle = null;
    private RobotoTextView officeValue = null;
    private RobotoTextView daylightTitle = null;
    private RobotoTextView daylightValue = null;
    private RobotoTextView graphTitle = null;
    
    private LinearLayout graphContainer = null;
    private GraphView graph = null;
    private GraphViewSeries series = null;
    /**
     * X value of the latest graph point; starts at 1.0 to match the seed point, so the first
     * reading is plotted at x 2.0.
     */
    private double sampleCount = 1.0;
    
    private AdView adView = null;
    
    // functions --------------------------------------------------------------
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_luxmeter, container, false);
        bindViews(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        /* Use the LightSensor from SensorManager class */
        sensorManager = (SensorManager)activity.getSystemService(Context.SENSOR_SERVICE);
        // Needs the activity from onAttach, which the framework calls before this method.
        lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
        
        Log.i("LuxMeterFragment","onActivityCreated()");
        
        // create and format graph
        graph = new LineGraphView(activity, ""); // last param is for title
        ((LineGraphView)graph).setDrawBackground(true);
        // Seeds the series with one point at x 1.0, y 0.0 before any reading arrives.
        series = new GraphViewSeries(new GraphView.GraphViewData[] {new GraphView.GraphViewData(1.0, 0.0)});
        graph.addSeries(series);
        graph.setViewPort(1.0, 8.0);
        graph.setScalable(true);
        graph.setShowTitle(false);
        graph.setShowHorizontalLabels(false);
        graph.setShowVerticalLabels(false);
        // graphContainer was found by bindViews, so this depends on onCreateView having run first.
        graphContainer.addView(graph);
        
        recommendedTitle.setSelected(true);
        
        // banner
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        // Ad loading starts here once, while pause and resume are forwarded from the lifecycle
        // methods below.
        adView.loadAd(adRequest);
    }
    
    @Override
    public void onAttach(Activity _activity) {
        super.onAttach(_activity);
        // The cast requires a FragmentActivity host; any other Activity throws ClassCastException.
        this.activity = (FragmentActivity)_activity;
    }
    
    /**
     * Accuracy changes are ignored; only the reported values are used.
     */
    @Override
    public void onAccuracyChanged(Sensor _sensor, int accuracy) {
    }
    
    @Override
    public void onSensorChanged(SensorEvent event) {
        // The listener is registered only for the light sensor, but the type is checked before
        // values[0] is read as lux.
        if (event.sensor.getType() == Sensor.TYPE_LIGHT) {
            // The float lux value is truncated, e.g. 12.9 becomes 12.
            lux = (int) (event.values[0]);
            if (lux > maxLux) {
                maxLux = lux;
            }
            Log.i("LuxMeterFragment","Lux meter : "+lux);

            // add to graph
            sampleCount += 1.0;
            // Each reading moves one step right on the x axis, so points plot in arrival order,
            // not by time.
            series.appendData(new GraphView.GraphViewData(sampleCount, lux), true, 50);            
            
            // The text is refreshed after the graph, both from the same lux value.
            updateTextView();
        }
    }

    @Override
    public void onDestroyView() {
        // clear AD
        if (adView != null) {
            // The ad belongs to the view being torn down; nulling it makes the check in onDestroy
            // skip a second destroy.
            adView.removeAllViews();
            adView.destroy();
            adView = null;
        }        
        super.onDestroyView();
    }
    
    @Override
    public void onDestroy() {
        // Only does work if onDestroyView did not already release the ad.
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
        super.onDestroy();
    }
    
    @Override
    public void onPause() {
        // The listener is removed in this method so no readings arrive while the fragment is not
        // visible.
        super.onPause();
        
        /* Sensor is stopped from listening to changes */
        sensorManager.unregisterListener(this);

        // adView can be null here after onDestroyView, hence the check.
        if (adView != null) {
            adView.pause();
        }   
    }
    
    @Override
    public void onResume() {
        super.onResume();
        
        /* Sensor is registered for updates */
        sensorManager.registerListener(this, lightSensor, SensorManager.SENSOR_DELAY_GAME);
        // The sensor is registered just before this with SENSOR_DELAY_GAME, the faster update
        // rate, and is removed again in onPause.
        if (adView != null) {
            adView.resume();
        }
        // Re-run on every resume, so a theme changed elsewhere shows when the user returns.
        applyTheme();
    }
    
    /**
     * Finds every view the fragment touches; later methods use them without null checks, except
     * updateTextView, so the layout must hold each id.
     */
    private void bindViews(View view) {
        topCard = (CardView)view.findViewById(R.id.luxmeter_cardview_top);
        bottomCard = (CardView)view.findViewById(R.id.luxmeter_cardview_bottom);
        
        titleView = (RobotoTextView) view.findViewById(R.id.luxmeter_title);
        luxValue = (RobotoTextView) view.findViewById(R.id.luxmeter_data);
        recommendedTitle = (RobotoTextView)view.findViewById(R.id.luxmeter_recommended_title);
        livingroomTitle = (RobotoTextView)view.findViewById(R.id.luxmeter_livingroom_title);
        livingroomValue = (RobotoTextView)view.findViewById(R.id.luxmeter_livingroom_value);
        officeTitle = (RobotoTextView)view.findViewById(R.id.luxmeter_office_title);
        officeValue = (RobotoTextView)view.findViewById(R.id.luxmeter_office_value);
        daylightTitle = (RobotoTextView)view.findViewById(R.id.luxmeter_daylight_title);
        daylightValue = (RobotoTextView)view.findViewById(R.id.luxmeter_daylight_value);
        graphTitle = (RobotoTextView)view.findViewById(R.id.luxmeter_graph_title);        
        
        graphContainer = (LinearLayout)view.findViewById(R.id.llLuxGraph);
        adView = (AdView)view.findViewById(R.id.adView_luxmeter);
    }

    /**
     * Colors both cards and all text views from Preferences.colorThemeIndex; an index other than
     * 1, 2 or 3 leaves the current colors unchanged.
     */
    private void applyTheme(){
        // Reloads preferences so a theme saved after this fragment was created is used.
        Preferences.load(activity);
        
        switch (Preferences.colorThemeIndex) {
            case 1:// white cards, black text
                topCard.setCardBackgroundColor(getResources().getColor(R.color.white));
                bottomCard.setCardBackgroundColor(getResources().getColor(R.color.white));
                titleView.setTextColor(getResources().getColor(R.color.black));
                luxValue.setTextColor(getResources().getColor(R.color.black));
                recommendedTitle.setTextColor(getResources().getColor(R.color.black));
                livingroomTitle.setTextColor(getResources().getColor(R.color.black));
                livingroomValue.setTextColor(getResources().getColor(R.color.black));
                officeTitle.setTextColor(getResources().getColor(R.color.black));
                officeValue.setTextColor(getResources().getColor(R.color.black));
                daylightTitle.setTextColor(getResources().getColor(R.color.black));
                daylightValue.setTextColor(getResources().getColor(R.color.black));
                graphTitle.setTextColor(getResources().getColor(R.color.black));
                break;
            case 2:// semi-black cards, white text
                topCard.setCardBackgroundColor(getResources().getColor(R.color.semi_black));
                bottomCard.setCardBackgroundColor(getResources().getColor(R.color.semi_black));
                titleView.setTextColor(getResources().getColor(R.color.white));
                luxValue.setTextColor(getResources().getColor(R.color.white));
                recommendedTitle.setTextColor(getResources().getColor(R.color.white));
                livingroomTitle.setTextColor(getResources().getColor(R.color.white));
                livingroomValue.setTextColor(getResources().getColor(R.color.white));
                officeTitle.setTextColor(getResources().getColor(R.color.white));
                officeValue.setTextColor(getResources().getColor(R.color.white));
                daylightTitle.setTextColor(getResources().getColor(R.color.white));
                daylightValue.setTextColor(getResources().getColor(R.color.white));
                graphTitle.setTextColor(getResources().getColor(R.color.white));
                break;
            case 3:// Auto: based on sunrise, sunset
                Preferences.load(activity);
                long timeSunriseTurnOff = Preferences.timeSunriseTurnOff;
                // Night gives the dark scheme of case 2, day the light scheme of case 1.
                if (isNightTime(Preferences.timeSunsetTurnOn, timeSunriseTurnOff)) {
                    topCard.setCardBackgroundColor(getResources().getColor(R.color.semi_black));
                    bottomCard.setCardBackgroundColor(getResources().getColor(R.color.semi_black));
                    titleView.setTextColor(getResources().getColor(R.color.white));
                    luxValue.setTextColor(getResources().getColor(R.color.white));
                    recommendedTitle.setTextColor(getResources().getColor(R.color.white));
                    livingroomTitle.setTextColor(getResources().getColor(R.color.white));
                    livingroomValue.setTextColor(getResources().getColor(R.color.white));
                    officeTitle.setTextColor(getResources().getColor(R.color.white));
                    officeValue.setTextColor(getResources().getColor(R.color.white));
                    daylightTitle.setTextColor(getResources().getColor(R.color.white));
                    daylightValue.setTextColor(getResources().getColor(R.color.white));
                    graphTitle.setTextColor(getResources().getColor(R.color.white));
                }
                else {
                    topCard.setCardBackgroundColor(getResources().getColor(R.color.white));
                    bottomCard.setCardBackgroundColor(getResources().getColor(R.color.white));
                    titleView.setTextColor(getResources().getColor(R.color.black));
                    luxValue.setTextColor(getResources().getColor(R.color.black));
                    recommendedTitle.setTextColor(getResources().getColor(R.color.black));
                    livingroomTitle.setTextColor(getResources().getColor(R.color.black));
                    livingroomValue.setTextColor(getResources().getColor(R.color.black));
                    officeTitle.setTextColor(getResources().getColor(R.color.black));
                    officeValue.setTextColor(getResources().getColor(R.color.black));
                    daylightTitle.setTextColor(getResources().getColor(R.color.black));
                    daylightValue.setTextColor(getResources().getColor(R.color.black));
                    graphTitle.setTextColor(getResources().getColor(R.color.black));    
                }
                break;
        }
    }
    
    /**
     * Example: a reading of 250 shows as "250 lx"; the null check skips the update if views were
     * never bound.
     */
    private void updateTextView() {
        if (luxValue != null)
           luxValue.setText(lux +" lx");
    }

    // the stored sunset and sunrise times are always used, not the arguments
    private Boolean isNightTime(long timeSunset, long timeSunrise) {
        // Builds now, sunset and sunrise as dates in the default time zone, then compares only
        // their time of day.
        org.joda.time.DateTime dtNow = new org.joda.time.DateTime(Calendar.getInstance());
        org.joda.time.DateTime dtSunset = new org.joda.time.DateTime(Preferences.timeSunsetTurnOn);
        org.joda.time.DateTime dtSunrise = new org.joda.time.DateTime(Preferences.timeSunriseTurnOff);
        
        org.joda.time.format.DateTimeFormatter df = org.joda.time.format.DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");
        df.print(dtSunset);
        df.print(dtSunrise);        
        df.print(dtNow);
        
        // Night spans midnight: with sunset at 19:00 and sunrise at 06:30, 22:00 and 05:00 are
        // night, 12:00 is day. Both limits count as night.
        if (dtNow.getMillisOfDay() >= dtSunset.getMillisOfDay() || dtNow.getMillisOfDay() <= dtSunrise.getMillisOfDay()) {
            return true;
        }
        else {
            return false;
        }
    }
    
}
