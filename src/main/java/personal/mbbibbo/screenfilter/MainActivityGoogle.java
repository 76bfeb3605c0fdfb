/*
 * Finds a location with the Google Play services fused provider and saves it in Preferences,
 * falling back to other screens when that fails. onCreate builds the GoogleApiClient and a
 * LocationRequest; onStart connects, and onResume reconnects. Each onConnected runs a location
 * settings check whose result goes to GoogleLocationSettingsCallback, which is given this
 * activity. getGoogleLocationUpdates requests ACCESS_FINE_LOCATION with code 8 when it is missing,
 * saves a last known fix with status 1, or registers a GoogleLocationListener and schedules a
 * LocationTimeoutTask after one second. onPause removes the listener, and onDestroy and
 * onBackPressed also disconnect.
 */
package personal.mbbibbo.screenfilter;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class MainActivityGoogle extends MainServiceActivity 
	implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
        
    /**
     * Copied into locationRequest in onCreate: 1 ms for the update and fastest intervals, and 1
     * metre for the smallest displacement.
     */
    private static int interval = 1;
    private static int fastestInterval = 1;
    private static int smallestDisplacement = 1;
    
    private GoogleApiClient apiClient;
    private LocationRequest locationRequest;
    /**
     * Set when fused updates are registered; stopGoogleLocationUpdates removes it and sets it back
     * to null.
     */
    private LocationListener locationListener = null; //Google Listener

    Location lastLocation = null;
    /**
     * Cleared whenever a settings result with code 6 arrives.
     */
    boolean resolutionRequested = false;
	
    /**
     * Sets status 2 and applies it without starting another activity, unlike the permission-denied
     * path, which also opens MainActivityMinimal.
     */
    final void fallBackToMinimal() {
		Preferences.load(getApplicationContext());
		Preferences.locationServiceStatus = 2;
		Preferences.save(getApplicationContext());
		applyLocationStatus();    	
    }
    
	/**
	 * Returns true only when a cached fused fix was found and saved. Returns false when permission
	 * had to be requested, or when updates were registered and the result will come later through
	 * the listener or the timeout task.
	 */
	protected boolean getGoogleLocationUpdates()  {
	    boolean locationResult = false;

	    if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

    	  // Both branches make the same request with code 8, which onRequestPermissionsResult
    	  // matches.
    	  if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
	            ActivityCompat.requestPermissions(this,
	                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
	                    8);
	        } else {
	            ActivityCompat.requestPermissions(this,
	                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
	                    8);
	        }
			Log.i("MainActivityGoogle", "screenfilter: startGoogleLocationUpdates() : Finding a location with Google Play Service, PERMISSION NOT GRANTED....");        	
    	} else {

			lastLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);
						
		    if (lastLocation != null) {
		    	locationResult = true;
				Log.i("MainActivityGoogle", "screenfilter: Google Location Service getGoogleLocationUpdates() is now getLastLocation() lat=" + lastLocation.getLatitude() + ",long=" + lastLocation.getLongitude());

		    	Preferences.load(getApplicationContext());
				Preferences.locationServiceStatus = 1;
				Preferences.locationLatitude = String.valueOf(lastLocation.getLatitude());
				Preferences.locationLongitude = String.valueOf(lastLocation.getLongitude());
				Preferences.locationServiceLastUpdate = currentUpdateTime();
				Preferences.save(getApplicationContext());
				applyLocationStatus();								
			} else {			
			
			    // The listener is kept in the field so that stopGoogleLocationUpdates can remove
			    // it later.
			    locationListener =  new GoogleLocationListener(this);                
			    LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, locationListener);
			    	
			    // Each call creates its own single-thread scheduler, shut down once the task has run.
			    ScheduledExecutorService timeout = Executors.newScheduledThreadPool(1);
			    timeout.schedule(new LocationTimeoutTask(this), 1000, TimeUnit.MILLISECONDS);
			    // shutdown() only refuses new tasks. By default a ScheduledThreadPoolExecutor
			    // still runs delayed tasks that are already scheduled, so the timeout fires after
			    // 1000 ms.
			    timeout.shutdown();
		    }       
		}
	    
        return (locationResult);
    }
    
	/**
	 * If the client is already connected or connecting, it is disconnected and connected again so
	 * that onConnected fires anew and the settings check reruns; otherwise it simply connects.
	 * Nothing happens when apiClient is null. On a first start, the connect from onStart may still
	 * be pending here, which takes the reconnect branch.
	 */
	protected void connectGoogleApiClient() {
    	Log.i("MainActivityGoogle", "screenfilter: startGoogleLocationUpdates() : Finding a location with Google Play Service");

		if (apiClient != null) {
			if ( (apiClient.isConnected()) || (apiClient.isConnecting())) {
				apiClient.disconnect();
				apiClient.connect();
				Log.i("MainActivityGoogle", "screenfilter: Google Location Service couldn't get the last-knwo location, Reconnecting mGoogleApiClient.");
			} else {
				if ( !apiClient.isConnected()) {
					Log.i("MainActivityGoogle", "screenfilter: Google Location Service couldn't get the last-knwo location, Connecting mGoogleApiClient.");
					apiClient.connect();
				}
			}
		}
	}
    
    /**
     * Acts only while the client is connected, and clears the listener field so a second call
     * removes nothing. While the client is disconnected, the field is left as it is.
     */
    protected void stopGoogleLocationUpdates() {
    
		if (apiClient != null) {
			if (apiClient.isConnected()) {  
				if (locationListener != null)
					LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, locationListener);    
    			locationListener = null;				
    			Log.i("MainActivityGoogle", "screenfilter stopGoogleLocationUpdates");            			    
			}
		}    
    }

	/**
	 * Handles request code 8 only. A grant reruns getGoogleLocationUpdates. A denial or an empty
	 * result always sets status 2 and opens MainActivityMinimal, whatever status was stored.
	 */
	@Override
	public void onRequestPermissionsResult(int reqCode, String[] reqPer, int[] grantRes) {
		super.onRequestPermissionsResult(reqCode, reqPer, grantRes);
		// location permission request
		if (reqCode == 8) {
	        if (grantRes.length > 0 && grantRes[0] == PackageManager.PERMISSION_GRANTED) {

				Log.i("MainActivityGoogle", "screenfilter: onRequestPermissionsResult() . Location Permission Resolution is GRANTED...");
				getGoogleLocationUpdates();

	        } else {				
				Log.i("MainActivityGoogle", "screenfilter: onRequestPermissionsResult() . Location Permission Resolution is NOT GRANTED...");
				Preferences.load(getApplicationContext());
				Preferences.locationServiceStatus = 2;
				Preferences.save(getApplicationContext());
				startActivity(new Intent(this, MainActivityMinimal.class)); finish();
	        }
		}	
	}
 
    /**
     * For code 6, RESULT_OK starts a fresh MainActivityGoogle so the connection and the settings
     * check run again. Any other result moves a stored status of 0 to 2 and opens
     * MainActivityMinimal, and moves any other status to 3 and opens MainActivityGoogleCached.
     * Example: a user who cancels after a fix was once saved (status 1) lands on
     * MainActivityGoogleCached.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        
    	// location settings resolution
    	if(requestCode == 6) {
    		 resolutionRequested = false;
    		 switch (resultCode)
    		 {
	    		 case Activity.RESULT_OK:
	    			 	Log.i("MainActivityGoogle", "screenfilter: onActivityResult() . Location Permission Resolution is REQUIRED...");
	    			 	startActivity(new Intent(this, MainActivityGoogle.class)); finish();
	    			 	break;
	    		 default:
	    			 	Log.i("MainActivityGoogle", "screenfilter: onActivityResult() . Location Permission Resolution is NOT REQUIRED...");
	    			 	Preferences.load(getApplicationContext());
	    			 	if (Preferences.locationServiceStatus == 0) {
		    				Preferences.locationServiceStatus = 2;
		    				Preferences.save(getApplicationContext());
		    				Log.i("MainActivityGoogle", "screenfilter: onActivityResult() . Location Permission Resolution is NOT REQUIRED... Preference.location_service_status = 2");
	    			    	startActivity(new Intent(this, MainActivityMinimal.class)); finish();
	    			 	}
	    			 	else {
		    				Preferences.locationServiceStatus = 3;
		    				Preferences.save(getApplicationContext());
		    				Log.i("MainActivityGoogle", "screenfilter: onActivityResult() . Location Permission Resolution is NOT REQUIRED... Preference.location_service_status = 3");
	    			    	startActivity(new Intent(this, MainActivityGoogleCached.class)); finish();
	    			 	}
	    			 	break;
    		 }
    	}
    	super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Removal must come before disconnect, because stopGoogleLocationUpdates removes updates only
     * while the client is connected.
     */
    @Override
    public void onBackPressed() {
        stopGoogleLocationUpdates();
        apiClient.disconnect();

        cleanUp();
        
        super.onBackPressed();
   }
    
    /**
     * Runs after every successful connect, including the reconnects from onResume and
     * onConnectionSuspended, so the settings check repeats each time.
     */
    @Override
    public void onConnected(Bundle connectionHint) {
        
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().
        addLocationRequest(locationRequest);
        builder.setAlwaysShow(true);
        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(apiClient, builder.build());
        result.setResultCallback(new GoogleLocationSettingsCallback(this));    	        
    }
    
    /**
     * Only logs; no status is written and no fallback screen is opened here.
     */
    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Log.i("MainActivityGoogle", "screenfilter: onConnectionFailed() ." + result.toString());
    }

    /**
     * Reconnects at once, after which onConnected runs the settings check again.
     */
    @Override
    public void onConnectionSuspended(int cause) {
        apiClient.connect();        
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("MainActivityGoogle", "onCreate()");
        
        if (savedInstanceState != null) {
        	fragmentPosition = savedInstanceState.getInt("ScreenFilterFragementPosition");
        }
        
        setContentView(R.layout.activity_loading);

        // Must be built here, because onStart, which runs next, calls connect on it.
        apiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).addApi(LocationServices.API).build();
        
        locationRequest = new LocationRequest();
        locationRequest.setInterval(interval);
        locationRequest.setFastestInterval(fastestInterval);
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        locationRequest.setSmallestDisplacement(smallestDisplacement);
        
    }
 
    /**
     * Same order as in onBackPressed: updates are removed while the client is still connected, and
     * then it disconnects.
     */
    @Override
    protected void onDestroy() {
        Log.i("MainActivityGoogle", "onDestroy()");
        stopGoogleLocationUpdates();
        apiClient.disconnect();        
        cleanUp();
        super.onDestroy();
    }


    /**
     * The listener is removed on pause, but the client stays connected until onDestroy or a back
     * press.
     */
    @Override
    protected void onPause() {     
    	Log.i("MainActivityGoogle", "onPause()");
        super.onPause();
        stopGoogleLocationUpdates();

    }

          
    @Override
    protected void onResume() {
    	Log.i("MainActivityGoogle", "onResume()");
        super.onResume();        
        connectGoogleApiClient();
    }

    @Override
    protected void onStart() {
        Log.i("MainActivityGoogle", "onStart()");
        super.onStart();
        apiClient.connect();
    }

    @Override
    protected void onStop() {
    	Log.i("MainActivityGoogle", "onStop()");
        super.onStop();
     
    }
    
}
