package personal.mbbibbo.screenfilter;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

// Handles a platform location fix for SunriseSunsetFragment when Play services are missing.
// The location may be null.
class AndroidLocationListener implements LocationListener
{
	final SunriseSunsetFragment fragment;

	AndroidLocationListener(SunriseSunsetFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onLocationChanged(Location location)
	{
		if (location != null)
		{
			fragment.lastLocation = location;
			fragment.showLocation(location);
			// One fix ends the request, as the 60 s timeout would.
			fragment.stopLocationUpdates();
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
