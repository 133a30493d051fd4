/*
 * Shows the host activity's point list as markers on a Google Map and opens a web activity for a
 * marker's item when its info window is tapped. The host must implement MapManager, which supplies
 * the points, the link flag and map-click handling. onCreate restores saved state,
 * onActivityCreated builds coordinates, markers, centre and balloon action in that order, and
 * notifyMapDataChanged repeats the same steps after clearing the map. The point list, coordinate
 * list and last marker position are static, so every instance shares them. A map from marker id to
 * item id links taps back to items.
 */
package com.calteren.wamiAPP.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.calteren.wamiAPP.R;
import com.calteren.wamiAPP.helper.MapHelper;
import com.calteren.wamiAPP.interfaces.MapManager;
import com.calteren.wamiAPP.interfaces.NavigationMapControls;
import com.calteren.wamiAPP.json.category.ItemChildren;
import com.calteren.wamiAPP.log.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import settings.General;

/**
 * Fragment showing the points supplied by the hosting activity, which must implement MapManager,
 * as markers on a Google Map.
 */
public class CustomMapFragment extends Fragment implements NavigationMapControls{
	private static final String TAG = "CustomMapFragment";

    /**
     * Shared by every instance; while non-null, setupLatLngs and setUpMap reuse it instead of
     * asking the MapManager, and only onDestroyView and refreshLatLngs null it.
     */
    private static ArrayList<ItemChildren> points = null;

	protected GoogleMap gMap;
	/**
	 * Static, so it keeps its value across instances and is not cleared by onDestroyView.
	 */
	private static ArrayList<LatLng> latLngs;
	private  LatLng mapCenter;
	
	private static final String 
		LATLONG="latLngs", 
		CENTER="mapCenter", 
		POINTS="points",
		LINK="hasLinkToLeaf",
		MARKER_IDS="markerICids"
		;
	
	private View map;
	private boolean hasLinkToLeaf=false;
    private GoogleMap.OnMapClickListener mapListener=new GenericMapListener();
    /**
     * Static position of the last marker added by setUpMap; it is what onSaveInstanceState stores
     * under the centre key.
     */
    private static LatLng center;
    /**
     * Maps the map library's marker id string to the item id, so an info-window tap can find its
     * item.
     */
    private HashMap<String,Short> markerICids=new HashMap<String, Short>();
	private MapManager mapManager;
    private MapHelper mapHelper;
    public static final int ACTION_MAP=2;

    /**
     * Map taps and plain view clicks both end in mapManager.onMapClick with the map view found in
     * the activity; the clicked position is ignored.
     */
    private class GenericMapListener implements GoogleMap.OnMapClickListener,View.OnClickListener  {
		@Override
		public void onMapClick(LatLng point) {
			mapManager.onMapClick(map);
		}
		@Override
		public void onClick(View v) {
			onMapClick(null);		
		}
    	
    }

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		try{
			// The host must implement MapManager; otherwise the cast fails and is rethrown with a
			// message naming the activity and the interface.
			mapManager=(MapManager) getActivity();
		}catch(ClassCastException e){
			throw new ClassCastException(getActivity().toString()+" per utilizzare "+TAG+" deve implementare l'interfaccia MapManager.");
		}
		

		map = getActivity().findViewById(R.id.map);
		// Needs mapManager to be set, and must run before setUpMapIfNeeded so the centre can be
		// computed once markers exist.
		latLngs=setupLatLngs();
		hasLinkToLeaf=mapManager.hasLinkedMarker();
		setUpMapIfNeeded();
		if(latLngs!=null){
			mapCenter=setMapCenter(latLngs);
            centerGoogleMap(gMap);
		}
		setUpBalloonAction(gMap);

