/*
 * Draws points of interest and the user's position as mapsforge overlays on a map view.
 * drawPinOnMap composes a marker bitmap from a background image plus the item's thumbnail.
 * drawPinOnMap2 instead uses the item's own marker image with a snippet. Many pins go through
 * drawMultiplePinsOnMap or its AsyncTask variant, which builds one ListOverlay off the UI thread
 * and attaches it in onPostExecute. The myPositionOverlay field remembers the last position
 * overlay, so each new location replaces the previous one; getDefaultMapCenter needs an Activity
 * whose Application is General.
 */
package com.calteren.wamiAPP.helper;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.calteren.wamiAPP.R;
import com.calteren.wamiAPP.json.category.ItemChildren;
import com.calteren.wamiAPP.maps.CustomMapView;
import com.calteren.wamiAPP.maps.CustomMarker;
import com.calteren.wamiAPP.maps.Snippet;
import com.calteren.wamiAPP.utils.Utilities;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.Iterator;
import java.util.List;

import org.mapsforge.android.maps.MapView;
import org.mapsforge.android.maps.overlay.ListOverlay;
import org.mapsforge.android.maps.overlay.Marker;
import org.mapsforge.android.maps.overlay.OverlayItem;
import org.mapsforge.core.model.GeoPoint;

import settings.General;

public class MapHelper {

	private static final String  TAG = "MapHelper";

	private Context context;

	/**
	 * Last overlay added by drawMyPositionOnMap; it is read and replaced only in onPostExecute on
	 * the UI thread, and is removed from the map before the next position overlay is added.
	 */
	private ListOverlay myPositionOverlay;

	public MapHelper(Context context) {
		this.context = context;
	}

	/**
	 * Loads the thumbnail from the assets icon folder, falling back to the icon folder under the
	 * app's files directory, then draws the marker background first and the image second so the
	 * image ends up on top.
	 */
	public void drawIconOnCanvas(ItemChildren itemChildren, Canvas canvas) {

		Paint color = new Paint();
		// The text size and colour are never used for text here; the paint only serves the bitmap
		// draws.
		color.setTextSize(35);
		color.setColor(Color.BLACK);

		Bitmap myBitmap = null;
		AssetManager am = context.getAssets();
		try {
			InputStream in = am.open("icon/" + itemChildren.getThumbnail());	    

			myBitmap = BitmapFactory.decodeStream(in);
			in.close();

		} catch (IOException e) {
			Log.d(TAG, "AssetManager icon/" + itemChildren.getThumbnail() + " not found, try with data image...");
			//load the bitmap from the file path
			File imgFile = new File(context.getFilesDir() + "/icon/" + itemChildren.getThumbnail());
			// decodeFile returns null when the file is missing or unreadable, and
			// drawImageOnMarker then draws the placeholder instead.
			myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
			System.gc();

		}

		drawMarker(myBitmap, canvas, color);
		drawImageOnMarker(myBitmap, canvas, color);
	}

	/**
	 * The bitmap argument is replaced by the marker_image resource, resized to the full canvas
	 * height and width and drawn at the origin; a NullPointerException from this step is logged
	 * and nothing is drawn.
	 */
	public void drawMarker(Bitmap myBitmap, Canvas canvas, Paint color) {
		try {
			myBitmap    = BitmapFactory.decodeResource(context.getResources(), 
					R.drawable.marker_image);

			myBitmap = Utilities.getResizedBitmap(myBitmap, canvas.getHeight(), canvas.getWidth());
			canvas.drawBitmap(myBitmap, 0, 0, color);
		} catch (NullPointerException e) {
			com.calteren.wamiAPP.log.Log.e(TAG, "impossible to found resource...");
			e.printStackTrace();
		}
	}


	/**
	 * Draws the image as a square inset by MARGIN on every side, using the shorter canvas side;
	 * e.g. an 80x106 canvas with a margin of 6 gives a 68x68 image at (6, 6). A null bitmap is
	 * replaced by the square placeholder at the same size and place.
	 */
	public void drawImageOnMarker(Bitmap myBitmap, Canvas canvas, Paint color) {

		int MARGIN = Utilities.dpiToPixel(this.context, 3);
		int rightDimension;
		//if width is < height width is the right Dimension else height is the right dimension
		if (canvas.getWidth() < canvas.getHeight())
			rightDimension = canvas.getWidth();
		else
			rightDimension = canvas.getHeight();

		if (myBitmap != null)
			canvas.drawBitmap(Utilities.getResizedBitmap(myBitmap, rightDimension - (MARGIN * 2), rightDimension - (MARGIN * 2)), MARGIN, MARGIN, color);
		else {
			Bitmap imagePlaceholder =  BitmapFactory.decodeResource(this.context.getResources(), 
					R.drawable.placeholder_squared);
			imagePlaceholder = Utilities.getResizedBitmap(imagePlaceholder, rightDimension - (MARGIN * 2), rightDimension - (MARGIN * 2));
			canvas.drawBitmap(imagePlaceholder, MARGIN, MARGIN, color);
		}
	}

