/*
 * Map screen that holds a list of ItemChildren points and a linked-marker flag and hands them out
 * through the MapManager getters. Both values come from the launching intent, or from saved state
 * after the activity is recreated, and onSaveInstanceState writes them back under the same keys.
 * The action bar takes its title and an optional colour from intent extras. Leaving the screen
 * finishes it with the bottom_up and dispose_down transitions.
 */
package com.calteren.wamiAPP;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.calteren.wamiAPP.interfaces.MapManager;
import com.calteren.wamiAPP.json.category.ItemChildren;
import com.calteren.wamiAPP.utils.Utilities;

import java.util.ArrayList;

/**
 * It manages the presentation of points of some locations. The locations are shown on the map.
 * 
 *
 */
public class CustomMapActivity extends SherlockFragmentActivity implements MapManager{
	
	private static final String TAG = "CustomMapActivity";
	
	public static final String POINTS = "points"; 
	public static final String LEAF_LINKED = "isLeafLinked";
	/**
	 * configureActionBar reads these keys.
	 */
	public static final String COLOR_EXTRA = "b";

	public static final String TITLE_EXTRA = "title";
	
	private ArrayList<ItemChildren> points = null;
	private boolean isLeafLinked = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_map_activity);
		Intent intent = getIntent();
		
		// Uses the literal "title", the same key as TITLE_EXTRA; configureActionBar sets the title
		// again from that extra at the end of onCreate.
		if (intent.hasExtra("title")) {
			Utilities.configureActionBar(this, intent.getStringExtra("title"));
		}
		if(intent.hasExtra(LEAF_LINKED)){
			isLeafLinked = intent.getBooleanExtra(LEAF_LINKED, false);
		}
		// Saved state takes precedence over the intent. If there is neither saved state nor a
		// POINTS extra, points stays null and getPointList returns null.
		if(savedInstanceState!=null){
			// The saved list is read with getSerializable because onSaveInstanceState stores it
			// with putSerializable, while the intent supplies a parcelable list. The saved flag
			// also replaces the one read from the intent.
			points = (ArrayList<ItemChildren>) savedInstanceState.getSerializable(POINTS);
			isLeafLinked = savedInstanceState.getBoolean(LEAF_LINKED); 
		}else if(intent.hasExtra(POINTS)){
			points = intent.getParcelableArrayListExtra(POINTS);
		}
		configureActionBar();
	}
	
	protected void configureActionBar(){
		Utilities.configureActionBar(this, getIntent().getStringExtra(
				TITLE_EXTRA));
		if (getIntent().hasExtra(COLOR_EXTRA)) {
			// Rebuilding the colour from its red, green and blue channels drops the alpha, because
			// Color.rgb fixes alpha at 255: an extra of 0x80FF0000 becomes opaque red 0xFFFF0000.
			// The default of 0 is never used, since hasExtra was checked first.
			int color = getIntent().getIntExtra(COLOR_EXTRA, 0);
			ColorDrawable cd = new ColorDrawable(Color.rgb(Color.red(color),
					Color.green(color), Color.blue(color)));
			getSupportActionBar().setBackgroundDrawable(cd);
			getSupportActionBar().setDisplayShowTitleEnabled(true);
			getSupportActionBar().setDisplayShowTitleEnabled(false);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(
			MenuItem item) {
		if(item.getItemId() == android.R.id.home){
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// overridePendingTransition comes after finish so that the two animations apply to this
		// closing.
		finish();
		overridePendingTransition(R.anim.bottom_up, R.anim.dispose_down);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putSerializable(POINTS, points);
		outState.putBoolean(LEAF_LINKED, isLeafLinked);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void mapPointsChanged() {
		
		
	}

	@Override
	public boolean hasLinkedMarker() {
		
		return isLeafLinked;
	}

	@Override
	public ArrayList<ItemChildren> getPointList() {
		
		return points;
	}

	@Override
	public boolean showMapIconOnActionBar() {
		
		return false;
	}

	@Override
	public void onMapClick(View view) {
		
		
	}
}
