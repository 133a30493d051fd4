/*
 * Makes a mapsforge marker that never paints on the canvas itself; instead, each draw call mirrors
 * it as an ImageView placed by margins inside the map view's marker layer. draw projects the geo
 * point to canvas pixels and tests the drawable's rectangle against the map view's bounds. It then
 * posts a UI-thread task that either removes the ImageView or re-adds it at the new position.
 * Tapping the ImageView, or a map tap exactly on the marker's point, opens the one shared Balloon,
 * whose static fields hold its instance, parent, snippet and child views. destroy nulls the
 * marker's state and closes that balloon.
 */
package com.calteren.wamiAPP.maps;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.calteren.wamiAPP.OfflineFinalPageActivity;
import com.calteren.wamiAPP.R;
import com.calteren.wamiAPP.json.category.ItemChildren;
import com.calteren.wamiAPP.log.Log;
import com.calteren.wamiAPP.utils.Utilities;

import java.lang.ref.WeakReference;

import org.mapsforge.android.maps.overlay.Marker;
import org.mapsforge.core.model.BoundingBox;
import org.mapsforge.core.model.GeoPoint;
import org.mapsforge.core.model.Point;
import org.mapsforge.core.util.MercatorProjection;

@SuppressLint("ViewConstructor")
public class CustomMarker extends Marker {

	private ImageView marker;
	private GeoPoint geoPoint;
	private CustomMapView mapView;
	private Drawable markerDrawable;
	private Context context;

	private Snippet snippet = null;
	private static final String TAG = "CustomMarker";

	public CustomMarker(Context context, GeoPoint geoPoint, Drawable drawable) {
		super(context, geoPoint, drawable);

		this.geoPoint = geoPoint;
		this.markerDrawable = drawable;
		this.context = context;
		this.marker = new ImageView(context);
	}

	public CustomMarker(Context context, CustomMapView mapView,
			GeoPoint geoPoint, Drawable drawable) {
		super(context, geoPoint, drawable);

		this.mapView = mapView;
		this.geoPoint = geoPoint;
		this.markerDrawable = drawable;
		this.context = context;
		this.marker = new ImageView(context);

	}

	public CustomMarker(Context context, CustomMapView mapView,
			GeoPoint geoPoint, Drawable drawable, Snippet snippet) {
		super(context, geoPoint, drawable);
		this.mapView = mapView;
		this.geoPoint = geoPoint;
		this.markerDrawable = drawable;
		this.context = context;
		this.snippet = snippet;
		this.marker = new ImageView(context);
	}

