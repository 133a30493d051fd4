/*
 * Shows an offline map whose view is created on demand, then draws pins for the host activity's
 * items that have a position inside the map file's bounding box. The host must implement
 * OfflineMapManager, which supplies the item list, the centring mode and the map callbacks.
 * setUpMapIfNeeded creates the view; when it finishes loading, onMapLoadingCompleted attaches it
 * and calls notifyMapDataChanged, which refreshes the points and calls setUpMap to start
 * DrawPinAsync. That task collects leaf items in the background, widens the min/max latitude and
 * longitude fields, then centres the map and draws the pins on the UI thread. The flags
 * mapLoading, mapLoaded, settingUpMap and isFlushing keep setup, loading and flushing from
 * overlapping.
 */
package com.calteren.wamiAPP.fragments;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.LatLng;
import com.calteren.wamiAPP.R;
import com.calteren.wamiAPP.helper.MapHelper;
import com.calteren.wamiAPP.interfaces.NavigationOfflineMapControls;
import com.calteren.wamiAPP.interfaces.OfflineMapManager;
import com.calteren.wamiAPP.json.category.ItemChildren;
import com.calteren.wamiAPP.location.LocationFinder;
import com.calteren.wamiAPP.log.Log;
import com.calteren.wamiAPP.maps.CustomMapView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.List;

import org.mapsforge.android.maps.MapFragment;
import org.mapsforge.android.maps.MapViewLoaderListener;
import org.mapsforge.android.models.AbsMapView;
import org.mapsforge.core.model.BoundingBox;
import org.mapsforge.core.model.GeoPoint;
import org.mapsforge.map.reader.header.MapFileInfo;

import settings.General;

