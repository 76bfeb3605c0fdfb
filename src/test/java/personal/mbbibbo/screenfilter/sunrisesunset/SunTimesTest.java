/*
 * Checks SunTimes against expected sunrise and sunset times for fixed places and days, allowing
 * two minutes either way. Each query day is a Calendar in the place's own zone set to noon, and
 * results are compared as minutes after local midnight, so summer time is part of the expected
 * values. A place north of the Arctic Circle in December must give null for both.
 */
package personal.mbbibbo.screenfilter.sunrisesunset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;

public class SunTimesTest {

	private static Calendar day(TimeZone zone, int year, int month, int dayOfMonth) {
		Calendar date = Calendar.getInstance(zone);
		// clear() drops the current time's seconds and milliseconds so only the fields set below
		// remain.
		date.clear();
		// Month is the 0-based Calendar constant; noon puts the instant well inside the named day.
		date.set(year, month, dayOfMonth, 12, 0);
		return date;
	}

	private static int minuteOfDay(Calendar time) {
		// For example, 05:11 gives 311.
		return time.get(Calendar.HOUR_OF_DAY) * 60 + time.get(Calendar.MINUTE);
	}

	@Test
	public void sunriseAndSunsetOfSeoulAtTheSolstices() {
		TimeZone seoul = TimeZone.getTimeZone("Asia/Seoul");
		SunTimes times = new SunTimes(new Coordinates(37.5658333333, 126.9788888889), seoul);
		// The int arguments widen to the double overload with delta 2, so 5 * 60 + 11 = 311
		// accepts 309 to 313.
		assertEquals(5 * 60 + 11, minuteOfDay(times.getSunrise(day(seoul, 2024, Calendar.JUNE, 21))), 2);
		assertEquals(19 * 60 + 57, minuteOfDay(times.getSunset(day(seoul, 2024, Calendar.JUNE, 21))), 2);
		assertEquals(7 * 60 + 43, minuteOfDay(times.getSunrise(day(seoul, 2024, Calendar.DECEMBER, 21))), 2);
		assertEquals(17 * 60 + 17, minuteOfDay(times.getSunset(day(seoul, 2024, Calendar.DECEMBER, 21))), 2);
	}

	@Test
	public void westernLongitudeInSummerTime() {
		TimeZone newYork = TimeZone.getTimeZone("America/New_York");
		SunTimes times = new SunTimes(new Coordinates(40.7128, -74.006), newYork);
		// New York is on summer time in June, so the expected minutes are local summer clock
		// times.
		assertEquals(5 * 60 + 25, minuteOfDay(times.getSunrise(day(newYork, 2024, Calendar.JUNE, 21))), 2);
		assertEquals(20 * 60 + 31, minuteOfDay(times.getSunset(day(newYork, 2024, Calendar.JUNE, 21))), 2);
	}

	@Test
	public void noSunriseOrSunsetInPolarNight() {
		TimeZone oslo = TimeZone.getTimeZone("Europe/Oslo");
		SunTimes times = new SunTimes(new Coordinates(69.65, 18.96), oslo);
		// At 69.65 degrees north the sun stays below the horizon on 21 December, so both lookups
		// must give null.
		assertNull(times.getSunrise(day(oslo, 2024, Calendar.DECEMBER, 21)));
		assertNull(times.getSunset(day(oslo, 2024, Calendar.DECEMBER, 21)));
	}
}
