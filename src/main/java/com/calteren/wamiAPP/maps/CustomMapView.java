/*
 * Makes a mapsforge map view that, when built, puts itself in a new RelativeLayout frame together
 * with a display-sized RelativeLayout (markerView) that holds marker image views. CustomMarker
 * reaches that layer through getMarkerView() to add and remove its ImageViews. The Context-only
 * constructor also stacks a credits layout with clickable links on top. The AttributeSet
 * constructor takes the map back out of the frame after building markerView. clearAllMarkers
 * destroys every CustomMarker found in the overlays and empties the marker layer.
 */
package com.calteren.wamiAPP.maps;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.Display;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calteren.wamiAPP.R;
import com.calteren.wamiAPP.log.Log;

import java.util.Iterator;

import org.mapsforge.android.maps.MapView;
import org.mapsforge.android.maps.overlay.ListOverlay;
import org.mapsforge.android.maps.overlay.Overlay;
import org.mapsforge.android.maps.overlay.OverlayItem;

public class CustomMapView extends MapView {

	private RelativeLayout markerView;

	public CustomMapView(Context context) {
		super(context);

		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		RelativeLayout frame = new RelativeLayout(context);

		// A view can have only one parent, and addView throws IllegalStateException on a view that
		// still has one, so any existing parent is detached first.
		if (this.getParent() != null) {
			ViewGroup parent = (ViewGroup) this.getParent();

			parent.removeView(this);
		}

		frame.addView(this);

		markerView = new RelativeLayout(context);

		// The context must be an Activity, or this cast throws ClassCastException; the credits
		// layout is inflated without a root.
		RelativeLayout creditsWiew = (RelativeLayout) ((Activity) context).getLayoutInflater().inflate(R.layout.markers_layout, null);
		
		TextView credits = (TextView) creditsWiew.findViewById(R.id.credits);
		
	    // LinkMovementMethod makes the links in the credits text respond to taps.
	    credits.setMovementMethod(LinkMovementMethod.getInstance());
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display dis = wm.getDefaultDisplay();
				
		Point sizePoint = new Point();
		// The marker layer is sized to the whole default display in pixels, not to this view's own
		// size.
		int cx = dis.getWidth();
		int cy = dis.getHeight();
		
		ViewGroup.LayoutParams lp2 = new ViewGroup.LayoutParams(cx, cy);

		markerView.setLayoutParams(lp2);
		// Later children are drawn above earlier ones, so markers sit over the map and the credits
		// sit over the markers.
		frame.addView(markerView);
		frame.addView(creditsWiew);

	}

	public CustomMapView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);

		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		RelativeLayout frame = new RelativeLayout(context);

		if (this.getParent() != null) {
			ViewGroup parent = (ViewGroup) this.getParent();

			parent.removeView(this);
		}

		frame.addView(this);

		markerView = new RelativeLayout(context);
		
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display dis = wm.getDefaultDisplay();
		
		Point sizePoint = new Point();
		int cx = dis.getWidth();
		int cy = dis.getHeight();
		
		ViewGroup.LayoutParams lp2 = new ViewGroup.LayoutParams(cx, cy);

		markerView.setLayoutParams(lp2);
		frame.addView(markerView);

		// The inflater adds this map to its XML parent, so it must not stay in the frame.
		frame.removeView(this);

	}

	public void removeAllMarkers() {

	}

	public RelativeLayout getMarkerView() {
		return markerView;
	}

	public void destroy() {

		super.destroy();
		// Markers are destroyed after the map itself, and that also clears their shared balloon.
		clearAllMarkers();
	}

	/**
	 * Every overlay is cast to ListOverlay, so any other overlay type makes this throw
	 * ClassCastException.
	 */
	public void clearAllMarkers() {

		Iterator<Overlay> ite = getOverlays().iterator();

		while (ite.hasNext()) {

			ListOverlay olay = (ListOverlay) ite.next();
			try {
				Iterator<OverlayItem> ite2 = olay.getOverlayItems().iterator();

				while (ite2.hasNext()) {

					// Items that are not CustomMarker fail the cast and are skipped.
					try {
						
						CustomMarker m = (CustomMarker) ite2.next();
						m.destroy();

					} catch (ClassCastException exc) {
					}
				}
			} catch (NullPointerException exc) {
				exc.printStackTrace();
				Log.e("CustomMapView", "errore improbabile...");

			}

		}

		// Removes every marker ImageView and any balloon still attached to the marker layer.
		markerView.removeAllViews();
	}

}
