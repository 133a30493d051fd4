/*
 * Builds a settings screen with three independent controls: a grid of category toggles, three
 * weather icons and a location-accuracy radio group. onActivityCreated fills all three after the
 * view exists. It reads the stored weather from the application object and the stored accuracy
 * from LocationPreferences, keeping both as baselines. The host later asks the is…Changed methods
 * and getters to compare the on-screen choices with those baselines. Category toggles are written
 * to AmerigoPrefHelper at once, and only a flag records that one happened.
 */
package com.calteren.wamiAPP.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.actionbarsherlock.app.SherlockFragment;
import com.calteren.wamiAPP.R;
import com.calteren.wamiAPP.adapter.SettingsTypologyAdapter;
import com.calteren.wamiAPP.amerigo.AmerigoPrefHelper;
import com.calteren.wamiAPP.json.category.ExtraFields.WeatherCondition;
import com.calteren.wamiAPP.json.category.ItemChildren;
import com.calteren.wamiAPP.location.LocationPreferences;
import com.calteren.wamiAPP.location.LocationPreferences.LocationAccuracy;
import com.calteren.wamiAPP.log.Log;
import com.calteren.wamiAPP.notifications.LocalizedNotificationManager;
import com.calteren.wamiAPP.utils.Utilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import settings.General;

public class AmerigoSettingsFragment extends SherlockFragment implements View.OnClickListener {

	private static final String TAG = "AmerigoSettingsFragment";
	
	/**
	 * Application object whose weatherDefinedByUser is the stored weather, read both to preselect
	 * an icon and as the baseline for isWeatherChanged.
	 */
	private General general;
	/**
	 * Stored accuracy captured when the screen is built; isLocationAccuracyChanged compares the
	 * radio group's current choice against it.
	 */
	private LocationPreferences.LocationAccuracy accuracy;
	
