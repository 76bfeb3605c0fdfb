/*
 * Runs when waiting for a Google location fix has gone on too long: it stops updates and applies
 * the location status without a new fix.
 */
package personal.mbbibbo.screenfilter;

import android.util.Log;

// Location time out
class LocationTimeoutTask implements Runnable {
	final MainActivityGoogle activity;

	LocationTimeoutTask(MainActivityGoogle a) {
		activity = a;
	}

	@Override
	public void run() {
		activity.stopGoogleLocationUpdates();
		Log.i("MainActivityGoogle",
			"screenfilter: Google Location Service couldn't get a location( 1 seconds delayed ...). Make sure location is enabled on the device)");

		activity.applyLocationStatus();
	}
}
