package personal.mbbibbo.screenfilter;

import android.content.IntentSender;
import android.util.Log;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

/** Handles the result of a location settings check  */
class GoogleLocationSettingsCallback
        implements ResultCallback
{
    final MainActivityGoogle activity;

    GoogleLocationSettingsCallback(MainActivityGoogle activity) {
        this.activity = activity;
    }

    /**
     * Dispatches on the status code: success starts location updates, a fixable failure may show
     * the system dialog, and an unfixable one falls back to minimal mode. Any other code does
     * nothing.
     */
    public void handleResult(LocationSettingsResult result)
    {
        final Status status = result.getStatus();
        switch (status.getStatusCode()) {
            case LocationSettingsStatusCodes.SUCCESS:
                // All location settings are satisfied. The client can initialize location
                // requests here.
                Log.i("MainActivityGoogle", "screenfilter Google Play Service onConnected: LocationSettingsStatusCodes.SUCCESS");

                activity.getGoogleLocationUpdates();

                break;
            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                // Location settings are not satisfied. But could be fixed by showing the user
                // a dialog.
                Log.i("MainActivityGoogle", "screenfilter  Google Play Service onConnected: LocationSettingsStatusCodes.RESOLUTION_REQUIRED");

                // Show the dialog by calling startResolutionForResult().
                if (!activity.resolutionRequested) {
                    // The dialog is shown only while activity.resolutionRequested is false. It is set
                    // here and cleared when the outcome comes back to the activity with code 6.
                    try {
                        activity.resolutionRequested = true;
                        status.startResolutionForResult(
                                activity,
                                6);
                    } catch (IntentSender.SendIntentException e) {
                        // Ignore the error.
                    }
                }
                break;
            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                // Location settings are not satisfied. However, we have no way to fix the
                // settings so we won't show the dialog.
                Log.i("MainActivityGoogle", "screenfilter  Google Play Service onConnected: LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE");

                activity.fallBackToMinimal();
                break;
        }



    }

    @Override
    public void onResult(Result result) {
        // The cast only holds when this callback is registered for a location settings request.
        handleResult((LocationSettingsResult) result);
    }
}