	public void drawPinOnMap(Context context, MapView mapView, ItemChildren i) {
		com.calteren.wamiAPP.log.Log.d(TAG, "Questo punto si trova nella mappa: " + i.getLabelTitle());

		
		LatLng punto = i.getExtraFields().getLatLng();
		
		Bitmap.Config conf = Bitmap.Config.ARGB_8888;
		// Drawing surface for the composed marker, sized from dpiToPixel(40) by dpiToPixel(53); it
		// is used only when the item has a thumbnail.
		Bitmap bmp = Bitmap.createBitmap(Utilities.dpiToPixel(context, 40), Utilities.dpiToPixel(context, 53), conf);
		Canvas canvas = new Canvas(bmp);

		//Create a ListOverlay that logs the tapped marker
		ListOverlay pinOverlay = new ListOverlay() {
			

			@Override
			public void onTap(GeoPoint geoPoint, MapView mapView) {
				// Logs the title of the first marker containing the tapped point, then passes the
				// tap to the default handling; the cast holds because this overlay only receives
				// VerboseMarker items.
				Iterator<OverlayItem> ite = this.getOverlayItems().iterator();
				while (ite.hasNext()) {
					VerboseMarker next = (VerboseMarker) ite.next();
					if (next.isInsideGeoPoint(geoPoint)) {
						com.calteren.wamiAPP.log.Log.e(TAG, "tap su: " + next.getTitle());
						break;
					}
					
				}
				super.onTap(geoPoint, mapView);
			}
		};
		SoftReference<ListOverlay> listOverlay = new SoftReference<ListOverlay>(pinOverlay);
		SoftReference<List<OverlayItem>> overlayItemList = new SoftReference<List<OverlayItem>>(pinOverlay.getOverlayItems());

		GeoPoint geoPoint = new GeoPoint(punto.latitude, punto.longitude);

		// Draw the MarkerItem images on the canvas using the drawable

		if (i.hasThumbnail()) {
			// With a thumbnail, the composed bitmap becomes the marker, anchored at its bottom
			// centre; otherwise the location_place drawable is used as is.
			drawIconOnCanvas(i, canvas);
			BitmapDrawable markerBitmap = new BitmapDrawable(context.getResources(),bmp);
			VerboseMarker marker = new VerboseMarker(context, geoPoint, Marker.boundCenterBottom(markerBitmap), i.getLabelTitle(), i.getLabelSubtitle());
			overlayItemList.get().add(marker);
		}
		else  {
			Drawable defaultMarker = context.getResources().getDrawable(R.drawable.location_place);
			VerboseMarker marker = new VerboseMarker(context, geoPoint, defaultMarker, i.getLabelTitle(), i.getLabelSubtitle());
			overlayItemList.get().add(marker);
		}

		
		com.calteren.wamiAPP.log.Log.d(TAG, "numero di itemized overlay sulla mappa: " + mapView.getOverlays().size());

		// Earlier overlays remain in the list; when some exist, only the map's child views are
		// removed before this overlay is appended.
		if (mapView.getOverlays().size() < 1) {

			mapView.getOverlays().add(pinOverlay);
			mapView.redraw();
		} else {
			mapView.removeAllViews();
			mapView.getOverlays().add(pinOverlay);
			mapView.redraw();

		}
	}

	/**
	 * Returns null if reading the default coordinates throws NullPointerException, so callers must
	 * handle a missing centre.
	 */
	public LatLng getDefaultMapCenter() {
		LatLng result = null;
		try {
			result = new LatLng (
					((General)(((Activity)context).getApplication())).getDefaultLatitude(),
					((General)(((Activity)context).getApplication())).getDefaultLongitude());
		}catch(NullPointerException np) {
			com.calteren.wamiAPP.log.Log.e(TAG, "Default Map's Center not found in General - " + np.getMessage());
		}

		return result;
	}

