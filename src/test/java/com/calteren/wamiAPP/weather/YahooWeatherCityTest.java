/*
 * Builds YahooWeatherCity objects through setters, with sunrise at 6:41 am and sunset at 6:12 pm.
 * It then checks getTypeWeather, which depends on the code and on whether the date's time falls
 * between those two, and getDirectionWind on sample degrees.
 */
package com.calteren.wamiAPP.weather;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The colours of a forecast card follow its condition by day and by night, and the wind is shown
 * as a compass point.
 */
public class YahooWeatherCityTest {

	private static YahooWeatherCity city(int code, String date) {
		// As Yahoo's forecast gives them.
		YahooWeatherCity city = new YahooWeatherCity();
		city.setCode(code);
		city.setDate(date);
		city.setSunriseTime("6:41 am");
		city.setSunsetTime("6:12 pm");
		return city;
	}

	@Test
	public void theTypeOfWeatherIsTheConditionByDayOrByNight() {
		String day = "Mon, 10 Mar 2014 1:50 pm CET";
		// Upper-case PM here and lower-case pm above, so both forms must be parsed.
		String night = "Mon, 10 Mar 2014 9:50 PM CET";
		assertEquals(3, city(32, day).getTypeWeather()); // sunny: day_clear
		assertEquals(2, city(26, day).getTypeWeather()); // cloudy: day_white
		assertEquals(1, city(11, day).getTypeWeather()); // showers: day_blue
		assertEquals(5, city(31, night).getTypeWeather()); // clear: night_clear
		assertEquals(4, city(11, night).getTypeWeather()); // showers: night_blue
		assertEquals(4, city(26, "Mon, 10 Mar 2014 6:12 pm CET").getTypeWeather()); // night from sunset
		assertEquals(2, city(26, "Mon, 10 Mar 2014 6:41 am CET").getTypeWeather()); // day from sunrise
	}

	@Test
	public void theWindDirectionIsTheNearestCompassPoint() {
		YahooWeatherCity city = new YahooWeatherCity();
		// 11 degrees still gives N and 12 gives NNE, as with 16 points of 22.5 degrees each, N
		// spanning 348.75 to 11.25. So 200 is SSW and 350 wraps back to N.
		int[] degrees = { 0, 11, 12, 200, 315, 350 };
		String[] points = { "N", "N", "NNE", "SSW", "NW", "N" };
		for (int i = 0; i < degrees.length; i++) {
			city.setWindDirection(degrees[i]);
			assertEquals(degrees[i] + " degrees", points[i], city.getDirectionWind());
		}
	}
}
