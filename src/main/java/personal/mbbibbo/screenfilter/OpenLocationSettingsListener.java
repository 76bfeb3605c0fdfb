/*
 * Handles the dialog button that opens the system location settings screen; the current activity
 * is not finished, so the user returns to it afterwards.
 */
package personal.mbbibbo.screenfilter;

import android.content.DialogInterface;
import android.content.Intent;

class OpenLocationSettingsListener implements DialogInterface.OnClickListener {
	final MainActivity activity;

	OpenLocationSettingsListener(MainActivity a) {
		activity = a;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity
				.startActivity(new Intent(
						android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
	}
}