	// by default, no condition has been selected
	private WeatherCondition userWeatherCondition;
	/**
	 * onClick clears the background of the view with this id before highlighting the new one, so
	 * it must always name one of the three weather icons in this layout.
	 */
	private int selectedWeatherConditionId = R.id.icon_weather_not_available;
	// by default, no category has been removed
	private boolean filterChanged = false;
		
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View myFragmentView = inflater.inflate(R.layout.amerigo_settings_fragment, container, false);
		return myFragmentView;
    }

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Must be assigned before setWeatherSelection runs, because that method switches on
		// general.weatherDefinedByUser.
		general = (General) getActivity().getApplication();
		
		setTypologyFilter();
		setWeatherSelection();
		setLocationAccuracy();
	}

	
	private void setTypologyFilter() {
		// The list is pruned in place through iterator.remove, so the cast relies on getChildren
		// returning a mutable ArrayList.
		ArrayList<ItemChildren> itemChildrens = (ArrayList<ItemChildren>) ItemChildren.getChildren(getActivity(), 1);		
		Iterator<ItemChildren> iterator = itemChildrens.iterator(); 
		while (iterator.hasNext()) {
			ItemChildren itemChildren = iterator.next();
			// Keeps only children whose subtitle appears in the notification category list; a
			// child whose subtitle is not listed never reaches the grid.
			if (!Arrays.asList(LocalizedNotificationManager.getCategoryList()).contains(itemChildren.getSubtitle()))
				iterator.remove();
		}
		SettingsTypologyAdapter ta = new SettingsTypologyAdapter(getActivity(),R.layout.typology_item ,itemChildrens);
		((GridView) getActivity().findViewById(R.id.typology_grid)).setAdapter(ta);
		((GridView) getActivity().findViewById(R.id.typology_grid)).setOnItemClickListener(new OnTypeClickListener());
	}

	private void setWeatherSelection() {
		// Any other value leaves the id unchanged, which is initially the not-available icon, so
		// that icon is highlighted and the user condition becomes WEATHER_NOT_DEFINED.
		switch (general.weatherDefinedByUser) {
		case WEATHER_NOT_DEFINED:
			selectedWeatherConditionId = R.id.icon_weather_not_available;
			break;
		case NICE_WEATHER:
			selectedWeatherConditionId = R.id.icon_good_weather;
			break;
		case BAD_WEATHER:
			selectedWeatherConditionId = R.id.icon_bad_weather;
			break;
		default:
			break;
		}

		// Every icon gets this fragment as click listener, but only the matching one goes through
		// setSelectedWeather, which also sets userWeatherCondition; for the three known values
		// isWeatherChanged therefore starts out false.
		View typeTxt = getView().findViewById(R.id.icon_weather_not_available);
		typeTxt.setOnClickListener(this);
		if (selectedWeatherConditionId == R.id.icon_weather_not_available)
			setSelectedWeather(typeTxt, WeatherCondition.WEATHER_NOT_DEFINED);

		typeTxt = getView().findViewById(R.id.icon_good_weather);
		typeTxt.setOnClickListener(this);
		if (selectedWeatherConditionId == R.id.icon_good_weather)
			setSelectedWeather(typeTxt, WeatherCondition.NICE_WEATHER);
		
		typeTxt = getView().findViewById(R.id.icon_bad_weather);
		typeTxt.setOnClickListener(this);
		if (selectedWeatherConditionId == R.id.icon_bad_weather)
			setSelectedWeather(typeTxt, WeatherCondition.BAD_WEATHER);
	}
	
	private void setLocationAccuracy() {
		accuracy = LocationPreferences.getAccuracy(getActivity());
		RadioButton rb;
		RadioGroup rg=(RadioGroup)getView().findViewById(R.id.radioGroupPrecision);
		// Only gives haptic feedback; the checked button is read on demand by
		// getSelectedLocationAccuracy.
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				Utilities.performHapticFeedBack(getActivity(), group);
			}
		});
		
		switch (accuracy) {
		case LOW_ACCURACY: rb=(RadioButton)getView().findViewById(R.id.rdbtnLowPrecision);break;
		case MEDIUM_ACCURACY: rb=(RadioButton)getView().findViewById(R.id.rdbtnMediumPrecision);break;
		case HIGH_ACCURACY: rb=(RadioButton)getView().findViewById(R.id.rdbtnHighPrecision);break;
		// For any other accuracy a detached button is checked, so the group stays unchecked and
		// getSelectedLocationAccuracy later reports MEDIUM_ACCURACY.
		default: rb = new RadioButton(getActivity());
		}
		rb.setChecked(true);
	}
	
	@Override
	public void onClick(View v) {
		Log.d(TAG, "onClick");
		Utilities.performHapticFeedBack(getActivity(), v);
		// clear the background of the previously selected weather view
		View oldWeatherSelection = getView().findViewById(selectedWeatherConditionId);
		oldWeatherSelection.setBackgroundColor(getActivity().getResources().getColor(android.R.color.transparent));
		// we have to find out which button has been pressed
		if (v.getId() == R.id.icon_weather_not_available) {
			Log.d(TAG, "onClick NOT AVAILABLE");
			setSelectedWeather(v, WeatherCondition.WEATHER_NOT_DEFINED);
		} else if (v.getId() == R.id.icon_good_weather) {
			Log.d(TAG, "onClick GOOD WEATHER");
			setSelectedWeather(v, WeatherCondition.NICE_WEATHER);
		} else if (v.getId() == R.id.icon_bad_weather) {
			Log.d(TAG, "onClick BAD WEATHER");
			setSelectedWeather(v, WeatherCondition.BAD_WEATHER);
		}
	}
	
	/**
	 * Keeps the highlighted id, the background and the returned condition in step; callers are
	 * responsible for clearing the previous highlight.
	 */
	private void setSelectedWeather(View v, WeatherCondition condition) {
		selectedWeatherConditionId = v.getId();
		v.setBackgroundResource(R.drawable.amerigo_settings_weather_button_layout);
		userWeatherCondition = condition;
	}

	public boolean isWeatherChanged() {
		// Enum identity comparison; if userWeatherCondition was never set, any non-null stored
		// value counts as changed.
		return general.weatherDefinedByUser != userWeatherCondition;
	}
	
	public boolean isFilterChanged() {
		// Set on every grid click and never reset here, so toggling a category on and off again
		// still reports a change.
		return filterChanged;
	}

	public WeatherCondition getUserSelectedWeatherCondition() {
		return userWeatherCondition;
	}
	
	public boolean isLocationAccuracyChanged() {
		return getSelectedLocationAccuracy() != accuracy;
	}

	public LocationAccuracy getSelectedLocationAccuracy() {
		// Starts at MEDIUM_ACCURACY because getCheckedRadioButtonId returns -1 when nothing is
		// checked, and none of the three tests then match.
		LocationPreferences.LocationAccuracy actualAccuracy=LocationAccuracy.MEDIUM_ACCURACY;
		RadioGroup rg=(RadioGroup)getView().findViewById(R.id.radioGroupPrecision);
		if (rg.getCheckedRadioButtonId()== R.id.rdbtnLowPrecision) actualAccuracy = LocationAccuracy.LOW_ACCURACY;
		if (rg.getCheckedRadioButtonId()== R.id.rdbtnMediumPrecision) actualAccuracy = LocationAccuracy.MEDIUM_ACCURACY;
		if (rg.getCheckedRadioButtonId()== R.id.rdbtnHighPrecision) actualAccuracy = LocationAccuracy.HIGH_ACCURACY;
		return actualAccuracy;
	}
	

	private class OnTypeClickListener implements AdapterView.OnItemClickListener {
		/**
		 * Created when setTypologyFilter constructs the listener during onActivityCreated, so the
		 * fragment already has its activity.
		 */
		AmerigoPrefHelper amerigoPrefHelper = new AmerigoPrefHelper(getActivity());
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			ItemChildren itemChildren = (ItemChildren) parent.getItemAtPosition(position);

			Utilities.performHapticFeedBack(getActivity(), view);
			// Toggles the stored status keyed by the subtitle, then reads it back to colour the
			// tile: inactive shows the item's own colour, active shows light gray.
			amerigoPrefHelper.changeOptionStatus(itemChildren.getSubtitle(), itemChildren.getId());
			if (!amerigoPrefHelper.isOptionActive(itemChildren.getSubtitle()))
				view.findViewById(R.id.type_button).setBackgroundColor(itemChildren.getColor());
			else
				view.findViewById(R.id.type_button).setBackgroundColor(Color.LTGRAY);
			
			filterChanged = true;
		}		
	}
	
	
	
}
