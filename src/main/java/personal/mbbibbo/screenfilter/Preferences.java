/*
 * Holds the app's settings in static fields shared across the process and copies them to and from
 * one SharedPreferences file. load overwrites each stored field from the file, falling back to a
 * fixed default when a key is absent. save writes them all back in a single commit. Callers follow
 * a load, change, save order, because a load after an unsaved change discards it. A save without a
 * fresh load persists whatever the fields last held. Both methods address the file through
 * getPrefsName, so changing its suffix makes the next load read a different file and start from
 * defaults.
 */
package personal.mbbibbo.screenfilter;

import android.content.Context;
import android.content.SharedPreferences;

import org.joda.time.DateTime;

public class Preferences
{
  public static int colorIndex;
  public static int colorThemeIndex;
  public static int notification;
  public static int opacity;
  public static boolean showAnimationEffect;
  /**
   * Neither loaded nor saved, so it lives only in memory for the life of the process.
   */
  public static MainFragment mainFragment;
  public static boolean startOnBooting;
  public static boolean brightnessAuto;
  public static int brightnessDigit;
  public static boolean showOnOffToast;
  public static boolean showAutoCloseNotifier;
  public static boolean turnOn;
  public static int autoTurnOn;
  /**
   * Epoch milliseconds, with only the time of day used by load's defaults.
   */
  public static long timeSunsetTurnOn;
  public static long timeSunriseTurnOff;
  public static boolean bioFilter;
  public static boolean bioFilterIsFirst;
  public static int bioFilterR;
  public static int bioFilterG;
  public static int bioFilterB;
  public static int bioFilterYear;
  public static int bioFilterMonth;
  public static int bioFilterDay;
  public static boolean userFilter;
  public static int userFilterR;
  public static int userFilterG;
  public static int userFilterB;
  public static boolean eyeTurnOn;
  /**
   * Index into the timeData array read by EyeTimerHandler. Values 0–4 pick an entry, and any other
   * value gives its two-hour fallback.
   */
  public static int timeAlarmIndex;
  /**
   * EyeTimerHandler opens the training screen only when this is above 0.
   */
  public static int timeScreenEffectIndex;
  /**
   * EyeTimerHandler acts on 0, 1 and 2, and any other value shows no reminder.
   */
  public static int methodScreenEffectIndex;
  public static int eyeTrainingSec;
  public static long screenOn;
  public static long screenOff;
  public static boolean userTimerOn;
  public static boolean userTimerOff;
  public static int userTimerOnTimeHour;
  public static int userTimerOnTimeMin;
  public static int userTimerOffTimeHour;
  public static int userTimerOffTimeMin;
  public static int filterIntensityBase;
  /**
   * SpinnerSelectionListener sets this to 1.0, 1.2 or 1.4 from the index stored alongside it.
   */
  public static float filterIntensityMultiplier;
  public static int filterIntensityMultiplierIndex;
  public static int notiStyle;
  /**
   * One float per listed hour, each with its own key and default in load.
   */
  public static float timeAlways8;
  public static float timeAlways10;
  public static float timeAlways12;
  public static float timeAlways14;
  public static float timeAlways16;
  public static float timeAlways17;
  public static float timeAlways18;
  public static float timeAlways19;
  public static float timeAlways20;
  public static float timeAlways21;
  public static float timeAlways22;
  public static float timeAlways23;
  public static float timeAlways24;
  public static float timeAlways2;
  public static float timeAlways4;
  public static float timeAlways6;
  /**
   * Added to brightness seek-bar progress to form brightnessDigit.
   */
  public static int systemBrightnessMin;
  public static int systemBrightnessMax;
  /**
   * LocationSkipClickListener stores 2 here.
   */
  public static int locationServiceStatus;
  /**
   * Coordinates are kept as strings and must be parsed by whoever uses them.
   */
  public static String locationLatitude;
  public static String locationLongitude;
  public static String locationServiceLastUpdate;

