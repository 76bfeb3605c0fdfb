/*
 * Runs the screen filter as a long-lived Android service. It keeps a full-screen tinted overlay, a
 * foreground notification, home-screen widgets and a wearable data item in step with the on/off
 * state and opacity held in the static Preferences fields. Nearly every change goes through
 * updateUI, which recomputes the sunrise/sunset window, refreshes widgets and notification, then
 * shows or removes the overlay and posts its colour to the main thread. Changes arrive as
 * broadcasts carrying a MODE extra, sent from notification buttons, widgets and the one-shot
 * AlarmManager alarms this class arms for the sun schedule, user timers and hourly opacity.
 * Location from Google Play services or the platform LocationManager feeds the sun times, while
 * screen on/off broadcasts drive an eye-rest timer and a usage log; onCreate must run first
 * because it creates the main-thread handler, receivers, colour table and database that everything
 * else uses.
 */
package personal.mbbibbo.screenfilter;

import org.joda.time.DateTime;
import org.joda.time.Minutes;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import personal.mbbibbo.screenfilter.biorhythm.BiorhythmHelper;
import personal.mbbibbo.screenfilter.timeline.UsageDatabase;
import personal.mbbibbo.screenfilter.sunrisesunset.Coordinates;
import personal.mbbibbo.screenfilter.sunrisesunset.SunTimes;
import personal.mbbibbo.screenfilter.widget.widget_1x1;

public class ScreenFilterService extends Service  implements GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener, LocationListener {

		/**
		 * Parameter type lists used in onCreate to look up setForeground(boolean),
		 * startForeground(int, Notification) and stopForeground(boolean) by reflection. A lookup
		 * matches only when its list agrees exactly with the platform signature.
		 */
		private static final Class[] setForegroundSignature = new Class[] { Boolean.TYPE };
		private static final Class[] startForegroundSignature = new Class[] { Integer.TYPE, Notification.class };
		private static final Class[] stopForegroundSignature = new Class[] { Boolean.TYPE };

		/**
		 * Fused location request settings applied in startGoogleLocationUpdates: 10,000 ms
		 * preferred interval, 5,000 ms fastest interval and a 10 metre smallest displacement.
		 */
		private static int locationIntervalMs = 10 * 1000;
		private static int fastestIntervalMs = 5000;
		private static int smallestDisplacement = 10;

		public Color color = null;
		/**
		 * notificationManager posts the visible notification under id 1234. startForegroundCompat
		 * passes the same id to startForeground, so showNotification replaces the foreground
		 * notification's content rather than adding a second entry.
		 */
		public NotificationManager notificationManager = null;
		public Notification foregroundNotification = null;
		/**
		 * Used only on the setForeground fallback path, where the notification is posted and
		 * cancelled under id 123456.
		 */
		public NotificationManager foregroundNotificationManager = null;
		/**
		 * Filled by initDummyNotification on every start command.
		 */
		public Notification dummyNotification = null;

		private BroadcastReceiver alarmReceiver;
		private BroadcastReceiver eyeReceiver;
		/**
		 * After onCreate, exactly one foreground route is usable. Either startForegroundMethod and
		 * stopForegroundMethod are both non-null, or both are null and setForegroundMethod is set;
		 * if neither holds, onCreate throws.
		 */
		private Method startForegroundMethod;
		private Method stopForegroundMethod;
		private Method setForegroundMethod;

		/**
		 * Argument arrays reused by every reflective call. They are filled just before each
		 * invoke, so no state carries over between calls.
		 */
		private Object[] setForegroundArgs = new Object[1];
		private Object[] startForegroundArgs = new Object[2];
		private Object[] stopForegroundArgs = new Object[1];
		/**
		 * Usage log opened in onCreate and closed in onDestroy; handleScreenOff writes a record to
		 * it for each screen session.
		 */
		private UsageDatabase appDataStore = null;

		/**
		 * Rows of {red, green, blue} parsed by loadFilterColors and chosen by
		 * Preferences.colorIndex. The receiver clamps that index to 0..8, which matches the nine
		 * rows that are parsed.
		 */
		int[][] filterColorValues;
		/**
		 * Overlay pair: filterParentLayout holds filterLayout, whose background colour is the
		 * tint. Both are null while the filter is off. addFilterLayout creates them together,
		 * removeFilterLayout clears them together, and every colour, show and hide call checks
		 * them first.
		 */
		FrameLayout filterParentLayout;
		private LinearLayout filterLayout;
		/**
		 * Main-looper handler created in onCreate. View changes and delayed widget refreshes are
		 * posted through it, so it must exist before updateUI runs.
		 */
		Handler mainHandler = null;
		Handler eyeTimerHandler = new EyeTimerHandler(this);
		private Boolean pending = false;

		LocationRequest locationRequest;
		GoogleApiClient googleClient = null;
		private LocationManager locationManager = null;
		private android.location.LocationListener locationListener = null;
		/**
		 * Most recent fix from either location source. initSunsetSunrise prefers it over the
		 * coordinates cached in Preferences.
		 */
		Location lastLocation = null;

		private GoogleApiClient apiClient;

		/**
		 * Formats an epoch-millisecond time with the fixed pattern "k:mm"; the only callers are
		 * the log lines in this class.
		 */
		public static String formatTime(Context context, long timeToDisplay) {
				if (android.text.format.DateFormat.is24HourFormat(context))
						;
				return android.text.format.DateFormat.format("k:mm", new Date(timeToDisplay)).toString();
		}

		/**
		 * Persists a fresh fix and passes it on. The coordinates are stored as strings, the status
		 * is set to 1 and the fix time is saved as an epoch-millisecond string. updateUI then
		 * recomputes the sun times from these values, applyScheduledMode re-arms the alarm for the
		 * active schedule using them, and the broadcast lets an open screen redraw.
		 */
		void updateLocation(double lati, double longi) {
				Preferences.load(getApplicationContext());
				Preferences.locationServiceStatus = 1;
				Preferences.locationLatitude = String.valueOf(lati);
				Preferences.locationLongitude = String.valueOf(longi);
				Preferences.locationServiceLastUpdate = currentTimestamp();
				Preferences.save(getApplicationContext());
				Log.i("ScreenFilterService", "screenfilter ScreenFilterService updateLocation lat=" + lati + ",lon="
						+ longi);
				updateUI(false);
				applyScheduledMode();
				Intent uiUpdateIntent = new Intent(MainFragment.UI_UPDATE_ACTION);
				getApplicationContext().sendBroadcast(uiUpdateIntent);
		}

		// Stores the next sunrise/sunset times and returns which of them comes next (1..3).
		private int initSunsetSunrise(Context context) {

				// Phase 1 means now is before today's sunrise, 2 between today's sunrise and
				// sunset, and 3 after today's sunset; applySunsetSunriseSchedule uses the phase to
				// choose which alarm to arm. The three branches below apply the same rule and
				// differ only in where the coordinates come from.
				int dayPhase = 1;
				Log.i("ScreenFilterService", "screenfilter: initSunsetSunriseConst IN");

				// Both calendars start at the current local time; tomorrowCal is the same clock
				// time one day later. SunTimes is therefore asked for today's and tomorrow's
				// events in the default time zone.
				Calendar todayCal = Calendar.getInstance();
				Calendar tomorrowCal = Calendar.getInstance();
				tomorrowCal.add(Calendar.DATE, +1);


				if (lastLocation != null) {
						Preferences.load(context);

						Coordinates location = new Coordinates(lastLocation.getLatitude(),
								lastLocation.getLongitude());
						Log.i("ScreenFilterService", "screenfilter: initSunsetSunriseconst(NEW LOC)" + lastLocation.getLatitude() + "," + lastLocation.getLongitude());
						Calendar sunrise = new SunTimes(location, TimeZone.getDefault()).getSunrise(todayCal);
						Calendar sunset = new SunTimes(location, TimeZone.getDefault()).getSunset(todayCal);

						Calendar sunrise_tomorrow = new SunTimes(location, TimeZone.getDefault())
								.getSunrise(tomorrowCal);
						Calendar sunset_tomorrow = new SunTimes(location, TimeZone.getDefault())
								.getSunset(tomorrowCal);

						DateTime sunrise_time = new DateTime(sunrise);
						DateTime sunset_time = new DateTime(sunset);

						DateTime sunrise_tomorrow_time = new DateTime(sunrise_tomorrow);
						DateTime sunset_tomorrow_time = new DateTime(sunset_tomorrow);

						DateTime nowTime = new DateTime(todayCal);
						// Example with sunrise 06:10 and sunset 19:40. At 04:00, phase 1 stores
						// off 06:10 today and on 19:40 today. At 12:00, phase 2 stores on 19:40
						// today and off at tomorrow's sunrise. At 22:00, phase 3 stores both of
						// tomorrow's times. Both comparisons are strict, so a now exactly equal to
						// today's sunrise or sunset falls through to phase 3.
						if (nowTime.isBefore(sunrise_time.getMillis())) {
								Preferences.timeSunriseTurnOff = sunrise_time.getMillis();
								Preferences.timeSunsetTurnOn = sunset_time.getMillis();
						} else if (nowTime.isAfter(sunrise_time.getMillis()) && nowTime.isBefore(sunset_time.getMillis())) {
								Preferences.timeSunsetTurnOn = sunset_time.getMillis();
								Preferences.timeSunriseTurnOff = sunrise_tomorrow_time.getMillis();
								dayPhase = 2;
						} else {
								Preferences.timeSunriseTurnOff = sunrise_tomorrow_time.getMillis();
								Preferences.timeSunsetTurnOn = sunset_tomorrow_time.getMillis();
								dayPhase = 3;
						}
						Preferences.save(context);
						Log.i("ScreenFilterService", "initSunsetSunriseConst mLastLocation is FOUND, sunrise="
								+ ScreenFilterService.formatTime(getApplicationContext(), Preferences.timeSunriseTurnOff) + ",sunset="
								+ ScreenFilterService.formatTime(getApplicationContext(), Preferences.timeSunsetTurnOn));
				} else {
						Preferences.load(context);
						// With no live fix, any status other than 2 is treated as meaning
						// Preferences holds coordinates. Double.parseDouble throws
						// NumberFormatException on a non-numeric stored string, and the exception
						// reaches the caller.
						if (Preferences.locationServiceStatus != 2) {
								Coordinates location = new Coordinates(Double.parseDouble(Preferences.locationLatitude),
										Double.parseDouble(Preferences.locationLongitude));
								Log.i("ScreenFilterService", "screenfilter: initSunsetSunriseconst(CACHED LOC)" + location.getLatitude() + "," + location.getLongitude());
								Calendar sunrise = new SunTimes(location, TimeZone.getDefault()).getSunrise(todayCal);
								Calendar sunset = new SunTimes(location, TimeZone.getDefault()).getSunset(todayCal);

								Calendar sunrise_tomorrow = new SunTimes(location, TimeZone.getDefault())
										.getSunrise(tomorrowCal);
								Calendar sunset_tomorrow = new SunTimes(location, TimeZone.getDefault())
										.getSunset(tomorrowCal);

								DateTime sunrise_time = new DateTime(sunrise);
								DateTime sunset_time = new DateTime(sunset);

								DateTime sunrise_tomorrow_time = new DateTime(sunrise_tomorrow);
								DateTime sunset_tomorrow_time = new DateTime(sunset_tomorrow);

								DateTime nowTime = new DateTime(todayCal);

								if (nowTime.isBefore(sunrise_time.getMillis())) {
										Preferences.timeSunriseTurnOff = sunrise_time.getMillis();
										Preferences.timeSunsetTurnOn = sunset_time.getMillis();
								} else if (nowTime.isAfter(sunrise_time.getMillis()) && nowTime.isBefore(sunset_time.getMillis())) {
										Preferences.timeSunsetTurnOn = sunset_time.getMillis();
										Preferences.timeSunriseTurnOff = sunrise_tomorrow_time.getMillis();
										dayPhase = 2;
								} else {
										Preferences.timeSunriseTurnOff = sunrise_tomorrow_time.getMillis();
										Preferences.timeSunsetTurnOn = sunset_tomorrow_time.getMillis();
										dayPhase = 3;
								}
								Preferences.save(context);

								Log.i("ScreenFilterService",
										"initSunsetSunriseConst mLastLocation is CACHED, sunrise=" + ScreenFilterService.formatTime(getApplicationContext(), Preferences.timeSunriseTurnOff)
												+ ",sunset=" + ScreenFilterService.formatTime(getApplicationContext(), Preferences.timeSunsetTurnOn));

						} else {

								Preferences.load(context);

								// No location known: fall back to 06:00 sunrise and 19:00 sunset
								DateTime nowTime = new DateTime(todayCal);
								DateTime sunrise_time = nowTime.withTimeAtStartOfDay().plusHours(6);
								DateTime sunset_time = nowTime.withTimeAtStartOfDay().plusHours(19);

								DateTime sunrise_tomorrow_time = sunrise_time.plusDays(1);
								DateTime sunset_tomorrow_time = sunset_time.plusDays(1);

								Preferences.load(context);
								// With the fixed times at 21:30, the else branch stores tomorrow
								// 06:00 as off and tomorrow 19:00 as on (phase 3). At 07:00 it
								// stores today 19:00 as on and tomorrow 06:00 as off (phase 2).
								if (nowTime.isBefore(sunrise_time.getMillis())) {
										Preferences.timeSunriseTurnOff = sunrise_time.getMillis();
										Preferences.timeSunsetTurnOn = sunset_time.getMillis();
								} else if (nowTime.isAfter(sunrise_time.getMillis()) && nowTime.isBefore(sunset_time.getMillis())) {
										Preferences.timeSunsetTurnOn = sunset_time.getMillis();
										Preferences.timeSunriseTurnOff = sunrise_tomorrow_time.getMillis();
										dayPhase = 2;
								} else {
										Preferences.timeSunriseTurnOff = sunrise_tomorrow_time.getMillis();
										Preferences.timeSunsetTurnOn = sunset_tomorrow_time.getMillis();
										dayPhase = 3;
								}
								Preferences.save(context);
								Log.i("ScreenFilterService",
										"initSunsetSunriseConst mLastLocation is NOT FOUND, sunrise=" + ScreenFilterService.formatTime(getApplicationContext(), Preferences.timeSunriseTurnOff)
												+ ",sunset=" + ScreenFilterService.formatTime(getApplicationContext(), Preferences.timeSunsetTurnOn));
						}
				}
				// The times are already saved to Preferences and only the phase is returned, so
				// callers must reload Preferences to read them.
				return dayPhase;
		}


