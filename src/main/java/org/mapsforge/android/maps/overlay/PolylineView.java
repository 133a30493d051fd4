/*
 * Draws a polyline overlay as a View stacked inside a map ViewGroup. The constructor attaches the
 * view to that group. draw(...) asks the PolygonalChain for a Path at the given zoom level and
 * canvas position, stores it, and posts an invalidation to the UI thread. onDraw then strokes the
 * stored Path with paintStroke. The context must be an Activity, because draw casts it to post
 * work to the UI thread.
 */
package org.mapsforge.android.maps.overlay;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import org.mapsforge.core.model.BoundingBox;
import org.mapsforge.core.model.GeoPoint;
import org.mapsforge.core.model.Point;

public class PolylineView extends View implements OverlayItem {
	private Context context;
	/**
	 * Parent group: this view adds itself to it, copies its size in onMeasure and invalidates it
	 * after each draw.
	 */
	private final ViewGroup view;
	private PolygonalChain polygonalChain;
	private Paint paintStroke;
	/**
	 * Path from the last successful draw call; it stays null until then, so onDraw paints nothing.
	 */
	private Path path;

	public PolylineView(final ViewGroup view, final Context context,
			final PolygonalChain polygonalChain, final Paint paintStroke) {
		super(context);
		// Clears the will-not-draw flag so the framework calls onDraw for this view.
		this.setWillNotDraw(false);
		this.context = context;
		this.polygonalChain = polygonalChain;
		this.paintStroke = paintStroke;
		this.view = view;
		// Runs after every field is set, because the view is attached here and onMeasure reads
		// view.
		this.init();
	}

	public PolylineView(final ViewGroup view, final Context context,
			AttributeSet attrs, final PolygonalChain polygonalChain,
			final Paint paintStroke) {
		super(context, attrs);
		this.setWillNotDraw(false);
		this.context = context;
		this.polygonalChain = polygonalChain;
		this.paintStroke = paintStroke;
		this.view = view;
		this.init();
	}

	public PolylineView(final ViewGroup view, final Context context,
			AttributeSet attrs, int defStyle,
			final PolygonalChain polygonalChain, final Paint paintStroke) {
		super(context, attrs, defStyle);
		this.setWillNotDraw(false);
		this.context = context;
		this.polygonalChain = polygonalChain;
		this.paintStroke = paintStroke;
		this.view = view;
		this.init();
	}

	private void init() {
		// detach from any previous parent before attaching to the given view
		if (this.getParent()!=null)
			((ViewGroup) this.getParent()).removeView(this);
		view.addView(this);
	}

	/**
	 * Returns true only when both the chain and the paint are set; otherwise path keeps its
	 * previous value and nothing is invalidated.
	 */
	@Override
	public synchronized boolean draw(final BoundingBox boundingBox,
			final byte zoomLevel, final Canvas canvas,
			final Point canvasPosition) {
		boolean ret = false;
		if (this.polygonalChain != null && this.paintStroke != null) {
			this.path = this.polygonalChain.draw(zoomLevel, canvasPosition,
					false);
			((Activity) context).runOnUiThread(new Runnable(){
				@Override
				public void run() {
					PolylineView.this.view.invalidate();					
					PolylineView.this.invalidate();
				}
			} );
			ret = true;
		}
		return ret;
	}

	public synchronized Paint getPaintStroke() {
		return this.paintStroke;
	}

	public synchronized PolygonalChain getPolygonalChain() {
		return this.polygonalChain;
	}

	public synchronized void setPaintStroke(final Paint paintStroke) {
		this.paintStroke = paintStroke;
	}

	public synchronized void setPolygonalChain(
			final PolygonalChain polygonalChain) {
		this.polygonalChain = polygonalChain;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// nothing to draw until the overlay has computed a path
		if (this.path == null)
			return;
		Log.e(getClass().getName(), "path: " + this.path.toString());
		// Uses the current paintStroke, which setPaintStroke may have replaced after the path was
		// built.
		canvas.drawPath(path, this.paintStroke);
	}
	
	/**
	 * Ignores the parent's specs and takes the parent's exact current size, so a 480x800 parent
	 * gives a 480x800 overlay.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(MeasureSpec.makeMeasureSpec(view.getWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(view.getHeight(), MeasureSpec.EXACTLY));
	}

	/**
	 * Taps are ignored.
	 */
	@Override
	public void notifyTap() {
	}

	@Override
	public void notifyTap(GeoPoint geopoint) {
	}
}
