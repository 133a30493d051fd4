/*
 * Shows the offline variant of the navigation screen on a Mapsforge map built from a map file
 * bundled as a raw resource, and keeps any further navigation inside the offline activity classes.
 * registerMapView sets up the map, and the map fragment is flushed before every activity launch
 * made through the two-argument startActivity. When an item's marker is opened, the phone path
 * first animates the navigation list down, then zooms to the point, taps every overlay there and
 * shows the rank_b_direction panel. The tablet path zooms and shows the panel at once.
 */
package com.calteren.wamiAPP;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.calteren.wamiAPP.CustomUI.NavigationOverscrollListView;
import com.calteren.wamiAPP.fragments.NavigationFragment;
import com.calteren.wamiAPP.fragments.OfflineMapFragment;
import com.calteren.wamiAPP.interfaces.NavigationOfflineMapControls;
import com.calteren.wamiAPP.interfaces.OfflineMapManager;
import com.calteren.wamiAPP.json.category.ExtraFields;
import com.calteren.wamiAPP.json.category.ItemChildren;
import com.calteren.wamiAPP.location.LocationFinder;
import com.calteren.wamiAPP.log.Log;
import com.calteren.wamiAPP.utils.ScreenUtils;
import com.calteren.wamiAPP.utils.Utilities;

import java.io.File;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;

import org.mapsforge.android.maps.MapView;
import org.mapsforge.android.maps.MapZoomControls;
import org.mapsforge.android.maps.overlay.Overlay;
import org.mapsforge.android.models.AbsMapView;
import org.mapsforge.core.model.GeoPoint;
import org.mapsforge.map.rendertheme.InternalRenderTheme;

import settings.General;

public class OfflineNavigationActivity extends NavigationActivity implements OfflineMapManager {

    private static final String TAG = OfflineNavigationActivity.class.getSimpleName();

    private MapView mapView;

    @Override
    public int getMapViewId() {
        return 0;
    }

    @Override
    public void registerMapView(final AbsMapView mapView) {
        // The raw map resource chosen by the application object is copied into a file by
        // Utilities, because setMapFile takes a File rather than a stream.
        this.mapView = (MapView) mapView;;

        InputStream inputStream = getResources().openRawResource(((General) getApplication()).getMapResource());
        File map = Utilities.createFileFromInputStream(this, inputStream);
        mapView.setMapFile(map);

        mapView.setRenderTheme(InternalRenderTheme.MAPBOX);

        // Scaling labels by scaledDensity makes map text follow the device density and the user's
        // font-size setting.
        mapView.setTextScale(getResources().getDisplayMetrics().scaledDensity);
        mapView.setClickable(true);
        MapZoomControls controls = mapView.getMapZoomControls();
        // Limits zooming to levels 11 through 21 inclusive; the level 19 used when focusing a
        // marker falls inside this range.
        controls.setZoomLevelMin((byte) 11);
        controls.setZoomLevelMax((byte) 21);
        mapView.setBuiltInZoomControls(true);
    }

	@Override
	protected void setNavigationActivityClass(Class<?> nLevelActivityClass) {
		// The argument is ignored so that deeper navigation levels always open this offline
		// activity.
		super.setNavigationActivityClass(OfflineNavigationActivity.class);
	}
	
	@Override
	protected void setLeafActivityClass(Class<?> leafActivityClass) {
		// The argument is ignored so that leaf items always open OfflineFinalPageActivity.
		super.setLeafActivityClass(OfflineFinalPageActivity.class);
	}

	@Override
	public void onMapLoaded(AbsMapView mapView) {

    }

    private void moveMapToCenterHeader(AbsMapView v) {
        if (!ScreenUtils.isTablet(this)) {
            // Phones only: the center moves by minus a quarter of the root view height. For
            // example, a 1200 px root gives header_height 300 and moveCenter(0, -300).
            int header_height = (v.getRootView().getHeight() / 4);
            v.getMapViewPosition().moveCenter(0, header_height * -1);
        }
    }

    @Override
    public void startActivity(Intent intent, Bundle options) {
    	// The cast expects R.id.map_fragment to hold an OfflineMapFragment. The map is flushed
    	// before each launch made through this overload.
    	OfflineMapFragment fragment = (OfflineMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_fragment);
	    fragment.flushMap();
    	super.startActivity(intent, options);
    }

	@Override
	public byte setMapCenter() {
		return 0;
	}

	@Override
	public void onMapCentered(AbsMapView mapView) {
		// Runs the phone-only header offset each time the map reports it has been centered.
		moveMapToCenterHeader(mapView);
	}

    @Override
    public void openMapAndFocusMarker(GeoPoint geopoint, ItemChildren ic) {
        // The superclass runs first, even for null input. The offline focusing below is skipped
        // when either argument is null.
        super.openMapAndFocusMarker(geopoint, ic);

        if (geopoint == null || ic == null) {
            return;
        }
        if (ScreenUtils.isTablet(this)) {
            rankBtablet(geopoint, ic);
        } else {
            rankB(geopoint, ic);
        }
    }

