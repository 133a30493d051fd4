/*
 * Adapts a list of cities' weather data into list rows, in a compact form or, when the tablet flag
 * is set, an extended form with detail panels, a five-slot day forecast strip and a button that
 * opens the city's forecast link. getView inflates or recycles a row, caches its views in a
 * ViewHolder, then calls setBackground first. setBackground picks a colour palette from the city's
 * weather type and stores the text and title colours in adapter fields. Every later setter in
 * getView reads those shared fields, so they must run after setBackground for the same row.
 */
package com.calteren.wamiAPP.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calteren.wamiAPP.CustomUI.TypefaceTextView;
import com.calteren.wamiAPP.R;
import com.calteren.wamiAPP.WebExternalActivity;
import com.calteren.wamiAPP.log.Log;
import com.calteren.wamiAPP.utils.Utilities;
import com.calteren.wamiAPP.weather.YahooDayForecast;
import com.calteren.wamiAPP.weather.YahooWeatherCity;

import java.lang.ref.WeakReference;
import java.util.List;

public class WeatherAdapter extends ArrayAdapter<YahooWeatherCity> {
	/**
	 * Chosen once at construction; decides whether getView fills the tablet-only views and whether
	 * setBackground colours the detail panels.
	 */
	protected boolean isTablet;
	protected int resource;
	private static final String TAG = "WeatherAdapter";
	/**
	 * Written by setBackground on each bind and read by the same row's setters, so it always holds
	 * the colour of the row most recently bound.
	 */
	protected int titleCityColor;
	protected int textColor;

	/**
	 * Caches every child view looked up for a row, stored as the row's tag so recycled rows skip
	 * the findViewById calls.
	 */
	static class ViewHolder {
		TextView city;
		TypefaceTextView weatherIcon;
		TextView degree;
		TextView condition;

		// Tablet
		TextView humidity;
		TypefaceTextView iconHumidity;
		TextView visibility;
		TypefaceTextView iconVisibility;
		TextView temperature;
		TypefaceTextView iconTemperature;
		TextView wind;
		TypefaceTextView iconWind;
		TextView sunrise;
		TypefaceTextView iconSunrise;
		TextView sunset;
		TypefaceTextView iconSunset;
		Button btnCompleteForecast;
		LinearLayout daysForecastContainer;
		View layout_top_box;
		View layout_humidity;
		View layout_sunrise;
		View layout_sunset;
		View layout_temperature;
		View layout_visibility;
		View layout_wind;
	}

	/**
	 * The same layout resource passed to the superclass is kept so getView can inflate it itself.
	 */
	public WeatherAdapter(Context context, int resource, List<YahooWeatherCity> objects, boolean isTablet) {
		super(context, resource, objects);
		this.resource = resource;
		this.isTablet = isTablet;
	}

