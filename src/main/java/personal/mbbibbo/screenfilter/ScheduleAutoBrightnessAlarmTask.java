package personal.mbbibbo.screenfilter;

import a.a.a.b_2;
import a.a.a.e.a_2;
import a.a.a.e.b;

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
			
			// The mode is read after the 30 s wait; other values schedule nothing.
			if (Preferences.autoTurnOn == 3)
			{
				b_2 now = new b_2();
				b_2 nextAlarm = now.a_().b(now.j()).b(1);
				AlarmManager alarmMgr = (AlarmManager) receiver.service.getSystemService(Context.ALARM_SERVICE);

				Intent intent = new Intent("personal.mbbibbo.screenfilter.USER_AUTO_BRIGHTNESS");
				intent.putExtra("MODE", 8);
				// The fixed request code and FLAG_UPDATE_CURRENT make a new schedule replace the
				// pending alarm instead of adding one.
				PendingIntent alarmIntent = PendingIntent.getBroadcast(receiver.service.getApplicationContext(), 423454324, intent, PendingIntent.FLAG_UPDATE_CURRENT);

				// From API 23 setAndAllowWhileIdle lets the alarm fire during Doze; older versions
				// use set.
				if (Build.VERSION.SDK_INT >= 23)
					alarmMgr.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,  nextAlarm.c(), alarmIntent);
				else
					alarmMgr.set(AlarmManager.RTC_WAKEUP,  nextAlarm.c(), alarmIntent);

				b formatter = a_2.a("yyyy-MM-dd HH:mm:ss");
				formatter.a(nextAlarm);
				formatter.a(now);
			}
		}
		catch (Exception ex)
		{
			String msg = ex.getLocalizedMessage();
		}
	}
	
}
