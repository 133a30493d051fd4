package org.mapsforge.android.maps;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.mapsforge.android.models.AbsMapView;
import org.mapsforge.core.model.GeoPoint;
import org.mapsforge.core.model.MapPosition;

/**
 * Fragment to be used in conjunction with MapViews for lifecycle support.
 * <p/>
 * Map views are destroyed when the fragment is detached while hidden, or paused while being removed. The position and
 * map file of the first map view are saved in the shared preferences on pause.
 */
public abstract class MapFragment extends Fragment {
	/**
	 * Name of the shared preferences.
	 */
	private static final String PREFERENCES_FILE = "MapActivity";

	/**
	 * Key for latitude in shared preferences.
	 */
	private static final String KEY_LATITUDE = "latitude";

	/**
	 * Key for longitude in shared preferences.
	 */
	private static final String KEY_LONGITUDE = "longitude";

	/**
	 * Key for zoom level in shared preferences.
	 */
	private static final String KEY_ZOOM_LEVEL = "zoomLevel";

	/**
	 * Key for map file in shared preferences.
	 */
	private static final String KEY_MAP_FILE = "mapFile";

	/**
	 * Pre-incremented from 0, so the first id handed out is 1. Ids are unique only within this
	 * fragment instance.
	 */
	int lastMapViewId;

	final List<AbsMapView> mapViews = new ArrayList<AbsMapView>(2);

	/**
	 * Each view leaves the list before destroy is called, so the loop ends even if a view is
	 * destroyed twice.
	 */
	private void destroyMapViews() {
		while (!mapViews.isEmpty()) {
			AbsMapView mapView = mapViews.remove(0);
			mapView.destroy();
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();

		Log.w("MapFragment", "removing map in onDetach; isHidden? " + isHidden());
		// A visible fragment leaves destruction to onPause while it is being removed.
		if (isHidden()) {
			destroyMapViews();
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		// pause all map views
		for (AbsMapView currentMapView : mapViews) {
			currentMapView.onPause();
		}

		SharedPreferences preferences = getActivity().getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		// Clears every earlier key, so stale coordinates never outlive a view whose position is
		// now null.
		editor.clear();

		// save the position and map file of the first map view
		if (mapViews.size() > 0) {
			AbsMapView mapView = mapViews.get(0);
			MapPosition mapPosition = mapView.getMapViewPosition().getMapPosition();
			if (mapPosition != null) {
				GeoPoint geoPoint = mapPosition.geoPoint;
				// Coordinates are narrowed from double to float before storage.
				editor.putFloat(KEY_LATITUDE, (float) geoPoint.latitude);
				editor.putFloat(KEY_LONGITUDE, (float) geoPoint.longitude);
				editor.putInt(KEY_ZOOM_LEVEL, mapPosition.zoomLevel);
			}
			if (mapView.getMapFile() != null) {
				editor.putString(KEY_MAP_FILE, mapView.getMapFile().getAbsolutePath());
			}
			editor.commit();

			// Destruction comes after saving, because the position and map file must be read from
			// a live view.
			if (isRemoving()) {
				Log.w("MapFragment", "removing map in onPause");
				destroyMapViews();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// the map view positions will be restored in the restoreMapView() method
		for (AbsMapView currentMapView : mapViews) {
			Log.w("MapFragment", "resuming: " + currentMapView.getId());
			currentMapView.onResume();
		}
	}

	/**
	 * Returns a MapContext to be used in MapView constructors.
	 */
	public MapFragmentContext getMapContext() {
		// Each call builds a new wrapper, but ids and registration go to this fragment's shared
		// fields.
		return new MapFragmentContext(getActivity().getApplicationContext());
	}

	private class MapFragmentContext extends ContextWrapper implements MapContext {
		public MapFragmentContext(Context base) {
			super(base);
		}

		@Override
		public int getMapViewId() {
			return ++lastMapViewId;
		}

		@Override
		public void registerMapView(AbsMapView mapView) {
			mapViews.add(mapView);
			// The view is added before restoring, so it is paused and resumed even if restoring
			// does nothing.
			restoreMapView(mapView);
		}

		private boolean containsMapViewPosition(SharedPreferences sharedPreferences) {
			// All three keys must be present. Only the center is applied, and zoom is checked for
			// presence only.
			return sharedPreferences.contains(KEY_LATITUDE)
					&& sharedPreferences.contains(KEY_LONGITUDE)
					&& sharedPreferences.contains(KEY_ZOOM_LEVEL);
		}

		private void restoreMapView(AbsMapView mapView) {
			SharedPreferences sharedPreferences = getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);

			if (containsMapViewPosition(sharedPreferences)) {
				// get and set the map view center
				float latitudeE6 = sharedPreferences.getFloat(KEY_LATITUDE, 0);
				float longitudeE6 = sharedPreferences.getFloat(KEY_LONGITUDE, 0);
				GeoPoint geoPoint = new GeoPoint(latitudeE6, longitudeE6);
				mapView.getMapViewPosition().setCenter(geoPoint);
			}
		}
	}
}