		/**
		 * Looks up a preset row and applies it instantly. colorIndex must lie within the rows
		 * filled by loadFilterColors, or the array access throws.
		 */
		private void applyFilterColorInstantByIndex(int opacity, int colorIndex) {
				applyFilterColorInstant(opacity, filterColorValues[colorIndex][0], filterColorValues[colorIndex][1],
						filterColorValues[colorIndex][2]);
		}

		private void applyFilterColorAnimatedByIndex(int opacity, int colorIndex) {
				applyFilterColorAnimated(opacity, filterColorValues[colorIndex][0], filterColorValues[colorIndex][1],
						filterColorValues[colorIndex][2]);
		}

		/**
		 * Refreshes every 1x1 widget instance in two steps: first with the progress view visible,
		 * then with the settled on/off look. It depends on mainHandler, so it may only run after
		 * onCreate.
		 */
		private void updateWidgets(Context context) {
				AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);

				if (widgetManager != null) {
						int[] appWidgetIds = widgetManager.getAppWidgetIds(new ComponentName(context, widget_1x1.class));

						if (appWidgetIds != null && appWidgetIds.length > 0) {
								for (int id : appWidgetIds) {
										widgetManager.updateAppWidget(id, buildWidgetViews(context, widgetManager, id, true));
										// The settled look follows 750 ms later, without holding up the caller's thread.
										mainHandler.postDelayed(new UpdateWidgetTask(this, context, widgetManager, id), 750);
								}
						} else {
								Log.i("ScreenFilterService", "ScreenFilterService appWidgetIds is null or length is zero");
						}
				} else {
						Log.i("ScreenFilterService", "ScreenFilterService m is null");
				}
		}

		/**
		 * Starts a location fix, then runs StopLocationAndRescheduleTask 10 s later on a
		 * one-thread scheduler. Calling shutdown() right after schedule does not drop the delayed
		 * task under ScheduledThreadPoolExecutor's default policy; it only lets the thread end
		 * after that run.
		 */
		final void scheduleLocationUpdates(boolean turnon) {
				startLocationUpdates();

				ScheduledExecutorService reset = Executors.newScheduledThreadPool(1);
				reset.schedule(new StopLocationAndRescheduleTask(this), 10000, TimeUnit.MILLISECONDS);
				reset.shutdown();
		}

		/**
		 * Publishes the filter state as a data item at "/notification" holding a timestamp, the
		 * app name and the on or off text. It sends only when Play services are present and
		 * googleClient, built in startGoogleLocationUpdates, is connected with the Wearable API.
		 * The millisecond timestamp makes each put differ from the previous one even when the
		 * state repeats.
		 */
		private void sendToWatch(boolean isOn) {
				if (isPlayServicesAvailable()) {
						if (googleClient != null) {
								if (googleClient.isConnected()) {
										if (googleClient.hasConnectedApi(Wearable.API)) {

												if (isOn) {
														PutDataMapRequest dataMap = PutDataMapRequest.create("/notification");
														dataMap.getDataMap().putDouble("timestamp", System.currentTimeMillis());
														dataMap.getDataMap().putString("title", getString(R.string.app_name));
														dataMap.getDataMap().putString("content", getString(R.string.on));
														PutDataRequest request = dataMap.asPutDataRequest();
														Wearable.DataApi.putDataItem(googleClient, request);
														Log.i("ScreenFilterService", "sendToWatch Wearable.DataApi.puDataItem (ON)");
												} else {
														PutDataMapRequest dataMap = PutDataMapRequest.create("/notification");
														dataMap.getDataMap().putDouble("timestamp", System.currentTimeMillis());
														dataMap.getDataMap().putString("title", getString(R.string.app_name));
														dataMap.getDataMap().putString("content", getString(R.string.off));
														PutDataRequest request = dataMap.asPutDataRequest();
														Wearable.DataApi.putDataItem(googleClient, request);
														Log.i("ScreenFilterService", "sendToWatch Wearable.DataApi.puDataItem (OFF)");
												}
										} else {
												Log.i("ScreenFilterService", "sendToWatch mGoogleApiClient is CONNECTED & Wearble is NOT AVAILABLE !!!");
										}
								} else {
										Log.i("ScreenFilterService", "sendToWatch mGoogleApiClient is NOT CONNECTED!!!");
										// A disconnected client is told to connect, but the
										// current state is not resent; the watch only gets it on
										// the next updateUI.
										googleClient.connect();
								}
						} else {
								Log.i("ScreenFilterService", "sendToWatch mGoogleApiClinet is NULL!!!");
						}
				}
		}


		/**
		 * Reads R.array.colorData, where each entry is three integers separated by "/", into
		 * filterColorValues; for example, "255/120/0" becomes {255, 120, 0}. The loop always
		 * parses indices 0 through 8, so the resource must hold at least nine entries. A part that
		 * is not a number throws during onCreate.
		 */
		private void loadFilterColors() {
				String[] filter = getResources().getStringArray(R.array.colorData);

				filterColorValues = new int[filter.length][3];

				for (int i = 0; i < 9; i++) {
						String[] values = filter[i].split("/");
						for (int j = 0; j < 3; j++) {
								filterColorValues[i][j] = Integer.parseInt(values[j]);
						}
				}
		}

		/**
		 * Re-arms the alarm for the active schedule. autoTurnOn 1 arms the next sun alarm, 2 arms
		 * whichever user timers are enabled, and any other value arms nothing here. The alarms use
		 * FLAG_UPDATE_CURRENT with fixed request codes, so repeated calls replace alarms rather
		 * than stack them.
		 */
		private void applyScheduledMode() {
				Preferences.load(getApplicationContext());
				if (Preferences.autoTurnOn == 1) {
						applySunsetSunriseSchedule(false);
				} else if (Preferences.autoTurnOn == 2) {
						if (Preferences.userTimerOn) {
								setUserOnAlarm(false);
						}
						if (Preferences.userTimerOff) {
								setUserOffAlarm(false);
						}
				}
		}

		/**
		 * Returns true only when Play services reports SUCCESS. Any other result sends location
		 * work to the platform path and makes sendToWatch do nothing.
		 */
		private boolean isPlayServicesAvailable() {
				GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
				int resultCode = availability.isGooglePlayServicesAvailable(this);
				if (resultCode != ConnectionResult.SUCCESS) {
						return false;
				}
				return true;
		}

		/**
		 * Same tail as updateLocation without storing coordinates. It is used when no fix can be
		 * taken, so the sun times come from cached or fixed values.
		 */
		final void refreshUi() {
				updateUI(false);
				applyScheduledMode();
				Intent uiUpdateIntent = new Intent(MainFragment.UI_UPDATE_ACTION);
				getApplicationContext().sendBroadcast(uiUpdateIntent);
		}

		/**
		 * Maps an hour of day (0..23) to an opacity from the per-hour table. Even hours up to 16
		 * read their own field, with hour 0 reading timeAlways24. Odd hours 1..15 take the
		 * truncated mean of their two even neighbours, and hours 17..23 each have their own field.
		 * Example: timeAlways2 = 40 and timeAlways4 = 51 give hour 3 = (int) 45.5 = 45. A level
		 * outside 0..23 returns the current Preferences.opacity.
		 */
		public int getOpacityForHour(int level) {
				Preferences.load(getApplicationContext());
				int opacity = Preferences.opacity;
				switch (level) {
						case 0:
								opacity = (int) Preferences.timeAlways24;
								break;
						case 1:
								opacity = (int) ((Preferences.timeAlways24 + Preferences.timeAlways2) / 2.0f);
								break;
						case 2:
								opacity = (int) Preferences.timeAlways2;
								break;
						case 3:
								opacity = (int) ((Preferences.timeAlways2 + Preferences.timeAlways4) / 2.0f);
								break;
						case 4:
								opacity = (int) Preferences.timeAlways4;
								break;
						case 5:
								opacity = (int) ((Preferences.timeAlways4 + Preferences.timeAlways6) / 2.0f);
								break;
						case 6:
								opacity = (int) Preferences.timeAlways6;
								break;
						case 7:
								opacity = (int) ((Preferences.timeAlways6 + Preferences.timeAlways8) / 2.0f);
								break;
						case 8:
								opacity = (int) Preferences.timeAlways8;
								break;
						case 9:
								opacity = (int) ((Preferences.timeAlways8 + Preferences.timeAlways10) / 2.0f);
								break;
						case 10:
								opacity = (int) Preferences.timeAlways10;
								break;
						case 11:
								opacity = (int) ((Preferences.timeAlways10 + Preferences.timeAlways12) / 2.0f);
								break;
						case 12:
								opacity = (int) Preferences.timeAlways12;
								break;
						case 13:
								opacity = (int) ((Preferences.timeAlways12 + Preferences.timeAlways14) / 2.0f);
								break;
						case 14:
								opacity = (int) Preferences.timeAlways14;
								break;
						case 15:
								opacity = (int) ((Preferences.timeAlways14 + Preferences.timeAlways16) / 2.0f);
								break;
						case 16:
								opacity = (int) Preferences.timeAlways16;
								break;
						case 17:
								opacity = (int) Preferences.timeAlways17;
								break;
						case 18:
								opacity = (int) Preferences.timeAlways18;
								break;
						case 19:
								opacity = (int) Preferences.timeAlways19;
								break;
						case 20:
								opacity = (int) Preferences.timeAlways20;
								break;
						case 21:
								opacity = (int) Preferences.timeAlways21;
								break;
						case 22:
								opacity = (int) Preferences.timeAlways22;
								break;
						case 23:
								opacity = (int) Preferences.timeAlways23;
								break;
				}
				return opacity;
		}

		// The power buttons use request code 1 and the widget button 2 (same action), so each keeps its own MODE.
		public Notification buildNotification(Context context, int titleRsrc, int textRsrc, boolean ongoing) {
				Notification notification = null;
				Preferences.load(getApplicationContext());

				// Tapping the notification body opens MainActivity. SINGLE_TOP together with
				// CLEAR_TOP brings an existing instance forward instead of stacking another.
				Intent notificationIntent = new Intent(context, MainActivity.class);
				notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				PendingIntent pendingNotificationIntent = PendingIntent
						.getActivity(context, 0, notificationIntent, 0);

				// The eye action opens EyeTrainingActivity. It shares request code 0 with the body
				// intent but targets a different component, so the two PendingIntents stay
				// distinct.
				Intent eyeIntent = new Intent(context, EyeTrainingActivity.class);
				eyeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				PendingIntent pendingEyeIntent = PendingIntent
						.getActivity(context, 0, eyeIntent, 0);

				// Four layouts can result. On JELLY_BEAN and later, notiStyle 1 uses builder
				// actions and any other style uses the custom notification_new layout; below
				// JELLY_BEAN the custom layout is always used. ongoing selects filter-on content
				// (opacity shown, up/down buttons, power sending MODE 2) or filter-off content
				// (power sending MODE 3, plus the eye action on style 1).
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						if (ongoing) {
								if (Preferences.notiStyle == 1) {
										// On/off, up and down are broadcasts to AlarmReceiver with
										// MODE 2, 5 and 6. Up and down share request code 0 but
										// have different actions, so they are separate
										// PendingIntents. FLAG_UPDATE_CURRENT rewrites the extras
										// of an existing match, so the power intent on request
										// code 1 always carries the MODE from the most recent
										// build.
										Intent onOffIntent = new Intent("personal.mbbibbo.screenfilter.AUTO_TURN_ONOFF");
										Bundle onOffBundle = new Bundle();
										onOffBundle.putInt("MODE", 2);
										onOffIntent.putExtras(onOffBundle);
										PendingIntent piOnOffBroadcast = PendingIntent.getBroadcast(context, 1,
												onOffIntent, PendingIntent.FLAG_UPDATE_CURRENT);

										Intent upIntent = new Intent("personal.mbbibbo.screenfilter.AUTO_OPACITY_UP");
										Bundle upBundle = new Bundle();
										upBundle.putInt("MODE", 5);
										upIntent.putExtras(upBundle);
										PendingIntent piUpBroadcast = PendingIntent.getBroadcast(context, 0, upIntent,
												PendingIntent.FLAG_UPDATE_CURRENT);

										Intent downIntent = new Intent("personal.mbbibbo.screenfilter.AUTO_OPACITY_DOWN");
										Bundle downBundle = new Bundle();
										downBundle.putInt("MODE", 6);
										downIntent.putExtras(downBundle);
										PendingIntent piDownBroadcast = PendingIntent.getBroadcast(context, 0, downIntent,
												PendingIntent.FLAG_UPDATE_CURRENT);

										// From LOLLIPOP the large icon bitmap is decoded and the
										// white small icon is used. Older versions get a different
										// small icon and no large icon.
										if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
												Bitmap bigicon = BitmapFactory.decodeResource(getResources(),
														R.drawable.notification_new_icon_lollipop_white_new_large);
												// autoTurnOn 3 leaves out the power action and keeps
												// only up and down. The title appends the opacity,
												// for example "(45%)".
												if (Preferences.autoTurnOn == 3) {
														notification = new Notification.Builder(this)
																.setContentTitle(
																		getString(titleRsrc) + "(" + Preferences.opacity + "%)")
																.setContentText(getString(textRsrc))
																.setSmallIcon(R.drawable.notification_new_icon_lollipop_white)
																.setLargeIcon(bigicon).setContentIntent(pendingNotificationIntent)
																.setPriority(Notification.PRIORITY_MAX).setOngoing(true)
																.addAction(R.drawable.ic_notification_action_up,
																		getString(R.string.noti_up), piUpBroadcast)
																.addAction(R.drawable.ic_notification_action_down,
																		getString(R.string.noti_down), piDownBroadcast).build();
												} else {
														notification = new Notification.Builder(this)
																.setContentTitle(
																		getString(titleRsrc) + "(" + Preferences.opacity + "%)")
																.setContentText(getString(textRsrc))
																.setSmallIcon(R.drawable.notification_new_icon_lollipop_white)
																.setLargeIcon(bigicon).setContentIntent(pendingNotificationIntent)
																.setPriority(Notification.PRIORITY_MAX).setOngoing(true)
																.addAction(R.drawable.ic_notification_action_power,
																		getString(R.string.noti_filter_off), piOnOffBroadcast)
																.addAction(R.drawable.ic_notification_action_up,
																		getString(R.string.noti_up), piUpBroadcast)
																.addAction(R.drawable.ic_notification_action_down,
																		getString(R.string.noti_down), piDownBroadcast).build();
												}
										} else {
												if (Preferences.autoTurnOn == 3) {
														notification = new Notification.Builder(this)
																.setContentTitle(getString(titleRsrc) + "(" + Preferences.opacity
																		+ "%)").setContentText(getString(textRsrc))
																.setSmallIcon(R.drawable.notification_new_icon_lollipop_white_new)
																.setContentIntent(pendingNotificationIntent)
																.setPriority(Notification.PRIORITY_MAX).setOngoing(true)
																.addAction(R.drawable.ic_notification_action_up,
																		getString(R.string.noti_up), piUpBroadcast)
																.addAction(R.drawable.ic_notification_action_down,
																		getString(R.string.noti_down), piDownBroadcast).build();
												} else {
														notification = new Notification.Builder(this)
																.setContentTitle(getString(titleRsrc) + "(" + Preferences.opacity
																		+ "%)").setContentText(getString(textRsrc))
																.setSmallIcon(R.drawable.notification_new_icon_lollipop_white_new)
																.setContentIntent(pendingNotificationIntent)
																.setPriority(Notification.PRIORITY_MAX).setOngoing(true)
																.addAction(R.drawable.ic_notification_action_power,
																		getString(R.string.noti_filter_off), piOnOffBroadcast)
																.addAction(R.drawable.ic_notification_action_up,
																		getString(R.string.noti_up), piUpBroadcast)
																.addAction(R.drawable.ic_notification_action_down,
																		getString(R.string.noti_down), piDownBroadcast).build();
												}
										}
								} else {
										// Custom style while on: title and text go into the layout
										// and the opacity label reads, for example, "45%". The
										// buttons are wired with setOnClickPendingIntent instead
										// of builder actions.
										NotificationCompat.Builder nBuilder = new NotificationCompat.Builder(getApplicationContext());
										RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.notification_new);
										contentView.setTextViewText(R.id.tv_notifyL, getString(titleRsrc));
										contentView.setTextViewText(R.id.tv_notifyS, getString(textRsrc));
										contentView.setViewVisibility(R.id.notification_up, View.VISIBLE);
										contentView.setViewVisibility(R.id.notification_down, View.VISIBLE);
										contentView.setViewVisibility(R.id.notification_opacity_text, View.VISIBLE);
										contentView.setTextViewText(R.id.notification_opacity_text, Preferences.opacity + "%");
										if (Preferences.autoTurnOn == 3) {
												contentView.setViewVisibility(R.id.notification_power, View.GONE);
										} else {
												contentView.setViewVisibility(R.id.notification_power, View.VISIBLE);
										}

										Intent onOffIntent = new Intent("personal.mbbibbo.screenfilter.AUTO_TURN_ONOFF");
										Bundle onOffBundle = new Bundle();
										onOffBundle.putInt("MODE", 2);
										onOffIntent.putExtras(onOffBundle);
										PendingIntent piOnOffBroadcast = PendingIntent.getBroadcast(context, 1, onOffIntent,
												PendingIntent.FLAG_UPDATE_CURRENT);
										contentView.setOnClickPendingIntent(R.id.notification_power, piOnOffBroadcast);

										Intent upIntent = new Intent("personal.mbbibbo.screenfilter.AUTO_OPACITY_UP");
										Bundle upBundle = new Bundle();
										upBundle.putInt("MODE", 5);
										upIntent.putExtras(upBundle);
										PendingIntent piUpBroadcast = PendingIntent.getBroadcast(context, 0, upIntent,
												PendingIntent.FLAG_UPDATE_CURRENT);
										contentView.setOnClickPendingIntent(R.id.notification_up, piUpBroadcast);

										Intent downIntent = new Intent("personal.mbbibbo.screenfilter.AUTO_OPACITY_DOWN");
										Bundle downBundle = new Bundle();
										downBundle.putInt("MODE", 6);
										downIntent.putExtras(downBundle);
										PendingIntent piDownBroadcast = PendingIntent.getBroadcast(context, 0, downIntent,
												PendingIntent.FLAG_UPDATE_CURRENT);
										contentView.setOnClickPendingIntent(R.id.notification_down, piDownBroadcast);

										nBuilder.setContent(contentView);
										nBuilder.setOngoing(true);
										if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
												nBuilder.setSmallIcon(R.drawable.notification_new_icon_lollipop_white);
										} else {
												nBuilder.setSmallIcon(R.drawable.notification_new_icon_lollipop_white_new);
										}
										nBuilder.setContentIntent(pendingNotificationIntent);
										notification = nBuilder.build();
								}
						} else if (Preferences.notiStyle == 1) {
								Intent onOffIntent = new Intent("personal.mbbibbo.screenfilter.AUTO_TURN_ONOFF");

								Bundle onOffBundle = new Bundle();
								onOffBundle.putInt("MODE", 3);
								onOffIntent.putExtras(onOffBundle);
								PendingIntent piOnOffBroadcast = PendingIntent.getBroadcast(context, 1,
										onOffIntent, PendingIntent.FLAG_UPDATE_CURRENT);

								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
										Bitmap bigicon = BitmapFactory.decodeResource(getResources(),
												R.drawable.notification_new_icon_lollipop_white_new_large);
										if (Preferences.autoTurnOn == 3) {
												notification = new Notification.Builder(this)
														.setContentTitle(getString(titleRsrc))
														.setContentText(getString(textRsrc))
														.setSmallIcon(R.drawable.notification_new_icon_lollipop_white)
														.setLargeIcon(bigicon).setContentIntent(pendingNotificationIntent)
														.setPriority(Notification.PRIORITY_MAX).setOngoing(true)
														.addAction(R.drawable.ic_notification_eye_relax,
																getString(R.string.eye), pendingEyeIntent).build();
										} else {
												notification = new Notification.Builder(this)
														.setContentTitle(getString(titleRsrc))
														.setContentText(getString(textRsrc))
														.setSmallIcon(R.drawable.notification_new_icon_lollipop_white)
														.setLargeIcon(bigicon).setContentIntent(pendingNotificationIntent)
														.setPriority(Notification.PRIORITY_MAX).setOngoing(true)
														.addAction(R.drawable.ic_notification_action_power,
																getString(R.string.noti_filter_on), piOnOffBroadcast)
														.addAction(R.drawable.ic_notification_eye_relax,
																getString(R.string.eye), pendingEyeIntent).build();
										}
								} else {
										if (Preferences.autoTurnOn == 3) {
												notification = new Notification.Builder(this)
														.setContentTitle(getString(titleRsrc))
														.setContentText(getString(textRsrc))
														.setSmallIcon(R.drawable.notification_new_icon_lollipop_white_new)
														.setContentIntent(pendingNotificationIntent)
														.setPriority(Notification.PRIORITY_MAX).setOngoing(true)
														.addAction(R.drawable.ic_notification_eye_relax,
																getString(R.string.eye), pendingEyeIntent).build();
										} else {
												notification = new Notification.Builder(this)
														.setContentTitle(getString(titleRsrc))
														.setContentText(getString(textRsrc))
														.setSmallIcon(R.drawable.notification_new_icon_lollipop_white_new)
														.setContentIntent(pendingNotificationIntent)
														.setPriority(Notification.PRIORITY_MAX).setOngoing(true)
														.addAction(R.drawable.ic_notification_action_power,
																getString(R.string.noti_filter_on), piOnOffBroadcast)
														.addAction(R.drawable.ic_notification_eye_relax,
																getString(R.string.eye), pendingEyeIntent).build();
										}
								}
						} else {
								// Custom style while off: up and down are GONE and the opacity
								// label is INVISIBLE, so the label keeps its space in the layout
								// while hidden. Only the power button stays wired.
								NotificationCompat.Builder nBuilder = new NotificationCompat.Builder(getApplicationContext());
								RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.notification_new);
								contentView.setTextViewText(R.id.tv_notifyL, getString(titleRsrc));
								contentView.setTextViewText(R.id.tv_notifyS, getString(textRsrc));
								contentView.setViewVisibility(R.id.notification_up, View.GONE);
								contentView.setViewVisibility(R.id.notification_down, View.GONE);
								contentView.setViewVisibility(R.id.notification_opacity_text, View.INVISIBLE);
								if (Preferences.autoTurnOn == 3) {
										contentView.setViewVisibility(R.id.notification_power, View.GONE);
								} else {
										contentView.setViewVisibility(R.id.notification_power, View.VISIBLE);
								}
								Intent onOffIntent = new Intent("personal.mbbibbo.screenfilter.AUTO_TURN_ONOFF");
								Bundle onOffBundle = new Bundle();
								onOffBundle.putInt("MODE", 3);
								onOffIntent.putExtras(onOffBundle);
								PendingIntent piOnOffBroadcast = PendingIntent.getBroadcast(context, 1, onOffIntent,
										PendingIntent.FLAG_UPDATE_CURRENT);
								contentView.setOnClickPendingIntent(R.id.notification_power, piOnOffBroadcast);

								nBuilder.setContent(contentView);
								nBuilder.setContentIntent(pendingNotificationIntent);
								nBuilder.setOngoing(true);
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
										nBuilder.setSmallIcon(R.drawable.notification_new_icon_lollipop_white);
								} else {
										nBuilder.setSmallIcon(R.drawable.notification_new_icon_lollipop_white_new);
								}
								notification = nBuilder.build();
						}
				} else {
						// Below JELLY_BEAN only the custom layout is built. It uses the same
						// on/off wiring as the custom branches above and a single small icon.
						NotificationCompat.Builder nBuilder = new NotificationCompat.Builder(getApplicationContext());
						RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.notification_new);
						contentView.setTextViewText(R.id.tv_notifyL, getString(titleRsrc));
						contentView.setTextViewText(R.id.tv_notifyS, getString(textRsrc));
						if (ongoing) {
								contentView.setViewVisibility(R.id.notification_up, View.VISIBLE);
								contentView.setViewVisibility(R.id.notification_down, View.VISIBLE);
								contentView.setViewVisibility(R.id.notification_opacity_text, View.VISIBLE);
								contentView.setTextViewText(R.id.notification_opacity_text, Preferences.opacity + "%");
								if (Preferences.autoTurnOn == 3) {
										contentView.setViewVisibility(R.id.notification_power, View.GONE);
								} else {
										contentView.setViewVisibility(R.id.notification_power, View.VISIBLE);
								}

								Intent onOffIntent = new Intent("personal.mbbibbo.screenfilter.AUTO_TURN_ONOFF");
								Bundle onOffBundle = new Bundle();
								onOffBundle.putInt("MODE", 2);
								onOffIntent.putExtras(onOffBundle);
								PendingIntent piOnOffBroadcast = PendingIntent.getBroadcast(context, 1, onOffIntent,
										PendingIntent.FLAG_UPDATE_CURRENT);
								contentView.setOnClickPendingIntent(R.id.notification_power, piOnOffBroadcast);

								Intent upIntent = new Intent("personal.mbbibbo.screenfilter.AUTO_OPACITY_UP");
								Bundle upBundle = new Bundle();
								upBundle.putInt("MODE", 5);
								upIntent.putExtras(upBundle);
								PendingIntent piUpBroadcast = PendingIntent.getBroadcast(context, 0, upIntent,
										PendingIntent.FLAG_UPDATE_CURRENT);
								contentView.setOnClickPendingIntent(R.id.notification_up, piUpBroadcast);

								Intent downIntent = new Intent("personal.mbbibbo.screenfilter.AUTO_OPACITY_DOWN");
								Bundle downBundle = new Bundle();
								downBundle.putInt("MODE", 6);
								downIntent.putExtras(downBundle);
								PendingIntent piDownBroadcast = PendingIntent.getBroadcast(context, 0, downIntent,
										PendingIntent.FLAG_UPDATE_CURRENT);
								contentView.setOnClickPendingIntent(R.id.notification_down, piDownBroadcast);

						} else {
								contentView.setViewVisibility(R.id.notification_up, View.GONE);
								contentView.setViewVisibility(R.id.notification_down, View.GONE);
								contentView.setViewVisibility(R.id.notification_opacity_text, View.INVISIBLE);
								if (Preferences.autoTurnOn == 3) {
										contentView.setViewVisibility(R.id.notification_power, View.GONE);
								} else {
										contentView.setViewVisibility(R.id.notification_power, View.VISIBLE);
								}
								Intent onOffIntent = new Intent("personal.mbbibbo.screenfilter.AUTO_TURN_ONOFF");
								Bundle onOffBundle = new Bundle();
								onOffBundle.putInt("MODE", 3);
								onOffIntent.putExtras(onOffBundle);
								PendingIntent piOnOffBroadcast = PendingIntent.getBroadcast(context, 1, onOffIntent,
										PendingIntent.FLAG_UPDATE_CURRENT);
								contentView.setOnClickPendingIntent(R.id.notification_power, piOnOffBroadcast);
						}
						nBuilder.setContent(contentView);
						nBuilder.setContentIntent(pendingNotificationIntent);
						nBuilder.setOngoing(true);
						nBuilder.setSmallIcon(R.drawable.notification_new_icon_lollipop_white_new);
						notification = nBuilder.build();
				}
				// Returns the notification without posting it; callers decide between
				// startForegroundCompat and showNotification.
				return notification;
		}


		/**
		 * Builds views only for widget_1x1 providers; any other provider gets null. While on, the
		 * button sends MODE 13 (turn off) and either the progress view or the on image is shown.
		 * While off, the off image is shown and the button sends MODE 12 (turn on).
		 */
		public RemoteViews buildWidgetViews(Context context, AppWidgetManager widgetManager, int appWidgetId, boolean showProgress) {
				String name = widgetManager.getAppWidgetInfo(appWidgetId).provider.getClassName();
				RemoteViews updateViews = null;

				if (name.equals(widget_1x1.class.getName())) {
						updateViews = new RemoteViews(context.getPackageName(), R.layout.widget_1x1);

						try {
								Preferences.load(context);
								if (Preferences.turnOn) {
										Intent btn = new Intent("personal.mbbibbo.screenfilter.AUTO_TURN_ONOFF");
										btn.putExtra("MODE", 13);
										updateViews.setOnClickPendingIntent(R.id.widget_btn,
												PendingIntent.getBroadcast(getApplicationContext(), 2, btn,
														PendingIntent.FLAG_UPDATE_CURRENT));

										if (showProgress) {
												updateViews.setViewVisibility(R.id.progressLL, View.VISIBLE);
										} else {
												updateViews.setViewVisibility(R.id.progressLL, View.GONE);
												updateViews.setImageViewResource(R.id.widget_backimg, R.drawable.widget_on);
												updateViews.setViewVisibility(R.id.widget_backimg, View.VISIBLE);
										}
								} else {
										updateViews.setImageViewResource(R.id.widget_backimg, R.drawable.widget_off);
										Intent btn = new Intent("personal.mbbibbo.screenfilter.AUTO_TURN_ONOFF");
										btn.putExtra("MODE", 12);
										updateViews.setOnClickPendingIntent(R.id.widget_btn,
												PendingIntent.getBroadcast(getApplicationContext(), 2, btn,
														PendingIntent.FLAG_UPDATE_CURRENT));
										updateViews.setViewVisibility(R.id.progressLL, View.GONE);
								}
						} catch (Exception e) {
								Log.i("ScreenFilterService", "======================= updateViews(Exception1-3) ======================="
										+ e.getMessage());
						}
				}
				return updateViews;
		}

		/**
		 * Mirrors startForegroundCompat. The modern route calls stopForeground(true), which also
		 * removes the notification; the fallback cancels id 123456 and clears the foreground flag.
		 */
		void stopForegroundCompat() {
				if (stopForegroundMethod != null) {
						stopForegroundArgs[0] = Boolean.TRUE;
						invokeReflective(stopForegroundMethod, stopForegroundArgs);
				} else {
						foregroundNotificationManager.cancel(123456);
						setForegroundArgs[0] = Boolean.FALSE;
						invokeReflective(setForegroundMethod, setForegroundArgs);
				}
		}

		/**
		 * Stores an opacity into the hour table with the same layout as getOpacityForHour, except
		 * that odd hours 1..15 write the preceding even slot. Example: at 03:xx a value of 46 goes
		 * to timeAlways2, so hour 2 now reads 46 and hour 3 reads (46 + timeAlways4) / 2,
		 * truncated. It then saves and broadcasts UI_UPDATE_ACTION.
		 */
		public void setOpacityForHour(int level, int value) {
				Preferences.load(getApplicationContext());
				switch (level) {
						case 0:
								Preferences.timeAlways24 = value;
								break;
						case 1:
								Preferences.timeAlways24 = value;
								break;
						case 2:
								Preferences.timeAlways2 = value;
								break;
						case 3:
								Preferences.timeAlways2 = value;
								break;
						case 4:
								Preferences.timeAlways4 = value;
								break;
						case 5:
								Preferences.timeAlways4 = value;
								break;
						case 6:
								Preferences.timeAlways6 = value;
								break;
						case 7:
								Preferences.timeAlways6 = value;
								break;
						case 8:
								Preferences.timeAlways8 = value;
								break;
						case 9:
								Preferences.timeAlways8 = value;
								break;
						case 10:
								Preferences.timeAlways10 = value;
								break;
						case 11:
								Preferences.timeAlways10 = value;
								break;
						case 12:
								Preferences.timeAlways12 = value;
								break;
						case 13:
								Preferences.timeAlways12 = value;
								break;
						case 14:
								Preferences.timeAlways14 = value;
								break;
						case 15:
								Preferences.timeAlways14 = value;
								break;
						case 16:
								Preferences.timeAlways16 = value;
								break;
						case 17:
								Preferences.timeAlways17 = value;
								break;
						case 18:
								Preferences.timeAlways18 = value;
								break;
						case 19:
								Preferences.timeAlways19 = value;
								break;
						case 20:
								Preferences.timeAlways20 = value;
								break;
						case 21:
								Preferences.timeAlways21 = value;
								break;
						case 22:
								Preferences.timeAlways22 = value;
								break;
						case 23:
								Preferences.timeAlways23 = value;
								break;
				}
				Preferences.save(getApplicationContext());
				Intent intent = new Intent(MainFragment.UI_UPDATE_ACTION);
				getApplicationContext().sendBroadcast(intent);

		}

		/**
		 * Turns opacity into an alpha as (filterIntensityBase + opacity) ×
		 * filterIntensityMultiplier, truncated by the int cast; base 20, multiplier 1.5 and
		 * opacity 50 give 105. The colour task is posted to the main thread because views may only
		 * be changed there. With no overlay, nothing is applied and only a log line is written, so
		 * addFilterLayout must run first.
		 */
		public void applyFilterColorAnimated(int opacity, int cr, int cg, int cb) {
				if (this.filterParentLayout == null) {
						Log.i("ScreenFilterService", "this.filterParentLayout == null");
				} else if (this.filterLayout == null) {
						Log.i("ScreenFilterService", "this.filterLayout == null");
				} else {
						int alpha = 0;
						Preferences.load(getApplicationContext());

						alpha = (int) ((Preferences.filterIntensityBase + opacity) * Preferences.filterIntensityMultiplier);

						final Runnable colorTask = new AnimatedColorTask(this).configure(alpha, cr, cg, cb,
								this.filterLayout);
						mainHandler.post(colorTask);
				}
		}

		/**
		 * Arms the single sun alarm: MODE 1 turns the filter on, MODE 0 turns it off. Both share
		 * request code 123454321 and one action, so the new PendingIntent matches the old one, its
		 * extras are replaced, and AlarmManager drops the previous alarm. The alarm fires once;
		 * the next one comes from a later applySunsetSunriseSchedule call.
		 */
		public void setSunAlarm(long alarmTime, boolean status, boolean ifExistUpdate) {

				DateTime currentTime = new DateTime();
				Intent intent = new Intent("personal.mbbibbo.screenfilter.AUTO_TURN_ONOFF");
				final PendingIntent operation;
				final String onOff;
				if (status) {
						intent.putExtra("MODE", 1);
						operation = PendingIntent.getBroadcast(getApplicationContext(), 123454321,
								intent, PendingIntent.FLAG_UPDATE_CURRENT);
						onOff = "ON";
				} else {
						intent.putExtra("MODE", 0);
						operation = PendingIntent.getBroadcast(getApplicationContext(), 123454321,
								intent, PendingIntent.FLAG_UPDATE_CURRENT);
						onOff = "OFF";
				}

				DateTime alarmAt = new DateTime(alarmTime);

				AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
				// Before KITKAT, set() is exact; KITKAT up to L needs setExact to avoid batching;
				// M and later use setAndAllowWhileIdle so the alarm can fire in Doze. All use
				// RTC_WAKEUP, meaning wall-clock milliseconds that wake the device.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
								alarmManager.setExact(AlarmManager.RTC_WAKEUP, alarmAt.getMillis(), operation);
						} else {
								alarmManager.set(AlarmManager.RTC_WAKEUP, alarmAt.getMillis(), operation);
						}
				} else {
						alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmAt.getMillis(), operation);
				}

				final DateTimeFormatter dt = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");
				String now = dt.print(currentTime);

				// The log text is built without zero padding, so 9:05 prints as "9:5".
				StringBuilder setTimeStringBuilder = new StringBuilder();
				setTimeStringBuilder.append(alarmAt.getMonthOfYear()).append("/");
				setTimeStringBuilder.append(alarmAt.getDayOfMonth()).append(", ");
				setTimeStringBuilder.append(alarmAt.getHourOfDay()).append(":");
				setTimeStringBuilder.append(alarmAt.getMinuteOfHour());
				String setTimeString = setTimeStringBuilder.toString();

				Log.i("ScreenFilterService", "setAlarmSunsetSunrise " + "NOW:" + now + ", " + onOff + ": " + setTimeString);
		}

		/**
		 * Modern route: startForeground with id 1234, the same id showNotification uses. Fallback:
		 * setForeground(true), then the notification is posted under id 123456 through
		 * foregroundNotificationManager.
		 */
		void startForegroundCompat(Notification notification) {
				if (startForegroundMethod != null) {
						startForegroundArgs[0] = 1234;
						startForegroundArgs[1] = notification;
						invokeReflective(startForegroundMethod, startForegroundArgs);
				} else {
						setForegroundArgs[0] = Boolean.TRUE;
						invokeReflective(setForegroundMethod, setForegroundArgs);
						foregroundNotificationManager.notify(123456, notification);
				}
		}

		/**
		 * Cancels id 1234 only; the fallback id 123456 is left to stopForegroundCompat.
		 */
		public void cancelNotification(Context context) {
				notificationManager.cancel(1234);
		}

		/**
		 * Builds a minimum-priority notification from the notification_new_dummy layout into
		 * dummyNotification. The legacy constructor sets the icon and the time, with no ticker
		 * text.
		 */
		void initDummyNotification(Intent intent) {
				RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.notification_new_dummy);
				dummyNotification = new Notification(R.drawable.notification_new_icon, null, System.currentTimeMillis());
				dummyNotification.contentView = contentView;
				dummyNotification.icon = R.drawable.notification_new_icon;
				dummyNotification.priority = Notification.PRIORITY_MIN;
		}

		/**
		 * Invocation failures are logged and swallowed, so a failed start or stop leaves the
		 * service in whatever foreground state it already had.
		 */
		void invokeReflective(Method method, Object[] args) {
				try {
						method.invoke(this, args);
				} catch (InvocationTargetException e) {
						Log.w("ApiDemos", "Unable to invoke method", e);
				} catch (IllegalAccessException e) {
						Log.w("ApiDemos", "Unable to invoke method", e);
				}
		}

		/**
		 * Central refresh. It first recomputes and saves the sun window, reloads Preferences to
		 * read the new times and state, and refreshes widgets before the notification and overlay.
		 * Notification setting 1 shows the notification in both states, 2 only while on, and any
		 * other value shows none. Colour precedence is user colour, then biorhythm colour, then
		 * the preset index, and animate picks the animated or instant task.
		 */
		public void updateUI(boolean animate) {
				initSunsetSunrise(getApplicationContext());
				Preferences.load(getApplicationContext());
				Log.i("ScreenFilterService", "screenfilterservice updateUI Preference.turnon=" + Preferences.turnOn);
				updateWidgets(getApplicationContext());
				if (Preferences.turnOn) {
						Notification notification = buildNotification(this, R.string.screenfilterongoing,
								R.string.screenfilter_tab_to_configure, true);
						startForegroundCompat(notification);
						// On the first turn-on no overlay exists, so showFilterView does nothing
						// and addFilterLayout creates the views. On later passes the existing
						// overlay is made visible and addFilterLayout returns early. Either way,
						// filterLayout is set before the colour below is applied.
						showFilterView();
						addFilterLayout();
						if (Preferences.notification == 1) {
								showNotification(notification);
						} else if (Preferences.notification == 2) {
								showNotification(notification);
						} else {
								cancelNotification(this);
						}
						if (animate) {
								if (Preferences.userFilter) {
										applyFilterColorAnimated(Preferences.opacity, Preferences.userFilterR, Preferences.userFilterG,
												Preferences.userFilterB);
								} else if (Preferences.bioFilter) {
										BiorhythmHelper.init();
										BiorhythmHelper.load(getApplicationContext());
										applyFilterColorAnimated(Preferences.opacity, Preferences.bioFilterR, Preferences.bioFilterG,
												Preferences.bioFilterB);
								} else {
										applyFilterColorAnimatedByIndex(Preferences.opacity, Preferences.colorIndex);
								}
						} else if (Preferences.userFilter) {
								applyFilterColorInstant(Preferences.opacity, Preferences.userFilterR, Preferences.userFilterG,
										Preferences.userFilterB);
						} else if (Preferences.bioFilter) {
								BiorhythmHelper.init();
								BiorhythmHelper.load(getApplicationContext());
								applyFilterColorInstant(Preferences.opacity, Preferences.bioFilterR, Preferences.bioFilterG,
										Preferences.bioFilterB);
						} else {
								applyFilterColorInstantByIndex(Preferences.opacity, Preferences.colorIndex);
						}
						sendToWatch(true);
				} else {
						// Turning off reverses the on path. Foreground is dropped first, then the
						// overlay is hidden and removed from the window, so the next turn-on
						// rebuilds it.
						stopForegroundCompat();
						hideFilterView();
						removeFilterLayout();
						Notification notification = buildNotification(this, R.string.screenfilterpoweroff,
								R.string.screenfilter_tab_to_configure, false);
						if (Preferences.notification == 1) {
								showNotification(notification);
						} else if (Preferences.notification == 2) {
								cancelNotification(this);
						} else {
								cancelNotification(this);
						}
						sendToWatch(false);
				}
				// The final save writes back any Preferences field changed during the pass.
				Preferences.save(getApplicationContext());
		}

		/**
		 * Handles every app broadcast registered in onCreate, dispatching only on the MODE extra
		 * and never on the action. Senders must attach extras: with none, getExtras() returns null
		 * and the first line throws, and extras without MODE read as 0 and run the sun-off branch.
		 * Modes: 0/1 sun off/on, 2/3 user off/on, 4 colour, 5/6 opacity up/down, 7/9 refresh, 8
		 * hourly opacity, 10/11 re-arm timers, 12/13 silent on/off.
		 */
		public class AlarmReceiver extends WakefulBroadcastReceiver {
				final ScreenFilterService service = ScreenFilterService.this;

				@Override
				public void onReceive(Context context, Intent intent) {
						final int extra = intent.getExtras().getInt("MODE");

						// Sun-on alarm. The new state is saved before updateUI so that updateUI
						// reads it. The location task starts on its own thread even if the block
						// above failed.
						if (extra == 1) {
								try {
										Preferences.load(getApplicationContext());
										Preferences.turnOn = true;
										Preferences.save(getApplicationContext());
										updateUI(true);
										final String alarmon_toast = getString(R.string.auto_alarmon_msg);
										if (Preferences.showOnOffToast) {
												Toast.makeText(getApplicationContext(), Html.fromHtml(alarmon_toast), Toast.LENGTH_LONG)
														.show();
										}
								} catch (Exception e) {
										e.printStackTrace();
								}
								new Thread(new DelayedLocationUpdateIfSunModeTask(this)).start();
						} else if (extra == 0) {
								try {
										Preferences.load(getApplicationContext());
										Preferences.turnOn = false;
										Preferences.save(getApplicationContext());
										updateUI(true);
										final String alarmoff_toast = getString(R.string.auto_alarmoff_msg);

										if (Preferences.showOnOffToast) {
												Toast.makeText(getApplicationContext(), Html.fromHtml(alarmoff_toast),
														Toast.LENGTH_LONG).show();
										}
								} catch (Exception e) {
										e.printStackTrace();
								}

								// In sun mode the off alarm may open SunriseAutoCloseActivity;
								// NEW_TASK is required to start an activity from a non-activity
								// context. A fresh location run follows, and updateLocation
								// re-arms the next sun alarm once a fix arrives.
								if (Preferences.autoTurnOn == 1) {
										if (Preferences.showAutoCloseNotifier) {
												Intent autoCloseIntent = new Intent(getApplicationContext(),
														SunriseAutoCloseActivity.class);
												autoCloseIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
												startActivity(autoCloseIntent);
										}
										new Thread(new DelayedLocationUpdateTask(this)).start();
								}

						} else if (extra == 3) {
								Log.i("ScreenFilterService", "ScreenFilerService onReceive() USER_TURN_ON");
								try {
										Preferences.load(getApplicationContext());
										Preferences.turnOn = true;
										Preferences.save(getApplicationContext());
										updateUI(true);
										final String alarmon_toast = getString(R.string.auto_alarmon_msg);

										if (Preferences.showOnOffToast) {
												Toast.makeText(getApplicationContext(), Html.fromHtml(alarmon_toast), Toast.LENGTH_LONG)
														.show();
										}
										// User alarms fire once, so in timer mode
										// DelayedUserOnAlarmTask arms the next on alarm again, on
										// a new thread.
										if (Preferences.autoTurnOn == 2 && Preferences.userTimerOn) {
												new Thread(new DelayedUserOnAlarmTask(this)).start();
										}
								} catch (Exception e) {
										e.printStackTrace();
								}
						} else if (extra == 2) {
								Log.i("ScreenFilterService", "ScreenFilerService onReceive() USER_TURN_OFF");
								try {
										Preferences.load(getApplicationContext());
										Preferences.turnOn = false;
										Preferences.save(getApplicationContext());
										updateUI(true);
										final String alarmoff_toast = getString(R.string.auto_alarmoff_msg);
										if (Preferences.showOnOffToast) {
												Toast.makeText(getApplicationContext(), Html.fromHtml(alarmoff_toast), Toast.LENGTH_LONG)
														.show();
										}
										// Same re-arming for the off timer, through
										// DelayedUserOffAlarmTask.
										if (Preferences.autoTurnOn == 2 && Preferences.userTimerOff) {
												new Thread(new DelayedUserOffAlarmTask(this)).start();
										}
								} catch (Exception e) {
										e.printStackTrace();
								}
						} else if (extra == 8) {

								try {
										Preferences.load(getApplicationContext());
										// Hourly opacity step. The table value for the current
										// hour becomes the live opacity, updateUI applies it with
										// animation, and ScheduleAutoBrightnessAlarmTask arms the
										// next hour on its own thread.
										Preferences.opacity = getOpacityForHour(new DateTime().getHourOfDay());
										Preferences.save(getApplicationContext());
										updateUI(true);
										new Thread(new ScheduleAutoBrightnessAlarmTask(this)).start();
								} catch (Exception e) {
										e.printStackTrace();
								}

						} else if (extra == 4) {
								try {
										Preferences.load(getApplicationContext());
										Preferences.turnOn = true;
										int colorIndex = intent.getExtras().getInt("MODE_COLOR");
										// A MODE_COLOR outside 0..8, or an absent one (read as 0),
										// selects preset 0. The clamp keeps the index within the
										// nine parsed rows of filterColorValues.
										Preferences.colorIndex = ((colorIndex >= 0) && (colorIndex <= 8)) ? colorIndex : 0;
										Preferences.save(getApplicationContext());
										updateUI(true);

										// The toast text is HTML: the state string, a line break,
										// then the colour name from R.array.color inside a
										// coloured font tag, rendered by Html.fromHtml.
										final String filteron_toast = getString(R.string.screenfilterongoing)
												+ "<br>"
												+ " <font color='#318CE7'>"
												+ getResources().getStringArray(R.array.color)[Preferences.colorIndex]
												+ "</font>";

										if (Preferences.showOnOffToast) {
												Toast.makeText(getApplicationContext(), Html.fromHtml(filteron_toast),
														Toast.LENGTH_SHORT).show();
										}
								} catch (Exception e) {
										e.printStackTrace();
								}
						} else if (extra == 5) {
								try {
										Preferences.load(getApplicationContext());
										int opacity = Preferences.opacity;
										// Up applies only while opacity is 0..99, so one step
										// reaches at most 100: 99 becomes 100, and a further press
										// at 100 is ignored. The new value is also written into
										// the current hour's table slot, so the hour table follows
										// the change.
										if (opacity >= 0 && opacity <= 99) {
												Preferences.opacity++;

												Preferences.save(getApplicationContext());
												setOpacityForHour((new DateTime().getHourOfDay()), Preferences.opacity);
												updateUI(false);
										}
								} catch (Exception e) {
										e.printStackTrace();
								}
						} else if (extra == 6) {
								try {
										Preferences.load(getApplicationContext());
										int opacity = Preferences.opacity;
										// Down mirrors up within 1..100, so opacity never goes
										// below 0.
										if (opacity >= 1 && opacity <= 100) {
												Preferences.opacity--;
												Preferences.save(getApplicationContext());
												setOpacityForHour((new DateTime().getHourOfDay()), Preferences.opacity);
												updateUI(false);
										}
								} catch (Exception e) {
										try {
												e.printStackTrace();
										} catch (Exception e1) {
												e1.printStackTrace();
										}
								}
						} else if (extra == 7) {
								updateUI(false);
						} else if (extra == 9) {

								updateUI(false);
						} else if (extra == 10) {
								Log.i("ScreenFilterService", "ScreenFilerService onReceive() TIMER_ON cancleUserOnAlarm()");
								// Cancel then set. cancelUserOnAlarm acts only while autoTurnOn is
								// 2, and setUserOnAlarm replaces the same PendingIntent anyway, so
								// the pair leaves at most one pending on alarm at the new time.
								cancelUserOnAlarm(false);
								setUserOnAlarm(false);
						} else if (extra == 11) {
								Log.i("ScreenFilterService", "ScreenFilerService onReceive() TIMER_OFF cancleUserOnAlarm()");
								cancelUserOffAlarm(false);
								setUserOffAlarm(false);
						} else if (extra == 12) {
								try {
										// Widget on/off behaves like the user modes without toast
										// or timer re-arming, and failures are ignored silently.
										Preferences.load(getApplicationContext());
										Preferences.turnOn = true;

										Preferences.save(getApplicationContext());
										updateUI(true);
								} catch (Exception e) {

								}
						} else if (extra == 13) {
								try {
										Preferences.load(getApplicationContext());
										Preferences.turnOn = false;
										Preferences.save(getApplicationContext());
										updateUI(true);
								} catch (Exception e) {
								}
						}
						// Sent after every MODE, including unknown ones, so UI_UPDATE_ACTION
						// listeners hear of every broadcast handled here.
						getApplicationContext().sendBroadcast(new Intent(MainFragment.UI_UPDATE_ACTION));
				}
		}

		/**
		 * Tracks screen use. Screen on restarts the eye-rest countdown and stamps the on time.
		 * Screen off sends message 0 to eyeTimerHandler and logs the session. The two EYE actions
		 * start or stop the countdown without touching the usage record.
		 */
		public class EyeReceiver extends WakefulBroadcastReceiver {

				@Override
				public void onReceive(Context context, Intent intent) {

						Preferences.load(getApplicationContext());
						if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
								if (Preferences.eyeTurnOn) {
										String[] intervalMinutes = getResources().getStringArray(R.array.timeData);
										// The delay is the R.array.timeData entry at
										// timeAlarmIndex, read as minutes and multiplied by
										// 60,000; an entry of "30" gives 1,800,000 ms. Indices
										// outside 0..4 keep the default 2 × 60 × 60 × 1000 =
										// 7,200,000 ms.
										long delayMs = 2 * 60 * 60 * 1000;

										switch (Preferences.timeAlarmIndex) {
												case 0:
														delayMs = Long.parseLong(intervalMinutes[0]) * 60 * 1000;
														break;
												case 1:
														delayMs = Long.parseLong(intervalMinutes[1]) * 60 * 1000;
														break;
												case 2:
														delayMs = Long.parseLong(intervalMinutes[2]) * 60 * 1000;
														break;
												case 3:
														delayMs = Long.parseLong(intervalMinutes[3]) * 60 * 1000;
														break;
												case 4:
														delayMs = Long.parseLong(intervalMinutes[4]) * 60 * 1000;
														break;
										}
										// Clearing all queued messages first makes each screen-on
										// restart the countdown instead of starting a second one.
										eyeTimerHandler.removeCallbacksAndMessages(null);
										eyeTimerHandler.sendEmptyMessageDelayed(1, delayMs);
								}
								// The on time is stamped even when the eye feature is off, so
								// screen sessions are logged regardless.
								updateLastOn();
						} else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
								if (Preferences.eyeTurnOn) {
										// Message 0 goes out at once on screen off.
										eyeTimerHandler.sendEmptyMessageDelayed(0, 0);
								}
								handleScreenOff();
						} else if (intent.getAction().equals("personal.mbbibbo.screenfilter.EYE_TURN_ON")) {
								if (Preferences.eyeTurnOn) {
										String[] intervalMinutes = getResources().getStringArray(R.array.timeData);
										long delayMs = 2 * 60 * 60 * 1000;

										switch (Preferences.timeAlarmIndex) {
												case 0:
														delayMs = Long.parseLong(intervalMinutes[0]) * 60 * 1000;
														break;
												case 1:
														delayMs = Long.parseLong(intervalMinutes[1]) * 60 * 1000;
														break;
												case 2:
														delayMs = Long.parseLong(intervalMinutes[2]) * 60 * 1000;
														break;
												case 3:
														delayMs = Long.parseLong(intervalMinutes[3]) * 60 * 1000;
														break;
												case 4:
														delayMs = Long.parseLong(intervalMinutes[4]) * 60 * 1000;
														break;
										}
										eyeTimerHandler.removeCallbacksAndMessages(null);
										eyeTimerHandler.sendEmptyMessageDelayed(1, delayMs);
								}
						} else if (intent.getAction().equals("personal.mbbibbo.screenfilter.EYE_TURN_OFF")) {
								// EYE_TURN_OFF acts only when the setting is already saved as off,
								// because Preferences was loaded at the top of onReceive.
								if (!Preferences.eyeTurnOn) {
										eyeTimerHandler.sendEmptyMessageDelayed(0, 0);
								}
						}
				}
		}


		/**
		 * Arms the one sun alarm that comes next. Phase 1 (before sunrise) and phase 3 (after
		 * sunset) arm an off alarm at timeSunriseTurnOff, and phase 2 arms an on alarm at
		 * timeSunsetTurnOn. Preferences is reloaded after initSunsetSunrise because that call
		 * saved the new times. Nothing happens unless autoTurnOn is 1.
		 */
		public void applySunsetSunriseSchedule(boolean ifExistUpdate) {
				int loc = 0;
				Preferences.load(getApplicationContext());
				if (Preferences.autoTurnOn == 1) {
						loc = initSunsetSunrise(this);
						Preferences.load(getApplicationContext());
						switch (loc) {
								case 1:
										setSunAlarm(Preferences.timeSunriseTurnOff, false, ifExistUpdate);
										break;
								case 2:
										setSunAlarm(Preferences.timeSunsetTurnOn, true, ifExistUpdate);
										break;
								case 3:
										setSunAlarm(Preferences.timeSunriseTurnOff, false, ifExistUpdate);
										break;
						}
				}
		}

		/**
		 * Called from onDestroy. Sets a repeating ELAPSED_REALTIME_WAKEUP alarm to
		 * ReceiverRestart, first after 1,000 ms and then every 2,000 ms, counted from boot so
		 * wall-clock changes do not move it. onCreate cancels it with an identical component,
		 * action and request code, which is what lets the cancel find it.
		 */
		void scheduleRestartAlarm() {
				Intent intent = new Intent(this, ReceiverRestart.class);
				intent.setAction("personal.mbbibbo.screenfilter.ACTION_RESTART");
				PendingIntent operation = PendingIntent.getBroadcast(this, 0, intent, 0);
				long now = SystemClock.elapsedRealtime();
				long firstReceiverTime = (1000) + now;
				long repeatIntervalMs = 2000L;

				AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
				alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstReceiverTime, repeatIntervalMs,
						operation);

		}

		/**
		 * Same alpha rule and overlay checks as applyFilterColorAnimated, but SetOverlayColorTask
		 * applies the colour without animation.
		 */
		public void applyFilterColorInstant(int opacity, int cr, int cg, int cb) {
				if (this.filterParentLayout == null) {
						Log.i("ScreenFilterService", "this.filterParentLayout == null");
				} else if (this.filterLayout == null) {
						Log.i("ScreenFilterService", "this.filterLayout == null");
				} else {
						int alpha = 0;
						Preferences.load(getApplicationContext());

						alpha = (int) ((Preferences.filterIntensityBase + opacity) * Preferences.filterIntensityMultiplier);

						final Runnable colorTask = new SetOverlayColorTask(this).configure(alpha, cr, cg, cb,
								this.filterLayout);
						mainHandler.post(colorTask);
				}
		}

		/**
		 * Posts or replaces notification 1234. While the modern foreground route is active, this
		 * updates the foreground notification itself.
		 */
		public void showNotification(Notification notification) {
				notificationManager.notify(1234, notification);
		}

		/**
		 * Rebuilds the exact PendingIntent from scheduleRestartAlarm so AlarmManager can match and
		 * cancel it.
		 */
		void cancelRestartAlarm() {
				Intent intent = new Intent(this, ReceiverRestart.class);
				intent.setAction("personal.mbbibbo.screenfilter.ACTION_RESTART");
				PendingIntent operation = PendingIntent.getBroadcast(this, 0, intent, 0);
				AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
				alarmManager.cancel(operation);
		}

		/**
		 * Arms the user on timer for the next occurrence of
		 * userTimerOnTimeHour:userTimerOnTimeMin, with MODE 3 on request code 223454322. If that
		 * time has already passed today, it moves to tomorrow: at 22:10 a 21:00 timer fires
		 * tomorrow at 21:00, while a 23:00 timer stays today.
		 */
		public void setUserOnAlarm(boolean ifExistUpdate) {
				Preferences.load(getApplicationContext());
				AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
				Intent intent = new Intent("personal.mbbibbo.screenfilter.AUTO_TURN_ONOFF");
				intent.putExtra("MODE", 3);
				PendingIntent operation = PendingIntent.getBroadcast(getApplicationContext(),
						223454322, intent, PendingIntent.FLAG_UPDATE_CURRENT);

				DateTime currentTime = new DateTime();
				DateTime alarmAt = new DateTime();
				alarmAt = alarmAt.withTimeAtStartOfDay().plusHours(Preferences.userTimerOnTimeHour)
						.plusMinutes(Preferences.userTimerOnTimeMin);

				if (currentTime.getMillis() > alarmAt.getMillis()) {
						alarmAt = alarmAt.plusDays(1);
				}

				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
								alarmManager.setExact(AlarmManager.RTC_WAKEUP, alarmAt.getMillis(), operation);
						} else {
								alarmManager.set(AlarmManager.RTC_WAKEUP, alarmAt.getMillis(), operation);
						}
				} else {
						alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmAt.getMillis(), operation);
				}

				final DateTimeFormatter dt = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");
				final String on = dt.print(alarmAt);
				final String now = dt.print(currentTime);

				Log.i("ScreenFilterService", "setUserOnAlarm NOW: " + now + ", ON: " + on + ")");
		}

		// Builds the overlay views and hands them to the main thread to be attached.
		public void addFilterLayout() {
				// The guard makes repeated calls harmless, since views are built only while
				// filterParentLayout is null. The LinearLayout fills its parent (-1 is
				// MATCH_PARENT) and starts translucent white until a colour task replaces its
				// background.
				if (filterParentLayout == null) {
						filterParentLayout = new FrameLayout(getApplicationContext());
						filterLayout = new LinearLayout(getApplicationContext());
						filterLayout.setLayoutParams(new WindowManager.LayoutParams(-1, -1));
						filterLayout.setBackgroundColor(Color.argb(100, 255, 255, 255));
						Preferences.load(getApplicationContext());
						if (Preferences.showAnimationEffect) {
								Animation slideAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_left_to_right);
								filterLayout.startAnimation(slideAnimation);
						}
						filterParentLayout.addView(filterLayout);
						mainHandler.post(new AddOverlayViewTask(this));
				}
		}

		/**
		 * Off-timer counterpart: MODE 2 on request code 323454323, with the same next-occurrence
		 * rule. Distinct request codes keep the on, off, sun and hourly alarms from replacing one
		 * another.
		 */
		public void setUserOffAlarm(boolean ifExistUpdate) {
				Preferences.load(getApplicationContext());
				AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
				Intent intent = new Intent("personal.mbbibbo.screenfilter.AUTO_TURN_ONOFF");
				intent.putExtra("MODE", 2);
				PendingIntent operation = PendingIntent.getBroadcast(getApplicationContext(),
						323454323, intent, PendingIntent.FLAG_UPDATE_CURRENT);

				DateTime currentTime = new DateTime();
				DateTime alarmAt = new DateTime();
				alarmAt = alarmAt.withTimeAtStartOfDay().plusHours(Preferences.userTimerOffTimeHour)
						.plusMinutes(Preferences.userTimerOffTimeMin);

				if (currentTime.getMillis() > alarmAt.getMillis()) {
						alarmAt = alarmAt.plusDays(1);
				}

				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
								alarmManager.setExact(AlarmManager.RTC_WAKEUP, alarmAt.getMillis(), operation);
						} else {
								alarmManager.set(AlarmManager.RTC_WAKEUP, alarmAt.getMillis(), operation);
						}
				} else {
						alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmAt.getMillis(), operation);
				}

				final DateTimeFormatter dt = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");
				final String off = dt.print(alarmAt);
				final String now = dt.print(currentTime);

				Log.i("ScreenFilterService", "setUserOffAlarm NOW: " + now + ", OFF: " + off + ")");

		}

		/**
		 * Removes the parent from the window on the calling thread, then clears both fields. Hide,
		 * show and colour calls then do nothing, and the next addFilterLayout builds fresh views.
		 */
		public void removeFilterLayout() {

				if (filterParentLayout != null && filterLayout != null) {
						WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
						wm.removeView(filterParentLayout);
						filterLayout = null;
						filterParentLayout = null;
				}
		}

		/**
		 * Looks up the sun PendingIntent with FLAG_NO_CREATE, which returns null instead of
		 * creating one when none exists. Extras play no part in matching, so an intent carrying
		 * only the action finds it, and then both the alarm and the PendingIntent are cancelled.
		 * It acts only while autoTurnOn is still 1, so a caller leaving sun mode must call it
		 * before saving the new mode.
		 */
		public void cancelSunAlarm(boolean newMode) {
				Preferences.load(getApplicationContext());
				if (Preferences.autoTurnOn == 1) {
						Intent intent = new Intent();

						intent.setAction("personal.mbbibbo.screenfilter.AUTO_TURN_ONOFF");
						PendingIntent operation = PendingIntent.getBroadcast(getApplicationContext(),
								123454321, intent, PendingIntent.FLAG_NO_CREATE);

						if (operation != null) {

								AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
								alarmManager.cancel(operation);
								operation.cancel();
						}
				}
		}

		/**
		 * Posts the hide to the main thread; does nothing when there is no overlay.
		 */
		public void hideFilterView() {
				if (filterParentLayout != null && filterLayout != null) {
						final Runnable hideTask = new HideViewTask(this).setView(filterLayout);
						mainHandler.post(hideTask);
				}
		}


		/**
		 * Same lookup and cancel as cancelSunAlarm, applied to the on timer and guarded by
		 * autoTurnOn 2. The MODE extra added here plays no part in matching.
		 */
		public void cancelUserOnAlarm(boolean ifExistUpdate) {
				Preferences.load(getApplicationContext());
				if (Preferences.autoTurnOn == 2) {
						Intent intent = new Intent("personal.mbbibbo.screenfilter.AUTO_TURN_ONOFF");
						Bundle bundle = new Bundle();
						bundle.putInt("MODE", 3);
						intent.putExtras(bundle);
						PendingIntent operation = PendingIntent.getBroadcast(getApplicationContext(),
								223454322, intent, PendingIntent.FLAG_NO_CREATE);

						if (operation != null) {

								AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
								alarmManager.cancel(operation);
								operation.cancel();
						}
				}
		}

		/**
		 * Posts the show to the main thread; does nothing when there is no overlay.
		 */
		public void showFilterView() {
				if (filterParentLayout != null && filterLayout != null) {
						final Runnable showTask = new ShowViewTask(this).setView(filterLayout);
						mainHandler.post(showTask);
				}
		}

		/**
		 * Off-timer counterpart, on request code 323454323.
		 */
		public void cancelUserOffAlarm(boolean ifExistUpdate) {
				Preferences.load(getApplicationContext());
				if (Preferences.autoTurnOn == 2) {
						Intent intent = new Intent("personal.mbbibbo.screenfilter.AUTO_TURN_ONOFF");
						Bundle bundle = new Bundle();
						bundle.putInt("MODE", 2);
						intent.putExtras(bundle);
						PendingIntent operation = PendingIntent.getBroadcast(getApplicationContext(),
								323454323, intent, PendingIntent.FLAG_NO_CREATE);

						if (operation != null) {

								AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
								alarmManager.cancel(operation);
								operation.cancel();
						}
				}
		}

		/**
		 * Stamps the screen-on time in epoch milliseconds; handleScreenOff measures the session
		 * from it.
		 */
		public void updateLastOn() {
				Preferences.load(getApplicationContext());
				Preferences.screenOn = DateTime.now().getMillis();
				Preferences.save(getApplicationContext());
		}

		/**
		 * Cancels the hourly opacity alarm armed by scheduleHourlyBrightnessUpdate, only while
		 * autoTurnOn is 3.
		 */
		public void cancelAutoBrightnessAlarm(boolean ifExistUpdate) {
				Preferences.load(getApplicationContext());
				if (Preferences.autoTurnOn == 3) {
						Intent intent = new Intent("personal.mbbibbo.screenfilter.USER_AUTO_BRIGHTNESS");
						Bundle bundle = new Bundle();
						bundle.putInt("MODE", 8);
						intent.putExtras(bundle);
						PendingIntent operation = PendingIntent.getBroadcast(getApplicationContext(),
								423454324, intent, PendingIntent.FLAG_NO_CREATE);
						if (operation != null) {

								AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
								alarmManager.cancel(operation);
								operation.cancel();
						}
				}
		}

		// Records how many minutes passed between screen on and screen off in the usage database.
		public void handleScreenOff() {

				// A screenOn of 0 means no session is open, so nothing is logged. The record's
				// second argument is a bucket 0..4, and the next five are one-hot flags for that
				// bucket: up to 1 min is 0, 2..14 is 1, 15..29 is 2, 30..59 is 3, 60 or more is 4.
				// Example: on at 22:50 and off at 23:12 is 22 minutes, so bucket 2 with the third
				// flag set.
				Preferences.load(getApplicationContext());
				if( Preferences.screenOn != 0) {
						Preferences.load(getApplicationContext());
						Preferences.screenOff = DateTime.now().getMillis();
						Preferences.save(getApplicationContext());

						DateTime screenOnTime = new DateTime(Preferences.screenOn);
						DateTime screenOffTime = new DateTime(Preferences.screenOff);

						if (screenOnTime.toInstant().isBefore(screenOffTime.toInstant())) {

								int minutesOn = Minutes.minutesBetween(screenOnTime, screenOffTime).getMinutes();
								// Joda's "YYYY" is year of era, so the key is the calendar date of
								// the off time; a session that crosses midnight is filed under the
								// day it ended.
								final DateTimeFormatter dt = DateTimeFormat.forPattern("YYYY-MM-dd");

								if (minutesOn <= 1) {
										appDataStore.saveRecord(dt.print(screenOffTime), 0, 1, 0, 0, 0, 0);
								} else if (minutesOn >= 2 && minutesOn < 15) {
										appDataStore.saveRecord(dt.print(screenOffTime), 1, 0, 1, 0, 0, 0);
								} else if (minutesOn >= 15 && minutesOn < 30) {
										appDataStore.saveRecord(dt.print(screenOffTime), 2, 0, 0, 1, 0, 0);
								} else if (minutesOn >= 30 && minutesOn < 60) {
										appDataStore.saveRecord(dt.print(screenOffTime), 3, 0, 0, 0, 1, 0);
								} else {
										appDataStore.saveRecord(dt.print(screenOffTime), 4, 0, 0, 0, 0, 1);
								}
						} else if (screenOnTime.toInstant().isAfter(screenOffTime.toInstant())) {
								Preferences.screenOn = 0;
								Preferences.screenOff = 0;
								Preferences.save(getApplicationContext());
						} else {
								Preferences.screenOn = 0;
								Preferences.screenOff = 0;
								Preferences.save(getApplicationContext());
						}
				}
		}


		/**
		 * Applies this hour's table opacity now and arms a MODE 8 alarm for the top of the next
		 * hour. At 14:37 the alarm is 15:00; at 23:xx it is start of day plus 24 hours, the next
		 * midnight. Before M, plain set() is used, which from KITKAT on may be delivered late.
		 */
		public void scheduleHourlyBrightnessUpdate() {
				DateTime currentTime = new DateTime();
				DateTime nextHour = currentTime.withTimeAtStartOfDay().plusHours(currentTime.getHourOfDay()).plusHours(1);

				Preferences.load(getApplicationContext());
				Preferences.opacity = getOpacityForHour(currentTime.getHourOfDay());

				Preferences.save(getApplicationContext());
				updateUI(false);
				AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
				Intent intent = new Intent("personal.mbbibbo.screenfilter.USER_AUTO_BRIGHTNESS");
				intent.putExtra("MODE", 8);
				PendingIntent operation = PendingIntent.getBroadcast(getApplicationContext(),
						423454324, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, nextHour.getMillis(), operation);
				} else {
						alarmManager.set(AlarmManager.RTC_WAKEUP, nextHour.getMillis(), operation);
				}
		}

		/**
		 * Chooses the location source: fused updates through Play services when available,
		 * otherwise the platform LocationManager.
		 */
		protected void startLocationUpdates() {
				Log.i("ScreenFilterService", "ScreenFilterService startLocationUpdates() IN");
				if (isPlayServicesAvailable()) {
						Log.i("ScreenFilterService", "screenfilter LocationUpdates() Google Play Service is not available");
						startGoogleLocationUpdates();
				} else {
						Log.i("ScreenFilterService", "screenfilter LocationUpdates() Google Play Service is not available");
						startPlatformLocation();
				}
				Log.i("ScreenFilterService", "ScreenFilterService startLocationUpdates() OUT");
		}

		/**
		 * Stops the source matching the same availability test. Fused updates are removed before
		 * disconnecting because removal needs a connected client.
		 */
		protected void stopLocationUpdates() {
				if (isPlayServicesAvailable()) {
						if (googleClient != null && googleClient.isConnected()) {
								stopGoogleLocationUpdates();
						}
						if (googleClient != null && googleClient.isConnected()) {
								googleClient.disconnect();
						}
						if (apiClient != null) {
								apiClient.disconnect();
						}
				} else {
						stopAndroidLocationUpdates();
				}
		}

		/**
		 * Replaces any earlier client with a new one that carries the location API and, when the
		 * device has it, the Wearable API that sendToWatch needs. locationRequest must be built
		 * before connect() because onConnected reads it.
		 */
		protected void startGoogleLocationUpdates() {
				if (googleClient != null) {
						googleClient.disconnect();
				}
				googleClient = new GoogleApiClient.Builder(this)
						.addConnectionCallbacks(this)
						.addOnConnectionFailedListener(this)
						.addApi(LocationServices.API)
						.addApiIfAvailable(Wearable.API).build();

				locationRequest = new LocationRequest();
				locationRequest.setInterval(locationIntervalMs);
				locationRequest.setFastestInterval(fastestIntervalMs);
				locationRequest.setPriority(LocationRequest.PRIORITY_LOW_POWER);
				locationRequest.setSmallestDisplacement(smallestDisplacement);

				if (googleClient != null) {
						googleClient.connect();
				}

				if (!googleClient.isConnected()) {
						googleClient.connect();
				}
		}

		protected void startPlatformLocation() {
				startAndroidLocationUpdates();
		}

		/**
		 * Removes the fused updates registered with this service as listener; does nothing while
		 * disconnected.
		 */
		protected void stopGoogleLocationUpdates() {
				if (googleClient != null && googleClient.isConnected()) {
						LocationServices.FusedLocationApi.removeLocationUpdates(googleClient, this);
						locationListener = null;
						Log.i("ScreenFilterService", "screenfilterservice stopGoogleLocationUpdates");
				}
		}

		@Override
		public IBinder onBind(Intent intent) {
				// Every bind gets a new ServiceControlBinder wrapping this service.
				return new ServiceControlBinder(ScreenFilterService.this);
		}

		@Override
		public void onConnected(Bundle connectionHint) {
				Log.i("ScreenFilterService", "onConnected() is CONNECTED");
				LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
				LocationServices.SettingsApi.checkLocationSettings(googleClient, builder.build())
						.setResultCallback(new LocationSettingsCallback(ScreenFilterService.this));
		}

		@Override
		public void onConnectionFailed(ConnectionResult connectionResult) {
				Log.i("ScreenFilterService", "Connection failed: ConnectionResult.getErrorCode() = "
						+ connectionResult.getErrorCode());
		}

		@Override
		public void onConnectionSuspended(int cause) {
				// A suspended connection is reconnected, and onConnected then repeats the settings
				// check.
				googleClient.connect();
		}

		@Override
		public void onCreate() {
				Log.i("ScreenFilterService", "ScreenFilterService onCreate() IN");

				// Cancels the restart alarm left by an earlier onDestroy, since this instance is
				// now running.
				cancelRestartAlarm();
				// The handler and notification managers come first, because everything later
				// posted to the main thread relies on mainHandler.
				mainHandler = new Handler(getMainLooper());
				notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				this.foregroundNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

				// All these actions reach the one AlarmReceiver, which dispatches on MODE; the
				// action a sender uses matters only for reaching the filter. Receivers are
				// registered on the application context, and onDestroy unregisters them from that
				// same context.
				IntentFilter filter_action = new IntentFilter();
				filter_action.addAction("personal.mbbibbo.screenfilter.AUTO_TURN_ONOFF");
				filter_action.addAction("personal.mbbibbo.screenfilter.AUTO_OPACITY_UP");
				filter_action.addAction("personal.mbbibbo.screenfilter.AUTO_OPACITY_DOWN");
				filter_action.addAction("personal.mbbibbo.screenfilter.USER_AUTO_BRIGHTNESS");
				filter_action.addAction("personal.mbbibbo.screenfilter.NOTIFICATION_UPDATE");
				filter_action.addAction("personal.mbbibbo.screenfilter.USER_FILTER_COLOR_CHANGE");
				filter_action.addAction("personal.mbbibbo.screenfilter.USER_TIMER_ON");
				filter_action.addAction("personal.mbbibbo.screenfilter.USER_TIMER_OFF");
				filter_action.addAction("personal.mbbibbo.screenfilter.WIDGET_ON");
				filter_action.addAction("personal.mbbibbo.screenfilter.WIDGET_OFF");
				filter_action.addCategory(Intent.CATEGORY_DEFAULT);
				alarmReceiver = new AlarmReceiver();
				getApplicationContext().registerReceiver(alarmReceiver, filter_action);

				IntentFilter filter_eye = new IntentFilter();
				filter_eye.addAction(Intent.ACTION_SCREEN_ON);
				filter_eye.addAction(Intent.ACTION_SCREEN_OFF);
				filter_eye.addAction("personal.mbbibbo.screenfilter.EYE_TURN_ON");
				filter_eye.addAction("personal.mbbibbo.screenfilter.EYE_TURN_OFF");
				eyeReceiver = new EyeReceiver();
				getApplicationContext().registerReceiver(eyeReceiver, filter_eye);

				// The colour rows and the usage database are ready before any broadcast or start
				// command can use them.
				loadFilterColors();
				appDataStore = new UsageDatabase(getApplicationContext());
				appDataStore.open();

				// Foreground APIs are looked up reflectively to support older platforms; setForeground only without startForeground
				try {
						startForegroundMethod = getClass().getMethod("startForeground", startForegroundSignature);
						stopForegroundMethod = getClass().getMethod("stopForeground", stopForegroundSignature);
				} catch (NoSuchMethodException e) {
						startForegroundMethod = stopForegroundMethod = null;
				}
				// If neither foreground API exists, the service cannot enter the foreground at
				// all, so creation fails with IllegalStateException.
				if (startForegroundMethod == null) try {
						setForegroundMethod = getClass().getMethod("setForeground", setForegroundSignature);
				} catch (NoSuchMethodException e) {
						throw new IllegalStateException("OS doesn't have Service.startForeground OR Service.setForeground!");
				}
				super.onCreate();
				Log.i("ScreenFilterService", "ScreenFilterService onCreate() OUT");
		}

		@Override
		public void onDestroy() {
				Log.i("ScreenFilterService", "ScreenFilterService onDestroy()");

				// Teardown order: overlay off the screen, foreground state dropped, restart alarm
				// armed, receivers unregistered, database closed, location stopped.
				removeFilterLayout();

				stopForegroundCompat();
				scheduleRestartAlarm();
				getApplicationContext().unregisterReceiver(alarmReceiver);
				getApplicationContext().unregisterReceiver(eyeReceiver);
				if (appDataStore != null)
						appDataStore.close();
				stopLocationUpdates();
				super.onDestroy();

		}

		@Override
		public void onLocationChanged(Location location) {
				// A fused fix is stored and persisted through updateLocation, then fused updates
				// are stopped, so each start handles at most one fused fix.
				lastLocation = location;
				if (lastLocation != null) {
						Preferences.load(getApplicationContext());
						Preferences.locationServiceStatus = 1;
						Preferences.save(getApplicationContext());
						updateLocation(lastLocation.getLatitude(), lastLocation.getLongitude());
						Log.i("ScreenFilterService",
								"screenfilter: ScreenFilterService : Google Location Service onLocationChanged() lat= "
										+ lastLocation.getLatitude() + ",long=" + lastLocation.getLongitude());
						stopGoogleLocationUpdates();
				}
		}

		@Override
		public void onStart(Intent intent, int startId) {
				Log.i("ScreenFilterService", "ScreenFilterService onStart() IN");

				// Legacy start callback that does the same work as onStartCommand.
				initDummyNotification(intent);
				startLocationUpdates();
				Log.i("ScreenFilterService", "ScreenFilterService onStart() OUT");
		}

		@Override
		public int onStartCommand(Intent intent, int flags, int startId) {
				initDummyNotification(intent);
				startLocationUpdates();
				// START_STICKY asks the system to recreate the service after it is killed; the
				// restart call may pass a null intent.
				return START_STICKY;
		}

		/**
		 * Platform path. Without fine-location permission it refreshes using cached or fixed sun
		 * times. Otherwise it takes the most accurate last-known fix among enabled providers; the
		 * smaller getAccuracy radius wins, so 8 m beats 30 m. With no fix, it listens on the
		 * network provider if enabled, else GPS, arms AndroidLocationTimeoutTask for 10 s, and
		 * scans last-known fixes again. Any exception is only logged.
		 */
		protected void startAndroidLocationUpdates() {
				try {
						if (locationManager == null) {
								locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
						}
						if (locationManager != null) {
								if (ActivityCompat.checkSelfPermission(ScreenFilterService.this, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
										refreshUi();
								} else {
										List<String> providers = locationManager.getProviders(true);
										Location bestLocation = null;
										for (String provider : providers) {
												Location l = locationManager.getLastKnownLocation(provider);
												if (l == null) {
														continue;
												}
												if (bestLocation == null || l.getAccuracy() < bestLocation.getAccuracy()) {
														bestLocation = l;
												}
										}
										if (bestLocation != null) {
												lastLocation = bestLocation;
												Log.i("ScreenFilterService", "screenfilter ScreenFilterService startAndroidLocationUpdates() found best location lat="
														+ lastLocation.getLatitude() + ",lon=" + lastLocation.getLongitude());
												updateLocation(lastLocation.getLatitude(), lastLocation.getLongitude());
										} else {
												stopAndroidLocationUpdates();
												locationListener = new ServiceLocationListener(ScreenFilterService.this);
												String locationProvider = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER;
												// The 1.0E8 metre minimum distance exceeds any
												// distance on Earth, so movement alone cannot
												// trigger further callbacks.
												locationManager.requestLocationUpdates(locationProvider, 1, 1.0E8f, locationListener);
												ScheduledExecutorService timeout = Executors.newScheduledThreadPool(1);
												timeout.schedule(new AndroidLocationTimeoutTask(
														ScreenFilterService.this), 10000, TimeUnit.MILLISECONDS);
												timeout.shutdown();

												for (String provider : providers) {
														Location l = locationManager.getLastKnownLocation(provider);
														if (l == null) {
																continue;
														}
														if (bestLocation == null || l.getAccuracy() < bestLocation.getAccuracy()) {
																bestLocation = l;
														}
												}
												if (bestLocation != null) {
														lastLocation = bestLocation;
														Log.i("ScreenFilterService", "screenfilter ScreenFilterService startAndroidLocationUpdates(2) found best location lat="
																+ lastLocation.getLatitude() + ",lon=" + lastLocation.getLongitude());
														updateLocation(lastLocation.getLatitude(), lastLocation.getLongitude());
												}
										}
								}
						} else {
								Log.i("ScreenFilterService", "screenfilter startAndroidLocationUpdates : LocationMgr is null");
								updateUI(false);
						}
				} catch (Exception ex) {
						Log.i("ScreenFilterService", "screenfilter startAndroidLocationUpdates : Unknown Error..." + Log.getStackTraceString(ex));
				}
		}

		/**
		 * Removes the platform listener whether or not fine-location permission is held; the
		 * permission only decides whether the log line is written.
		 */
		protected void stopAndroidLocationUpdates() {
				if (locationManager != null && locationListener != null) {
						if (ActivityCompat.checkSelfPermission(ScreenFilterService.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
								locationManager.removeUpdates(locationListener);
								return;
						}
						locationManager.removeUpdates(locationListener);
				}
				Log.i("ScreenFilterService", "screenfilter stopAndroidLocationUpdates");
		}

		/**
		 * Identical to stopAndroidLocationUpdates apart from its log text.
		 */
		protected void stopAndroidLocationUpdatesForce() {
				if (locationManager != null && locationListener != null) {
						if (ActivityCompat.checkSelfPermission(ScreenFilterService.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
								locationManager.removeUpdates(locationListener);
								return;
						}
						locationManager.removeUpdates(locationListener);
				}
				Log.i("ScreenFilterService", "screenfilter stopAndroidLocationUpdatesAnyWay");
		}

		/**
		 * Current epoch milliseconds as a decimal string, the form updateLocation stores as the
		 * last update time.
		 */
		protected String currentTimestamp() {
				return String.valueOf(new DateTime().getMillis());
		}

}
