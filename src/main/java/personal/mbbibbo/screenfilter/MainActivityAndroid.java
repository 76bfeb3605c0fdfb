/*
 * Finds a location with the platform LocationManager, saves it in Preferences and otherwise routes
 * the user to a fallback screen. Each onResume runs startAndroidLocationUpdates, which fetches the
 * LocationManager once and then calls getAndroidLocationUpdates. That method asks for
 * ACCESS_FINE_LOCATION with request code 7 when it is missing, or saves the most accurate last
 * known fix, or registers this activity as a listener on the GPS and network providers.
 * onRequestPermissionsResult retries after a grant, and onLocationChanged saves a delivered fix
 * and removes the registration. When permission, settings or providers are missing, in most cases
 * a stored status of 0 leads to MainActivityMinimal and any other status to
 * MainActivityAndroidCached; onPause, onStop and onBackPressed remove the listener.
 */
package personal.mbbibbo.screenfilter;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import java.util.List;

/**
 * Location screen built on the platform LocationManager. It writes
 * Preferences.locationServiceStatus as 1 once coordinates are stored, as 2 before switching to
 * MainActivityMinimal, and as 4 before switching to MainActivityAndroidCached.
 */
public class MainActivityAndroid extends MainServiceActivity implements LocationListener {

 	/**
 	 * Set once by startAndroidLocationUpdates and kept for later resumes;
 	 * getAndroidLocationUpdates and stopAndroidLocationUpdates both read it.
 	 */
 	private LocationManager locationManager = null;
 	/**
 	 * Most recent fix taken from a provider or from the listener; what persists is the latitude
 	 * and longitude strings copied into Preferences.
 	 */
 	private Location location = null;
 	Criteria criteria = null;

	/**
	 * Handles only request code 7, the code getAndroidLocationUpdates uses. A grant reruns the
	 * lookup. A denial, or an empty result array from an interrupted dialog, takes the fallback,
	 * and finish() follows each startActivity so this screen does not stay on the back stack.
	 */
	@Override
	public void onRequestPermissionsResult(int reqCode, String[] reqPer, int[] grantRes) {
		super.onRequestPermissionsResult(reqCode, reqPer, grantRes);
		// location permission request
		if (reqCode == 7) {
	        if (grantRes.length > 0 && grantRes[0] == PackageManager.PERMISSION_GRANTED) {

				Log.i("MainActivityAndroid", "screenfilter: onRequestPermissionsResult() . Location Permission Resolution is GRANTED...");
				getAndroidLocationUpdates();

	        } else {				
				
				// Denied case
				Preferences.load(getApplicationContext());
				// Example: a run with status 0 is sent to MainActivityMinimal with status 2, while
				// a run after coordinates were once saved (status 1) is sent to
				// MainActivityAndroidCached with status 4.
				if (Preferences.locationServiceStatus == 0) {
					Preferences.locationServiceStatus = 2;
					Preferences.save(getApplicationContext());
					Log.i("MainActivityAndroid", "screenfilter: onActivityResult() . Location Permission Resolution is NOT REQUIRED... Preference.location_service_status = 2");
					startActivity(new Intent(this, MainActivityMinimal.class)); finish();					
				} else {
					Preferences.locationServiceStatus = 4;
					Preferences.save(getApplicationContext());
					Log.i("MainActivityAndroid", "screenfilter: onActivityResult() . Location Permission Resolution is NOT REQUIRED... Preference.location_service_status = 3");
					startActivity(new Intent(this, MainActivityAndroidCached.class)); finish();
				}
	        }
		}	
	}

