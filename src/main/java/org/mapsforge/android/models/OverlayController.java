/*
 * Contract for an overlay layer that accepts scale, translate and resize notices, can be cleared
 * or redrawn, and draws onto a Canvas.
 */
package org.mapsforge.android.models;

import android.graphics.Canvas;

public interface OverlayController {

	public abstract void postScale(float scaleX, float scaleY,
			float px, float py);

	public abstract void postTranslate(float distanceX, float distanceY);

	public abstract void onSizeChanged();

	public abstract void clear();

	public abstract void redrawOverlays();

	public abstract void draw(Canvas canvas);

}