  public static void load(Context context)
  {
    // Multi-process mode asks the platform to recheck the file for changes written by another
    // process of the app.
    SharedPreferences localSharedPreferences = context.getSharedPreferences(getPrefsName(context),
            Context.MODE_MULTI_PROCESS);
    // A fresh install with no saved value starts with turnOn true.
    Preferences.turnOn = localSharedPreferences.getBoolean("turnon", true);
    Preferences.opacity = localSharedPreferences.getInt("opacity", 50);
    Preferences.brightnessAuto = localSharedPreferences.getBoolean("brightness_auto", false);
    Preferences.brightnessDigit = localSharedPreferences.getInt("brightness_digit", 100);
    Preferences.colorIndex = localSharedPreferences.getInt("colorindex", 0);
    Preferences.notification = localSharedPreferences.getInt("notification", 2);
    Preferences.startOnBooting = localSharedPreferences.getBoolean("startonbooting", true);
    Preferences.showAnimationEffect = localSharedPreferences.getBoolean("showanimationeffect", true);
    Preferences.autoTurnOn = localSharedPreferences.getInt("autoturnon", 4);
    // Times are epoch milliseconds, read as local times of day; the defaults are today's 18:00 and 06:00.
    Preferences.timeSunsetTurnOn = localSharedPreferences.getLong("time_sunset_turnon", new DateTime().withTimeAtStartOfDay().plusHours(18).getMillis());
    Preferences.timeSunriseTurnOff = localSharedPreferences.getLong("time_sunrise_turnoff", new DateTime().withTimeAtStartOfDay().plusHours(6).getMillis());
    // These unprefixed names are the same static fields as the Preferences-qualified ones above.
    bioFilter = localSharedPreferences.getBoolean("biofilter", false);
    bioFilterIsFirst = localSharedPreferences.getBoolean("biofilter_is_first", true);
    bioFilterR = localSharedPreferences.getInt("biofilter_r", 83);
    bioFilterG = localSharedPreferences.getInt("biofilter_g", 0);
    bioFilterB = localSharedPreferences.getInt("biofilter_b", 102);
    bioFilterYear = localSharedPreferences.getInt("biofilter_year", 1990);
    bioFilterMonth = localSharedPreferences.getInt("biofilter_month", 0);
    bioFilterDay = localSharedPreferences.getInt("biofilter_day", 1);
    userFilter = localSharedPreferences.getBoolean("userfilter", false);
    userFilterR = localSharedPreferences.getInt("userfilter_r", 83);
    userFilterG = localSharedPreferences.getInt("userfilter_g", 0);
    userFilterB = localSharedPreferences.getInt("userfilter_b", 102);
    eyeTurnOn = localSharedPreferences.getBoolean("eyeturnon", false);
    timeAlarmIndex = localSharedPreferences.getInt("timealarmindex", 1);
    timeScreenEffectIndex = localSharedPreferences.getInt("timescreeneffectindex", 0);
    eyeTrainingSec = localSharedPreferences.getInt("eyetrainingsec", 0);
    methodScreenEffectIndex = localSharedPreferences.getInt("methodscreeneffectindex", 0);
    // Zero until a value is first saved.
    screenOn = localSharedPreferences.getLong("screen_on", 0);
    screenOff = localSharedPreferences.getLong("screen_off", 0);

    Preferences.userTimerOn = localSharedPreferences.getBoolean("user_timer_on", false);
    // Timer times are hour and minute pairs, defaulting to 18:00 for on and 06:00 for off.
    Preferences.userTimerOnTimeHour = localSharedPreferences.getInt("user_timer_on_time_hour",
            18);
    Preferences.userTimerOnTimeMin = localSharedPreferences.getInt("user_timer_on_time_min",
            0);
    Preferences.userTimerOff = localSharedPreferences.getBoolean("user_timer_off", false);
    Preferences.userTimerOffTimeHour = localSharedPreferences.getInt("user_timer_off_time_hour",
            6);
    Preferences.userTimerOffTimeMin = localSharedPreferences.getInt("user_timer_off_time_min",
            0);

    Preferences.filterIntensityBase = localSharedPreferences.getInt("filter_intensity_base",
            50);
    // Floats are read with getFloat to match putFloat in save. Reading a key with a different type
    // than it was stored with throws ClassCastException.
    Preferences.filterIntensityMultiplier = localSharedPreferences.getFloat("filter_intensity_multiplier",
            1.0F);
    Preferences.filterIntensityMultiplierIndex = localSharedPreferences.getInt("filter_intensity_multiplier_index",
            0);
    Preferences.notiStyle = localSharedPreferences.getInt("noti_style", 2);

    // Defaults work out to 10 for hours 8–16, 4 and 6; 25 at 17; 50 at 18 and 2; 75 at 19; and 100
    // from 20 through 24.
    Preferences.timeAlways8 = localSharedPreferences.getFloat("time_always_8", 1000.0f/100f);
    Preferences.timeAlways10 = localSharedPreferences.getFloat("time_always_10", 1000.0f/100f);
    Preferences.timeAlways12 = localSharedPreferences.getFloat("time_always_12", 1000.0f/100f);
    Preferences.timeAlways14 = localSharedPreferences.getFloat("time_always_14", 1000.0f/100f);
    Preferences.timeAlways16 = localSharedPreferences.getFloat("time_always_16", 1000.0f/100f);
    Preferences.timeAlways17 = localSharedPreferences.getFloat("time_always_17", 1000.0f/40f);
    Preferences.timeAlways18 = localSharedPreferences.getFloat("time_always_18", 1000.0f/20f);
    Preferences.timeAlways19 = localSharedPreferences.getFloat("time_always_19", 75.0F);
    Preferences.timeAlways20 = localSharedPreferences.getFloat("time_always_20", 1000.0f/10f);
    Preferences.timeAlways21 = localSharedPreferences.getFloat("time_always_21", 1000.0f/10f);
    Preferences.timeAlways22 = localSharedPreferences.getFloat("time_always_22", 1000.0f/10f);
    Preferences.timeAlways23 = localSharedPreferences.getFloat("time_always_23", 1000.0f/10f);
    Preferences.timeAlways24 = localSharedPreferences.getFloat("time_always_24", 1000.0f/10f);
    Preferences.timeAlways2 = localSharedPreferences.getFloat("time_always_2", 1000.0f/20f);
    Preferences.timeAlways4 = localSharedPreferences.getFloat("time_always_4", 1000.0f/100f);
    Preferences.timeAlways6 = localSharedPreferences.getFloat("time_always_6", 1000.0f/100f);

    // Defaults span 0 to 255 and feed the brightness offset used by BrightnessSeekListener.
    Preferences.systemBrightnessMin = localSharedPreferences.getInt("system_brightness_min",
            0);
    Preferences.systemBrightnessMax = localSharedPreferences.getInt("system_brightness_max",
            255);
    Preferences.showOnOffToast = localSharedPreferences.getBoolean("showonofftoast", false);
    Preferences.showAutoCloseNotifier = localSharedPreferences.getBoolean("showautoclosenotifier",true);
    Preferences.colorThemeIndex = localSharedPreferences.getInt("colorthemeindex", 3);
    Preferences.locationServiceStatus = localSharedPreferences.getInt("location_service_status",
            0);
    Preferences.locationLatitude = localSharedPreferences.getString("location_latitude", "37.5658333333");
    Preferences.locationLongitude = localSharedPreferences.getString("location_longitude", "126.9788888889");
    // The string "N/A" stands until a real update time is saved.
    Preferences.locationServiceLastUpdate = localSharedPreferences.getString ("location_service_last_update",
            "N/A");
  }

