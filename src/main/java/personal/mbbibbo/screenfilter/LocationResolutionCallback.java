/*
 * Handles a location settings check result. It moves to the Google-based activity when settings
 * are fine and asks the user to fix them when possible. When settings cannot be changed it records
 * location status 2 and falls back to the reduced-function activity.
 */
package personal.mbbibbo.screenfilter;

import android.content.Intent;
import android.content.IntentSender;
import android.util.Log;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;

class LocationResolutionCallback implements ResultCallback {
	final MainActivity activity;

	LocationResolutionCallback(MainActivity a) {
		activity = a;
	}

	public void handleResult(LocationSettingsResult locationSettingsResult) {		
		final Status status = locationSettingsResult.getStatus();
		final LocationSettingsStates locationSettingsStates = locationSettingsResult
				.getLocationSettingsStates();

		switch (status.getStatusCode()) {
		case LocationSettingsStatusCodes.SUCCESS:		
			// Finishing after the start leaves only the Google-based activity on the back stack
			// from this point.
			Intent googleIntent = new Intent(activity, MainActivityGoogle.class);
			activity.startActivity(googleIntent);
			activity.finish();	
			break;
			
		case LocationSettingsStatusCodes.RESOLUTION_REQUIRED: // Location setting required
			Log.i("MainActivity","screenfilter LocationSettingsStatusCodes.RESOLUTION_REQUIRED");
			try {
				// The outcome of the system dialog arrives in the activity's onActivityResult with
				// request code 6.
				status.startResolutionForResult(activity, 6);				
			} catch (IntentSender.SendIntentException e) {
			}
			break;
		case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
			Log.i("MainActivity","screenfilter  Google Play Service onConnected: LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE");
			// Status 2 is loaded, set and saved before the switch so the minimal activity can read
			// it from preferences.
			Preferences.load(activity.getApplicationContext());
			Preferences.locationServiceStatus = 2;	
			Preferences.save(activity.getApplicationContext());
			
			Intent minimalActivityIntent = new Intent(activity, MainActivityMinimal.class);
			activity.startActivity(minimalActivityIntent);  
			activity.finish();
			break;
		}
	}

	@Override
	public void onResult(Result locationSettingsResult) {
		// Requires a location settings result; any other Result type throws ClassCastException
		// here.
		handleResult((LocationSettingsResult) locationSettingsResult);
	}
}
