/*
 * Shows one city's weather in the layout inflated by onCreateView: the city name, an icon, the
 * temperature and condition, detail boxes for humidity, min/max, wind, visibility, sunrise and
 * sunset, and a row of daily forecasts. setWeather stores a YahooWeatherCity and repaints the
 * view, and refresh repaints from the stored object. Each repaint first chooses a color set from
 * the weather type and keeps the text and title colors in fields that the later setters read, so
 * setBackgroundAndColors must run first. The complete-forecast button opens WebExternalActivity
 * with the city's link and name.
 */
package com.calteren.wamiAPP.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.calteren.wamiAPP.CustomUI.TypefaceTextView;
import com.calteren.wamiAPP.R;
import com.calteren.wamiAPP.WebExternalActivity;
import com.calteren.wamiAPP.log.Log;
import com.calteren.wamiAPP.utils.Utilities;
import com.calteren.wamiAPP.weather.YahooDayForecast;
import com.calteren.wamiAPP.weather.YahooWeatherCity;

public class WeatherDetailFragment extends SherlockFragment {
	private static final String TAG = "WeatherDetailFragment";
	/**
	 * Set only through setWeather; it is null until then, and every repaint dereferences it.
	 */
	protected YahooWeatherCity cityWeather;
	/**
	 * Written by setBackgroundAndColors and read by every text setter; for a weather type outside
	 * 1 to 5 they keep their previous values, which are 0 before any palette was chosen.
	 */
	protected int titleCityColor, textColor;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView");
		// Keeps this instance, and so cityWeather and the colors, across configuration changes.
		// The view itself is inflated again here and stays blank until refresh or setWeather runs.
		setRetainInstance(true);
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.weather_detail_fragment, container, false);
		return view;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	/**
	 * Must be called after onCreateView, because updateView looks up its views through getView().
	 */
	public void setWeather(YahooWeatherCity weather) {
		this.cityWeather = weather;
		updateView();
	}
	
	/**
	 * Repaints from the stored weather, for example after the view was recreated; cityWeather must
	 * already be set.
	 */
	public void refresh() {
		updateView();
	}
	
	/**
	 * Colors are resolved before any text is written, because each setter below applies textColor
	 * or titleCityColor.
	 */
	private void updateView() {
		setBackgroundAndColors();
		
		// CITY
		TextView txtCity = (TextView) getView().findViewById(R.id.txt_weather_item_city);
		txtCity.setText(cityWeather.getCity());
		// Replaces the dark color that setBackgroundAndColors put on this same view, so the title
		// shows titleCityColor.
		txtCity.setTextColor(titleCityColor);
		
		// ICON
		TextView txtIcon = (TextView) getView().findViewById(R.id.icon_weather_item);
		txtIcon.setText(cityWeather.getIconWeather());
		txtIcon.setTextColor(textColor);
		
		// DEGREE
		TextView txtDegree = (TextView) getView().findViewById(R.id.txt_weather_degree);
		txtDegree.setText(new StringBuilder(cityWeather.getTemperatureValue()).append("°").toString());
		txtDegree.setTextColor(textColor);
		
		// CONDICION
		TextView txtCondition = (TextView) getView().findViewById(R.id.txt_weather_condition);
		txtCondition.setText(cityWeather.getWeatherConditionString(getActivity()));
		txtCondition.setTextColor(textColor);
		
		// HUMIDITY
		setHumidity();
		
		// MIN & MAX TEMPERATURE
		setMinMaxTemperature();
		
		// WIND
		setWind();
		
		// VISIBILITY
		setVisibility();
		
		// SUNRISE
		setSunrise();
		
		// SUNSET
		setSunset();
		
		setButtonCompleteForecast();
		
		setDaysForecast();
		
	}

	/**
	 * Fills the i-th child of days_forecast from the i-th forecast. The layout needs at least as
	 * many children as there are forecasts, because getChildAt returns null past the end. Children
	 * beyond the last forecast keep whatever they showed before, and no colors are applied here.
	 */
	private void setDaysForecast() {
		int i = 0;
		
		LinearLayout llDaysForecast = (LinearLayout) getView().findViewById(R.id.days_forecast);
		
		for(YahooDayForecast dayForecast : cityWeather.getYahooDayForecasts()) {
			LinearLayout llDayForecast = (LinearLayout) llDaysForecast.getChildAt(i);
			
			// ICON
			TypefaceTextView txIcon = (TypefaceTextView) llDayForecast.findViewById(R.id.icon_weather_item_day_forecast);
			txIcon.setText(YahooWeatherCity.getIconWeather(dayForecast.code));
			
			// DAY OF WEEK
			TextView txtDayOfWeek = (TextView) llDayForecast.findViewById(R.id.txt_weather_item_day_of_week_forecast);
			txtDayOfWeek.setText(YahooDayForecast.getTranslatedDayOfWeek(dayForecast.day));
			
			// MAX
			TextView txtMax = (TextView) llDayForecast.findViewById(R.id.txt_weather_item_max_day_forecast);
			// The StringBuilder is passed directly, since setText accepts any CharSequence.
			txtMax.setText(new StringBuilder(dayForecast.high).append("°"));
			
			// MIN
			TextView txtMin = (TextView) llDayForecast.findViewById(R.id.txt_weather_item_min_day_forecast);
			txtMin.setText(new StringBuilder(dayForecast.low).append("°"));
			
			i ++;
		}
		
		
	}
	
	private void setBackgroundAndColors() {
		int darkColor = 0;
		int lightColor = 0;
		
		// Types 1 to 3 pick the day palettes (blue, white, clear) and types 4 and 5 the night
		// palettes (blue, clear). Any other value leaves the dark and light colors at 0 and leaves
		// textColor and titleCityColor unchanged.
		switch (cityWeather.getTypeWeather()) {
		case 1:
			darkColor = getResources().getColor(R.color.day_blue);
			lightColor = getResources().getColor(R.color.day_blue_light);
			textColor = getResources().getColor(R.color.day_blue_text);
			titleCityColor = getResources().getColor(R.color.day_blue_title_city);
			
			
			break;
		case 2:
			darkColor = getResources().getColor(R.color.day_white);
			lightColor = getResources().getColor(R.color.day_white_light);
			textColor = getResources().getColor(R.color.day_white_text);
			titleCityColor = getResources().getColor(R.color.day_white_title_city);
			
			break;
		case 3:
			darkColor = getResources().getColor(R.color.day_clear);
			lightColor = getResources().getColor(R.color.day_clear_light);
			textColor = getResources().getColor(R.color.day_clear_text);
			titleCityColor = getResources().getColor(R.color.day_clear_title_city);
			
			break;
		case 4:
			darkColor = getResources().getColor(R.color.night_blue);
			lightColor = getResources().getColor(R.color.night_blue_light);
			textColor = getResources().getColor(R.color.night_blue_text);
			titleCityColor = getResources().getColor(R.color.night_blue_title_city);
			
			
			break;
		case 5:
			darkColor = getResources().getColor(R.color.night_clear);
			lightColor = getResources().getColor(R.color.night_clear_light);
			textColor = getResources().getColor(R.color.night_clear_text);
			titleCityColor = getResources().getColor(R.color.night_clear_title_city);
			
			break;
		default:
			break;
		}
		
		
		// TITLE CITY
		TextView txtCity = (TextView) getView().findViewById(R.id.txt_weather_item_city);
		txtCity.setTextColor(darkColor);
		
		// TOP BOX
		LinearLayout llWeatherTopBox = (LinearLayout)getView().findViewById(R.id.ll_weather_top_box);
		// The top box takes the dark shade, and the six detail boxes below take the light shade.
		llWeatherTopBox.setBackgroundColor(darkColor);
		
		// HUMIDITY BOX
		LinearLayout llHumidityBox = (LinearLayout)getView().findViewById(R.id.weather_item_humidity);
		llHumidityBox.setBackgroundColor(lightColor);
		
		// SUNRISE BOX
		LinearLayout llSunriseBox = (LinearLayout)getView().findViewById(R.id.weather_item_sunrise);
		llSunriseBox.setBackgroundColor(lightColor);
		
		// SUNSET BOX
		LinearLayout llSunsetBox = (LinearLayout)getView().findViewById(R.id.weather_item_sunset);
		llSunsetBox.setBackgroundColor(lightColor);
		
		// TEMPERATURE BOX
		LinearLayout llTemperatureBox = (LinearLayout)getView().findViewById(R.id.weather_item_temperature);
		llTemperatureBox.setBackgroundColor(lightColor);
		
		// VISIBILITY BOX
        LinearLayout llVisibilityBox = (LinearLayout)getView().findViewById(R.id.weather_item_visibility);
        llVisibilityBox.setBackgroundColor(lightColor);
        
        // WIND BOX
        LinearLayout llWindBox = (LinearLayout)getView().findViewById(R.id.weather_item_wind);
        llWindBox.setBackgroundColor(lightColor);
	}
	
	private void setHumidity() {
		TypefaceTextView txtIconHumidity = (TypefaceTextView) getView().findViewById(R.id.icon_weather_item_humidity);
		txtIconHumidity.setTextColor(textColor);
		
		TextView txtHumidity = (TextView) getView().findViewById(R.id.txt_weather_item_humidity);
		// With a humidity string of "Humidity" and a humidity of 80, the text becomes "Humidity:
		// 80%".
		StringBuilder sbHumidity = new StringBuilder(getString(R.string.humidity));
		sbHumidity.append(": ").append(cityWeather.getHumidity()).append("%");
		txtHumidity.setText(sbHumidity.toString());
		txtHumidity.setTextColor(textColor);
	}
	
	private void setMinMaxTemperature() {
		TypefaceTextView txtIconTemperature = (TypefaceTextView) getView().findViewById(R.id.icon_weather_item_temperature);
		txtIconTemperature.setTextColor(textColor);
		
		TextView txtTemperature = (TextView) getView().findViewById(R.id.txt_weather_item_temperature);
		StringBuilder sbTemperatura = new StringBuilder(getString(R.string.max));
		// The first forecast entry supplies today's range, so the forecast array must have at
		// least one element. With "Max" and "Min" strings, a high of 25 and a low of 14, this
		// gives "Max 25° - Min 14°".
		sbTemperatura.append(" ").append(cityWeather.getYahooDayForecasts()[0].high).append("° - ");
		sbTemperatura.append(getString(R.string.min)).append(" ").append(cityWeather.getYahooDayForecasts()[0].low).append("°");
		txtTemperature.setText(sbTemperatura.toString());
		txtTemperature.setTextColor(textColor);
	}
	
	private void setWind() {
		TypefaceTextView txtIconTemperature = (TypefaceTextView) getView().findViewById(R.id.icon_weather_item_wind);
		txtIconTemperature.setTextColor(textColor);
		TextView txtTemperature = (TextView) getView().findViewById(R.id.txt_weather_item_wind);
		StringBuilder sbWind = new StringBuilder(getString(R.string.wind));
		// Direction, speed and unit are joined with single spaces, for example "Wind: N 15 km/h".
		sbWind.append(": ").append(cityWeather.getDirectionWind()).append(" ").append(cityWeather.getWindSpeed()).append(" ").append(cityWeather.getSpeedUnit());
		txtTemperature.setText(sbWind.toString());
		txtTemperature.setTextColor(textColor);
	}
	
	private void setVisibility() {
		TypefaceTextView txtIconVisibility = (TypefaceTextView) getView().findViewById(R.id.icon_weather_item_visibility);
		txtIconVisibility.setTextColor(textColor);
		TextView txtVisibility = (TextView) getView().findViewById(R.id.txt_weather_item_visibility);
		StringBuilder sbVisibility = new StringBuilder(getString(R.string.visibilty));
		// The visibility value is appended as returned, with no unit added here.
		sbVisibility.append(": ").append(cityWeather.getVisibility());
		txtVisibility.setText(sbVisibility.toString());
		txtVisibility.setTextColor(textColor);
	}
	
	private void setSunrise() {
		TypefaceTextView txtIconSunrise = (TypefaceTextView) getView().findViewById(R.id.icon_weather_item_sunrise);
		txtIconSunrise.setTextColor(textColor);
		TextView txtSunrise = (TextView) getView().findViewById(R.id.txt_weather_item_sunrise);
		StringBuilder sbSunrise = new StringBuilder(getString(R.string.sunrise));
		sbSunrise.append(": ").append(cityWeather.getSunriseTime());
		txtSunrise.setText(sbSunrise.toString());
		txtSunrise.setTextColor(textColor);
	}
	
	private void setSunset() {
		TypefaceTextView txtIconSunset = (TypefaceTextView) getView().findViewById(R.id.icon_weather_item_sunset);
		txtIconSunset.setTextColor(textColor);
		TextView txtSunset = (TextView) getView().findViewById(R.id.txt_weather_item_sunset);
		StringBuilder sbSunset = new StringBuilder(getString(R.string.sunset));
		sbSunset.append(": ").append(cityWeather.getSunsetTime());
		txtSunset.setText(sbSunset.toString());
		txtSunset.setTextColor(textColor);
	}
	
	private void setButtonCompleteForecast() {
		Button btnCompleteForecast = (Button) getView().findViewById(R.id.btn_weather_item_complete_forecast);
		// A new listener replaces the previous one on every repaint. It reads cityWeather when
		// clicked, so it opens the most recently set weather.
		btnCompleteForecast.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utilities.performHapticFeedBack(getActivity(), v);
				
				Intent intent = new Intent(getActivity(), WebExternalActivity.class);
				// The forecast page link goes under the "url" extra, and the city name under
				// "title".
				intent.putExtra("url", cityWeather.getLink());
				intent.putExtra("title", cityWeather.getCity());
				startActivity(intent);
			}
		});
	}
	
}
