/*
 * Handles the dialog button for going on without location: it closes the dialog, stores location
 * status 2 and replaces the current activity with the reduced-function one.
 */
package personal.mbbibbo.screenfilter;

import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

class NoLocationDialogListener implements DialogInterface.OnClickListener {
	final MainActivity activity;

	NoLocationDialogListener(MainActivity a) {
		activity = a;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		// Loading first means the save writes the other stored fields back together with status 2.
		Preferences.load(activity.getApplicationContext());
		Preferences.locationServiceStatus = 2;
		Preferences.save(activity.getApplicationContext());

		Log
				.i(
						"MainActivity",
						"screenfilter: onActivityResult() . Location Permission Resolution is NOT REQUIRED... Preference.location_service_status = 3");

		// open minimum functions activity
		activity.startActivity(new Intent(activity.getApplicationContext(),
				MainActivityMinimal.class));
		// Finishing keeps the user from returning to this activity with Back.
		activity.finish();
	}
}
