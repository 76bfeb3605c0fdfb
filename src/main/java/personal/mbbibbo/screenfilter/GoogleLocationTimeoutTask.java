package personal.mbbibbo.screenfilter;

// Stops the Google location updates once the timeout has passed
class GoogleLocationTimeoutTask implements Runnable
{		
	final LocationSettingsCallback parent;
	
	GoogleLocationTimeoutTask(LocationSettingsCallback parent)
	{
		this.parent = parent;
	}
	
	@Override
	public void run()
	{
		// This runs once, from the timer set when no last location was available.
		parent.service.stopGoogleLocationUpdates();
	}
}
