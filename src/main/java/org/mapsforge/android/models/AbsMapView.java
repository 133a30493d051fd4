package org.mapsforge.android.models;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

import org.mapsforge.android.maps.DebugSettings;
import org.mapsforge.android.maps.FpsCounter;
import org.mapsforge.android.maps.FrameBuffer;
import org.mapsforge.android.maps.MapScaleBar;
import org.mapsforge.android.maps.MapViewPosition;
import org.mapsforge.android.maps.MapZoomControls;
import org.mapsforge.android.maps.Projection;
import org.mapsforge.android.maps.inputhandling.MapMover;
import org.mapsforge.android.maps.inputhandling.ZoomAnimator;
import org.mapsforge.android.maps.mapgenerator.JobQueue;
import org.mapsforge.android.maps.mapgenerator.TileCache;
import org.mapsforge.android.maps.mapgenerator.databaserenderer.DatabaseRenderer;
import org.mapsforge.android.maps.overlay.Overlay;
import org.mapsforge.map.reader.MapDatabase;
import org.mapsforge.map.reader.header.FileOpenResult;
import org.mapsforge.map.rendertheme.InternalRenderTheme;

/**
 * An abstract base class for map view implementations.
 */
public abstract class AbsMapView extends ViewGroup {
	/**
	 * Constructor for XML layout.
	 *
	 * @param context    the context in which the map view is running.
	 * @param attributes the XML attributes for the map view (may be {@code null}).
	 */
	public AbsMapView(Context context, AttributeSet attributes) {
		// Nothing besides the superclass is set up here, so all map state is left to subclasses.
		super(context, attributes);
	}

	/**
	 * Constructor for use in Java source code.
	 *
	 * @param context the context in which the map view is running.
	 */
	public AbsMapView(Context context) {
		// Delegates with null attributes, which the XML layout constructor documents as allowed.
		this(context, null);
	}

	/**
	 * Clears and redraws the map view.
	 */
	public abstract void clearAndRedrawMapView();

	/**
	 * Destroys the MapView and everything associated with it.
	 */
	public abstract void destroy();

	/**
	 * @return the database renderer for this MapView.
	 */
	public abstract DatabaseRenderer getDatabaseRenderer();

	/**
	 * @return the current debug settings of this MapView.
	 */
	public abstract DebugSettings getDebugSettings();

	/**
	 * @return the file system cache for this MapView.
	 */
	public abstract TileCache getFileSystemTileCache();

	public abstract FpsCounter getFpsCounter();

	public abstract FrameBuffer getFrameBuffer();

	/**
	 * @return the in-memory cache for this MapView.
	 */
	public abstract TileCache getInMemoryTileCache();

	public abstract JobQueue getJobQueue();

	/**
	 * @return the underlying MapDatabase object that is used for reading map files.
	 */
	public abstract MapDatabase getMapDatabase();

	/**
	 * @return the map file that is used for rendering.
	 */
	public abstract File getMapFile();

	public abstract MapMover getMapMover();

	/**
	 * @return the {@link MapScaleBar} which is used to display the map scale.
	 */
	public abstract MapScaleBar getMapScaleBar();

	/**
	 * @return the {@link MapViewPosition} which manages the center coordinates and the zoom level of this MapView.
	 */
	public abstract MapViewPosition getMapViewPosition();

	/**
	 * @return the {@link MapZoomControls} which are used to show zoom controls.
	 */
	public abstract MapZoomControls getMapZoomControls();

	public abstract OverlayController getOverlayController();

	/**
	 * @return a list with all overlays that the map view has.
	 */
	public abstract List<Overlay> getOverlays();

	/**
	 * @return the projection of the map view to convert from screen pixel coordinates to geographic coordinates and vice
	 * versa.
	 */
	public abstract Projection getProjection();

	/**
	 * @return the maximum zoom level.
	 */
	public abstract byte getZoomLevelMax();

	public abstract ZoomAnimator getZoomAnimator();

	/**
	 * Request to invalidate the map view on UI thread.
	 */
	public abstract void invalidateOnUiThread();

	public abstract boolean isZoomAnimatorRunning();

	/**
	 * Pauses the MapView.
	 */
	public abstract void onPause();

	/**
	 * Resumes the MapView.
	 */
	public abstract void onResume();

	/**
	 * Redraws the map view.
	 */
	public abstract void redraw();

	/**
	 * Toggles the built-in zoom controls.
	 *
	 * @param showZoomControls true to show zoom controls, false to hide.
	 */
	public abstract void setBuiltInZoomControls(boolean showZoomControls);

	/**
	 * Sets the current debug settings for this MapView.
	 *
	 * @param debugSettings the new debug settings.
	 */
	public abstract void setDebugSettings(DebugSettings debugSettings);

	/**
	 * Sets the map file for the map view.
	 *
	 * @param mapFile the map file for the map.
	 * @return the result of opening the map file.
	 */
	public abstract FileOpenResult setMapFile(File mapFile);

	/**
	 * Sets the current render theme.
	 *
	 * @param renderThemeFile the XML file which contains the rendering instructions.
	 * @throws FileNotFoundException if the render theme file does not exist.
	 */
	public abstract void setRenderTheme(File renderThemeFile) throws FileNotFoundException;

	/**
	 * Sets an internal render theme for the map view.
	 *
	 * @param internalRenderTheme one of the PRE-DEFINED internal rendering themes.
	 */
	public abstract void setRenderTheme(InternalRenderTheme internalRenderTheme);

	/**
	 * Sets the text scale for all rendered map elements.
	 *
	 * @param textScale the new text scale.
	 */
	public abstract void setTextScale(float textScale);

	/**
	 * Takes a screenshot of the current map view.
	 *
	 * @param compressFormat   the format of the returned picture (use JPEG or PNG).
	 * @param quality          a hint to the compressor, 0-100. 0 meaning compress for small size, 100 meaning
	 *                         compress for max quality. Some formats, like PNG which is lossless, will ignore the
	 *                         quality setting
	 * @param archiveDirectory the file the picture is written to.
	 * @return true if the bitmap was compressed successfully, false otherwise.
	 * @throws IOException if any error occurs.
	 */
	public abstract boolean takeScreenshot(Bitmap.CompressFormat compressFormat, int quality,
										   File archiveDirectory) throws IOException;

}
