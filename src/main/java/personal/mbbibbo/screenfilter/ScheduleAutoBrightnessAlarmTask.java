/*
 * After a 30 second sleep, and only when automatic turn-on mode is 3, sets a wake-up alarm for the
 * start of the next hour. The alarm broadcasts an auto-brightness intent carrying MODE 8.
 */
package personal.mbbibbo.screenfilter;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

class ScheduleAutoBrightnessAlarmTask implements Runnable
{
	final ScreenFilterService.AlarmReceiver receiver;
	
	ScheduleAutoBrightnessAlarmTask(ScreenFilterService.AlarmReceiver receiver)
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
			
			if (Preferences.autoTurnOn == 3)
			{
				DateTime now = new DateTime();
				// Truncates to the current hour, then adds one hour: at 14:37 this gives 15:00
				// today, and at 23:10 it gives 00:00 the next day.
				DateTime nextAlarm = now.withTimeAtStartOfDay().plusHours(now.getHourOfDay()).plusHours(1);
				AlarmManager alarmMgr = (AlarmManager) receiver.service.getSystemService(Context.ALARM_SERVICE);

				Intent intent = new Intent("personal.mbbibbo.screenfilter.USER_AUTO_BRIGHTNESS");
				intent.putExtra("MODE", 8);
				// A fixed request code with FLAG_UPDATE_CURRENT yields the same PendingIntent each
				// run, so setting the alarm replaces the pending one instead of adding another.
				PendingIntent alarmIntent = PendingIntent.getBroadcast(receiver.service.getApplicationContext(), 423454324, intent, PendingIntent.FLAG_UPDATE_CURRENT);

				// From API 23 on, setAndAllowWhileIdle lets the alarm still fire while the device
				// is idle in Doze.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
					alarmMgr.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,  nextAlarm.getMillis(), alarmIntent);
				else
					alarmMgr.set(AlarmManager.RTC_WAKEUP,  nextAlarm.getMillis(), alarmIntent);

				DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");
				formatter.print(nextAlarm);
				formatter.print(now);
			}
		}
		catch (Exception ex)
		{
		}
	}
	
}
