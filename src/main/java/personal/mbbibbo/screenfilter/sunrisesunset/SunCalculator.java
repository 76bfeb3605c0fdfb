/*
 * Holds one library calculator for a fixed location and time zone, built in the constructor and
 * reused for every date passed in. Each query converts the program's Zenith to the library's
 * Zenith through its degree value and returns the library's Calendar as is.
 */
package personal.mbbibbo.screenfilter.sunrisesunset;

import com.luckycatlabs.sunrisesunset.calculator.SolarEventCalculator;
import com.luckycatlabs.sunrisesunset.dto.Location;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Computes sunrise and sunset for a location and date, handing on to the SolarEventCalculator of
 * the SunriseSunsetCalculator library. Returns null on a day without that event.
 */
public class SunCalculator {

	private final SolarEventCalculator calculator;

	public SunCalculator(Coordinates location, TimeZone zone) {
		// Latitude and longitude go back to double here, since the library Location is built from
		// doubles.
		this.calculator = new SolarEventCalculator(new Location(location.getLatitude().doubleValue(), location.getLongitude().doubleValue()), zone);
	}

	public Calendar computeSunriseCalendar(Zenith zenith, Calendar date) {
		return calculator.computeSunriseCalendar(toLibraryZenith(zenith), date);
	}

	public Calendar computeSunsetCalendar(Zenith zenith, Calendar date) {
		return calculator.computeSunsetCalendar(toLibraryZenith(zenith), date);
	}

	private static com.luckycatlabs.sunrisesunset.Zenith toLibraryZenith(Zenith zenith) {
		return new com.luckycatlabs.sunrisesunset.Zenith(zenith.getDegrees().doubleValue());
	}
}