	/**
	 * Recycles convertView when given, otherwise inflates the layout and builds its holder; then
	 * binds the item at position.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.d(TAG, "getView");

		ViewHolder holder = null;
		if (convertView == null) {
			LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = li.inflate(resource, null);

			holder = new ViewHolder();
			holder.city = (TextView) convertView.findViewById(R.id.txt_weather_item_city);
			holder.weatherIcon = (TypefaceTextView) convertView.findViewById(R.id.icon_weather_item);
			holder.degree = (TextView) convertView.findViewById(R.id.txt_weather_degree);
			holder.condition = (TextView) convertView.findViewById(R.id.txt_weather_condition);

			// Tablet
			holder.humidity = (TextView) convertView.findViewById(R.id.txt_weather_item_humidity);
			holder.visibility = (TextView) convertView.findViewById(R.id.txt_weather_item_visibility);
			holder.temperature = (TextView) convertView.findViewById(R.id.txt_weather_item_temperature);
			holder.wind = (TextView) convertView.findViewById(R.id.txt_weather_item_wind);
			holder.sunrise = (TextView) convertView.findViewById(R.id.txt_weather_item_sunrise);
			holder.sunset = (TextView) convertView.findViewById(R.id.txt_weather_item_sunset);

			holder.iconHumidity = (TypefaceTextView) convertView.findViewById(R.id.icon_weather_item_humidity);
			holder.iconVisibility = (TypefaceTextView) convertView.findViewById(R.id.icon_weather_item_visibility);
			holder.iconTemperature = (TypefaceTextView) convertView.findViewById(R.id.icon_weather_item_temperature);
			holder.iconWind = (TypefaceTextView) convertView.findViewById(R.id.icon_weather_item_wind);
			holder.iconSunrise = (TypefaceTextView) convertView.findViewById(R.id.icon_weather_item_sunrise);
			holder.iconSunset = (TypefaceTextView) convertView.findViewById(R.id.icon_weather_item_sunset);
			holder.btnCompleteForecast = (Button) convertView.findViewById(R.id.btn_weather_item_complete_forecast);

			holder.layout_top_box = convertView.findViewById(R.id.ll_weather_top_box);
			holder.layout_humidity = convertView.findViewById(R.id.weather_item_humidity);
			holder.layout_temperature = convertView.findViewById(R.id.weather_item_temperature);
			holder.layout_visibility = convertView.findViewById(R.id.weather_item_visibility);
			holder.layout_wind = convertView.findViewById(R.id.weather_item_wind);
			holder.layout_sunrise = convertView.findViewById(R.id.weather_item_sunrise);
			holder.layout_sunset = convertView.findViewById(R.id.weather_item_sunset);
			holder.daysForecastContainer = (LinearLayout) convertView.findViewById(R.id.days_forecast);
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The list itself still holds the item, and each step below reads it through get().
		WeakReference<YahooWeatherCity> cityWeather = new WeakReference<YahooWeatherCity>(getItem(position));

		// Must come before the text setters, since it assigns textColor and titleCityColor, which
		// they read.
		setBackground(holder, cityWeather);

		holder.city.setText(cityWeather.get().getCity());
		holder.weatherIcon.setText(cityWeather.get().getIconWeather());
		holder.weatherIcon.setTextColor(textColor);
		holder.degree.setText(new StringBuilder(cityWeather.get().getTemperatureValue()).append("°").toString());
		holder.degree.setTextColor(textColor);
		holder.condition.setText(cityWeather.get().getWeatherConditionString(getContext()));
		holder.condition.setTextColor(textColor);

		// Every tablet setter below reads textColor as assigned by setBackground above.
		if (isTablet) {
			setHumidity(holder, cityWeather);
			setMinMaxTemperature(holder, cityWeather);
			setWind(holder, cityWeather);
			setVisibility(holder, cityWeather);
			setSunrise(holder, cityWeather);
			setSunset(holder, cityWeather);
			setButtonCompleteForecast(holder, cityWeather);
			setDaysForecast(holder, cityWeather);
		}

		return convertView;
	}

	/**
	 * Fills the days-forecast container's children in order: the forecast at index i goes into
	 * child i. getChildAt returns null past the last child, so the container needs at least as
	 * many children as the city has day forecasts.
	 */
	private static void setDaysForecast(ViewHolder holder, WeakReference<YahooWeatherCity> cityWeather) {
		int i = 0;
		for (YahooDayForecast dayForecast : cityWeather.get().getYahooDayForecasts()) {
			// Each child row is expected to hold the four views looked up below by id.
			LinearLayout ll = (LinearLayout) holder.daysForecastContainer.getChildAt(i);
			TypefaceTextView typeFaceTxt = (TypefaceTextView) ll.findViewById(R.id.icon_weather_item_day_forecast);
			typeFaceTxt.setText(YahooWeatherCity.getIconWeather(dayForecast.code));

			TextView txt = (TextView) ll.findViewById(R.id.txt_weather_item_day_of_week_forecast);
			txt.setText(YahooDayForecast.getTranslatedDayOfWeek(dayForecast.day));

			TextView txt1 = (TextView) ll.findViewById(R.id.txt_weather_item_max_day_forecast);
			txt1.setText(new StringBuilder(dayForecast.high).append("°"));

			TextView txt2 = (TextView) ll.findViewById(R.id.txt_weather_item_min_day_forecast);
			txt2.setText(new StringBuilder(dayForecast.low).append("°"));

			++i;
		}
	}

