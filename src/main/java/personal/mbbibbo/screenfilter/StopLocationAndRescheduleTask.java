/*
 * A Runnable tied to one ScreenFilterService that keeps no state of its own, so it can be posted
 * for later and makes the same two service calls each time it runs.
 */
package personal.mbbibbo.screenfilter;

class StopLocationAndRescheduleTask implements Runnable
{
    final ScreenFilterService service;
    
	StopLocationAndRescheduleTask(ScreenFilterService service)
	{
	    this.service = service;
	}
	
	@Override
	public void run() 
	{
		// Location updates are stopped first, then the schedule is applied with false.
		service.stopLocationUpdates();
		service.applySunsetSunriseSchedule(false);
	}
}