public class OfflineMapFragment extends MapFragment implements
		NavigationOfflineMapControls {
	private static final String TAG = "OfflineMapFragment";
	/**
	 * Static, so every instance of this fragment shares one list; it is replaced by the manager's
	 * list, a restored list or null, so the synchronized wrapper only covers this first list.
	 */
	private static List<ItemChildren> points = Collections.synchronizedList(new ArrayList<ItemChildren>());
	private DrawPinAsync drawPinAsync;

	public static final int ACTION_MAP = 0x2;

	private LatLng mapCenter;
	private OfflineMapManager mapManager;

	private MapHelper mapHelper;
	/**
	 * Timing marks used only for the start-up and load-time log lines.
	 */
	private volatile long start;
	private volatile long end = 0l;

	private CustomMapView mapView = null;

	/**
	 * True from the moment a new map view is requested until onMapLoadingCompleted succeeds.
	 */
	private boolean mapLoading;
	private boolean isFlushing;

	private static final String POINTS = "points";
	private static final String CENTER_LAT = "lat";
	private static final String CENTER_LNG = "lng";
	private static final String LINK = "hasLinkToLeaf";
	/**
	 * indica se il gestore della mappa ha un marker collegato
	 */
	private boolean hasLinkToLeaf = false;
	/**
	 * variabili per settaggio del centro della area corrispondente ai pin
	 * presenti nella mappa
	 */
	private double minLat = 90.0, minLong = 180.0, maxLat = -90.0, maxLong = -180.0;

	/**
	 * Restores the shared points, the saved centre and the link flag, then builds the MapHelper; a
	 * ClassCastException from its constructor is rethrown with the activity's name in the message.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.w(TAG, "onCreate");
		if (savedInstanceState != null) {
			// If the bundle has no list under POINTS this yields null, and onActivityCreated then
			// takes the manager's list. The centre is restored only when it was saved.
			points = (savedInstanceState.getParcelableArrayList(POINTS));
			if (savedInstanceState.containsKey(CENTER_LAT)) {
				double lat = savedInstanceState.getDouble(CENTER_LAT);
				double lng = savedInstanceState.getDouble(CENTER_LNG);
				mapCenter = new LatLng(lat, lng);
			}
			hasLinkToLeaf = savedInstanceState.getBoolean(LINK);
		}
		try {
			mapHelper = new MapHelper(getActivity());
		} catch (ClassCastException cce) {
			throw new ClassCastException(getActivity().toString()
					+ " per utilizzare " + TAG
					+ " deve implementare l'interfaccia OfflineMapManager.");
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		Log.w(TAG, "onViewStateRestored");
	}

	/**
	 * Binds the host as OfflineMapManager, falls back to its point list when nothing was restored,
	 * and starts map setup. The logged time covers only the setup call, because loading finishes
	 * later in onMapLoadingCompleted.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.e(TAG, "onActivityCreated");
		try {
			mapManager = (OfflineMapManager) getActivity();
		} catch (ClassCastException cce) {
			throw new ClassCastException(getActivity().toString()
					+ " per utilizzare " + TAG
					+ " deve implementare l'interfaccia OfflineMapManager.");
		}
		if (points == null) {
			points = mapManager.getPointList();
		}
		// The manager's value replaces the one restored from the bundle.
		hasLinkToLeaf = mapManager.hasLinkedMarker();
		start = System.currentTimeMillis();
		setUpMapIfNeeded();
		end = System.currentTimeMillis();
		Log.e(TAG, "tempo di avvio = " + (end - start) + "ms");
		super.onActivityCreated(savedInstanceState);

	}

	/**
	 * Inflates with no parent and repeats the bundle restore from onCreate. The map view is added
	 * to the layout only once loading completes.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup root = (ViewGroup) inflater.inflate(
				R.layout.offline_map_fragment, null);
		Log.d(TAG, "onCreateView");
		if (savedInstanceState != null) {
			points = (savedInstanceState.getParcelableArrayList(POINTS));
			if (savedInstanceState.containsKey(CENTER_LAT)) {
				double lat = savedInstanceState.getDouble(CENTER_LAT);
				double lng = savedInstanceState.getDouble(CENTER_LNG);
				mapCenter = new LatLng(lat, lng);
			}
			hasLinkToLeaf = savedInstanceState.getBoolean(LINK);
		}
		return root;
	}

	/**
	 * Does nothing until a centre exists; it always applies zoom level 18 and then tells the
	 * manager that the map has been centred.
	 */
	protected void centerMap(AbsMapView map) {
		if (mapCenter != null && map != null) {
			Log.e(TAG, "centerMap");
			GeoPoint geoPoint = new GeoPoint(mapCenter.latitude,
					mapCenter.longitude);
			map.getMapViewPosition().setCenter(geoPoint);
			map.getMapViewPosition().setZoomLevel((byte) 18);
			mapManager.onMapCentered(map);
		}
	}

	@Override
	public void refreshMapPoints() {
		points = mapManager.getPointList();
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.w(TAG, "onResume()");
		try {
			setUpMapIfNeeded();
		} catch (ConcurrentModificationException cce) {
			cce.printStackTrace();
		}
	}

	@Override
	public void onDestroyView() {
		Log.e(TAG, "onDestroyView");
		flushMap();
		points = null;
		mapCenter = null;
		super.onDestroyView();
	}

	/**
	 * centra la mappa in base alla modalità restituita dal gestore della
	 * mappa.
	 * 
	 * @return il centro calcolato
	 */
	protected LatLng setMapCenter() {
		// Returns the centre without storing it; onPostExecute assigns it to the field.
		LatLng mapCenter = new LatLng(0, 0);
		// Any other mode falls back to automatic.
		switch (mapManager.setMapCenter()) {
		case OfflineMapManager.CENTER_AUTO:
			// automatico
			mapCenter = centerAuto();
			break;
		case OfflineMapManager.CENTER_FIRST_POINT:
			// centra la mappa sul primo punto (se disponibile)
			mapCenter = centerFirstPoint();
			break;
		case OfflineMapManager.CENTER_LAST_POINT:
			// centra la mappa sull'ultimo punto (se disponibile)
			mapCenter = centerLastPoint();
			break;
		case OfflineMapManager.CENTER_OF_POINTS_AREA:
			// centra la mappa sui punti (nel caso non siano validi calcola dal
			// centro della boundingbox)
			mapCenter = centerPointsArea();
			break;
		default:
			// automatico
			mapCenter = centerAuto();
			break;
		}
		return mapCenter;
	}

	/**
	 * centra la mappa nel punto media dei pin presenti; se i pin non hanno
	 * posizione valida tentera di centrare la mappa al centro della Bounding
	 * Box.
	 * 
	 * @return il centro calcolato
	 */
	private LatLng centerPointsArea() {
		// Example: bounds of latitude 45.0 to 46.0 and longitude 9.0 to 11.0 give a centre of
		// (45.5, 10.0). When the bounds are invalid it uses the centre of the map file's bounding
		// box, and (0, 0) stays if there is no map view or the box can't be read.
		LatLng mapCenter = new LatLng(0, 0);
		if (arePointsValid()) {
			double centerLat = (minLat + maxLat) / 2;
			double centerLong = (minLong + maxLong) / 2;
			Log.e(TAG, "center- lat: " + centerLat + " long: " + centerLong);
			mapCenter = new LatLng(centerLat, centerLong);
		} else {
			if (mapView != null && mapView != null) {
				try {
					BoundingBox bb = mapView.getMapDatabase().getMapFileInfo().boundingBox;
					mapCenter = new LatLng(bb.getCenterPoint().latitude, bb
							.getCenterPoint().longitude);
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
			}
		}
		return mapCenter;
	}

	/**
	 * centra la mappa sull'ultimo punto della lista; se non ci sono punti si
	 * passa al settaggio automatico
	 * 
	 * @return il centro calcolato
	 */
	private LatLng centerLastPoint() {
		// If the list is not empty but its last item has no position, the result stays (0, 0) and
		// centerAuto is not tried.
		LatLng mapCenter = new LatLng(0, 0);
		if (points != null && points.size() > 0) {
			// centra la mappa sull'ultimo punto, se ha una posizione
			if (points.get((points.size() - 1)).hasPosition()) {
				mapCenter = points.get((points.size() - 1))
						.getExtraFields().getLatLng();
			}
		} else {
			// automatico
			mapCenter = centerAuto();
		}
		return mapCenter;
	}

	/**
	 * centra la mappa sul primo punto della lista; se non ci sono punti si
	 * passa al settaggio automatico
	 * 
	 * @return il centro calcolato
	 */
	private LatLng centerFirstPoint() {
		// As with the last point, a first item without a position leaves (0, 0) rather than
		// falling back to automatic centring.
		LatLng mapCenter = new LatLng(0, 0);
		if (points != null && points.size() > 0) {
			// centra la mappa sul primo punto, se ha una posizione
			if (points.get(0).hasPosition()) {
				mapCenter = points.get(0).getExtraFields()
						.getLatLng();
			}
		} else {
			// automatico
			mapCenter = centerAuto();
		}
		return mapCenter;
	}

	/**
	 * centra la mappa sulla posizione dell'utente (se è possibile stimarla e
	 * ricade nella mappa); altrimenti: se è stato impostato il centro
	 * predefinito, imposta la mappa su questo, altrimenti viene centrata su un
	 * punto medio tra i pin.
	 * 
	 * @return the center of the map (by an automatic way)
	 */
	private LatLng centerAuto() {
		// The device position is used only when isInBoundingBox accepts it. That check returns
		// false with no map view, so in that case this also falls back to the alternative centre.
		LatLng mapCenter = new LatLng(0, 0);
		LocationFinder find = new LocationFinder(getActivity());
		Location location = find.getLocation();
		if (location != null) {
			mapCenter = new LatLng(location.getLatitude(), location.getLongitude());
			Log.d(TAG, "last known position: " + mapCenter);
			if (isInBoundingBox(mapCenter)) {
			} else {
				mapCenter = getAlternativeCenter();
			}
		} else {
			mapCenter = getAlternativeCenter();
		}
		return mapCenter;
	}

	/**
	 * se è definito un centro predefinito restituisce il centro predefinito;
	 * altrimenti il punto medio del area racchiudente i pin.
	 * 
	 * @return il centro alternativo
	 */
	private LatLng getAlternativeCenter() {
		// A default centre from MapHelper takes priority over the pins' area.
		LatLng mapCenter;
		if (mapHelper.getDefaultMapCenter() != null) {
			mapCenter = mapHelper.getDefaultMapCenter();
		} else {
			mapCenter = centerPointsArea();
		}
		return mapCenter;
	}

	/**
	 * Bounds still at their starting values (90, 180, -90, -180) mean no pin was recorded. A bound
	 * exactly equal to 0 also counts as invalid, so pins on the equator or on the zero meridian
	 * send centring to the bounding-box fallback.
	 */
	private boolean arePointsValid() {
		if (minLat != 0 && minLat != 90 && maxLat != 0 && maxLat != -90
				&& minLong != 0 && minLong != 180 && maxLong != 0
				&& maxLong != -180)
			return true;
		else
			return false;
	}

	/**
	 * settingUpMap is cleared only by a successful onMapLoadingCompleted. So the onResume call
	 * that follows onActivityCreated is skipped while the first load runs, and later calls that
	 * pass the guard build a fresh map view.
	 */
	private void setUpMapIfNeeded() {
		if (settingUpMap) {
			Log.w(TAG, "setUpMapIfNeeded durante settingUpMap: annullo.");
		} else {
			settingUpMap = true;
			Log.e(TAG, "setUpMapIfNeeded in corso; mapView == null -->" + (mapView ==  null));
			if (!mapLoading) {
				Log.e(TAG, "setUpMapIfNeeded() creo la mappa");
				mapLoading = true;
				// Shows the loading overlay, which onMapLoadingCompleted hides.
				getActivity().findViewById(R.id.loading_map_box).setVisibility(
						View.VISIBLE);
				// MapSingleInstance destroys any previous map view before returning a new one.
				mapView = MapSingleInstance.getCustomMapViewInstance(getActivity());
				mapView.setMapViewLoaderListener(new MapViewLoaderListener() {

					@Override
					public void onMapLoaded(AbsMapView map) {
						onMapLoadingCompleted(map);
					}

					@Override
					public void onMapLoadStart(AbsMapView map) {
						onMapLoadingStarted(map);
					}
				});
			} else {
				boolean done = false;
				// The loop body runs at most once, because done is set at once.
				while (mapLoaded && !done) {
					done = true;
					Log.e(TAG, "redraw della mappa");
					mapView.invalidate();
				}
			}
		}
	}

	private boolean mapLoaded = false;
	/**
	 * If the activity or the loading box is gone when loading ends, this flag and mapLoading stay
	 * true, and every later setUpMapIfNeeded call does nothing.
	 */
	private boolean settingUpMap = false;

	private void onMapLoadingStarted(AbsMapView map) {
		Log.e(TAG, "onMapLoadStart");
	}
	
	/**
	 * Needs a live activity and loading box; it moves the map view's parent into mapFrame.
	 */
	private void onMapLoadingCompleted(AbsMapView map) {
		Log.e(TAG, "onMapLoaded mapManager.onMapLoaded(arg0);");
		if (getActivity() != null && getActivity().findViewById(R.id.loading_map_box) != null) {
			getActivity().findViewById(R.id.loading_map_box).setVisibility(
					View.GONE);
			((ViewGroup) getActivity().findViewById(R.id.mapFrame))
					.addView((ViewGroup) mapView.getParent());
			// The flags are set before notifyMapDataChanged so that its marker clearing runs.
			// settingUpMap is cleared last, after the manager has been told.
			mapLoaded = true;
			mapLoading = false;
			notifyMapDataChanged();
			end = System.currentTimeMillis();
			Log.e(TAG, "mappa caricata; tempo: " + (end - start) + " ms");
			mapManager.onMapLoaded(map);
			settingUpMap = false;
		} else {
			Log.e(TAG, "onMapLoadingCompleted: map loading non andato a buon fine");
		}
	}

	/**
	 * A null list is only refetched here, so no pins are drawn on that call. An empty list draws
	 * nothing, and a non-empty list cancels any running DrawPinAsync before a new one starts.
	 */
	protected void setUpMap() {
		try {
			if (points == null) {
				points = mapManager.getPointList();
			} else if (points != null && points.size() > 0) {
				if (drawPinAsync != null) {
					drawPinAsync.cancel(true);
				}
				drawPinAsync = new DrawPinAsync();
				drawPinAsync.execute(points);
			}
		} catch (NullPointerException npe) {
			npe.printStackTrace();
		}
		try {
			// The click listener is attached here, so a listener given to setMapListener takes
			// effect at the next setUpMap.
			mapView.setOnClickListener(getMapListener());
		} catch (NullPointerException npe) {
			npe.printStackTrace();
		}
	}

	/**
	 * With a null argument it asks LocationFinder for a fix and draws nothing if none is
	 * available.
	 */
	@Override
	public void updateMyPosition(Location myLocation) {
		if (myLocation == null) {
			LocationFinder helper = new LocationFinder(getActivity());
			Location myPosition = helper.getLocation();
			if (myPosition != null) {
				mapHelper.drawMyPositionOnMap(getActivity(), mapView,
						myPosition);
			}
		} else {
			mapHelper.drawMyPositionOnMap(getActivity(), mapView, myLocation);
		}
	}

	private boolean isInBoundingBox(ItemChildren i) {
		if (i.hasPosition() && mapView != null && mapView != null) {
			LatLng latLng = i.getExtraFields().getLatLng();
			return isInBoundingBox(latLng);
		} else {
			return false;
		}
	}

	/**
	 * The bounds are inclusive. Example: for a box of latitude 44 to 46 and longitude 8 to 12, the
	 * point (45, 13) fails on longitude. A missing map view or an unreadable map file yields
	 * false.
	 */
	private boolean isInBoundingBox(LatLng latLng) {
		boolean isInBoundingBox = true;
		try {
			WeakReference<MapFileInfo> mfi = new WeakReference<MapFileInfo>(
					mapView.getMapDatabase().getMapFileInfo());
			BoundingBox bb = mfi.get().boundingBox;
			if (latLng.latitude < bb.minLatitude
					|| latLng.latitude > bb.maxLatitude) {
				isInBoundingBox = false;
			}
			if (latLng.longitude < bb.minLongitude
					|| latLng.longitude > bb.maxLongitude) {
				isInBoundingBox = false;
			}
		} catch (NullPointerException e) {
			Log.e(TAG, "mapView null.");
			isInBoundingBox = false;
		} catch (IllegalStateException ise) {
			Log.e(TAG, "non è possibile conoscere la posizione del pin");
			isInBoundingBox = false;
		}
		return isInBoundingBox;
	}

	/**
	 * The local bounds are copied from the fields when the task is created, and the fields are
	 * written back only in onPostExecute. Each run therefore widens the area of earlier runs
	 * instead of starting afresh.
	 */
	private class DrawPinAsync extends
			AsyncTask<List<ItemChildren>, Void, List<ItemChildren>> {
		/**
		 * coordinate per il centro, inizializzate con quelle globali, con le
		 * quali verrà confrontato l'eventuale nuovo centro; se il nuovo centro
		 * sarà valido verranno sostituite a quelle globali alla fine di questa
		 * task.
		 */
		private double minLatLoc = minLat, minLngLoc = minLong,
				maxLatLoc = maxLat, maxLngLoc = maxLong;

		/**
		 * Keeps leaves that have a position inside the map's box. A branch is expanded into all
		 * its leaves, which are filtered the same way, and other items are skipped. Cancellation
		 * is checked before each item; returning null then means no result is applied, because
		 * AsyncTask calls onCancelled instead of onPostExecute.
		 */
		@Override
		protected ArrayList<ItemChildren> doInBackground(
				List<ItemChildren>... pointsList) {
			List<ItemChildren> points = pointsList[0];
			ArrayList<ItemChildren> result = new ArrayList<ItemChildren>();
			try {
				for (ItemChildren i : points) {
					if (isCancelled()) {
						// Only the log line is posted to the UI thread.
						getActivity().runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Log.w(TAG, "async cancellato");
							}
						});
						return null;
					}
					if (i.isLeaf() && i.hasPosition()) {
						if (isInBoundingBox(i)) {
							result.add(i);
							setForCenter(i);
						}
					} else if (i.isBranch()) {
						ArrayList<ItemChildren> itemList = (ArrayList<ItemChildren>) ItemChildren.getAllLeavesOfType(getActivity(),
										i.getId(), ItemChildren.LeafType.ALL);
						WeakReference<ArrayList<ItemChildren>> weakItemList = new WeakReference<ArrayList<ItemChildren>>(
								itemList);
						for (ItemChildren it : itemList) {
							if (isCancelled()) {
								getActivity().runOnUiThread(new Runnable() {

									@Override
									public void run() {
										Log.w(TAG, "async cancellato");
									}
								});
								return null;
							} else if (it.hasPosition() && isInBoundingBox(it)) {
								result.add(it);
								setForCenter(it);
							}
						}
						weakItemList.clear();
					}
				}
			} catch (ConcurrentModificationException e) {
				e.printStackTrace();
			}
			// An empty result becomes null, so onPostExecute leaves the bounds, the centre and the
			// pins untouched.
			if (result.size() == 0)
				result = null;
			return result;
		}

		@Override
		protected void onPostExecute(List<ItemChildren> result) {
			super.onPostExecute(result);

			if (mapView != null && result != null) {
				Log.w(TAG, "disegno i pin sulla mappa");
				// setto le nuove coordinate globali
				minLat = minLatLoc;
				maxLat = maxLatLoc;
				minLong = minLngLoc;
				maxLong = maxLngLoc;
				if (mapCenter == null) {
					mapCenter = setMapCenter();
				}
				centerMap(mapView);
				updateMyPosition(null);
				Log.d(TAG, "map center: " + mapCenter);
				mapHelper.drawMultiplePinsOnMapAsync(getActivity(), mapView, result);
			}
		}

		/**
		 * Each empty branch keeps the current extreme. Example: starting at 90 and -90, a pin at
		 * latitude 45 sets both min and max to 45, and a second pin at 44 lowers the min to 44
		 * while the max stays 45.
		 */
		private synchronized void setForCenter(ItemChildren i) {
			if (isInBoundingBox(i)) {
				LatLng latlon = i.getExtraFields().getLatLng();

				if (minLatLoc < latlon.latitude) {
				} else {
					minLatLoc = latlon.latitude;
				}
				if (maxLatLoc > latlon.latitude) {
				} else {
					maxLatLoc = latlon.latitude;
				}
				if (minLngLoc < latlon.longitude) {
				} else {
					minLngLoc = latlon.longitude;
				}
				if (maxLngLoc > latlon.longitude) {
				} else {
					maxLngLoc = latlon.longitude;
				}
			}
		}
	}

	/** listener per il click sulla mappa */
	private View.OnClickListener mapListener = new View.OnClickListener() {
		// Forwards every click to the manager together with the current map view.
		@Override
		public void onClick(View v) {
			mapManager.onMapClick(mapView);
		}
	};

	@SuppressWarnings("unused")
	private void openWebActivity(int id) {
		ItemChildren ic = ItemChildren.getItemChildren(getActivity(), id);
		Intent web = new Intent(getActivity(), ((General) getActivity()
				.getApplication()).getWebClass());
		web.putExtra("itemChildren", ic);
		web.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(web);
	}

	@Override
	public View.OnClickListener getMapListener() {
		return mapListener;
	}

	public void setMapListener(View.OnClickListener mapListener) {
		this.mapListener = mapListener;
	}

	/** ripulisce la mappa e ridisegna i punti */
	@Override
	public void notifyMapDataChanged() {
		// Markers, overlays and child views are cleared only once a map has loaded; the refresh
		// and redraw always run.
		if (mapLoaded) {
			Log.e(TAG, "notifyMapDataChanged");
			try {
				mapView.clearAllMarkers();
				mapView.getOverlays().clear();
				mapView.removeAllViews();
			} catch (NullPointerException npe) {
				npe.printStackTrace();
			}
		}
		refreshMapPoints();
		setUpMap();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.wtf(TAG, "eseguo il salvataggio dello stato");
		if (mapView != null) {
			GeoPoint geoPoint = mapView.getMapViewPosition().getCenter();
			outState.putDouble(CENTER_LAT, geoPoint.latitude);
			outState.putDouble(CENTER_LNG, geoPoint.longitude);
		} else if (mapCenter != null) {
			outState.putDouble(CENTER_LAT, mapCenter.latitude);
			outState.putDouble(CENTER_LNG, mapCenter.longitude);
		}
	}

	@Override
	public void onPause() {
		Log.e(TAG, "onPause");
		super.onPause();
	}

	/**
	 * Holds one CustomMapView for the whole process. Every call destroys the current view and
	 * returns a new one built from the given context.
	 */
	private static class MapSingleInstance {
		private static CustomMapView customMapView = null;

		public static CustomMapView getCustomMapViewInstance(Context context) {
			if (customMapView == null) {
				Log.w("MapSingleInstance", "customMapView null");
				customMapView = new CustomMapView(context);
			} else {
				customMapView.destroy();
				customMapView = new CustomMapView(context);
			}
			return customMapView;
		}
	}

	@Override
	public void onStop() {
		if (drawPinAsync != null) {
			drawPinAsync.cancel(true);
		}
		super.onStop();
	}

	/**
	 * Runs only on a loaded map that is not loading or already flushing. It clears overlays and
	 * views, destroys the map view and drops the reference, so the next setup builds a new view.
	 */
	public void flushMap() {
		if (mapLoaded && !mapLoading && !isFlushing) {
			isFlushing = true;
			Log.e(TAG, "flush");
			try {
				mapView.getOverlays().clear();
				mapView.removeAllViews();
			} catch (NullPointerException npe) {
				Log.e(TAG, "non ci sono overlay da togliere");
			}
			try {
				mapView.destroyDrawingCache();
				mapView.destroy();
				mapView = null;
			} catch (NullPointerException npe) {
				Log.e(TAG, "Flush della mappa già avvenuto in precedenza.");
			}
			mapLoaded = false;
			isFlushing = false;
		} else {
			Log.e(TAG, "flush con mappa non ancora caricata o già in flush");
		}
	}

	@Override
	public AbsMapView getMapView() {
		return mapView;
	}
}