	/**
	 * The anchor is the bottom-centre of the drawable. Example: pixelLeft 1000.7 with
	 * topLeftPoint.x 900 gives left 100; a 40×50 drawable then gives left_o 80 and top_o top−50.
	 * right_o and bottom_o come from the drawable's current bounds, not from its intrinsic size.
	 */
	public synchronized boolean draw(BoundingBox boundingBox, byte zoomLevel,
			Canvas canvas, Point topLeftPoint) {

		// After destroy both fields are null, so a destroyed marker returns false here and never
		// touches views again.
		if (this.geoPoint == null || this.markerDrawable == null) {

			// do nothing when mandatory fields are missing
			return false;
		}

		double pixelLeft = MercatorProjection.longitudeToPixelX(
				this.geoPoint.longitude, zoomLevel);
		double pixelTop = MercatorProjection.latitudeToPixelY(
				this.geoPoint.latitude, zoomLevel);

		// subtract the top left point, to obtain the pixel position on the
		// current canvas
		final int left = (int) (pixelLeft - topLeftPoint.x);
		int top = (int) (pixelTop - topLeftPoint.y);

		Rect rect_o = this.markerDrawable.copyBounds();
		int left_o = left - this.markerDrawable.getIntrinsicWidth() / 2;
		int top_o = top - this.markerDrawable.getIntrinsicHeight();
		int right_o = left + rect_o.right;
		int bottom_o = top + rect_o.bottom;

		// Off screen, the ImageView is taken out of the layer and false is returned.
		if (!this.intersect(left_o, top_o, right_o, bottom_o)) {

			((Activity) context).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (mapView != null) {

						RelativeLayout fm = mapView.getMarkerView();
						fm.removeView(marker);

					}
				}
			});

			return false;
		} else {
			((Activity) context).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (mapView != null) {

						RelativeLayout fm = mapView.getMarkerView();
						// Removing first keeps the same ImageView from being added twice; addView
						// throws when the view already has a parent.
						fm.removeView(marker);
						marker.setImageDrawable(markerDrawable);
						RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
								markerDrawable.getIntrinsicWidth(),
								markerDrawable.getIntrinsicHeight());
						// With child clipping off, a marker that lies partly past the layout's
						// edge is still drawn.
						fm.setClipChildren(false);
						p.setMargins(left_o, top_o, -markerDrawable.getIntrinsicWidth(),
								-markerDrawable.getIntrinsicHeight());

						// Any open balloon is closed each time a visible marker is redrawn, for
						// example on pan or zoom.
						Balloon.destroy();

						fm.addView(marker, p);
						// The listener is replaced on every draw; it opens the balloon only when
						// this marker has a snippet.
						marker.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								Utilities.performHapticFeedBack(getContext(),
										v);

								if (snippet != null) {

									Log.d(TAG, "hai cliccato: "
											+ snippet.getTitle());
									Balloon.inflateBalloon(context, fm, marker,
											snippet);
								}

							}
						});

					}
				}

			});

		}

		return true;
	}

	/**
	 * True when the rectangle touches the map view's bounds, edges included. Without a map view
	 * this is false.
	 */
	private boolean intersect(float minX, float minY, float maxX, float maxY) {
		// Edges count: a rectangle whose maxX is exactly 0 still intersects.
		return mapView != null && (maxX >= 0 && minX <= mapView.getWidth() && maxY >= 0 && minY <= mapView
				.getHeight());
	}

	public Snippet getSnippet() {

		return this.snippet;
	}

	@Override
	public void removeAllViews() {
		// Removing views also destroys the marker.
		super.removeAllViews();
		this.destroy();
	}

	@Override
	public void removeView(View marker) {
		super.removeView(marker);
		this.destroy();
	}

	public void destroy() {

		// Clearing these fields makes draw stop at its null check; the shared balloon is closed
		// even if another marker opened it.
		this.markerDrawable = null;
		this.geoPoint = null;
		this.mapView = null;
		this.context = null;
		this.marker = null;
		this.snippet = null;
		Balloon.destroy();

	}

	@Override
	public void notifyTap(GeoPoint point) {

		super.notifyTap(point);
		// Coordinates are compared exactly, so only a tap at this very point opens the balloon.
		if (geoPoint.latitude == point.latitude
				&& geoPoint.longitude == point.longitude) {

			Log.e(TAG, "inflate Balloon di " + point + " per ");
			Balloon.inflateBalloon(context, this.mapView.getMarkerView(),
					marker, this.getSnippet());
		}
	}

	/**
	 * One balloon is shared by all markers; the static fields keep its instance, its parent, its
	 * snippet and its child views across calls.
	 */
	static class Balloon extends RelativeLayout {
		static Snippet snippet;
		private static ViewGroup parent = null;
		private static Balloon balloon = null;
		private View marker = null;

		private Balloon(Context context) {
			super(context);
		}

		private Balloon(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		private Balloon(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
		}

		private Balloon(Context context, View marker, AttributeSet attrs,
				int defStyle) {
			super(context, attrs, defStyle);
			this.marker = marker;
			init(context);
		}

		private Balloon(Context context, View marker, Snippet snippet) {
			super(context);

			this.marker = marker;
			Balloon.snippet = snippet;
			init(context);
		}

		public static Balloon inflateBalloon(Context context,
				ViewGroup parentView, View marker, Snippet snippet) {
			// The first call builds the balloon, adds it to parentView and fades it in over 800
			// ms. Later calls reuse it until destroy is called.
			if (balloon == null) {
				balloon = new Balloon(context, marker, snippet);
				parent = parentView;
				parentView.addView(balloon);
				Animation ani = AnimationUtils.loadAnimation(context,
						R.anim.fade_in);
				ani.setDuration(800);
				balloon.startAnimation(ani);

				Log.e("CustomMarker", "creo il balloon");
			}

			// Snippet does not override equals, so this compares identity; a different Snippet
			// object refreshes the text even if its content is the same.
			if (!Balloon.snippet.equals(snippet)) {
				update(context, snippet);
			}

			// When a different marker asks, the balloon is moved to that marker and refreshed.
			if (!balloon.getMarker().equals(marker)) {

				balloon.setMarker(marker);
				update(context, snippet);
			}

			return balloon;
		}

		private static TextView title = null, address = null;
		private static ImageView thumbnail = null, balloonImage = null;

		/**
		 * Inflates the balloon layout into this view and fills it when a snippet is set. It then
		 * sets margins so the balloon starts 100 dp left of the marker's centre and 60 dp above
		 * its top. If those convert to 200 and 120 px, a marker at left 200, width 40, top 300
		 * gives margins 20 and 180.
		 */
		private void init(Context context) {

			WeakReference<View> map_balloon = new WeakReference<View>(
					inflate(getContext(), R.layout.map_balloon, this));

			if (snippet != null) {

				setupDataFromSnippet(context, map_balloon.get());
			}

			ImageView v = ((ImageView) marker);
			LayoutParams p = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			if (v != null) {
				p.setMargins(v.getLeft() + v.getWidth() / 2
						- Utilities.dpiToPixel(getContext(), 100), v.getTop()
						- Utilities.dpiToPixel(getContext(), 60), 0, 0);
			}

			setLayoutParams(p);

			map_balloon.clear();
		}

		private void setupDataFromSnippet(Context context, View view) {

			// The child views are kept in static fields so that the static update can rewrite them
			// later without an instance.
			title = ((TextView) view.findViewById(R.id.title));
			address = ((TextView) view.findViewById(R.id.address));
			thumbnail = ((ImageView) view.findViewById(R.id.thumbnail));
			balloonImage = ((ImageView) view.findViewById(R.id.ballon_image));
			title.setText(snippet.getTitle());

			address.setText(snippet.getAddress());

			if (snippet.hasItemChildren()) {

				ItemChildren sItemChildren = snippet.getItemChildren();

				if (sItemChildren.hasThumbnail()) {
					loadThumbnail(getContext(), sItemChildren);
				}

				// The same colour is passed as the multiply and add terms of the tint.
				balloonImage

						.setColorFilter(new LightingColorFilter(sItemChildren
								.getColor(), sItemChildren.getColor()));
				Picasso.with(context).load(R.drawable.balloon)
						.placeholder(R.drawable.placeholder_squared)
						.into(balloonImage);

				view.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						// Items of rank 'b' do not open the detail page.
						if (snippet.getItemChildren().getRank() != 'b') {
							Utilities.performHapticFeedBack(getContext(), v);
							Utilities.selectAction(getContext(),
									OfflineFinalPageActivity.class,
									snippet.getItemChildren());
						}
					}

				});

			}

		}

		/**
		 * Rewrites the shared views from the new snippet, then moves the balloon to its current
		 * marker; a null snippet only moves it.
		 */
		private static void update(Context context, Snippet snippet) {

			if (snippet != null) {

				Balloon.snippet = snippet;
				title.setText(snippet.getTitle());

				address.setText(snippet.getAddress());

				if (snippet.hasItemChildren()) {

					ItemChildren sItemChildren = snippet.getItemChildren();

					if (sItemChildren.hasThumbnail()) {
						loadThumbnail(context, sItemChildren);
					}

					balloonImage.setColorFilter(new LightingColorFilter(
							sItemChildren.getColor(), sItemChildren.getColor()));

					Picasso.with(context).load(R.drawable.balloon)
							.placeholder(R.drawable.placeholder_squared)
							.into(balloonImage);

				}

			}

			ImageView v = ((ImageView) balloon.getMarker());
			LayoutParams p = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			if (v != null) {
				p.setMargins(v.getLeft() + v.getWidth() / 2
						- Utilities.dpiToPixel(context, 100), v.getTop()
						- Utilities.dpiToPixel(context, 60), 0, 0);
			}

			balloon.setLayoutParams(p);
			balloon.invalidate();
		}

		public View getMarker() {
			return marker;
		}

		public void setMarker(View marker) {
			this.marker = marker;
		}

		/**
		 * Resetting the statics makes the next inflateBalloon build a new balloon.
		 */
		public static void destroy() {
			if (balloon != null) {

				parent.removeView(balloon);
			}
			balloon = null;
			snippet = null;
		}

		/**
		 * Shows the thumbnail view and loads the image through Picasso, using a square placeholder
		 * until it arrives.
		 */
		private static void loadThumbnail(Context context,
				ItemChildren sItemChildren) {

			if (sItemChildren.hasThumbnail()) {

				thumbnail.setVisibility(View.VISIBLE);
				Utilities.setPicassoIcon(thumbnail, sItemChildren
						.getThumbnail(), R.drawable.placeholder_squared);
			} else {

				thumbnail.setVisibility(View.INVISIBLE);

			}
		}
	}

}
