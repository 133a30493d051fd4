package org.mapsforge.android.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.mapsforge.android.maps.inputhandling.MapMover;
import org.mapsforge.android.maps.inputhandling.ZoomAnimator;
import org.mapsforge.android.maps.mapgenerator.JobQueue;
import org.mapsforge.android.maps.mapgenerator.TileCache;
import org.mapsforge.android.maps.mapgenerator.databaserenderer.DatabaseRenderer;
import org.mapsforge.android.maps.overlay.Overlay;
import org.mapsforge.android.models.AbsMapView;
import org.mapsforge.android.models.OverlayController;
import org.mapsforge.core.model.BoundingBox;
import org.mapsforge.core.model.GeoPoint;
import org.mapsforge.core.model.Point;
import org.mapsforge.core.util.MercatorProjection;
import org.mapsforge.map.reader.MapDatabase;
import org.mapsforge.map.reader.header.FileOpenResult;
import org.mapsforge.map.rendertheme.InternalRenderTheme;

/**
 * Stand-in for the mapsforge 0.3 fork's MapView (the library is served by no registry). It renders
 * no tiles: it draws a plain background and, over it, its overlays, at the centre and zoom level of
 * its MapViewPosition on a Mercator map of 256-pixel tiles. The map file gives only the area the
 * map covers (see MapDatabase). Overlays are drawn on the UI thread into a bitmap of the view's
 * size, after every change of position, size, overlays (redraw()) or resume. The render theme,
 * text scale and built-in zoom controls flag are only kept.
 * <p/>
 * Built with a MapContext, it takes its id from it and registers itself with it in the
 * constructor, so the context can set the map file and the zoom limits at once. It never adds
 * itself to a parent.
 */
public class MapView extends AbsMapView {
	private static final int BACKGROUND_COLOR = Color.rgb(0xF2, 0xEF, 0xE9);

	private final Handler uiHandler = new Handler(Looper.getMainLooper());
	private final MapZoomControls mapZoomControls = new MapZoomControls();
	private final MapViewPosition mapViewPosition = new MapViewPosition(this);
	private final MapDatabase mapDatabase = new MapDatabase();
	private final List<Overlay> overlays = Collections.synchronizedList(new ArrayList<Overlay>());
	private final OverlayController overlayController = new BitmapOverlayController();

	private File mapFile;
	private InternalRenderTheme internalRenderTheme;
	private File renderThemeFile;
	private float textScale = 1;
	private DebugSettings debugSettings = new DebugSettings();
	private boolean builtInZoomControls;
	private MapViewLoaderListener mapViewLoaderListener;
	private boolean paused;
	private boolean destroyed;
	private boolean redrawPosted;

