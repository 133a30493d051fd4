/*
 * Settings screen that hosts AmerigoSettingsFragment from its layout and applies what changed
 * there when the user leaves. Both the home button and the back key end in onBackPressed, which
 * calls checkChanges. That method copies a changed weather choice into the application object,
 * stores a changed location accuracy in LocationPreferences, and reloads Amerigo results once if
 * anything changed, including the filter.
 */
package com.calteren.wamiAPP;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.calteren.wamiAPP.amerigo.Amerigo;
import com.calteren.wamiAPP.fragments.AmerigoSettingsFragment;
import com.calteren.wamiAPP.location.LocationPreferences;
import com.calteren.wamiAPP.log.Log;
import com.calteren.wamiAPP.utils.Utilities;

import settings.General;

/**
 * It allows the user to customize preferences related to Amerigo
 * 
 *
 */
public class AmerigoSettingsActivity  extends SherlockFragmentActivity{


	private static final String TAG = "AmerigoSettingsActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.amerigo_settings_activity);
		Utilities.configureActionBar(this, getString(R.string.amerigo_settings_title));
	}
	
	@Override
	public boolean onOptionsItemSelected(
			MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// onBackPressed calls checkChanges.
			onBackPressed();
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		checkChanges();
	}
	
	
	private void checkChanges() {

		// Gathers the three change checks into one flag, so loadAmerigoResults runs only once even
		// when weather, accuracy and filter have all changed.
		boolean runAmerigo = false;
		
		AmerigoSettingsFragment amerigoSettingsFragment = (AmerigoSettingsFragment) getSupportFragmentManager()
				.findFragmentById(R.id.amerigo_settings_fragment);

		if (amerigoSettingsFragment.isWeatherChanged()) {
			Log.d(TAG, "isWeatherChanged == TRUE");
			((General) getApplication()).weatherDefinedByUser = amerigoSettingsFragment
					.getUserSelectedWeatherCondition();
			runAmerigo = true;
		}

		if(amerigoSettingsFragment.isLocationAccuracyChanged()){
			LocationPreferences.setAccuracy(this, amerigoSettingsFragment.getSelectedLocationAccuracy());
			runAmerigo = true;
		}

		// A filter change is not copied anywhere here; it only forces the reload.
		if(amerigoSettingsFragment.isFilterChanged()){
			Log.e(TAG, "filtro cambiato");
			runAmerigo = true;
		}
		
		if(runAmerigo){

			Amerigo amerigo = Amerigo.getInstance(this);
			amerigo.loadAmerigoResults();

		}
	}
	
}
