package com.calteren.wamiAPP.weather;

import android.content.Context;

import com.calteren.wamiAPP.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

//Previsioni di una citta' ricevute da yahoo
public class YahooWeatherCity
{
	/**
	 * The icon glyph of each Yahoo condition code 0-47, a letter of the weather icon font that the
	 * TypefaceTextView shows: B sun, C moon, H sun and clouds, I moon and clouds, N clouds, M fog,
	 * R rain, X sleet or hail, W snow, P thunder, F wind.
	 */
	private static final String ICONS = "FPFPPXXXRRRRRWWWWXXMMMMFFNNIHIHCBCBXBPPPRWWWHPWP";

	/**
	 * Glyphs of a clear sky, and of a cloudy, foggy or snowy one; the others are rain, storm and
	 * wind.
	 */
	private static final String ICONS_CLEAR = "BC";
	private static final String ICONS_WHITE = "NIHMW";

	//Tipi di tempo: 1-3 di giorno, 4-5 di notte
	private static final int TYPE_DAY_BLUE = 1;
	private static final int TYPE_DAY_WHITE = 2;
	private static final int TYPE_DAY_CLEAR = 3;
	private static final int TYPE_NIGHT_BLUE = 4;
	private static final int TYPE_NIGHT_CLEAR = 5;

	private static final String[] COMPASS = { "N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE",
			"S", "SSW", "SW", "WSW", "W", "WNW", "NW", "NNW" };

	/**
	 * Formats of Yahoo's times: the condition date ("Mon, 10 Mar 2014 1:50 pm CET") and sunrise or
	 * sunset ("7:10 am"). The zone of the date is left out, so all times are the city's own.
	 */
	private static final String DATE_FORMAT = "EEE, d MMM yyyy h:mm a";
	private static final String TIME_FORMAT = "h:mm a";

	private String link;
	private String city;
	private String country;
	private String temperatureUnit;
	private String speedUnit;
	private String distanceUnit;
	private String humidity;
	private String visibility;
	private String sunriseTime;
	private String sunsetTime;
	private String temperatureValue;
	private String text;
	private int code;
	private String date;
	private int windDirection;
	private String windSpeed;
	private YahooDayForecast[] yahooDayForecasts = new YahooDayForecast[0];

	public String getLink() {
		return link;
	}
	public void setLink(String link) {
		this.link = link;
	}

	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public void setTemperatureUnit(String temperatureUnit) {
		this.temperatureUnit = temperatureUnit;
	}

	public String getSpeedUnit() {
		return speedUnit;
	}
	public void setSpeedUnit(String speedUnit) {
		this.speedUnit = speedUnit;
	}

	public void setDistanceUnit(String distanceUnit) {
		this.distanceUnit = distanceUnit;
	}

	public String getHumidity() {
		return humidity;
	}
	public void setHumidity(String humidity) {
		this.humidity = humidity;
	}

	public String getVisibility() {
		return visibility;
	}
	public void setVisibility(String visibility) {
		this.visibility = visibility;
	}

	public String getSunriseTime() {
		return sunriseTime;
	}
	public void setSunriseTime(String sunriseTime) {
		this.sunriseTime = sunriseTime;
	}

	public String getSunsetTime() {
		return sunsetTime;
	}
	public void setSunsetTime(String sunsetTime) {
		this.sunsetTime = sunsetTime;
	}