    /**
     * Has three outcomes. Without permission it only requests it, so the result arrives later in
     * onRequestPermissionsResult. With permission it saves the most accurate last known fix from
     * all enabled providers. Failing that, it tries the GPS and network providers one by one and
     * registers this activity for updates wherever no cached fix exists.
     */
    protected void getAndroidLocationUpdates()  {
    
         if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

        	// Both branches make the same request with code 7, whether or not the platform
        	// suggests showing a rationale.
        	if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
	            ActivityCompat.requestPermissions(this,
	                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
	                    7);
	        } else {
	            ActivityCompat.requestPermissions(this,
	                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
	                    7);
	        }
			Log.i("MainActivityAndroid", "screenfilter: startGoogleLocationUpdates() : Finding a location with Google Play Service, PERMISSION NOT GRANTED....");        	
        } else {

        	Location minlocation = null;
       		// Uses the locationManager obtained in startAndroidLocationUpdates. The true argument
       		// returns enabled providers only.
       		List<String> matchingProviders = locationManager.getProviders(true);
    		
			// getAccuracy() is a radius in metres, so the smaller value wins. Example: GPS at 20
			// and network at 50 keeps GPS, since 50 < 20 fails; a provider with no cached fix
			// returns null and is skipped.
			for (String tmpProvider: matchingProviders) {
				Location tmpLocation = locationManager.getLastKnownLocation(tmpProvider);
				if (tmpLocation != null) {
					
					if ( (minlocation == null) || (tmpLocation.getAccuracy() < minlocation.getAccuracy())) {
						minlocation = tmpLocation;
						Log.i("MainActivityAndroid", "screenfilter: Found best last known location :" + minlocation.toString() );
					}
				}
			}

    		// Saving status 1 with the coordinates and update time, then calling
    		// applyLocationStatus, is the success path; the same writes repeat at every other
    		// point in this class where a fix is found.
    		if (minlocation != null) {
    			//Location must exist.
    			location = minlocation;
    			
    			Preferences.load(getApplicationContext());
    			Preferences.locationServiceStatus = 1;
    			Preferences.locationLatitude = String.valueOf(location.getLatitude());
    			Preferences.locationLongitude = String.valueOf(location.getLongitude());
    			Preferences.locationServiceLastUpdate = currentUpdateTime();
    			Preferences.save(getApplicationContext());
    			applyLocationStatus();

    			Log.i("MainActivityAndroid", "screenfilter: getAndroidLocationUpdates : ... Found bestLocation loc.latitude=" + location.getLatitude() + ",loc.longitude=" + location.getLongitude() + ", Preference.location_service_status = 1");
    								
    		} else {
    	        Log.i("MainActivityAndroid", "screenfilter: getAndroidLocationUpdates : ... Not found bestLocation...");

    			// Reached only when no enabled provider had a cached fix.
    			if (locationManager != null) {
    				
    				boolean isGPSEnabled = locationManager
    						.isProviderEnabled(LocationManager.GPS_PROVIDER);
    		 
    				// getting network status
    				boolean isNetworkEnabled = locationManager
    						.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    				
    				// When both providers are enabled, both blocks run: a cached network fix is
    				// saved after a cached GPS fix and replaces it, and a listener may end up
    				// registered on both providers.
    				if (isGPSEnabled) {
   						location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
    					if (location != null) {
        					Preferences.load(getApplicationContext());
        					Preferences.locationServiceStatus = 1;
        					Preferences.locationLatitude = String.valueOf(location.getLatitude());
        					Preferences.locationLongitude = String.valueOf(location.getLongitude());
        					Preferences.locationServiceLastUpdate = currentUpdateTime();
        					Preferences.save(getApplicationContext());
        					applyLocationStatus();
                			Log.i("MainActivityAndroid", "screenfilter: getAndroidLocationUpdates : ... Found isGPSEabled getLastKnownLocation...");
    					} else {
    	    				Log.i("MainActivityAndroid", "screenfilter startAndroidLocationUpdates isGPSEnabled");        			
    	        			// The numeric arguments are the minimum time in milliseconds and the
    	        			// minimum distance in metres between updates. onLocationChanged
    	        			// removes the registration after the first fix, so only one delivery
    	        			// is used.
    	        			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1, 100000000, this);
    					}    				
    				}
    				
    				if (isNetworkEnabled) {       				
   						location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    					if (location != null) {
        					Preferences.load(getApplicationContext());
        					Preferences.locationServiceStatus = 1;
        					Preferences.locationLatitude = String.valueOf(location.getLatitude());
        					Preferences.locationLongitude = String.valueOf(location.getLongitude());
        					Preferences.locationServiceLastUpdate = currentUpdateTime();
        					Preferences.save(getApplicationContext());
        					applyLocationStatus();
                			Log.i("MainActivityAndroid", "screenfilter: getAndroidLocationUpdates : ... Found isNetworkEnabled getLastKnownLocation...");
    					} else {
    	        			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1, 100000000, this);
    					}    				
    				} else if (!isGPSEnabled) {
		    			Log.i("MainActivityAndroid", "screenfilter startAndroidLocationUpdates : isGPSEnabled == false && isNetworkEnabled == false");        			
		    			Preferences.load(getApplicationContext());
		    			if (Preferences.locationServiceStatus == 0) {
		    				Preferences.locationServiceStatus = 2;
		    				Preferences.save(getApplicationContext());
		                	Log.i("MainActivityAndroid", "screenfilter: startAndroidLocationUpdates : isGPSEnabled == false && isNetworkEnabled == false... Preference.location_service_status = 2");
	    	    			startActivity(new Intent(this, MainActivityMinimal.class)); finish();    			}
		    			else {
		    				Preferences.locationServiceStatus = 4;
		    				Preferences.save(getApplicationContext());
		                	Log.i("MainActivityAndroid", "screenfilter: startAndroidLocationUpdates : isGPSEnabled == false && isNetworkEnabled == false... Preference.location_service_status = 4");
	    			    	startActivity(new Intent(this, MainActivityAndroidCached.class)); finish();
		    			}
    				}
    			} else {
        			Log.i("MainActivityAndroid", "screenfilter startAndroidLocationUpdates : LocationMgr is null");
        			Preferences.load(getApplicationContext());
        			Preferences.locationServiceStatus = 2;
    				Preferences.save(getApplicationContext());
                	startActivity(new Intent(this, MainActivityMinimal.class)); finish();
    			}
    		}	
        }
    }
    
    /**
     * Called from onResume. Any exception while fetching the manager is logged and swallowed, and
     * the lookup still runs afterwards.
     */
    protected void startAndroidLocationUpdates() {
    	Log.i("MainActivityAndroid", "screenfilter: startAndroidLocationUpdates() : Finding a GPS location without Google Play Service");
       try {
    	   if (locationManager == null) {
               Log.i("MainActivityAndroid", "screenfilter: startAndroidLocationUpdates() : new android.location.LocationListener() is registered...");
               locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

           }
       } catch (Exception e) {
    	   Log.i("MainActivityAndroid", "screenfilter startAndroidLocationUpdates : Unknown Error..." + Log.getStackTraceString(e));           

       }
    	getAndroidLocationUpdates();
    }

    
    /**
     * Removes this listener's registration. Without the permission nothing was registered, and it
     * returns without asking: the request made by getAndroidLocationUpdates may still be open.
     */
    protected void stopAndroidLocationUpdates() {        	
       	if (locationManager != null) {
    		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
    	        return;
    	    }

    		locationManager.removeUpdates(this);    		
       	}
    	Log.i("MainActivityAndroid", "screenfilter stopAndroidLocationUpdates");            			    
    }
    
    /**
     * Handles only request code 6. RESULT_OK starts a fresh MainActivityAndroid so the whole
     * lookup runs again. Any other result, such as a cancel, takes the same status-based fallback
     * as a permission denial. super.onActivityResult runs for every code.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        
    	// location settings resolution
    	if(requestCode == 6) {
    		 switch (resultCode)
    		 {
	    		 case Activity.RESULT_OK:
	    			 	Log.i("MainActivityAndroid", "screenfilter: onActivityResult() . Location Permission Resolution is REQUIRED...");
	    			 	startActivity(new Intent(this, MainActivityAndroid.class)); finish();
	    			 	break;
	    		 default:
	    			 	Log.i("MainActivityAndroid", "screenfilter: onActivityResult() . Location Permission Resolution is NOT REQUIRED...");
	    			 	Preferences.load(getApplicationContext());
	    			 	if (Preferences.locationServiceStatus == 0) {
		    				Preferences.locationServiceStatus = 2;
		    				Preferences.save(getApplicationContext());
		    				Log.i("MainActivityAndroid", "screenfilter: onActivityResult() . Location Permission Resolution is NOT REQUIRED... Preference.location_service_status = 2");
	    			    	startActivity(new Intent(this, MainActivityMinimal.class)); finish();
	    			 	}
	    			 	else {
		    				Preferences.locationServiceStatus = 4;
		    				Preferences.save(getApplicationContext());
		    				Log.i("MainActivityAndroid", "screenfilter: onActivityResult() . Location Permission Resolution is NOT REQUIRED... Preference.location_service_status = 4");
	    			    	startActivity(new Intent(this, MainActivityAndroidCached.class)); finish();
	    			 	}
	    			 	break;
    		 }
    	}
    	super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Removes the listener before cleanUp and before the default back handling finishes the
     * activity.
     */
    @Override
    public void onBackPressed() {
        stopAndroidLocationUpdates();
        cleanUp();
        super.onBackPressed();
   }

    /**
     * Only prepares the screen; the location lookup begins in onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("MainActivityAndroid", "onCreate()");

        // Restores the inherited fragmentPosition saved under this key. On a fresh start the
        // bundle is null and the field keeps its current value.
        if (savedInstanceState != null) {
        	fragmentPosition = savedInstanceState.getInt("ScreenFilterFragementPosition");
        }
        
        setContentView(R.layout.activity_loading);
        
        criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setSpeedRequired(false);
        criteria.setCostAllowed(true);

    }
 
    /**
     * A back press finishes the activity and reaches both this method and onBackPressed, so in
     * that case cleanUp runs twice.
     */
    @Override
    protected void onDestroy() {
    	Log.i("MainActivityAndroid", "onDestroy()");
        cleanUp();
        super.onDestroy();
    }

	/**
	 * A null fix is ignored. Otherwise the fix is saved with status 1 and applied, then the
	 * registration is removed, so one fix ends listening until the next onResume starts a new
	 * lookup.
	 */
	@Override
	public void onLocationChanged(Location loc) {
		if (loc != null) {
			
			Log.i("MainActivityAndroid", "startAndroidLocationUpdates(), onLocationChanged(). loc.latitude=" + loc.getLatitude() + ", loc.longitude=" + loc.getLongitude());
			location = loc;
			Preferences.load(getApplicationContext());
			Preferences.locationServiceStatus = 1;
			Preferences.locationLatitude = String.valueOf(location.getLatitude());
			Preferences.locationLongitude = String.valueOf(location.getLongitude());
			Preferences.locationServiceLastUpdate = currentUpdateTime();
			Preferences.save(getApplicationContext());
			location = loc;
			applyLocationStatus();
			stopAndroidLocationUpdates();						
		}
	}

    @Override
    protected void onPause() {     
    	Log.i("MainActivityAndroid", "onPause()");
		
		super.onPause();
		stopAndroidLocationUpdates();

    }

	/**
	 * The provider and status callbacks only log. A provider turned off while waiting does not
	 * lead to a fallback screen.
	 */
	@Override
	public void onProviderDisabled(String provider) {
		Log.i("MainActivityAndroid", "startAndroidLocationUpdates(), onProviderDisabled(), provider=" + provider);
		
	}

	@Override
	public void onProviderEnabled(String provider) {
		Log.i("MainActivityAndroid", "startAndroidLocationUpdates(), onProviderEnabled(), provider=" + provider);
		
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		Log.i("MainActivityAndroid", "startAndroidLocationUpdates(), onStatusChanged(), provider=" + provider + ",status=" + status);
	}

    /**
     * Runs on every resume, so returning to the screen repeats the whole lookup, including the
     * permission request if permission is still missing.
     */
    @Override
    protected void onResume() {
    	Log.i("MainActivityAndroid", "onResume()");

        super.onResume();  
        startAndroidLocationUpdates();
        
      }

    @Override
    protected void onStart() {
        Log.i("MainActivityAndroid", "onStart()");

        super.onStart();
    }

    /**
     * Repeats the listener removal done in onPause.
     */
    @Override
    protected void onStop() {
    	Log.i("MainActivityAndroid", "onStop()");
        super.onStop();
        stopAndroidLocationUpdates();
     
    }
    
}
