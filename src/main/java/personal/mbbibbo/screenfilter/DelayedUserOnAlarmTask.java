/*
 * Sleeps 30 seconds on the running thread, then calls the service's setUserOnAlarm with false; any
 * interruption or failure is swallowed.
 */
package personal.mbbibbo.screenfilter;

class DelayedUserOnAlarmTask implements Runnable
{
	final ScreenFilterService.AlarmReceiver receiver;
	
	DelayedUserOnAlarmTask(ScreenFilterService.AlarmReceiver receiver)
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
			
			receiver.service.setUserOnAlarm(false);
		}
		catch (Exception ex)
		{
		}
	}
	
}