	/**
	 * Uses the Resources.getColor overload without a theme, hence the suppressed deprecation
	 * warning.
	 */
	@SuppressWarnings("deprecation")
	private void setBackground(ViewHolder holder, WeakReference<YahooWeatherCity> cityWeather) {

		// Types 1–3 are day palettes and 4–5 night palettes; each case sets all four colours.
		int mainColor = 0, secondColor = 0;
		// 1-3: day variants (blue, white, clear), 4-5: night variants (blue, clear)
		switch (cityWeather.get().getTypeWeather()) {
		case 1:
			mainColor = getContext().getResources().getColor(R.color.day_blue);
			secondColor = getContext().getResources().getColor(R.color.day_blue_light);
			textColor = getContext().getResources().getColor(R.color.day_blue_text);
			titleCityColor = getContext().getResources().getColor(R.color.day_blue_title_city);
			break;
		case 2:
			mainColor = getContext().getResources().getColor(R.color.day_white);
			secondColor = getContext().getResources().getColor(R.color.day_white_light);
			textColor = getContext().getResources().getColor(R.color.day_white_text);
			titleCityColor = getContext().getResources().getColor(R.color.day_white_title_city);
			break;
		case 3:
			mainColor = getContext().getResources().getColor(R.color.day_clear);
			secondColor = getContext().getResources().getColor(R.color.day_clear_light);
			textColor = getContext().getResources().getColor(R.color.day_clear_text);
			titleCityColor = getContext().getResources().getColor(R.color.day_clear_title_city);
			break;
		case 4:
			mainColor = getContext().getResources().getColor(R.color.night_blue);
			secondColor = getContext().getResources().getColor(R.color.night_blue_light);
			textColor = getContext().getResources().getColor(R.color.night_blue_text);
			titleCityColor = getContext().getResources().getColor(R.color.night_blue_title_city);
			break;
		case 5:
			mainColor = getContext().getResources().getColor(R.color.night_clear);
			secondColor = getContext().getResources().getColor(R.color.night_clear_light);
			textColor = getContext().getResources().getColor(R.color.night_clear_text);
			titleCityColor = getContext().getResources().getColor(R.color.night_clear_title_city);
			break;
		// For any other type, mainColor and secondColor stay 0, which as an ARGB colour int is
		// fully transparent. textColor and titleCityColor keep whatever the previously bound row
		// set.
		default:
			break;
		}

		holder.city.setTextColor(titleCityColor);
		holder.layout_top_box.setBackgroundColor(mainColor);

		// The detail panels exist only in the tablet layout, so they are coloured only then.
		if (isTablet) {
			holder.layout_humidity.setBackgroundColor(secondColor);
			holder.layout_sunrise.setBackgroundColor(secondColor);
			holder.layout_sunset.setBackgroundColor(secondColor);
			holder.layout_temperature.setBackgroundColor(secondColor);
			holder.layout_visibility.setBackgroundColor(secondColor);
			holder.layout_wind.setBackgroundColor(secondColor);
		}
	}

	/**
	 * Builds "<humidity label>: <value>%", for example a value of 80 gives "<label>: 80%".
	 */
	private void setHumidity(ViewHolder holder, WeakReference<YahooWeatherCity> cityWeather) {
		holder.iconHumidity.setTextColor(textColor);
		StringBuilder sb = new StringBuilder(getContext().getString(R.string.humidity));
		sb.append(": ").append(cityWeather.get().getHumidity()).append("%");
		holder.humidity.setText(sb.toString());
		holder.humidity.setTextColor(textColor);
	}