	/**
	 * draw a single pin on the map with custom icon and snippet, using a ListOverlay
	 * @param context
	 * @param mapView
	 * @param i
	 */
	public void drawPinOnMap2(Context context, CustomMapView mapView, ItemChildren i) {

		LatLng punto = i.getExtraFields().getLatLng();

		ListOverlay pinOverlay = new ListOverlay();
		SoftReference<ListOverlay> listOverlay = new SoftReference<ListOverlay>(pinOverlay);
		SoftReference<List<OverlayItem>> overlayItemList = new SoftReference<List<OverlayItem>>(pinOverlay.getOverlayItems());

		GeoPoint geoPoint = new GeoPoint(punto.latitude, punto.longitude);
		Snippet snippet = new Snippet(i);

		if (i.hasMarkerImage()) {

			// Options passed to retrieveMarker request scaling from 160 dpi to the screen's
			// density; BitmapFactory with such options turns a 48 px image into 96 px on a 320 dpi
			// screen.
			BitmapFactory.Options opts = new BitmapFactory.Options();

			opts.inDensity = 160; //DisplayMetrics.DENSITY_DEFAULT;
			opts.inTargetDensity = context.getResources().getDisplayMetrics().densityDpi;
			opts.inScaled = true;

			BitmapDrawable markerBitmap = new BitmapDrawable(context.getResources(), Utilities.retrieveMarker(context, i.getMarkerImage(), opts));
			CustomMarker marker = new CustomMarker(context, mapView, geoPoint, CustomMarker.boundCenterBottom(markerBitmap), snippet);
			overlayItemList.get().add(marker);
		}
		else  {
			Drawable defaultMarker = context.getResources().getDrawable(R.drawable.location_place);
			CustomMarker marker = new CustomMarker(context, mapView, geoPoint, CustomMarker.boundCenterBottom(defaultMarker), snippet);
			overlayItemList.get().add(marker);
		}

		// As in drawPinOnMap, existing overlays are kept and only child views are removed before
		// the new overlay is added.
		if (mapView.getOverlays().size() < 1) {

			mapView.getOverlays().add(pinOverlay);
			mapView.redraw();

		} else {
			mapView.removeAllViews();
			mapView.getOverlays().add(pinOverlay);
			mapView.redraw();
		}
	}

	/**
	 * Hands the list to AsyncDrawMultiplePins, which builds the markers off the UI thread and
	 * attaches them to this map view when done.
	 */
	public void drawMultiplePinsOnMapAsync(Context context, CustomMapView mapView, List<ItemChildren> itemList) {
		AsyncDrawMultiplePins asyncDrawMultiplePins = new AsyncDrawMultiplePins(mapView);
		asyncDrawMultiplePins.execute(itemList);
	}

	/**
	 * Draw the pins of the given items on the map with custom icon and snippet
	 * @param context
	 * @param mapView
	 * @param itemList
	 * @see AsyncDrawMultiplePins
	 */
	public void drawMultiplePinsOnMap(Context context, CustomMapView mapView, List<ItemChildren> itemList) {

		// Builds one overlay with a marker and snippet per item; items with a marker image use it
		// scaled for density, and the others use the location_place drawable.
		Iterator<ItemChildren> iterator = itemList.iterator();
		ListOverlay listOverlay = new ListOverlay();
		List<OverlayItem> overlayItemList = listOverlay.getOverlayItems();

		while (iterator.hasNext()) {

			ItemChildren itemChildren = iterator.next();

			LatLng punto = itemChildren.getExtraFields().getLatLng();

			GeoPoint geoPoint = new GeoPoint(punto.latitude, punto.longitude);
			Snippet snippet = new Snippet(itemChildren);

			if (itemChildren.hasMarkerImage()) {

				BitmapFactory.Options opts = new BitmapFactory.Options();

				opts.inDensity = 160;//DisplayMetrics.DENSITY_DEFAULT;
				opts.inTargetDensity = context.getResources().getDisplayMetrics().densityDpi;
				opts.inScaled = true;

				BitmapDrawable markerBitmap = new BitmapDrawable(context.getResources(), Utilities.retrieveMarker(context, itemChildren.getMarkerImage(), opts));
				CustomMarker marker = new CustomMarker(context, mapView, geoPoint, CustomMarker.boundCenterBottom(markerBitmap), snippet);
				overlayItemList.add(marker);
			}
			else  {
				Drawable defaultMarker = context.getResources().getDrawable(R.drawable.location_place);
				CustomMarker marker = new CustomMarker(context, mapView, geoPoint, CustomMarker.boundCenterBottom(defaultMarker), snippet);
				overlayItemList.add(marker);
			}
		}

		// Unlike the async variant, this clears every existing overlay, including any position
		// overlay, so only these pins remain; an empty list still clears the map and adds an empty
		// overlay.
		if (mapView.getOverlays().size() > 0){
			mapView.getOverlays().clear();
			mapView.removeAllViews();

		}

		mapView.getOverlays().add(listOverlay);
		mapView.redraw();

	}

