package personal.mbbibbo.screenfilter;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

// Handle Google Play Service location settings result
class LocationSettingsCallback implements ResultCallback
{
	/**
	 * Callbacks read and write fields on this service directly, so it must outlive any pending
	 * settings request.
	 */
	final ScreenFilterService service;
	
	LocationSettingsCallback(ScreenFilterService service)
	{
		this.service = service;
	}
	
	/**
	 * Status codes other than the three handled leave everything unchanged.
	 */
	public void handleLocationSettings(LocationSettingsResult result)
	{
		final Status status = result.getStatus();
		final LocationSettingsStates state = result.getLocationSettingsStates();

		switch (status.getStatusCode())
		{
			case LocationSettingsStatusCodes.SUCCESS:
				// All location settings are satisfied.
				Log.i("ScreenFilterService", "screenfilterservice LocationSettingsStatusCodes.SUCCESS");

				// Checked again because permission can be revoked after the settings request was
				// sent, and the fused API needs it.
				if (ActivityCompat.checkSelfPermission(service.getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
				{
					// Permission has been taken away somehow.
					service.refreshUi();
					return;
				}

				// This can be null when no fix is cached; the else branch then asks for fresh
				// updates.
				service.lastLocation = LocationServices.FusedLocationApi.getLastLocation(service.googleClient);

				if (service.lastLocation != null)
				{
					double lat = service.lastLocation.getLatitude();
					double lon = service.lastLocation.getLongitude();

					Log.i("ScreenFilterService", "screenfilter: Google Location Service is now onConnected() lat=" + lat + ",long=" + lon);
					service.updateLocation(lat, lon);
				}
				else
				{
					Log.i("ScreenFilterService", "screenfilterservice: Couldn't get the location. Make sure location is enabled on the device)");
					// The service itself receives the requested updates.
					LocationServices.FusedLocationApi.requestLocationUpdates(service.googleClient, service.locationRequest, service);
					Log.i("ScreenFilterService", "screenfilter: startLocationUpdates() : requestLocationUpdates()");
					// Each call creates a new single-thread scheduler, shut down once the task has run;
					// after 100000 ms (100 s) the Google updates stop whether or not a fix arrived.
					ScheduledExecutorService timeout = Executors.newScheduledThreadPool(1);
					timeout.schedule(new GoogleLocationTimeoutTask(this), 100000, TimeUnit.MILLISECONDS);
					timeout.shutdown();
				}
				break;

			case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
				// Location settings are not satisfied. But could be fulfilled if we resolve the problem.

				Preferences.load(service.getApplicationContext());
				int locState = Preferences.locationServiceStatus;

				// For stored status 3 or 4 the saved coordinates are used and the status is left
				// unchanged.
				if ((locState == 3) || (locState == 4))
				{
					// A non-numeric stored value throws NumberFormatException here.
					double lat = Double.valueOf(Preferences.locationLatitude);
					double lon = Double.valueOf(Preferences.locationLongitude);

					Log.i("ScreenFilterService", "screenfilter: Google Location Service is now onConnected(CACHED...) lat="+lat+",long="+lon);
					service.refreshUi();
					break;
				}

				// Status 2 is saved before the UI is updated with false.
				Preferences.locationServiceStatus = 2;
				Preferences.save(service.getApplicationContext());
				service.updateUI(false);
				break;

			case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
				// Location settings are not satisfied. No way to fix the settings so don't show dialog.
				break;
		}
	}

	@Override
	public void onResult(Result result)
	{
		// Any Result other than a LocationSettingsResult throws ClassCastException here.
		handleLocationSettings((LocationSettingsResult)result);
	}
}