	/**
	 * Reads today's range from the first day forecast, so the city needs at least one entry. Highs
	 * of 25 and lows of 14 give "<max label> 25° - <min label> 14°".
	 */
	private void setMinMaxTemperature(ViewHolder holder, WeakReference<YahooWeatherCity> cityWeather) {
		holder.iconTemperature.setTextColor(textColor);
		StringBuilder sb = new StringBuilder(getContext().getString(R.string.max));
		sb.append(" ").append(cityWeather.get().getYahooDayForecasts()[0].high).append("° - ")
				.append(getContext().getString(R.string.min)).append(" ")
				.append(cityWeather.get().getYahooDayForecasts()[0].low).append("°");

		holder.temperature.setText(sb.toString());
		holder.temperature.setTextColor(textColor);
	}

	/**
	 * Builds "<wind label>: <direction> <speed> <unit>" from three separate city getters, joined
	 * by single spaces.
	 */
	private void setWind(ViewHolder holder, WeakReference<YahooWeatherCity> cityWeather) {
		holder.iconWind.setTextColor(textColor);
		StringBuilder sb = new StringBuilder(getContext().getString(R.string.wind));
		sb.append(": ").append(cityWeather.get().getDirectionWind()).append(" ").append(cityWeather.get().getWindSpeed())
				.append(" ").append(cityWeather.get().getSpeedUnit());

		holder.wind.setText(sb.toString());
		holder.wind.setTextColor(textColor);
	}

	/**
	 * The text is the resource label followed by ": " and the city's visibility value as returned.
	 */
	private void setVisibility(ViewHolder holder, WeakReference<YahooWeatherCity> cityWeather) {
		holder.iconVisibility.setTextColor(textColor);
		StringBuilder sb = new StringBuilder(getContext().getString(R.string.visibilty));
		sb.append(": ").append(cityWeather.get().getVisibility());

		holder.visibility.setText(sb.toString());
		holder.visibility.setTextColor(textColor);
	}

	/**
	 * Same pattern as setSunset: label, ": ", then the time value the city object returns.
	 */
	private void setSunrise(ViewHolder holder, WeakReference<YahooWeatherCity> cityWeather) {
		holder.iconSunrise.setTextColor(textColor);
		StringBuilder sb = new StringBuilder(getContext().getString(R.string.sunrise));
		sb.append(": ").append(cityWeather.get().getSunriseTime());

		holder.sunrise.setText(sb.toString());
		holder.sunrise.setTextColor(textColor);
	}

	private void setSunset(ViewHolder holder, WeakReference<YahooWeatherCity> cityWeather) {
		holder.iconSunset.setTextColor(textColor);
		StringBuilder sb = new StringBuilder(getContext().getString(R.string.sunset));
		sb.append(": ").append(cityWeather.get().getSunsetTime());

		holder.sunset.setText(sb.toString());
		holder.sunset.setTextColor(textColor);
	}

	/**
	 * Runs on every bind, and setOnClickListener replaces any earlier listener. A recycled row's
	 * button therefore opens the city currently bound to it.
	 */
	private void setButtonCompleteForecast(ViewHolder holder, final WeakReference<YahooWeatherCity> cityWeather) {
		
		holder.btnCompleteForecast.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Haptic feedback fires before the activity is started.
				Utilities.performHapticFeedBack(getContext(), v);
				
				// Passes the city's link and name as the "url" and "title" extras of an explicit
				// intent to WebExternalActivity, launched from the adapter's context.
				Intent intent = new Intent(getContext(), WebExternalActivity.class);
				intent.putExtra("url", cityWeather.get().getLink());
				intent.putExtra("title", cityWeather.get().getCity());
				getContext().startActivity(intent);
			}
		});
	}
}
