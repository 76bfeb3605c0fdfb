/*
 * Static helper that turns the birth date held in Preferences into one RGB colour: prepare() fills
 * three static channel fields, load() copies them into Preferences without saving, and save()
 * stores them and selects the biorhythm filter. The channels are static and shared by all callers,
 * so prepare() must run after Preferences is loaded and before save() reads the channels; save()
 * does not call prepare() itself.
 */
package personal.mbbibbo.screenfilter.biorhythm;

import android.content.Context;

import java.util.Calendar;
import java.util.Date;

import personal.mbbibbo.screenfilter.Preferences;

/**
 * Today's biorhythm colour from the birth date kept in Preferences (bioFilterYear, bioFilterMonth
 * 0-based, bioFilterDay). The physical (23 days), emotional (28) and intellectual (33) cycles give
 * red, green and blue, each sin(2*pi*t/period) mapped from -1..1 to 0..255, t being the whole days
 * from the birth noon to today's noon.
 */
public class BiorhythmHelper {

    // Preferences' default biorhythm colour, until prepare() works one out.
    private static int red = 83;
    private static int green = 0;
    private static int blue = 102;

    /** Forgets an earlier result: the colour goes back to the default until prepare() runs. */
    public static void init() {
        red = 83;
        green = 0;
        blue = 102;
    }

    /** Works out today's colour from the birth date now held in Preferences' fields. */
    public static void prepare() {
        long t = daysSince(birthNoon().getTimeInMillis());
        red = channel(t, 23);
        green = channel(t, 28);
        blue = channel(t, 33);
    }

    /** Loads Preferences and leaves today's colour in bioFilterR/G/B (not saved). */
    public static void load(Context context) {
        Preferences.load(context);
        prepare();
        Preferences.bioFilterR = red;
        Preferences.bioFilterG = green;
        Preferences.bioFilterB = blue;
    }

    /** Stores the colour of the last prepare() and makes the biorhythm filter the chosen one. */
    public static void save(Context context) {
        // Preferences are reloaded so the save writes the other stored values back unchanged; only
        // the filter choice and the three channels change.
        Preferences.load(context);
        Preferences.bioFilter = true;
        // userFilter is cleared so that the biorhythm filter is the only one selected.
        Preferences.userFilter = false;
        Preferences.bioFilterR = red;
        Preferences.bioFilterG = green;
        Preferences.bioFilterB = blue;
        Preferences.save(context);
    }

    /** The stored birth date at 12:00:00.000. */
    public static Date getBirthdate(Context context) {
        // Preferences are loaded first because birthNoon reads its static fields directly.
        Preferences.load(context);
        return birthNoon().getTime();
    }

    private static Calendar birthNoon() {
        // Calendar.getInstance() supplies the default time zone; every date and time field is then
        // overwritten, which leaves noon on the stored day.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, Preferences.bioFilterYear);
        // The stored month is 0-based, as Calendar.MONTH expects, so it is passed in unchanged.
        cal.set(Calendar.MONTH, Preferences.bioFilterMonth);
        cal.set(Calendar.DAY_OF_MONTH, Preferences.bioFilterDay);
        cal.set(Calendar.HOUR_OF_DAY, 12);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal;
    }

    /** Whole days from a birth noon to today's noon. */
    static long daysSince(long birthNoonMillis) {
        // Today is moved to noon as well, so the two ends are a whole number of days apart; e.g. a
        // birth noon exactly one day earlier gives 86 400 000 ms, which divides to 1.0 and rounds
        // to 1.
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 12);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        // Both ends are at noon, so rounding absorbs a daylight-saving hour.
        return Math.round((today.getTimeInMillis() - birthNoonMillis) / 86400000.0);
    }

    /** A cycle's value, -1..1, the given days after birth. */
    static double cycle(long days, int period) {
        // e.g. 7 days into the 28-day cycle gives sin(2π·7/28) = sin(π/2) = 1, the peak.
        return Math.sin(2 * Math.PI * days / period);
    }

    private static int channel(long days, int period) {
        // Maps -1..1 to 0..255: -1 gives 0, 0 gives round(127.5) = 128 and 1 gives 255; e.g. t =
        // 46 with period 23 is sin(4π) = 0, so that channel is 128.
        return (int) Math.round((cycle(days, period) + 1) / 2 * 255);
    }
}