	private final Runnable redrawRunnable = new Runnable() {
		@Override
		public void run() {
			synchronized (MapView.this) {
				redrawPosted = false;
			}
			overlayController.redrawOverlays();
		}
	};

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		setWillNotDraw(false);
		if (context instanceof MapContext) {
			MapContext mapContext = (MapContext) context;
			setId(mapContext.getMapViewId());
			mapContext.registerMapView(this);
		}
	}

	/**
	 * Sets the listener, then tells it, in a task posted to the UI thread, that the map starts
	 * loading and that it has loaded (the map file was read when it was set).
	 */
	public void setMapViewLoaderListener(MapViewLoaderListener mapViewLoaderListener) {
		synchronized (this) {
			this.mapViewLoaderListener = mapViewLoaderListener;
		}
		this.uiHandler.post(new Runnable() {
			@Override
			public void run() {
				MapViewLoaderListener listener;
				synchronized (MapView.this) {
					listener = MapView.this.mapViewLoaderListener;
					if (destroyed || listener == null) {
						return;
					}
				}
				listener.onMapLoadStart(MapView.this);
				listener.onMapLoaded(MapView.this);
			}
		});
	}

	@Override
	public void clearAndRedrawMapView() {
		this.overlayController.clear();
		redraw();
	}

	/**
	 * Stops drawing and closes the map file. The overlays are kept.
	 */
	@Override
	public void destroy() {
		synchronized (this) {
			this.destroyed = true;
			this.mapViewLoaderListener = null;
		}
		this.uiHandler.removeCallbacks(this.redrawRunnable);
		this.overlayController.clear();
		this.mapDatabase.closeFile();
	}

	/** No tiles are rendered, so there is no renderer. */
	@Override
	public DatabaseRenderer getDatabaseRenderer() {
		return null;
	}

	@Override
	public synchronized DebugSettings getDebugSettings() {
		return this.debugSettings;
	}

	/** No tiles are rendered, so there is no tile cache. */
	@Override
	public TileCache getFileSystemTileCache() {
		return null;
	}

	/** No tiles are rendered, so frames are not counted. */
	@Override
	public FpsCounter getFpsCounter() {
		return null;
	}

	/** No tiles are rendered, so there is no frame buffer. */
	@Override
	public FrameBuffer getFrameBuffer() {
		return null;
	}

	/** No tiles are rendered, so there is no tile cache. */
	@Override
	public TileCache getInMemoryTileCache() {
		return null;
	}

	/** No tiles are rendered, so there is no job queue. */
	@Override
	public JobQueue getJobQueue() {
		return null;
	}

	@Override
	public MapDatabase getMapDatabase() {
		return this.mapDatabase;
	}

	@Override
	public synchronized File getMapFile() {
		return this.mapFile;
	}

	/** The map moves only through its MapViewPosition. */
	@Override
	public MapMover getMapMover() {
		return null;
	}

	/** No scale bar is drawn. */
	@Override
	public MapScaleBar getMapScaleBar() {
		return null;
	}

	@Override
	public MapViewPosition getMapViewPosition() {
		return this.mapViewPosition;
	}

	@Override
	public MapZoomControls getMapZoomControls() {
		return this.mapZoomControls;
	}

	@Override
	public OverlayController getOverlayController() {
		return this.overlayController;
	}

	/**
	 * @return the overlays, a synchronized list; call redraw() after changing it.
	 */
	@Override
	public List<Overlay> getOverlays() {
		return this.overlays;
	}

	/** Pixel positions come from MercatorProjection; there is no projection object. */
	@Override
	public Projection getProjection() {
		return null;
	}

	@Override
	public byte getZoomLevelMax() {
		return this.mapZoomControls.getZoomLevelMax();
	}

	/** Zoom changes are not animated. */
	@Override
	public ZoomAnimator getZoomAnimator() {
		return null;
	}

	@Override
	public void invalidateOnUiThread() {
		postInvalidate();
	}

	@Override
	public boolean isZoomAnimatorRunning() {
		return false;
	}

	@Override
	public synchronized void onPause() {
		this.paused = true;
	}

	@Override
	public void onResume() {
		synchronized (this) {
			this.paused = false;
		}
		redraw();
	}

	/**
	 * Draws the overlays again, in a task posted to the UI thread; calls made before it runs are
	 * merged into it. May be called from any thread.
	 */
	@Override
	public void redraw() {
		synchronized (this) {
			if (this.destroyed || this.redrawPosted) {
				return;
			}
			this.redrawPosted = true;
		}
		this.uiHandler.post(this.redrawRunnable);
	}

	@Override
	public synchronized void setBuiltInZoomControls(boolean showZoomControls) {
		// Mapsforge would add and show its zoom buttons for true; none appear here.
		this.builtInZoomControls = showZoomControls;
	}

	@Override
	public synchronized void setDebugSettings(DebugSettings debugSettings) {
		this.debugSettings = debugSettings;
	}

	/**
	 * Opens the map file. While the map has no centre yet, it is centred on the area of the file.
	 */
	@Override
	public FileOpenResult setMapFile(File mapFile) {
		FileOpenResult result = this.mapDatabase.openFile(mapFile);
		synchronized (this) {
			this.mapFile = result.isSuccess() ? mapFile : null;
		}
		if (result.isSuccess() && this.mapViewPosition.getCenter() == null) {
			// Mapsforge moves to the file's start position and start zoom level each time a file
			// opens; here only the centre of the file's area is used, and only while no centre is
			// set.
			this.mapViewPosition.setCenter(this.mapDatabase.getMapFileInfo().boundingBox.getCenterPoint());
		}
		return result;
	}

	@Override
	public synchronized void setRenderTheme(File renderThemeFile) throws FileNotFoundException {
		if (renderThemeFile == null || !renderThemeFile.isFile()) {
			throw new FileNotFoundException("no render theme file: " + renderThemeFile);
		}
		this.renderThemeFile = renderThemeFile;
		this.internalRenderTheme = null;
	}

	@Override
	public synchronized void setRenderTheme(InternalRenderTheme internalRenderTheme) {
		this.internalRenderTheme = internalRenderTheme;
		this.renderThemeFile = null;
	}

	@Override
	public synchronized void setTextScale(float textScale) {
		// Mapsforge redraws the map with the new text size; nothing is redrawn here.
		this.textScale = textScale;
	}

	/**
	 * Writes what the view shows (background and overlays) to the given file.
	 */
	@Override
	public boolean takeScreenshot(Bitmap.CompressFormat compressFormat, int quality, File archiveDirectory)
			throws IOException {
		if (getWidth() <= 0 || getHeight() <= 0) {
			return false;
		}
		Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		draw(new Canvas(bitmap));
		OutputStream outputStream = new FileOutputStream(archiveDirectory);
		try {
			return bitmap.compress(compressFormat, quality, outputStream);
		} finally {
			outputStream.close();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(BACKGROUND_COLOR);
		this.overlayController.draw(canvas);
	}

	@Override
	protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
		super.onSizeChanged(width, height, oldWidth, oldHeight);
		this.overlayController.onSizeChanged();
	}

	/**
	 * The map view lays out no children.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
	}

	/**
	 * Draws the overlays into a bitmap of the view's size, which onDraw puts over the background.
	 * Used on the UI thread.
	 */
	private class BitmapOverlayController implements OverlayController {
		private Bitmap bitmap;

		/** The overlays are drawn again at the current position. */
		@Override
		public void postScale(float scaleX, float scaleY, float px, float py) {
			redraw();
		}

		/** The overlays are drawn again at the current position. */
		@Override
		public void postTranslate(float distanceX, float distanceY) {
			redraw();
		}

		@Override
		public void onSizeChanged() {
			redraw();
		}

		@Override
		public void clear() {
			if (this.bitmap != null) {
				this.bitmap.eraseColor(Color.TRANSPARENT);
			}
			postInvalidate();
		}

		@Override
		public void redrawOverlays() {
			GeoPoint center = mapViewPosition.getCenter();
			byte zoomLevel = mapViewPosition.getZoomLevel();
			int width = getWidth();
			int height = getHeight();
			synchronized (MapView.this) {
				if (destroyed || paused || center == null || width <= 0 || height <= 0) {
					return;
				}
			}
			if (this.bitmap == null || this.bitmap.getWidth() != width || this.bitmap.getHeight() != height) {
				this.bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			} else {
				this.bitmap.eraseColor(Color.TRANSPARENT);
			}

			double left = MercatorProjection.longitudeToPixelX(center.longitude, zoomLevel) - width / 2.0;
			double top = MercatorProjection.latitudeToPixelY(center.latitude, zoomLevel) - height / 2.0;
			Point canvasPosition = new Point(left, top);
			BoundingBox boundingBox = new BoundingBox(MercatorProjection.pixelYToLatitude(top + height, zoomLevel),
					MercatorProjection.pixelXToLongitude(left, zoomLevel),
					MercatorProjection.pixelYToLatitude(top, zoomLevel),
					MercatorProjection.pixelXToLongitude(left + width, zoomLevel));
			Canvas canvas = new Canvas(this.bitmap);
			List<Overlay> snapshot;
			synchronized (overlays) {
				snapshot = new ArrayList<Overlay>(overlays);
			}
			for (Overlay overlay : snapshot) {
				overlay.draw(boundingBox, zoomLevel, canvas, canvasPosition);
			}
			invalidate();
		}

		@Override
		public void draw(Canvas canvas) {
			if (this.bitmap != null) {
				canvas.drawBitmap(this.bitmap, 0, 0, null);
			}
		}
	}
}
