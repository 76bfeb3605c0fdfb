/*
 * Receives a location fix from the Google location client, copies it to the activity and to the
 * stored preferences, then stops further updates and has the activity apply the new location
 * status.
 */
package personal.mbbibbo.screenfilter;

import android.location.Location;
import android.util.Log;

import com.google.android.gms.location.LocationListener;

class GoogleLocationListener implements LocationListener  {
	final MainActivityGoogle activity;
		
	GoogleLocationListener(MainActivityGoogle a) {
		activity = a;
	}
	
	@Override
	public void onLocationChanged(Location location) {
		activity.lastLocation = location;
		
		// A null location skips everything, so nothing is saved and updates are not stopped.
		if (activity.lastLocation != null) {
			// Save Location to Preference
			Preferences.load(activity.getApplicationContext());
			Preferences.locationServiceStatus = 1;
			// Coordinates are stored as strings, e.g. a latitude of 40.5 is saved as "40.5".
			Preferences.locationLatitude = String.valueOf(activity.lastLocation.getLatitude());
			Preferences.locationLongitude = String.valueOf(activity.lastLocation.getLongitude());
			
			// time of this location update
			Preferences.locationServiceLastUpdate = activity.currentUpdateTime();				
			Preferences.save(activity.getApplicationContext());
			
			Log.i("MainActivityGoogle","screenfilter: Google Location Service getGoogleLocationUpdates()  onLocationChanged() lat= " +location.getLatitude() + ",long=" + location.getLongitude());
			
			// stop listening for location
			activity.stopGoogleLocationUpdates();
 
			// Runs after the save and the stop call, so the status is applied with the new fix
			// already stored.
			activity.applyLocationStatus();
		}	
	}
}
