/*
 * Shows search results from a SearchFragment and passes them to an offline map fragment and to
 * full-screen map activities. The query comes from either a search intent or a "query" extra. It
 * is lowercased with the default locale and handed to the fragment, which reports results back
 * through setResults. setResults stores them in a static list and tells the embedded map to redraw
 * through mapPointsChanged. getPointList filters that list to items with a position, capped at
 * NUM_MAP_ELEMENT, for the map fragment and for onMapClick. onDestroy nulls the static list, so
 * results outlive an instance only until it is destroyed.
 */
package com.calteren.wamiAPP;

import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.View;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.calteren.wamiAPP.fragments.SearchFragment;
import com.calteren.wamiAPP.interfaces.NavigationMapControls;
import com.calteren.wamiAPP.interfaces.OfflineMapManager;
import com.calteren.wamiAPP.interfaces.SherlockFragmentActivityOfflineMapAbs;
import com.calteren.wamiAPP.json.category.ItemChildren;
import com.calteren.wamiAPP.log.Log;
import com.calteren.wamiAPP.utils.Utilities;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

import org.mapsforge.android.maps.MapZoomControls;
import org.mapsforge.android.models.AbsMapView;
import org.mapsforge.map.rendertheme.InternalRenderTheme;

import settings.General;


public class SearchActivity extends SherlockFragmentActivityOfflineMapAbs implements SearchFragment.SearchFragmentInterface, OfflineMapManager {

	/**
	 * Activity class that showOnMap launches. onCreate sets it again through
	 * setSearchMultiPointMap, so a different class assigned before super.onCreate returns is
	 * overwritten.
	 */
	protected Class<?> searchMultiPointMap=CustomMapActivity.class;



	private static final String TAG = "SearchActivity";
	

	/**
	 * Upper bound on markers from getPointList. Items without a position do not count toward it.
	 */
	protected static final int NUM_MAP_ELEMENT = 20;


	protected SearchFragment searchFragment;

	/**
	 * Static, so it is visible through getLeavesList without an instance and survives recreation
	 * until onDestroy nulls it.
	 */
	protected static ArrayList<ItemChildren> searchList;

	protected String query;

	/**
	 * Item id that onOptionsItemSelected routes to showOnMap.
	 */
	protected static final int ACTION_MAP = 1;



	protected Menu menu;
	@Override
	protected void registerNotificationParams(){}

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		Log.d(TAG, "onCreate");
		
		setContentView(R.layout.search_ui);

		
		setSearchMultiPointMap(CustomMapActivity.class);
		
		// Must be found before the intent is handled, since both branches below call into the
		// fragment.
		searchFragment = (SearchFragment) getSupportFragmentManager().findFragmentById(R.id.search_fragment);

		Utilities.configureActionBar(this, getString(R.string.search1));