	/**
	 * draw the user's position on the map
	 * @param context
	 * @param mapView
	 * @param location
	 */
	public void drawMyPositionOnMap(final Context context, final CustomMapView mapView, final Location location) {

		// Nothing is drawn for a null location or for one at exactly latitude 0 and longitude 0.
		if ( location != null && (location.getLatitude() != 0.0 || location.getLongitude() != 0.0)) {

			// The marker is built in doInBackground, and the overlay is swapped in onPostExecute,
			// which runs on the UI thread where the map may be changed.
			new AsyncTask<Void, Void, ListOverlay>() {

				@Override
				protected ListOverlay doInBackground(Void... params) {

					ListOverlay listOverlay = new ListOverlay();
					List<OverlayItem> overlayItemList = listOverlay.getOverlayItems();

					GeoPoint geoPoint = new GeoPoint(location.getLatitude(), location.getLongitude());

					Drawable markerBitmap = context.getResources().getDrawable(R.drawable.my_position);
					CustomMarker marker = new CustomMarker(context, mapView, geoPoint, CustomMarker.boundCenterBottom(markerBitmap));
					overlayItemList.add(marker);
					return listOverlay;
				}

				@Override
				protected void onPostExecute(ListOverlay result) {

					if (mapView != null && mapView.getOverlays() != null) {

						if (mapView.getOverlays().size() > 0)
							mapView.removeAllViews();

						// The previous position overlay is removed before the new one is stored
						// and added, so only one stays on the map; on the first call the field is
						// still null.
						mapView.getOverlays().remove(myPositionOverlay);
						myPositionOverlay = result;
						mapView.getOverlays().add(result);
						mapView.redraw();
					}
				}
			}.execute();

		}
	}

	/**
	 * Marker that carries the item's title and subtitle, so the tap handler in drawPinOnMap can
	 * log which pin was hit.
	 */
	private class VerboseMarker extends Marker {
		private String title, subtitle;
		
		/**
		 * Leaves title and subtitle null.
		 */
		public VerboseMarker(Context context, GeoPoint geoPoint,
				Drawable drawable) {
			super(context, geoPoint, drawable);
		}

		public VerboseMarker(Context context, GeoPoint geoPoint,
				Drawable drawable, String title, String subtitle) {
			super(context, geoPoint, drawable);
			
			this.title = title;
			this.subtitle = subtitle;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getSubtitle() {
			return subtitle;
		}

		public void setSubtitle(String subtitle) {
			this.subtitle = subtitle;
		}
	}
	
	/**
	 * draw many markers on the map
	 * @see MapHelper#drawMultiplePinsOnMap(Context, CustomMapView, List)
	 */
	private class AsyncDrawMultiplePins extends AsyncTask<List<ItemChildren>, ListOverlay, ListOverlay> {

		/**
		 * Map the finished overlay is attached to; marker building reads resources through the
		 * outer helper's context.
		 */
		private CustomMapView mapView;

		public AsyncDrawMultiplePins(CustomMapView mapView) {
			this.mapView = mapView;
		}

		@Override
		protected ListOverlay doInBackground(List<ItemChildren>... itemList) {

			// Only the first list passed to execute is used.
			Iterator<ItemChildren> iterator = itemList[0].iterator();
			ListOverlay listOverlay = new ListOverlay();
			List<OverlayItem> overlayItemList = listOverlay.getOverlayItems();

			while (iterator.hasNext()) {

				ItemChildren itemChildren = iterator.next();

				LatLng punto = itemChildren.getExtraFields().getLatLng();

				GeoPoint geoPoint = new GeoPoint(punto.latitude, punto.longitude);
				Snippet snippet = new Snippet(itemChildren);

				if (itemChildren.hasMarkerImage()) {

					BitmapFactory.Options opts = new BitmapFactory.Options();

					opts.inDensity = 160;//DisplayMetrics.DENSITY_DEFAULT;
					opts.inTargetDensity = context.getResources().getDisplayMetrics().densityDpi;
					opts.inScaled = true;

					BitmapDrawable markerBitmap = new BitmapDrawable(context.getResources(), Utilities.retrieveMarker(context, itemChildren.getMarkerImage(), opts));
					CustomMarker marker = new CustomMarker(context, mapView, geoPoint, CustomMarker.boundCenterBottom(markerBitmap), snippet);
					overlayItemList.add(marker);
				}
				else  {
					Drawable defaultMarker = context.getResources().getDrawable(R.drawable.location_place);
					CustomMarker marker = new CustomMarker(context, mapView, geoPoint, CustomMarker.boundCenterBottom(defaultMarker), snippet);
					overlayItemList.add(marker);
				}
			}
			return listOverlay;
		}

		@Override
		protected void onPostExecute(ListOverlay listOverlay) {

			// Unlike drawMultiplePinsOnMap, existing overlays are not cleared here; only child
			// views are removed, so the new overlay is appended to whatever was already there.
			if (mapView.getOverlays().size() > 0)
				mapView.removeAllViews();

			mapView.getOverlays().add(listOverlay);
			mapView.redraw();
		}
	}
}