        try{
            // When no map could be obtained, gMap is null and the resulting exception is only
            // printed.
            gMap.setOnMapClickListener(getMapListener());
        }catch(NullPointerException e){
            e.printStackTrace();
        }
        super.onActivityCreated(savedInstanceState);
	}

    @Override
    public GenericMapListener getMapListener() {
        return (GenericMapListener) mapListener;
    }

    public void setMapListener(GenericMapListener mapListener) {
        this.mapListener = mapListener;
    }

    public GoogleMap getgMap() {
        return gMap;
    }

    public void setgMap(GoogleMap gMap) {
        this.gMap = gMap;
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// Restored points are non-null, so the later setup steps reuse them and do not ask the
			// MapManager again.
			latLngs=savedInstanceState.getParcelableArrayList(LATLONG);
			points=savedInstanceState.getParcelableArrayList(POINTS);
			mapCenter=savedInstanceState.getParcelable(CENTER);
			hasLinkToLeaf=savedInstanceState.getBoolean(LINK);
			markerICids=(HashMap<String,Short>)savedInstanceState.getSerializable(MARKER_IDS);
            Log.d(TAG, "from parcel " + latLngs);
		}
        mapHelper=new MapHelper(getActivity());
        // Needs mapHelper's activity context to exist; it only shows a message and never stops the
        // fragment.
        checkSupportPlayServices();
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root;				
		root = (ViewGroup)inflater.inflate(R.layout.custom_map_fragment, null);
        Log.d(TAG, "onCreateView");
		return root;
	}

    protected void centerGoogleMap(GoogleMap googleMap){
        try{
            googleMap.setMyLocationEnabled(true);
            // Zoom level 12 around mapCenter; with a null map the exception is caught and printed.
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mapCenter,
                    12));
        }catch(NullPointerException e){
            e.printStackTrace();
        }
    }

    /**
     * for markers list
     * @param googleMap
     */
	protected void setUpBalloonAction(GoogleMap googleMap) {
		Log.d(TAG, ""+hasLinkToLeaf);
		if(hasLinkToLeaf && googleMap!=null){
			googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
				
				@Override
				public void onInfoWindowClick(Marker marker) {
					Log.d(TAG, marker.getPosition().toString());
					// A marker with no stored id unboxes a null Short, throws, is caught, and then
					// opens the web activity with id 0.
					if(markerICids!=null){
						int id=0;
						try{
							id=(int)markerICids.get(marker.getId());
						}catch(NullPointerException e){
							e.printStackTrace();
							Log.d(TAG,"nessun id del marker corrispondente");
						}						
						openWebActivity(id);
					}else{
						Log.d(TAG,"markerICids null");
					}
									
				}
			});
		}
	}

	@Override
	public void onResume() {
		setUpMapIfNeeded();
		super.onResume();
	}

	@Override
	public void onDestroyView() {
		/**release map*/
		try{
			// Clears markers, then drops references so onResume fetches the map again through
			// setUpMapIfNeeded.
			gMap.clear();
		}catch(NullPointerException e){
			e.printStackTrace();
		}			
		gMap=null;
		points=null;
		mapCenter=null;
		markerICids=null;
		super.onDestroyView();
	}
	
	/**
	 * set the center of Google Map fragment
	 * @param latLngsList
	 * @return
	 */
	protected LatLng setMapCenter(ArrayList<LatLng> latLngsList){
		// Uses the last coordinate; for [A, B, C] the centre is C, and an empty list gives (0, 0).
		return (latLngsList.size()>0)? latLngsList.get(latLngsList.size()-1):new LatLng(0,0);
	}

	/**
	 * check if the version of playService integrated in the application is up to date with that of the device
	 */
	protected void checkSupportPlayServices() {
		final int messageId;
		// Only the three failure results set a message; every other result returns without a
		// toast.
		switch (GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity().getApplicationContext())) {

		case ConnectionResult.SERVICE_MISSING:
			messageId = R.string.install_play_services;
			// Install Play Services
			break;

		case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
			messageId = R.string.update_play_services;
            // update Play Services
			break;

		case ConnectionResult.SERVICE_DISABLED:
			messageId = R.string.enable_play_services;
			// Enable Play
            // Services
			break;

		default:
            // Do nothing. Your application can continue to operate normally.
			return;
		}

		// The toast is posted to the UI thread through the activity, so this needs an attached
		// activity.
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast toast = Toast.makeText(getActivity()
						.getApplicationContext(), getString(messageId),
						Toast.LENGTH_LONG);
				toast.show();
			}
		});
	}
	
	/**
	 * set all the latitude and longitude for all markers in the map
	 * @return
	 */
	protected ArrayList<LatLng> setupLatLngs(){
		// Returns null only when there are no points; points with no coordinates give an empty
		// list, which later centres the map at (0, 0).
		if(points==null)
		  points=mapManager.getPointList();
		ArrayList<LatLng> latLongs=null;
		/** check wheter I move to the next step*/
		if (points != null) {
			
			latLongs=new ArrayList<LatLng>();
		    /** add all the markers in this map if these ones contain latitude and longitude */	
			for (ItemChildren itemChildren : points) {
				// A point counts here when it has extra fields with a non-null LatLng; setUpMap
				// instead tests hasPosition.
				if (itemChildren.hasExtraFields()) {
					 LatLng latlon= itemChildren.getExtraFields().getLatLng();
					 if(latlon!=null){
						latLongs.add(latlon);
					 }
				}// if hasExtraFIelds
			}// for
			
		}
		return latLongs;
	}
	
	/**
	 * reload markers....
	 * @return
	 */
	protected  ArrayList<LatLng> refreshLatLngs(){
		/**empty list of points to reset it and reload it from the map manager*/
		points=null;
		return setupLatLngs();
	}
	
    /**
     * Only fetches the map when none is held; the map is looked up from the fragment with id
     * R.id.map in the activity's support fragment manager, and markers are placed only when it is
     * non-null.
     */
    private void setUpMapIfNeeded() {
        // Do a null check to confirm that we have not already instantiated the map.
        if (gMap == null) {

            // Try to obtain the map from the SupportMapFragment.
            gMap = ((SupportMapFragment) getActivity().getSupportFragmentManager()
                    .findFragmentById(R.id.map)).getMap();
            // Check if we were successful in obtaining the map.
            if (gMap != null) {
                setUpMap();
            }
        }
    }
    /**
     * take each marker and position it on the map
     */
    protected void setUpMap() {
    	try{
    	
			Marker m;
			if(markerICids==null)
			  markerICids=new HashMap<String, Short>();
			if(points==null)
			  points=mapManager.getPointList();
			if (points != null) {
				Iterator<ItemChildren> iterator = points.iterator();
				while (iterator.hasNext()) {
					ItemChildren item = iterator.next();
					if (item.hasPosition()) {
						center=item.getExtraFields().getLatLng();
						/**create a bitmap with the good size for fit into the map*/
						Bitmap.Config conf = Bitmap.Config.ARGB_8888; // see other conf types
						// A fresh 40 by 53 pixel ARGB bitmap per item; mapHelper draws the item's
						// icon on it when there is a thumbnail.
						Bitmap bmp = Bitmap.createBitmap(40,53, conf);
						Canvas canvas=new Canvas(bmp);
						if (item.hasThumbnail()){
							mapHelper.drawIconOnCanvas(item, canvas);
			    			m = gMap
								.addMarker(new MarkerOptions()
										.position(center)
										.title(item.getTitle())
										.snippet(item.getExtraFields().getIndirizzo())
										.icon(BitmapDescriptorFactory
												.fromBitmap(bmp)).anchor(0.5f, 1f));
						}else{
								// Anchor (0.5, 1) puts the bottom centre of the marker on the
								// point, for custom and default icons alike.
								m = gMap.addMarker(new MarkerOptions().position(center)
								.title(item.getTitle()).snippet(item.getExtraFields().getIndirizzo())
								.anchor(0.5f, 1f));
						}
						// The id is narrowed to short, so ids beyond 32767 wrap around; for
						// example 40000 becomes -25536.
						markerICids.put(m.getId(),(short)item.getId());
					}
				}
			
			}
    	}catch(NullPointerException e){
    		// A null anywhere stops the loop, and markers added before it stay on the map.
    		e.printStackTrace();
    	}			
    }

    public ArrayList<LatLng> getLatLngs() {
        return latLngs;
    }

    public void setLatLngs(ArrayList<LatLng> latLngs) {
        CustomMapFragment.latLngs = latLngs;
    }

	protected ArrayList<ItemChildren> retrievePoints(ArrayList<ItemChildren> pointList) {		
		// Treats an empty list like null, so callers see null for both.
		return (pointList == null || pointList.size() <= 0) ? null : pointList;
	}
	
	private void openWebActivity(int id) {
		ItemChildren itemChildren = ItemChildren.getItemChildren(getActivity(), id);
		// The target activity class comes from the application object; NEW_TASK is added to the
		// intent before it starts.
		Intent web = new Intent(getActivity(),((General) getActivity().getApplication()).getWebClass());
		web.putExtra("itemChildren", itemChildren);
		web.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(web);
	}

	@Override
	public void notifyMapDataChanged() {
		/**release map*/
		try{
			gMap.clear();
		}catch(NullPointerException e){
			e.printStackTrace();
		}		
	
		// Clearing points first forces a fresh list from the MapManager, and markers are placed
		// before the centre and balloon action are reapplied.
		latLngs=refreshLatLngs();
		/** populate map with new markers in the current map */		
		setUpMap();
		if(latLngs!=null)
			mapCenter=setMapCenter(latLngs);
		setUpBalloonAction(gMap);
		if(latLngs!=null)
        	centerGoogleMap(gMap);
	}

    @Override
    public void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
        outState.putParcelableArrayList(LATLONG, latLngs);
        outState.putParcelableArrayList(POINTS,  points);
        // Saves the static last-marker position, which onCreate restores into mapCenter.
        outState.putParcelable(CENTER, center);
        outState.putBoolean(LINK, hasLinkToLeaf);	
        outState.putSerializable(MARKER_IDS, markerICids);
    }

	@Override
	public void updateMyPosition(Location myLocation) {
		
	}

	@Override
	public void refreshMapPoints() {
		// Only reloads the point list; markers change only when setUpMap or notifyMapDataChanged
		// runs.
		points=mapManager.getPointList();		
	}
}
