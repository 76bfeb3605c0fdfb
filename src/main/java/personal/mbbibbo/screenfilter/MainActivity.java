/*
 * Routes the app at launch and finishes itself once it has chosen the next activity. On Android M
 * and later it checks three things in order (overlay permission, write-settings permission and
 * fine location permission) before looking for Google Play services. When Play services is present
 * it asks the location settings API to check the settings and hands the result to a callback. It
 * records the path it took in locationMode: 1 or 3 when Google was used, 2 or 4 when it was not.
 * onResume uses that mode to take either the Google path or the LocationManager path, and
 * onActivityResult handles request code 6 with the same mode. locationMode and firstRun are
 * static, so they last across instances for the life of the process.
 */
package personal.mbbibbo.screenfilter;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;

public class MainActivity extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Fetched lazily from the system service the first time startAndroidLocation needs it.
     */
    private LocationManager locationManager = null;
    private Location lastLocation = null;
    /**
     * Set only when GPS is off on the first run. onStart shows it again and onStop dismisses it.
     */
    private AlertDialog dialogGPS = null;

    private GoogleApiClient googleApiClient;
    private LocationRequest locationRequest;
    /**
     * Values for the LocationRequest: a 5000 ms interval, a 5000 ms fastest interval, and a
     * smallest displacement of 10 metres.
     */
    private static int updateIntervalMs = 5000;
    private static int fastestIntervalMs = 5000;
    private static int minDisplacement = 10;

    /**
     * 0 until onCreate sets it. 1 means M or later with Google, 2 means M or later without Google,
     * 3 means pre-M with Google and 4 means pre-M without Google. Only 1 and 3 choose the Google
     * path.
     */
    private static int locationMode = 0;
    /**
     * The first startAndroidLocation call in the process can show the GPS dialog, while later
     * calls choose a route from the stored location status.
     */
    private static boolean firstRun = true;

    /**
     * Returns true only for ConnectionResult.SUCCESS; any other status, such as missing, disabled
     * or needing an update, gives false.
     */
    private boolean isGoogleServicesAvailable(){
        GoogleApiAvailability api = GoogleApiAvailability.getInstance();
        int resultCode = api.isGooglePlayServicesAvailable(this);

        if(resultCode == ConnectionResult.SUCCESS){
            return true;
        }else {
            return false;
        }
    }

    /**
     * The dialog cannot be cancelled, so the user must answer. Yes goes to
     * OpenLocationSettingsListener and No to NoLocationDialogListener, and each listener gets this
     * activity.
     */
    private AlertDialog createGpsDialog(){
        AlertDialog.Builder gpsDialogBuilder = new AlertDialog.Builder(this);
        gpsDialogBuilder.setMessage(R.string.permgroupdesc_location).setCancelable(false).setPositiveButton("Yes", new OpenLocationSettingsListener(this)).setNegativeButton("No", new NoLocationDialogListener(this)).setTitle(R.string.app_name).setIcon(R.drawable.new_icon);
        return gpsDialogBuilder.create();
    }

    /**
     * Hands location work to MainActivityGoogle and finishes, so back navigation does not return
     * here.
     */
    protected void startGoogleLocation(){

        Log.i(this.getClass().getSimpleName(), "screenfilter: startGoogleLocationUpdates() : Finding a location with Google Play Service");

        Intent intent = new Intent(MainActivity.this, MainActivityGoogle.class);
        startActivity(intent);
        finish();
    }

    /**
     * Both branches act the same when GPS is on, the manager is null or an exception occurs. They
     * differ only when GPS is off: the first run shows a dialog, while a later run chooses from
     * the saved status.
     */
    protected void startAndroidLocation(){

        Log.i(this.getClass().getSimpleName(), "screenfilter: startAndroidLocationUpdates() : Finding a GPS location without Google Play Service");

        if(firstRun == true){

            firstRun = false;

            // Any exception while getting the manager or querying the provider falls back to
            // MainActivityMinimal.
            try {
                if(locationManager == null){
                    locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
                }

                if(locationManager != null) {
                    //GPS 프로바이더 사용가능 여부
                    boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                    if (isGPSEnabled) {
                        Log.i(this.getClass().getSimpleName(), "screenfilter startAndroidLocationUpdates isGPSEnabled");

                        Intent intent = new Intent(MainActivity.this, MainActivityAndroid.class);
                        startActivity(intent);
                        finish();

                    } else {
                        Log.i(this.getClass().getSimpleName(), "screenfilter startAndroidLocationUpdates isGPSDisabled");

                        // 다이얼로그 생성
                        dialogGPS = createGpsDialog();
                        // This is the only branch that keeps the activity open; the dialog's
                        // listeners decide what happens next.
                        dialogGPS.show();

                    }
                } else {
                    Log.i(this.getClass().getSimpleName(), "screenfilter startAndroidLocationUpdates : LocationMgr is null");

                    Intent intent = new Intent(MainActivity.this, MainActivityMinimal.class);
                    startActivity(intent);
                    finish();

                }
            } catch (Exception e) {
                Log.i(this.getClass().getSimpleName(), "screenfilter startAndroidLocationUpdates : Unknown Error...");

                Intent intent = new Intent(MainActivity.this, MainActivityMinimal.class);
                startActivity(intent);
                finish();
            }
        } else {
            // Later calls never show the dialog when GPS is off; they route from
            // Preferences.locationServiceStatus instead.
            try {
                if(locationManager == null){
                    locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
                }

                if(locationManager != null) {
                    //GPS 프로바이더 사용가능 여부
                    boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                    if (isGPSEnabled) {
                        Log.i(this.getClass().getSimpleName(), "screenfilter startAndroidLocationUpdates isGPSEnabled");

                        Intent intent = new Intent(MainActivity.this, MainActivityAndroid.class);
                        startActivity(intent);
                        finish();

                    } else {
                        Log.i(this.getClass().getSimpleName(), "screenfilter startAndroidLocationUpdates isGPSDisabled");

                        //screen filter 실행할지 처리
                        Preferences.load(getApplicationContext());

                        // Status 0 is rewritten to 2 and leads to MainActivityMinimal. Any other
                        // value is rewritten to 4 and leads to MainActivityAndroidCached, so a
                        // stored 3 becomes 4, for example.
                        if(Preferences.locationServiceStatus == 0){

                            Preferences.locationServiceStatus = 2;
                            Preferences.save(getApplicationContext());

                            Log.i(this.getClass().getSimpleName(), "screenfilter: onActivityResult() . Location Permission Resolution is NOT REQUIRED... Preference.location_service_status = 2");

                            Intent intent = new Intent(MainActivity.this, MainActivityMinimal.class);
                            startActivity(intent);
                            finish();

                        } else {

                            Preferences.locationServiceStatus = 4;
                            Preferences.save(getApplicationContext());

                            Log.i(this.getClass().getSimpleName(), "screenfilter: onActivityResult() . Location Service Android... Preference.location_service_status = 4");

                            Intent intent = new Intent(MainActivity.this, MainActivityAndroidCached.class);
                            startActivity(intent);
                            finish();
                        }
                    }
                } else {
                    Log.i(this.getClass().getSimpleName(), "screenfilter startAndroidLocationUpdates : LocationMgr is null");

                    Intent intent = new Intent(MainActivity.this, MainActivityMinimal.class);
                    startActivity(intent);
                    finish();

                }
            } catch (Exception e) {
                Log.i(this.getClass().getSimpleName(), "screenfilter startAndroidLocationUpdates : Unknown Error...");

                Intent intent = new Intent(MainActivity.this, MainActivityMinimal.class);
                startActivity(intent);
                finish();
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){

        Log.i(this.getClass().getSimpleName(), "screenfilter: onActivityResult() . requestCode="+requestCode+",resultCode="+resultCode+",RESULT_OK=-1,RESULT_CANCELED=0");

        // Request code 6 is the location settings resolution; any other code goes to the
        // superclass.
        switch(requestCode){
            case 6: // location permission resolution request
                // Any result but RESULT_OK, including a cancel, stores status 2 and falls
                // back to MainActivityMinimal.
                if(resultCode==RESULT_OK){
                    Log.i(this.getClass().getSimpleName(), "screenfilter: onActivityResult() . Location Permission Resolution is REQUIRED...");

                    // Modes 1 and 3 are the ones in which onCreate set up the Google client, so a
                    // granted resolution continues on the Google path; otherwise it continues with
                    // MainActivityAndroid.
                    if(locationMode==1 || locationMode==3){

                        Intent intent = new Intent(MainActivity.this, MainActivityGoogle.class);
                        startActivity(intent);
                        finish();

                    } else {

                        Intent intent = new Intent(MainActivity.this, MainActivityAndroid.class);
                        startActivity(intent);
                        finish();
                    }
                } else {
                    Log.i(this.getClass().getSimpleName(), "screenfilter: onActivityResult() . Location Permission Resolution is NOT REQUIRED...");

                    // The preferences are loaded before the status field is changed and saved.
                    Preferences.load(getApplicationContext());
                    Preferences.locationServiceStatus = 2;
                    Preferences.save(getApplicationContext());

                    Log.i(this.getClass().getSimpleName(), "screenfilter: onActivityResult() . Location Permission Resolution is NOT REQUIRED... Preference.location_service_status = 3");

                    Intent intent = new Intent(MainActivity.this, MainActivityMinimal.class);
                    startActivity(intent);
                    finish();

                }
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
        }

        return;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.i(this.getClass().getSimpleName(), "onCreate()");

        setContentView(R.layout.activity_loading);

        // On M and later each missing permission sends the user to its own permission screen, one
        // at a time; only when all three are held does the Play services check run.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (!android.provider.Settings.canDrawOverlays(this)) {

                Intent intent = new Intent(MainActivity.this, PermissionOverlayActivity.class);
                startActivity(intent);
                finish();

            } else {

                if(!android.provider.Settings.System.canWrite(this)) {

                    Intent intent = new Intent(MainActivity.this, PermissionSettingsActivity.class);
                    startActivity(intent);
                    finish();

                } else {

                    // Check if we have location permission
                    if ( ContextCompat.checkSelfPermission(this,android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED) {

                        Preferences.load(getApplicationContext());

                        // A stored status of 3 skips the location permission screen and goes
                        // straight to the minimal activity; any other status asks for the
                        // permission.
                        if(Preferences.locationServiceStatus==3){
                            Intent intent = new Intent(MainActivity.this, MainActivityMinimal.class);
                            startActivity(intent);
                            finish();

                        } else {

                            Intent intent = new Intent(MainActivity.this, PermissionLocationActivity.class);
                            startActivity(intent);
                            finish();
                        }

                    } else {

                        if(isGoogleServicesAvailable() == true){

                            googleApiClient = new GoogleApiClient.Builder(this).addApi(LocationServices.API).build();

                            // The same request settings are built in the pre-M branch below, and
                            // only the result callback class differs.
                            locationRequest = new LocationRequest();
                            locationRequest.setInterval(updateIntervalMs);
                            locationRequest.setFastestInterval(fastestIntervalMs);
                            locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
                            locationRequest.setSmallestDisplacement(minDisplacement);

                            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
                            builder.setAlwaysShow(true);

                            PendingResult<LocationSettingsResult> result =
                                    LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
                            // On M and later the settings result goes to
                            // LocationResolutionCallback, while pre-M uses
                            // LaunchLocationSettingsCallback; both receive this activity.
                            result.setResultCallback(new LocationResolutionCallback(this));

                            locationMode = 1;

                        } else {
                            locationMode = 2;
                        }
                    }
                }

            }

        } else {

            // Before M there are no runtime permission checks, so only Play services availability
            // decides between mode 3 and mode 4.
            if(isGoogleServicesAvailable() == true){

                googleApiClient = new GoogleApiClient.Builder(this).addApi(LocationServices.API).build();

                locationRequest = new LocationRequest();
                locationRequest.setInterval(updateIntervalMs);
                locationRequest.setFastestInterval(fastestIntervalMs);
                locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
                locationRequest.setSmallestDisplacement(minDisplacement);

                LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
                builder.setAlwaysShow(true);

                PendingResult<LocationSettingsResult> result =
                        LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
                result.setResultCallback(new LaunchLocationSettingsCallback(this));

                locationMode = 3;
            } else {

                locationMode = 4;
            }
        }

    }

    @Override
    protected void onDestroy() {

        Log.i(this.getClass().getSimpleName(), "onDestroy()");

        super.onDestroy();


    }

    @Override
    protected void onPause() {

        Log.i(this.getClass().getSimpleName(), "onPause()");

        super.onPause();
    }

    @Override
    protected void onResume() {

        Log.i(this.getClass().getSimpleName(), "onResume()");

        super.onResume();

        // Runs after onCreate, and again each time the activity resumes. For example, mode 2 or 4
        // takes the LocationManager path, and so does the untouched mode 0. Calling finish()
        // inside onCreate skips onStart and onResume, so the permission redirects do not reach
        // this code.
        if(locationMode==1 || locationMode==3){

            startGoogleLocation();

        } else {

            startAndroidLocation();

        }
    }

    @Override
    protected void onStart() {

        Log.i(this.getClass().getSimpleName(), "onStart()");

        super.onStart();

        // Shows the GPS dialog again when the activity returns to the foreground after onStop
        // dismissed it.
        if(dialogGPS != null){
            dialogGPS.show();
        }
    }

    @Override
    protected void onStop() {

        Log.i(this.getClass().getSimpleName(), "onStop()");

        super.onStop();

        if(locationMode==1 || locationMode==3){
        }

        // Dismissing on stop keeps the dialog window from staying attached while the activity is
        // not visible; onStart shows it again.
        if(dialogGPS != null){
            dialogGPS.dismiss();
        }
    }
}
