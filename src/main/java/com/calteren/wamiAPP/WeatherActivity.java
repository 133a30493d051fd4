/*
 * Hosts a weather city list and a detail fragment, both declared in the layout. When the list
 * fragment carries the "smartphone" tag, only one of them is visible at a time, switched by
 * hide/show transactions. isWeatherDetailShown records which one is visible. It is saved in
 * instance state and read in onCreate before onStartOrRestart reapplies the visibility. onStart
 * downloads weather on first use and otherwise refreshes the list; a city click fills and shows
 * the detail, and back returns from detail to list.
 */
package com.calteren.wamiAPP;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NavUtils;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.calteren.wamiAPP.fragments.WeatherDetailFragment;
import com.calteren.wamiAPP.fragments.WeatherListFragment;
import com.calteren.wamiAPP.json.category.ItemChildren;
import com.calteren.wamiAPP.log.Log;
import com.calteren.wamiAPP.utils.Utilities;
import com.calteren.wamiAPP.weather.YahooWeatherCity;

public class WeatherActivity extends SherlockFragmentActivity implements WeatherListFragment.OnWeatherCityClickListener {

	private static final String BUNDLE_DETAIL_SHOWN = "detail";

	private static final String TAG = "WeatherActivity";

	/**
	 * Set true on a city click and false when back closes the detail; persisted under
	 * BUNDLE_DETAIL_SHOWN.
	 */
	protected boolean isWeatherDetailShown = false;

	/**
	 * Tag the single-pane layout gives the list fragment. Without it, both fragments stay visible.
	 */
	private static final String TAG_SMARTPHONE = "smartphone";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");
		

		if (savedInstanceState != null) {
			isWeatherDetailShown = savedInstanceState.getBoolean(BUNDLE_DETAIL_SHOWN);
		}

		setContentView(R.layout.weather_activity);

		if (getIntent().hasExtra("itemChildren")) {
			ItemChildren item = getIntent().getParcelableExtra("itemChildren");

			Utilities.configureActionBar(this, item.getTitle());

			// A color of 0 means none is set. Rebuilding with Color.rgb drops the alpha, so
			// 0x80FF0000 becomes opaque 0xFFFF0000.
			if (item.getColor() != 0) {
				int c = item.getColor();

				int color = Color.rgb(Color.red(c), Color.green(c), Color.blue(c));

				ColorDrawable colorDrawable = new ColorDrawable(color);

				getSupportActionBar().setBackgroundDrawable(colorDrawable);
			}

		} else
		{
			Utilities.configureActionBar(this, getString(R.string.app_name));
		}

		// Must follow setContentView, because it looks up the fragments that the layout creates.
		onStartOrRestart();

	}

	private void onStartOrRestart() {
		Log.d(TAG, "onStartOrRestart");

		FragmentManager fm = this.getSupportFragmentManager();
		FragmentTransaction tx = fm.beginTransaction();

		WeatherListFragment list = (WeatherListFragment) fm.findFragmentById(R.id.weather_list_fragment);
		WeatherDetailFragment detail = (WeatherDetailFragment) fm.findFragmentById(R.id.weather_detail_fragment);

		String tag = list.getTag();
		// In the two-pane layout nothing is hidden or shown, and an empty transaction is
		// committed.
		if (tag != null && tag.equals(TAG_SMARTPHONE)) {
			if (isWeatherDetailShown == true) {
				tx.hide(list);
				tx.show(detail);
				// Reloads the detail after recreation, when it was the visible pane.
				detail.refresh();
			} else {
				tx.hide(detail);
			}
		}
		tx.commit();
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.d(TAG, "onStart");
		WeatherListFragment weatherFragment = (WeatherListFragment) getSupportFragmentManager()
				.findFragmentById(R.id.weather_list_fragment);
		// The first start downloads data; later starts only redraw what the fragment already
		// holds.
		if (!weatherFragment.hasWeatherData()) {
			Log.d(TAG, "Il fragment NON ha dati meteo");
			weatherFragment.downloadWeather();
		} else {
			weatherFragment.refresh();
		}
	}

	@Override
	public void onBackPressed() {
		// While the flag is set, back hides the detail and shows the list instead of leaving, in
		// either layout.
		if (isWeatherDetailShown == true) {
			FragmentManager fm = this.getSupportFragmentManager();
			FragmentTransaction tx = fm.beginTransaction();
			tx.hide(fm.findFragmentById(R.id.weather_detail_fragment));
			tx.show(fm.findFragmentById(R.id.weather_list_fragment));
			tx.commit();
			isWeatherDetailShown = false;
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
            NavUtils.navigateUpFromSameTask(WeatherActivity.this);
			break;
		}
		// Every item, home included, is also passed to the superclass.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onWeatherCityClick(YahooWeatherCity city) {
		Log.d(TAG, "onWeatherCityClick");

		isWeatherDetailShown = true;

		FragmentManager fm = this.getSupportFragmentManager();
		FragmentTransaction tx = fm.beginTransaction();

		WeatherDetailFragment detail = (WeatherDetailFragment) fm.findFragmentById(R.id.weather_detail_fragment);

		// Hides the list only in the single-pane layout, like onStartOrRestart, which checks the tag.
		if (TAG_SMARTPHONE.equals(fm.findFragmentById(R.id.weather_list_fragment).getTag())) {
			tx.hide(fm.findFragmentById(R.id.weather_list_fragment));
		}
		tx.show(detail);

		detail.setWeather(city);

		tx.commit();
	}	
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The flag is written before super saves fragment state, so onCreate can read it on
		// recreation.
		outState.putBoolean(BUNDLE_DETAIL_SHOWN, isWeatherDetailShown);
		super.onSaveInstanceState(outState);
	}
}
