/*
 * Sleeps 30 seconds on whatever thread runs it, then asks the service to schedule location
 * updates, but only when automatic turn-on mode is 1.
 */
package personal.mbbibbo.screenfilter;

class DelayedLocationUpdateIfSunModeTask implements Runnable
{
	final ScreenFilterService.AlarmReceiver receiver;
	
	DelayedLocationUpdateIfSunModeTask(ScreenFilterService.AlarmReceiver receiver)
	{
		this.receiver = receiver;
	}
	
	@Override
	public void run() 
	{
		try
		{
			// Wait 30 seconds before acting.
			Thread.sleep(30000);
			
			if (Preferences.autoTurnOn == 1)
			{
				receiver.service.scheduleLocationUpdates(false);
			}
		}
		catch (Exception ex)
		{
		}
	}
}
