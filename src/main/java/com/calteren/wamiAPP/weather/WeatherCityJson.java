/*
 * Holds a city name and a city id as plain strings, with getters, setters and a one-line text
 * form.
 */
package com.calteren.wamiAPP.weather;

public class WeatherCityJson
{
	private String city;
	private String city_id;
	
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	
	public String getCityId() {
		return city_id;
	}
	public void setCityId(String city_id) {
		this.city_id = city_id;
	}
	
	public String toString()
	{
		StringBuilder toReturn = new StringBuilder();

		// Null fields print as the text null rather than failing.
		toReturn.append("WeatherCityJson: {").append("city: ").append(city).append(", ");
		toReturn.append("city_id: ").append(city_id);
		toReturn.append("}");
		return toReturn.toString();
	}
}
