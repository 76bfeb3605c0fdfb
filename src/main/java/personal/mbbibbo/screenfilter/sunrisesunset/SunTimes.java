package personal.mbbibbo.screenfilter.sunrisesunset;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * SunTimes calculates sunset and sunrise times for a given location and date
 */
public class SunTimes {

	private Coordinates location;
	private SunCalculator calculator;

	/**
	 * Creates a Sunrise / sunset calculator
	 * @param location coordinates of the location
	 * @param zone time zone for location and date data
	 */
	public SunTimes(Coordinates location, TimeZone zone) {
		this.location = location;
		this.calculator = new SunCalculator(location, zone);
	}


	public Calendar getSunrise (Calendar date) {
		// Both sunrise and sunset use the OFFICIAL zenith. Results are in the time zone passed to
		// the constructor.
		return this.calculator.computeSunriseCalendar(Zenith.OFFICIAL, date);
	}

	public Calendar getSunset (Calendar date) {
		return this.calculator.computeSunsetCalendar(Zenith.OFFICIAL, date);
	}
}