    /**
     * Does nothing unless the navigation fragment and its list view both exist, so the panel is
     * not shown in that case.
     */
    private void rankB(final GeoPoint geopoint, final ItemChildren ic) {

        if (getSupportFragmentManager().findFragmentById(R.id.navigation_fragment) != null) {
            NavigationOverscrollListView nolv = (NavigationOverscrollListView) ((NavigationFragment)getSupportFragmentManager().findFragmentById(R.id.navigation_fragment)).getListView();
            if (nolv != null) {
                // The inherited size fields are filled only while they are zero, so the first
                // measured list size is kept and reused on later calls.
                listHeight = listHeight == 0 ? nolv.getHeight() : listHeight;
                listWidth = listWidth == 0 ? nolv.getWidth() : listWidth;

                Animation.AnimationListener al = new Animation.AnimationListener() {

                    // The map is looked up once, when the listener is created before the animation
                    // starts, and the callbacks below check it for null.
                    AbsMapView map = ((NavigationOfflineMapControls)getSupportFragmentManager().findFragmentById(R.id
                            .map_fragment)).getMapView();
                    @Override
                    public void onAnimationStart(Animation animation) {

                        Log.w(TAG, "openMapAndOpenMarker");

                        if (map != null) {
                            // Zooming and centering happen at the start of the list animation, so
                            // the map moves while the list slides down.
                            map.getMapViewPosition().setZoomLevel((byte) 19);
                            map.getMapViewPosition().setCenter(geopoint);
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Callback function that permits to fire the tap event when clicking on a
                        // list item.
                        if (map != null && map.getOverlays().size() > 0) {
                            List<Overlay> overList = map.getOverlays();
                            Iterator<Overlay> ite = overList.iterator();
                            // Every overlay gets a tap at the focused point, which lets the
                            // overlay holding that marker react as if the user had tapped it. The
                            // cast assumes the fragment's map is a MapView.
                            while (ite.hasNext()) {
                                Overlay over = ite.next();
                                over.onTap(geopoint, (MapView)map);
                            }
                        }
                        // The panel is set up only after the list animation ends, whether or not
                        // the map was found.
                        setupPortamiFrame(ic);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                };
                // The listener is handed to the helper's animateDown with the cached list height.
                getNavigationActivityHelper().animateDown(nolv, listHeight, al);
            }
        }

    }

    private void rankBtablet(final GeoPoint geopoint, final ItemChildren ic) {

        // Unlike the phone path there is no list animation and no overlay tap; the map is assumed
        // to exist and is focused right away.
        AbsMapView map = ((NavigationOfflineMapControls)getSupportFragmentManager().findFragmentById(R.id.map_fragment)).getMapView();
        map.getMapViewPosition().setZoomLevel((byte) 19);
        map.getMapViewPosition().setCenter(geopoint);

        // setup portami frame
        setupPortamiFrame(ic);
    }

    /**
     * Adds the rank_b_direction view to the portami_frame when no portami_button is found. If that
     * view is found, it is removed instead, so calls alternate between adding and removing.
     */
    private void setupPortamiFrame(final ItemChildren ic) {

        final ViewGroup portamiFrame = (ViewGroup) findViewById(R.id.portami_frame);
        View pb = findViewById(R.id.portami_button);
        if (portamiFrame != null && pb==null) {
            // it doesn't exist yet, so we add it to the layout

            final View rankB = getLayoutInflater().inflate(R.layout.rank_b_direction, null);
            // try to setup the distance
            String distanza = Utilities
                    .calculateDistance(getBaseContext(),
                            new LocationFinder(getBaseContext()).getLocation(), ic.getLocation());
            TextView tw = (TextView) rankB.findViewById(R.id.distance);
            // The text is whatever Utilities.calculateDistance returns for the current
            // LocationFinder location and the item's location.
            tw.setText(distanza);
            rankB.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {

                    Animation an = AnimationUtils.loadAnimation(getApplicationContext(),
                            R.anim.pull_up_out);
                    v.setAnimation(an);
                    an.setDuration(100);
                    // Fill-after keeps the view in its pulled-up end state for the 100 ms until it
                    // is removed in onAnimationEnd.
                    an.setFillAfter(true);
                    an.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            portamiFrame.removeView(v);

                            //start navigation
                            StringBuilder uri = new StringBuilder();
                            ExtraFields ef = ic.getExtraFields();
                            // The navigation request uses only the address from the item's extra
                            // fields, appended to the URI without encoding.
                            uri.append("google.navigation:q=").append(ef.getIndirizzo());
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri.toString()));
                            startActivity(intent);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    v.startAnimation(an);
                }
            });

            Animation an = AnimationUtils.loadAnimation(getBaseContext(), R.anim.pull_down_in);
            rankB.setAnimation(an);
            // The pull_down_in animation set before adding plays when the panel is first laid out.
            portamiFrame.addView(rankB);
        } else {
            Animation an = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pull_up_out);
            pb.setAnimation(an);
            portamiFrame.removeView(pb);
        }
    }
}