  public static void save(Context context)
  {
    // Edits collect in this editor and reach storage only at commit.
    SharedPreferences.Editor localEditor = context.getSharedPreferences(Preferences.getPrefsName(context),
            Context.MODE_MULTI_PROCESS).edit();
    // Each key and type here must mirror load exactly; a misspelt key reads back as its default,
    // and a changed type throws on load.
    localEditor.putBoolean("turnon", Preferences.turnOn);
    localEditor.putInt("opacity", Preferences.opacity);
    localEditor.putBoolean("brightness_auto", Preferences.brightnessAuto);
    localEditor.putInt("brightness_digit", Preferences.brightnessDigit);
    localEditor.putInt("colorindex", Preferences.colorIndex);
    localEditor.putInt("notification", Preferences.notification);
    localEditor.putBoolean("startonbooting", Preferences.startOnBooting);
    localEditor.putBoolean("showanimationeffect", Preferences.showAnimationEffect);
    localEditor.putInt("autoturnon", Preferences.autoTurnOn);
    localEditor.putLong("time_sunset_turnon", Preferences.timeSunsetTurnOn);
    localEditor.putLong("time_sunrise_turnoff", Preferences.timeSunriseTurnOff);
    localEditor.putBoolean("biofilter", Preferences.bioFilter);
    localEditor.putBoolean("biofilter_is_first", Preferences.bioFilterIsFirst);
    localEditor.putInt("biofilter_r", Preferences.bioFilterR);
    localEditor.putInt("biofilter_g", Preferences.bioFilterG);
    localEditor.putInt("biofilter_b", Preferences.bioFilterB);
    localEditor.putInt("biofilter_year", Preferences.bioFilterYear);
    localEditor.putInt("biofilter_month", Preferences.bioFilterMonth);
    localEditor.putInt("biofilter_day", Preferences.bioFilterDay);
    localEditor.putBoolean("userfilter", Preferences.userFilter);
    localEditor.putInt("userfilter_r", Preferences.userFilterR);
    localEditor.putInt("userfilter_g", Preferences.userFilterG);
    localEditor.putInt("userfilter_b", Preferences.userFilterB);
    localEditor.putBoolean("eyeturnon", Preferences.eyeTurnOn);
    localEditor.putInt("timealarmindex", Preferences.timeAlarmIndex);
    localEditor.putInt("timescreeneffectindex", Preferences.timeScreenEffectIndex);
    localEditor.putInt("eyetrainingsec", Preferences.eyeTrainingSec);
    localEditor.putInt("methodscreeneffectindex",
            Preferences.methodScreenEffectIndex);
    localEditor.putLong("screen_on", Preferences.screenOn);
    localEditor.putLong("screen_off", Preferences.screenOff);

    localEditor.putBoolean("user_timer_on",
            Preferences.userTimerOn);
    localEditor.putInt("user_timer_on_time_hour",
            Preferences.userTimerOnTimeHour);
    localEditor.putInt("user_timer_on_time_min",
            Preferences.userTimerOnTimeMin);
    localEditor.putBoolean("user_timer_off",
            Preferences.userTimerOff);
    localEditor.putInt("user_timer_off_time_hour",
            Preferences.userTimerOffTimeHour);
    localEditor.putInt("user_timer_off_time_min",
            Preferences.userTimerOffTimeMin);

    localEditor.putInt("filter_intensity_base",
            Preferences.filterIntensityBase);
    localEditor.putFloat("filter_intensity_multiplier",
            Preferences.filterIntensityMultiplier);
    localEditor.putInt("filter_intensity_multiplier_index",
            Preferences.filterIntensityMultiplierIndex);
    localEditor.putInt("noti_style",
            Preferences.notiStyle);

    localEditor.putFloat("time_always_8", Preferences.timeAlways8);
    localEditor.putFloat("time_always_10", Preferences.timeAlways10);
    localEditor.putFloat("time_always_12", Preferences.timeAlways12);
    localEditor.putFloat("time_always_14", Preferences.timeAlways14);
    localEditor.putFloat("time_always_16", Preferences.timeAlways16);
    localEditor.putFloat("time_always_17", Preferences.timeAlways17);
    localEditor.putFloat("time_always_18", Preferences.timeAlways18);
    localEditor.putFloat("time_always_19", Preferences.timeAlways19);
    localEditor.putFloat("time_always_20", Preferences.timeAlways20);
    localEditor.putFloat("time_always_21", Preferences.timeAlways21);
    localEditor.putFloat("time_always_22", Preferences.timeAlways22);
    localEditor.putFloat("time_always_23", Preferences.timeAlways23);
    localEditor.putFloat("time_always_24", Preferences.timeAlways24);
    localEditor.putFloat("time_always_2", Preferences.timeAlways2);
    localEditor.putFloat("time_always_4", Preferences.timeAlways4);
    localEditor.putFloat("time_always_6", Preferences.timeAlways6);

    localEditor.putInt("system_brightness_min",
            Preferences.systemBrightnessMin);
    localEditor.putInt("system_brightness_max",
            Preferences.systemBrightnessMax);

    localEditor.putBoolean("showonofftoast", Preferences.showOnOffToast);
    localEditor.putBoolean("showautoclosenotifier",Preferences.showAutoCloseNotifier);
    localEditor.putInt("colorthemeindex", Preferences.colorThemeIndex);
    localEditor.putInt("location_service_status",
            Preferences.locationServiceStatus);
    localEditor.putString("location_latitude", Preferences.locationLatitude);
    localEditor.putString("location_longitude", Preferences.locationLongitude);
    localEditor.putString("location_service_last_update", Preferences.locationServiceLastUpdate);

    // commit writes synchronously and returns after the disk write. A load straight after
    // therefore sees these values, at the cost of blocking the calling thread.
    localEditor.commit();
  }

  /**
   * The package name plus a fixed suffix names the file; load and save both use it so they share
   * one file.
   */
  private static String getPrefsName(Context context)
  {
    return context.getPackageName() + "+_v" + "1.5.7";
  }

}