	public String getTemperatureValue() {
		return temperatureValue;
	}
	public void setTemperatureValue(String temperatureValue) {
		this.temperatureValue = temperatureValue;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setWindDirection(int windDirection) {
		this.windDirection = windDirection;
	}

	public String getWindSpeed() {
		return windSpeed;
	}
	public void setWindSpeed(String windSpeed) {
		this.windSpeed = windSpeed;
	}

	public YahooDayForecast[] getYahooDayForecasts() {
		return yahooDayForecasts;
	}
	public void setYahooDayForecasts(YahooDayForecast[] yahooDayForecasts) {
		this.yahooDayForecasts = yahooDayForecasts;
	}

	/**
	 * The wind direction in degrees as one of 16 compass points: 0 gives "N", 100 gives "E", 350
	 * gives "N" again.
	 */
	public String getDirectionWind()
	{
		int point = Math.round(((windDirection % 360 + 360) % 360) / 22.5f) % COMPASS.length;
		return COMPASS[point];
	}

	public String getIconWeather()
	{
		return getIconWeather(code);
	}

	/**
	 * The glyph of a Yahoo condition code. A code without a glyph (3200, not available) gives an
	 * empty text.
	 */
	public static String getIconWeather(int code)
	{
		if (code < 0 || code >= ICONS.length())
			return "";
		return ICONS.substring(code, code + 1);
	}

	/**
	 * The condition in the device language, taken by code from the weather_conditions array. An
	 * unknown code gives Yahoo's own English text.
	 */
	public String getWeatherConditionString(Context context)
	{
		String[] conditions = context.getResources().getStringArray(R.array.weather_conditions);
		if (code >= 0 && code < conditions.length)
			return conditions[code];
		return text;
	}

	/**
	 * The palette of the forecast: by day blue for rain, storm and wind, white for clouds, fog and
	 * snow, clear for a clear sky; by night clear for a clear sky and blue otherwise.
	 */
	public int getTypeWeather()
	{
		String icon = getIconWeather();
		boolean clear = icon.length() > 0 && ICONS_CLEAR.contains(icon);
		if (!isDay())
			return clear ? TYPE_NIGHT_CLEAR : TYPE_NIGHT_BLUE;
		if (clear)
			return TYPE_DAY_CLEAR;
		if (icon.length() > 0 && ICONS_WHITE.contains(icon))
			return TYPE_DAY_WHITE;
		return TYPE_DAY_BLUE;
	}

	/**
	 * Day is from sunrise, included, to sunset, excluded, at the time of the condition date. A date
	 * that does not parse is taken as now; sunrise or sunset that do not parse count as day.
	 */
	private boolean isDay()
	{
		int sunrise = minutesOfDay(sunriseTime, TIME_FORMAT);
		int sunset = minutesOfDay(sunsetTime, TIME_FORMAT);
		if (sunrise < 0 || sunset < 0)
			return true;
		int now = minutesOfDay(date, DATE_FORMAT);
		if (now < 0)
		{
			Calendar cal = Calendar.getInstance();
			now = cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE);
		}
		return now >= sunrise && now < sunset;
	}

	/**
	 * Minutes from midnight of the time in the text, or -1 if it does not parse.
	 */
	private static int minutesOfDay(String time, String format)
	{
		if (time == null)
			return -1;
		try
		{
			Date parsed = new SimpleDateFormat(format, Locale.US).parse(time.trim());
			Calendar cal = Calendar.getInstance();
			cal.setTime(parsed);
			return cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE);
		}
		catch (ParseException e)
		{
			return -1;
		}
	}

	public String toString()
	{
		StringBuilder toReturn = new StringBuilder();
		toReturn.append("YahooWeatherCity {").append("city: ").append(city).append(", ");
		toReturn.append("country: ").append(country).append(", ");
		toReturn.append("date: ").append(date).append(", ");
		toReturn.append("code: ").append(code).append(", ");
		toReturn.append("text: ").append(text).append(", ");
		toReturn.append("temperature: ").append(temperatureValue).append(" ").append(temperatureUnit).append(", ");
		toReturn.append("wind: ").append(windDirection).append(" ").append(windSpeed).append(" ").append(speedUnit).append(", ");
		toReturn.append("humidity: ").append(humidity).append(", ");
		toReturn.append("visibility: ").append(visibility).append(" ").append(distanceUnit).append(", ");
		toReturn.append("sunrise: ").append(sunriseTime).append(", ");
		toReturn.append("sunset: ").append(sunsetTime).append(", ");
		toReturn.append("forecasts: ").append(yahooDayForecasts.length).append("}");
		return toReturn.toString();
	}
}
