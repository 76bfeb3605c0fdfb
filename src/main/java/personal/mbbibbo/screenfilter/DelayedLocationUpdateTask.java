/*
 * Sleeps 30 seconds on the running thread, then asks the receiver's service to schedule location
 * updates; any interruption or failure is swallowed.
 */
package personal.mbbibbo.screenfilter;

class DelayedLocationUpdateTask implements Runnable
{
	final ScreenFilterService.AlarmReceiver receiver;
	
	DelayedLocationUpdateTask(ScreenFilterService.AlarmReceiver receiver)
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
			receiver.service.scheduleLocationUpdates(false);
		}
		catch (Exception ex)
		{
		}
	}	
}
