/*
 * Started by a tap on the filter service's foreground notification, it posts a notification under
 * the same id that notification uses, cancels that id at once, and stops itself, so one start
 * never leaves this service running.
 */
package personal.mbbibbo.screenfilter;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class ClearNotificationServiceWatch extends Service {
    private NotificationManager notificationManager;

	public IBinder onBind(Intent intent) {
		return null;
	}

	public void onCreate() {
		notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		PendingIntent contentIntent = PendingIntent.getService(this, 0, new Intent(this,ClearNotificationServiceWatch.class), 0);
		Notification placeholderNotification = new Notification.Builder(getApplicationContext())
		       .setContentTitle(getText(R.string.app_name))
		       .setContentText("Please press this tab to close")
		       .setSmallIcon(R.drawable.new_icon)
		       .setContentIntent(contentIntent)
		       .build();
		// The cancel on the next line removes whatever is shown under this id, including the
		// notification just posted.
		notificationManager.notify(9234321, placeholderNotification); //This is our own custom ID to show and cancel notification
		notificationManager.cancel(9234321); //This is our own custom ID to show and cancel notification
		this.stopSelf();
	}
}