		// A search intent takes priority; otherwise only an explicit "query" extra loads results.
		// With neither, no query is set and the fragment is never given one.
		if(Intent.ACTION_SEARCH.equals(getIntent().getAction())) {
			handleIntent(getIntent());
		} else {
			if(getIntent().hasExtra("query")){
			    query = getIntent().getStringExtra("query");
			    // Lowercased the same way as in handleIntent, so "Museo" and "museo" reach the
			    // fragment identically.
			    query = query.toLowerCase(Locale.getDefault());

			    searchFragment.loadFromQuerySearch(query);
			}
		}


	}

	@SuppressLint("NewApi")
	private void handleMapMenuButtonBehaviour() {
		Log.d(TAG, "handleMapMenuButtonBehaviour");

		if(menu==null)
			return;
	}

	public boolean onCreateOptionsMenu(Menu menu) {

		this.menu = menu;

		return super.onCreateOptionsMenu(menu);
	}
	

	/**
	 * Returns true for every item, including unknown ids, so the superclass never handles any
	 * selection here.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case ACTION_MAP:{
				showOnMap();
			
			}
				break;
			
			case android.R.id.home:
	            NavUtils.navigateUpFromSameTask(SearchActivity.this);
				break;
			
			default:
				break;
		}
		return true;
	}

	protected void showOnMap()
	{
		Intent mPmap = new Intent(this, getSearchMultiPointMap());

		mPmap.putExtra("title", getString(R.string.search1));

		// Sends the whole unfiltered result list, which may be null before any results arrive.
		// onMapClick sends the filtered getPointList instead.
		mPmap.putParcelableArrayListExtra("points", searchList);

		startActivity(mPmap);

		overridePendingTransition(R.anim.pull_up, R.anim.exit_down);
	}

	
	@Override
	protected void onNewIntent(Intent intent) {
	    handleIntent(intent);
	    // The fragment is created already, so it does not run the new search by itself.
	    if(Intent.ACTION_SEARCH.equals(intent.getAction()))
	        searchFragment.search(query);
	}

	private void handleIntent(Intent intent) {
		Log.d(TAG, "handleIntent");

	    // Only loads the query, as the "query" extra path in onCreate does: the fragment searches
	    // it in onActivityCreated.
	    if(Intent.ACTION_SEARCH.equals(intent.getAction())) {
	        query = intent.getStringExtra(SearchManager.QUERY);
	        query = query.toLowerCase(Locale.getDefault());
	        searchFragment.loadFromQuerySearch(query);
	    }
	    
	}




	@Override
	protected void onStart() {
		Log.d(TAG, "onStart");
		super.onStart();
	}

	public static void setLeavesList(ArrayList<ItemChildren> leavesList) {
		SearchActivity.searchList = leavesList;
	}

	public static ArrayList<ItemChildren> getLeavesList() {
		return searchList;
	}

	
	@Override
	public void startActivity(Intent intent) {
		
		
		super.startActivity(intent);
	}

	
	@Override
	public void onBackPressed() {
	
		super.onBackPressed();
	
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onDestroy");
		// Clears the shared list so getLeavesList or a later instance does not see this search's
		// results.
		searchList= null;
		System.gc();		

	}

	protected Class<?> getSearchMultiPointMap() {
		return searchMultiPointMap;
	}

	protected void setSearchMultiPointMap(Class<?> searchMultiPointMap) {
		this.searchMultiPointMap = searchMultiPointMap;
	}
	
	@Override
	public void setResults(ArrayList<ItemChildren> leavesList) {
		Log.d(TAG, "setResults");
		// Reference comparison: passing the same list object again does nothing, while a new list
		// with equal contents still triggers a map refresh.
		if(searchList!=leavesList)
		{
			SearchActivity.setLeavesList(leavesList);
		
			mapPointsChanged();

		}

	}
	
	@Override
	public int getMapViewId() {
		
		
		return 0;
	}

	@Override
	public void registerMapView(AbsMapView mapView) {
		// The map data is a raw resource chosen by the application object. It is copied to a File
		// because setMapFile takes a File.
		InputStream inputStream = getResources().openRawResource(((General) getApplication()).getMapResource());

		File map = Utilities.createFileFromInputStream(this, inputStream);

		mapView.setMapFile(map);

		mapView.setRenderTheme(InternalRenderTheme.MAPBOX);
		
		mapView.setTextScale(getResources().getDisplayMetrics().scaledDensity);

		mapView.setClickable(true);

		
		MapZoomControls mapZoomControls = mapView.getMapZoomControls();
		// Zoom is limited to levels 11 through 21.
		mapZoomControls.setZoomLevelMin((byte) 11);
		mapZoomControls.setZoomLevelMax((byte) 21);

		mapView.getMapZoomControls().setShowMapZoomControls(true);
		mapView.setBuiltInZoomControls(true);

	}


	@Override
	public boolean hasLinkedMarker() {
		return false;
	}

	
	@Override
	public ArrayList<ItemChildren> getPointList() {
		Log.d(TAG,"getPointList");
		
		ArrayList<ItemChildren> pointList = null;
		
		// Null or empty results give an empty list, never null. Example: 50 results all with
		// positions stop after the 20th; 30 results of which 15 have positions return those 15.
		if(searchList!=null && searchList.size()>0){
			pointList=new ArrayList<ItemChildren>();
			
			int iNumElement = 0;
			
			for(ItemChildren itemChildren: searchList){
				if(itemChildren.hasPosition()){
					pointList.add(itemChildren);
					iNumElement++;
				}
				if(iNumElement==NUM_MAP_ELEMENT)
					break;
			}
		}
		else
			pointList=new ArrayList<ItemChildren>();
		
		return pointList;
	}
	
	
	@Override
	public boolean showMapIconOnActionBar() {
		return false;
	}

	
	@Override
	public void mapPointsChanged() {
		Log.d(TAG, "onMapPointsChanged");
		
		// The map fragment may be absent from the layout, in which case nothing is notified. When
		// present, it must implement NavigationMapControls or the cast fails.
		if(getSupportFragmentManager()
				.findFragmentById(R.id.offline_map_fragment)!=null)
			((NavigationMapControls)getSupportFragmentManager()
						.findFragmentById(R.id.offline_map_fragment))
								.notifyMapDataChanged();
		
		
	}

	@Override
	public void onMapClick(View v) {
		
		Utilities.performHapticFeedBack(this,v);
			
		Intent myIntent = new Intent(this, CustomMapActivity.class);
	
		
		myIntent.putParcelableArrayListExtra("points", getPointList());
		// Each result's marker opens its leaf.
		myIntent.putExtra(CustomMapActivity.LEAF_LINKED, true);
				
		startActivity(myIntent);
			
	}
	
	@Override
	public void onMapLoaded(AbsMapView mapView) {
		
	}

	
	@Override
	public byte setMapCenter() {
		return 0;
	}


	@Override
	public void onMapCentered(AbsMapView mapView) {
	}
}
