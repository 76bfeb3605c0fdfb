/*
 * On each non-null fix, records location status 1 in preferences and stores the fix on the
 * service. It passes the fix's coordinates to updateLocation, then stops Android location updates.
 * The provider callbacks do nothing.
 */
package personal.mbbibbo.screenfilter;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

// Handle Android location service result. The location may be null.
class ServiceLocationListener implements LocationListener
{
	final ScreenFilterService service;
	
	ServiceLocationListener(ScreenFilterService service)
	{
		this.service = service;
	}

	@Override
	public void onLocationChanged(Location location)
	{
		if (location != null)
		{
			Preferences.load(service.getApplicationContext());
			Preferences.locationServiceStatus = 1;
			Preferences.save(service.getApplicationContext());
			service.lastLocation = location;
			service.updateLocation(service.lastLocation.getLatitude(), service.lastLocation.getLongitude());
			// Stopping after the first fix means later movement is not tracked until location
			// updates are requested again.
			service.stopAndroidLocationUpdates();
		}
	}

	@Override
	public void onProviderDisabled(String provider)
	{
	}

	@Override
	public void onProviderEnabled(String provider)
	{
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras)
	{
	}
}
