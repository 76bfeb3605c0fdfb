/*
 * Screen showing the current clock time, the stored sunrise and sunset switch times and the
 * device's latitude and longitude, coloured by the saved theme. onStart builds and connects a
 * GoogleApiClient, and onConnected reads a location through updateLocation. updateLocation uses
 * the fused provider when Play services report success and LocationManager otherwise. onResume
 * recolours the views, fills the sun times from Preferences, registers the tick receiver and
 * starts a one-second Timer. That Timer's TimeTickTask posts CurrentTimeTask to the clock view, so
 * the text only changes on the UI thread. onPause cancels the timer and unregisters the receiver,
 * so it relies on onResume having run; readings are kept in lastLocation and written to the
 * latitude and longitude texts.
 */
package personal.mbbibbo.screenfilter;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import personal.mbbibbo.screenfilter.robototextview.RobotoTextView;
import personal.mbbibbo.screenfilter.sunrisesunset.RangeSeekBarSun;

public class SunriseSunsetFragment
        extends Fragment
        implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        com.google.android.gms.location.LocationListener {
    protected FragmentActivity activity;
    /**
     * A single Runnable reused for every tick: postTimeUpdate queues it on the clock view each
     * second, and there it calls updateCurrentTime.
     */
    private final Runnable updateTimeTask = new CurrentTimeTask(this);
    /**
     * Exists only between onResume and onPause: onResume creates and schedules it, and onPause
     * cancels it and sets it to null, so onPause depends on the preceding onResume.
     */
    private Timer timer;
    private CardView topCard = null;
    private RobotoTextView currentTimeTitle = null;
    private RobotoTextView currentTime = null;
    /**
     * 24-hour pattern HH:mm:ss in the default locale, for example 09:05:03; it is built in
     * onActivityCreated, and updateCurrentTime needs it set before it runs.
     */
    private DateFormat timeFormat;
    private CardView bottomCard = null;
    private TextView dateTitle;
    private TextView locationTitle;
    private TextView latitudeText;
    private TextView longitudeText;
    private RobotoTextView timesTitle = null;
    private RobotoTextView sunriseTitle = null;
    private RobotoTextView sunriseTimeText = null;
    private DateTime sunriseTime;
    private RobotoTextView sunriseDate = null;
    private RobotoTextView sunsetTitle = null;
    private DateTime sunsetTime;
    private RobotoTextView sunsetTimeText = null;
    private RobotoTextView sunsetDate = null;
    RangeSeekBarSun sunGraph = null;
    private AdView adView = null;
    private Boolean isConnecting = false;
    private Boolean isConnected = false;
    /**
     * Location
     */
    private boolean isLocationRequested = false;
    private LocationRequest locationRequest;
    private GoogleApiClient apiClient;
    private static int updateIntervalMs = 10000;
    private static int fastestIntervalMs = 5000;
    private static int minDistanceM = 10;
    private LocationManager locationManager = null;
    /**
     * Fallback listener, held so the timeout tasks remove the same object that was registered;
     * null until the LocationManager path first runs.
     */
    private android.location.LocationListener androidLocationListener = null;
    /**
     * Written by onLocationChanged, updateLocation and AndroidLocationListener; stays null until
     * a fix is read.
     */
    Location lastLocation = null;

    // The arguments are not used; the stored sunset and sunrise times are read again
    private Boolean isNightTime(long todaySunset, long todaySunrise) {
        // Only the time of day is compared, in the default zone, so the stored dates do not
        // matter: with sunset at 19:30 and sunrise at 06:45, 22:00 and 05:00 count as night, 12:00
        // counts as day, and both boundary times count as night.
        DateTime now = new DateTime(Calendar.getInstance());
        DateTime sunset = new DateTime(Preferences.timeSunsetTurnOn);
        DateTime sunrise = new DateTime(Preferences.timeSunriseTurnOff);
        DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");
        formatter.print(sunset);
        formatter.print(sunrise);
        formatter.print(now);
        return now.getMillisOfDay() >= sunset.getMillisOfDay() || now.getMillisOfDay() <= sunrise.getMillisOfDay();
    }

    /**
     * Zero-pads values below 10 to two digits, so 7 gives "07" and 12 gives "12"; padHour,
     * padMinute and padMonth do the same for their fields.
     */
    private String padDay (int day) {
        return day < 10 ? "0" + day : String.valueOf(day);
    }

    private String padHour (int hour) {
        return hour < 10 ? "0" + hour : String.valueOf(hour);
    }

    private String padMinute (int minute) {
        return minute < 10 ? "0" + minute : String.valueOf(minute);
    }


    /**
     * Reloads Preferences, then colours the views by colorThemeIndex: 1 is light, 2 is dark, and 3
     * is chosen by isNightTime at the moment it runs. Any other index leaves the colours as they
     * are. It needs the views from bindViews; since onResume calls it, an automatic theme is only
     * re-evaluated when the screen resumes, not as time passes.
     */
    private void applyTheme() {
        Preferences.load(activity);
        switch(Preferences.colorThemeIndex) {
            case 3://Automatic
                Preferences.load(activity);
                long todaySunrise = Preferences.timeSunriseTurnOff;
                long todaySunset = Preferences.timeSunsetTurnOn;
                boolean night = isNightTime(todaySunset, todaySunrise);
                if (night) {
                    // The automatic branches recolour the cards and sun-time texts only; the date,
                    // location, latitude and longitude texts keep their layout or earlier colours.
                    topCard.setCardBackgroundColor(getResources().getColor(R.color.semi_black));
                    currentTimeTitle.setTextColor(getResources().getColor(R.color.white));
                    currentTime.setTextColor(getResources().getColor(R.color.white));
                    bottomCard.setCardBackgroundColor(getResources().getColor(R.color.semi_black));
                    timesTitle.setTextColor(getResources().getColor(R.color.white));
                    sunriseTitle.setTextColor(getResources().getColor(R.color.white));
                    sunriseTimeText.setTextColor(getResources().getColor(R.color.white));
                    sunriseDate.setTextColor(getResources().getColor(R.color.white));
                    sunsetTitle.setTextColor(getResources().getColor(R.color.white));
                    sunsetTimeText.setTextColor(getResources().getColor(R.color.white));
                    sunsetDate.setTextColor(getResources().getColor(R.color.white));
                } else {
                    //daytime as white background
                    topCard.setCardBackgroundColor(getResources().getColor(R.color.white));
                    currentTimeTitle.setTextColor(getResources().getColor(R.color.black));
                    currentTime.setTextColor(getResources().getColor(R.color.black));
                    bottomCard.setCardBackgroundColor(getResources().getColor(R.color.white));
                    timesTitle.setTextColor(getResources().getColor(R.color.black));
                    sunriseTitle.setTextColor(getResources().getColor(R.color.black));
                    sunriseTimeText.setTextColor(getResources().getColor(R.color.black));
                    sunriseDate.setTextColor(getResources().getColor(R.color.black));
                    sunsetTitle.setTextColor(getResources().getColor(R.color.black));
                    sunsetTimeText.setTextColor(getResources().getColor(R.color.black));
                    sunsetDate.setTextColor(getResources().getColor(R.color.black));
                }
                break;
            case 1://light
                topCard.setCardBackgroundColor(getResources().getColor(R.color.white));
                currentTimeTitle.setTextColor(getResources().getColor(R.color.black));
                currentTime.setTextColor(getResources().getColor(R.color.black));
                bottomCard.setCardBackgroundColor(getResources().getColor(R.color.white));
                timesTitle.setTextColor(getResources().getColor(R.color.black));
                sunriseTitle.setTextColor(getResources().getColor(R.color.black));
                sunriseTimeText.setTextColor(getResources().getColor(R.color.black));
                sunriseDate.setTextColor(getResources().getColor(R.color.black));
                sunsetTitle.setTextColor(getResources().getColor(R.color.black));
                sunsetTimeText.setTextColor(getResources().getColor(R.color.black));
                sunsetDate.setTextColor(getResources().getColor(R.color.black));
                dateTitle.setTextColor(getResources().getColor(R.color.black));
                locationTitle.setTextColor(getResources().getColor(R.color.black));
                latitudeText.setTextColor(getResources().getColor(R.color.black));
                longitudeText.setTextColor(getResources().getColor(R.color.black));
                break;
            // Last case, so it ends the switch without a break.
            case 2://dark
                topCard.setCardBackgroundColor(getResources().getColor(R.color.semi_black));
                currentTimeTitle.setTextColor(getResources().getColor(R.color.white));
                currentTime.setTextColor(getResources().getColor(R.color.white));
                bottomCard.setCardBackgroundColor(getResources().getColor(R.color.semi_black));
                timesTitle.setTextColor(getResources().getColor(R.color.white));
                sunriseTitle.setTextColor(getResources().getColor(R.color.white));
                sunriseTimeText.setTextColor(getResources().getColor(R.color.white));
                sunriseDate.setTextColor(getResources().getColor(R.color.white));
                sunsetTitle.setTextColor(getResources().getColor(R.color.white));
                sunsetTimeText.setTextColor(getResources().getColor(R.color.white));
                sunsetDate.setTextColor(getResources().getColor(R.color.white));
                dateTitle.setTextColor(getResources().getColor(R.color.white));
                locationTitle.setTextColor(getResources().getColor(R.color.white));
                latitudeText.setTextColor(getResources().getColor(R.color.white));
                longitudeText.setTextColor(getResources().getColor(R.color.white));
        }
    }

    /**
     * Subscribes only when fine location is granted. Otherwise the fragment itself asks with
     * request code 2, so the answer comes back to its onRequestPermissionsResult. When the
     * platform says a rationale should be shown first, it does nothing.
     */
    protected void requestLocationUpdates() {
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // We do not have permission to detect location
            if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
                // We are allowed to ask for permission
                requestPermissions(
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 2);
            }
        } else {
            // Readings arrive at this fragment's onLocationChanged, since the fragment is passed
            // as the listener; stopLocationUpdates leaves this subscription in place.
            LocationServices.FusedLocationApi.requestLocationUpdates(apiClient,
                    locationRequest, this);
        }
    }

    /**
     * Removes the LocationManager listener from the fallback path and does not touch the fused
     * subscription. GpsTimeoutTask and NetworkTimeoutTask call it on their executor thread, 60 s
     * after updates were requested, when the screen may already be gone: so the activity kept
     * from onAttach is checked, not getActivity().
     */
    protected void stopLocationUpdates() {
        if (locationManager != null)
        {
            // Both branches remove the listener; the only difference is that without fine location
            // the log line is skipped.
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                locationManager.removeUpdates(androidLocationListener);
                return ;
            }
            locationManager.removeUpdates(androidLocationListener);
        }
        Log.i("SunriseSunsetFragment", "screenfilter stopLocationUpdates");
    }

    @Override
    public void onActivityCreated(Bundle savedState) {
        super.onActivityCreated(savedState);
        // The clock is filled at once, so it shows a time before the first timer tick scheduled in
        // onResume.
        timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        updateCurrentTime();

        // Loads an ad into the view bound in onCreateView; adView must be non-null here.
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast fails with ClassCastException if the host is not a FragmentActivity. The kept
        // reference serves code that runs when getActivity() may be null, such as
        // stopLocationUpdates on the timeout thread, and it also serves onPause and onResume.
        this.activity = (FragmentActivity) activity;
    }

    private boolean isPlayServicesAvailable() {
        // Any status other than SUCCESS, such as one asking for an update, counts as unavailable
        // and sends updateLocation down the LocationManager path.
        GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
        int status = availability.isGooglePlayServicesAvailable(getActivity());
        return (status == ConnectionResult.SUCCESS);
    }

    @Override
    public void onConnected(Bundle bundle) {
        // The cached location is read first, so a known position shows without waiting for a new
        // reading.
        updateLocation();

        // The fused subscription is only made when isLocationRequested is true; it starts false.
        if (isLocationRequested) requestLocationUpdates();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Only logged: no resolution is started, so the location texts keep whatever they held.
        Log.i("SunriseSunsetFragment", "Connection failed: ConnectionResult.getErrorCode() = " + connectionResult.getErrorCode());
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Reconnects at once; a successful reconnection calls onConnected again, which reads the
        // location again.
        apiClient.connect();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        // Inflated without attaching to the container, because the fragment manager adds the
        // returned view itself; the views must be bound here before onActivityCreated and onResume
        // use them.
        View fragment = inflater.inflate(R.layout.fragment_sunrisesunset, container, false);
        bindViews(fragment);

        return fragment;
    }

    @Override
    public void onDestroy() {
        // The null check means that whichever of onDestroyView and onDestroy runs first destroys
        // the ad view, and the other skips it.
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Removes the ad view's children before destroying it, and clears the field so onDestroy
        // does not destroy it again.
        if (adView != null) {
            adView.removeAllViews();
            adView.destroy();
            adView = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onLocationChanged(Location location) {
        // Kept in the shared field, and a toast is shown for every reading delivered.
        lastLocation = location;

        Toast.makeText(getActivity(), "Location changed!",
                Toast.LENGTH_SHORT).show();

        // On the Play services path, updateLocation calls getLastLocation and overwrites
        // lastLocation with its result, instead of displaying the location passed in.
        updateLocation();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adView != null) adView.pause();
        // Undoes the registration from onResume, using the static receiver created in bindViews.
        if (timeTickReceiver != null) activity.unregisterReceiver(timeTickReceiver);
        timer.cancel();
        timer = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 2:
                // Acts only on request code 2, the code requestLocationUpdates uses, and only when
                // exactly one result came back granted; any other code or a denial is ignored. A
                // grant leads to a one-off read of the location, not to a subscription.
                if (grantResults.length == 1
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                ) {
                    if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        updateLocation();
                    }
                }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) adView.resume();
        // The theme and sun times are read from Preferences on every resume, so changes saved
        // elsewhere show when the screen returns.
        applyTheme();
        updateSunTimes();
        // ACTION_TIME_TICK is broadcast by the system once a minute; it reaches the receiver built
        // in bindViews.
        activity.registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
        timer = new Timer();
        // Runs at once and then every 1000 ms on the Timer's own thread; TimeTickTask only posts
        // to the view, because views must be changed on the UI thread.
        timer.scheduleAtFixedRate(new TimeTickTask(this), 0, 1000);
    }

    @Override
    public void onStart() {
        super.onStart();
        // A new client is built on each start and disconnected in onStop, so apiClient is only
        // connected between the two; the fused calls in updateLocation and requestLocationUpdates
        // rely on that.
        apiClient = new GoogleApiClient.Builder(activity)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        apiClient.connect();
    }

    @Override
    public void onStop() {
        super.onStop();
        apiClient.disconnect();
    }

    private void bindViews(View root) {
        topCard = (CardView) root.findViewById(R.id.sunrisesunset_cardview_top);
        currentTimeTitle = (RobotoTextView) root.findViewById(R.id.sunrisesunset_current_time_title);
        currentTime = (RobotoTextView) root.findViewById(R.id.sunrisesunset_current_time);
        bottomCard = (CardView) root.findViewById(R.id.sunrisesunset_cardview_bottom);
        dateTitle = (TextView) root.findViewById(R.id.sunrisesunset_date_title);
        locationTitle = (TextView) root.findViewById(R.id.sunrisesunset_location_title);
        latitudeText = (TextView) root.findViewById(R.id.sunrisesunset_latitude);
        longitudeText = (TextView) root.findViewById(R.id.sunrisesunset_longitude);
        timesTitle = (RobotoTextView) root.findViewById(R.id.sunrisesunset_times_title);
        sunriseTitle = (RobotoTextView) root.findViewById(R.id.sunrisesunset_sunrise_time_title);
        sunriseTimeText = (RobotoTextView) root.findViewById(R.id.sunrisesunset_sunrise_time);
        sunriseDate = (RobotoTextView) root.findViewById(R.id.sunrisesunset_sunrise_date);
        sunsetTitle = (RobotoTextView) root.findViewById(R.id.sunrisesunset_sunset_time_title);
        sunsetTimeText = (RobotoTextView) root.findViewById(R.id.sunrisesunset_sunset_time);
        sunsetDate = (RobotoTextView) root.findViewById(R.id.sunrisesunset_sunset_date);
        sunGraph = (RangeSeekBarSun) root.findViewById(R.id.sunrisesunset_graph);
        adView = (AdView) root.findViewById(R.id.adView_sunrisesunset);
        // Created once per view binding; onResume registers it and onPause unregisters it.
        timeTickReceiver = new SunGraphTickReceiver(this);
        Preferences.load(getActivity());
        // The location card is shown only when locationServiceStatus is exactly 1; any other value
        // hides it and frees its space.
        if (Preferences.locationServiceStatus != 1) bottomCard.setVisibility(View.GONE);
        else bottomCard.setVisibility(View.VISIBLE);
    }

    final void updateCurrentTime() {
        // Touches a view, so it must run on the UI thread; CurrentTimeTask calls it through the
        // view's post.
        currentTime.setText(timeFormat.format(new Date()));
    }

    final void postTimeUpdate() {
        // Called from the Timer thread each second; post hands the shared updateTimeTask to the
        // view's message queue, so the text is set on the UI thread.
        if (currentTime != null) {
            currentTime.post(updateTimeTask);
        }
    }

    /**
     * With Play services, it reads the fused last location when permission is granted and never
     * asks for permission itself. Without them, LocationManager is used, with GPS tried before
     * network. A cached fix is shown; with no fix, updates are requested and removed after 60 s.
     * Any exception in this fallback path is only logged.
     */
    private void updateLocation() {
        if (isPlayServicesAvailable()) {
            // Without fine location both inner branches are empty: nothing is read and no request
            // is made here.
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // We do not have permission to detect location
                if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
                    // We are allowed to ask for permission
                } else {
                    // Further explanation might be needed
                }

            } else {
                // apiClient must be connected. This is reached from onConnected,
                // onLocationChanged and onRequestPermissionsResult.
                lastLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);

                // Null when the provider has no cached location; the texts then keep their earlier
                // values.
                if (lastLocation != null) {
                    double latitude = lastLocation.getLatitude();
                    double longitude = lastLocation.getLongitude();
                    latitudeText.setText(String.valueOf(latitude));
                    longitudeText.setText(String.valueOf(longitude));
                }
            }

        } else {
            try {
                // Get location from LocationManager if Google Play service is not available
                if(locationManager == null)
                    locationManager = (LocationManager)getActivity().getSystemService(Context.LOCATION_SERVICE);

                if (locationManager != null)
                {
                    // Each call replaces the listener in the field, after removing the earlier one,
                    // so stopLocationUpdates removes the only one registered.
                    if (androidLocationListener != null) locationManager.removeUpdates(androidLocationListener);
                    // The new listener is created before the permission checks below, so a denied
                    // check leaves it in the field without being registered.
                    androidLocationListener = new AndroidLocationListener(this);

                    // GPS wins whenever its provider is enabled; the network provider is only
                    // tried when GPS is disabled, even if GPS has no cached location.
                    boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

                    if(isGPSEnabled)
                    {
                        Log.i("SunriseSunsetFragment", "screenfilter startAndroidLocationUpdates isGPSEnabled");
                        // A denial returns before any read or request, and the catch below is not
                        // involved.
                        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                        {
                            Log.i("SunriseSunsetFragment", "screenfilter startAndroidLocationUpdates isGPSEnabled 's permission is denied");
                            return ;
                        }
                        lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                        if (lastLocation != null)
                        {
                            double latitude = lastLocation.getLatitude();
                            double longitude = lastLocation.getLongitude();
                            latitudeText.setText(String.valueOf(latitude));
                            longitudeText.setText(String.valueOf(longitude));
                        }else{
                            Log.i("SunriseSunsetFragment", "Location: GPS Enabled & LocationManager is not null & location is null(getLastKnownLocation)");
                            // minTime of 1 ms and minDistance of 10 m; readings go to
                            // AndroidLocationListener, which displays them through showLocation.
                            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER
                                    , 1, 10, androidLocationListener);
                            // One single-thread scheduler per request. Calling shutdown right
                            // after schedule still lets the delayed task run, because
                            // ScheduledThreadPoolExecutor by default executes delayed tasks after
                            // shutdown, and the thread ends afterwards. After 60000 ms
                            // GpsTimeoutTask removes the listener whether or not a reading
                            // arrived.
                            ScheduledExecutorService timeout = Executors.newScheduledThreadPool(1);
                            timeout.schedule(
                                    new GpsTimeoutTask(this), 60000, TimeUnit.MILLISECONDS);
                            timeout.shutdown();
                        }
                    }
                    else if(locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
                    {
                        // Same permission check as the GPS branch: a denial returns before any
                        // read or request.
                        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                        {
                            Log.i("SunriseSunsetFragment", "screenfilter startAndroidLocationUpdates isNetworkEnabled 's permission is denied");
                            return ;
                        }
                        lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        if (lastLocation != null)
                        {
                            double latitude = lastLocation.getLatitude();
                            double longitude = lastLocation.getLongitude();
                            Log.i("SunriseSunsetFragment", "Location from network: lat="+latitude+",long="+longitude);
                            latitudeText.setText(String.valueOf(latitude));
                            longitudeText.setText(String.valueOf(longitude));
                        }else{

                            // Same request parameters and the same 60 s timeout as the GPS branch;
                            // here NetworkTimeoutTask ends it.
                            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER
                                    , 1, 10, androidLocationListener);
                            ScheduledExecutorService timeout = Executors.newScheduledThreadPool(1);
                            timeout.schedule(
                                    new NetworkTimeoutTask(this), 60000, TimeUnit.MILLISECONDS);
                            timeout.shutdown();
                        }
                    }else{
                        // With both providers disabled nothing is requested, and the texts keep
                        // their values.
                        Log.i("SunriseSunsetFragment", "Location: isGPSEnabled == false && isNetworkEnabled == false");
                    }
                }
            } catch (Exception e) {
                // Any exception in the fallback path, for example a SecurityException from the
                // provider calls, is logged with its stack trace and not rethrown.
                Log.i("SunriseSunsetFragment", "screenfilter updateLocation : " + Log.getStackTraceString(e));
            }
        }
    }

    /**
     * Shows a fix in the latitude and longitude texts. AndroidLocationListener calls it on the UI
     * thread.
     */
    void showLocation(Location location) {
        // location must be non-null; each coordinate is shown in the default String.valueOf form
        // for a double, for example 51.5074.
        latitudeText.setText(String.valueOf(location.getLatitude()));
        longitudeText.setText(String.valueOf(location.getLongitude()));
    }

    /**
     * Static, so every instance of the fragment shares it, and each bindViews replaces it with a
     * receiver tied to that instance.
     */
    private static BroadcastReceiver timeTickReceiver;

    private void updateSunTimes() {
        Preferences.load(activity);

        sunriseTitle.setSelected(true);
        sunsetTitle.setSelected(true);
        timesTitle.setSelected(true);

        // Both stored values are epoch milliseconds read into DateTime in the default zone, so the
        // shown hour and date follow the device's zone.
        sunriseTime = new DateTime(Preferences.timeSunriseTurnOff);
        sunsetTime = new DateTime(Preferences.timeSunsetTurnOn);
        // Hour and minute are zero-padded to HH:mm, so hour 6 and minute 5 give 06:05.
        sunriseTimeText.setText(padHour(sunriseTime.getHourOfDay()) + ":" + padMinute(sunriseTime.getMinuteOfHour()));
        sunsetTimeText.setText(padHour(sunsetTime.getHourOfDay()) + ":" + padMinute(sunsetTime.getMinuteOfHour()));
        // Dates are shown as year/month/day with a two-digit month and day, so month 3 and day 9
        // end in /03/09.
        sunriseDate.setText(sunriseTime.getYear() + "/" + padMonth(sunriseTime.getMonthOfYear()) + "/" + padDay(sunriseTime.getDayOfMonth()));
        sunsetDate.setText(sunsetTime.getYear() + "/" + padMonth(sunsetTime.getMonthOfYear()) + "/" + padDay(sunsetTime.getDayOfMonth()));
    }

    /**
     * Same two-digit padding as padDay, applied to months 1 to 12.
     */
    private String padMonth (int month) {
        return month < 10 ? "0" + month : String.valueOf(month);
    }
}
