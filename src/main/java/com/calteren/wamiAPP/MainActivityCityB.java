/*
 * Home screen of the guide. It decides at startup whether to show the data update screen, then
 * loads the category list, drawer menu and offline map. onCreate keeps the drawer locked and the
 * action bar hidden, and runs CreateAsync once per process, guarded by the static splashNotDone.
 * CreateAsync either opens UpdateActivityB for a result or starts PopulateListsAsyncTask directly;
 * after an update, onActivityResult records the outcome in shared preferences and starts
 * PopulateListsAsyncTask. That task fills the fragments and drawer, unlocks the UI, adds the map
 * fragment and starts the one-time server checks. The map fragment is added again on each resume
 * and removed on each pause through flush.
 */
package com.calteren.wamiAPP;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Logger;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.calteren.wamiAPP.CustomUI.MenuExpandedListView;
import com.calteren.wamiAPP.CustomUI.NavigationOverscrollListView;
import com.calteren.wamiAPP.adapter.CustomAdapter;
import com.calteren.wamiAPP.adapter.MenuDrawerAdapter;
import com.calteren.wamiAPP.analytics.WamiAnalytics;
import com.calteren.wamiAPP.fragments.HomeListFragment;
import com.calteren.wamiAPP.fragments.OfflineMapFragment;
import com.calteren.wamiAPP.fragments.SideBarFragment;
import com.calteren.wamiAPP.helper.MainActivityHelper;
import com.calteren.wamiAPP.interfaces.NavigationListControls;
import com.calteren.wamiAPP.interfaces.NavigationMapControls;
import com.calteren.wamiAPP.interfaces.NavigationOfflineMapControls;
import com.calteren.wamiAPP.interfaces.OfflineMapManager;
import com.calteren.wamiAPP.interfaces.OnDrawerLayoutSwipeListener;
import com.calteren.wamiAPP.interfaces.TreeNavigator;
import com.calteren.wamiAPP.json.category.ItemChildren;
import com.calteren.wamiAPP.log.Log;
import com.calteren.wamiAPP.notifications.LocalizedNotificationManager;
import com.calteren.wamiAPP.notifications.receiver.NotificationReceiver;
import com.calteren.wamiAPP.update.UpdateActivityB;
import com.calteren.wamiAPP.utils.ScreenUtils;
import com.calteren.wamiAPP.utils.Utilities;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.mapsforge.android.maps.MapView;
import org.mapsforge.android.maps.MapZoomControls;
import org.mapsforge.android.maps.overlay.Overlay;
import org.mapsforge.android.models.AbsMapView;
import org.mapsforge.core.model.GeoPoint;
import org.mapsforge.map.rendertheme.InternalRenderTheme;

import settings.General;

/**
 * Acts as the navigator and map manager for its own fragments: the list, grid and map fragments
 * call back into it. The route-editing methods of TreeNavigator only return fixed values here.
 */
public class MainActivityCityB extends SherlockFragmentActivity implements TreeNavigator, OfflineMapManager,
		OnDrawerLayoutSwipeListener {
	
	private static final String TAG = "MainActivityCityB";
	/**
	 * Item ids for onCreateOptionsMenu; onOptionsItemSelected switches on them next to
	 * android.R.id.home, so their values must stay different from each other.
	 */
	private static final int MENU_AMERIGO_SETTINGS = 2;
	private static final int MENU_WAMI = 1;
	/**
	 * Activity classes set in onCreate and exposed to subclasses through the protected getters.
	 */
	private Class<?> nLevelClass;
	private Class<?> webClass;
	/**
	 * Kept so onStop can cancel a list load that is still running.
	 */
	private PopulateListsAsyncTask populateAsyncTask;
	/**
	 * Cached list size: 0 means not captured yet. The first call with a measured list stores it,
	 * and later animations reuse the stored value instead of the list's current size.
	 */
	private int listHeight;
	private int listWidth;
	private MainActivityHelper mAh;
	protected GoogleAnalytics gAn;
	protected Tracker tracker;
	private String trackerId;
	protected CustomAdapter adapter;
	protected SharedPreferences settings;
	/**
	 * Indicazione che l'applicazione viene avviata la prima volta dopo l'installazione
	 */
	public static final String FIRST_RUN = "firstRun";
	/**
	 * Preference key holding the app version at the time the data was last loaded;
	 * checkIfUpdateNeeded compares it with the running version.
	 */
	public static final String DATA_VERSION = "data_version";
	/**
	 * Indicazione che l'applicazione è stata avviata da remoto. Valido sono dopo aver scaricato il file delle marcature
	 */
	public static final String FROM_REMOTE = "from_remote";
	public final String TITLE = "title";
	/**
	 * Indica che l'applicazione viene avviata la prima volta dopo l'installazione
	 */
	protected boolean isFirstRun = true;
	/**
	 * Indica che l'applicazione è stata scaricata da remoto
	 */
	protected boolean isUpdatedFromRemote = false;
	/**
	 * Set by onBackPressed; the server-check tasks read it so they do not open a popup after the
	 * user has left.
	 */
	protected boolean backPressed = false;
	private boolean isForTablet = false;
	private boolean isTabletLandscape = false;
	/**
	 * Static, so it outlives a single activity instance. onCreate clears it before starting
	 * CreateAsync, and onDestroy sets it back, so a recreated activity runs the startup check
	 * again.
	 */
	protected static boolean splashNotDone = true;
	/**
	 * True quando la mappa si è già centrata nella metà superiore dello schermo
	 */
	static boolean alreadyCentered = false;

	/**
	 * {@inheritDoc}
	 */
	@SuppressLint({ "InlinedApi", "NewApi" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestFeature is only legal before setContentView, which is why it comes first here.
		if (Build.VERSION.SDK_INT >= 11) {
			getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		}
		/* Inizializzazione Google Analytics */
		if (!((General) getApplication()).isDebugOn()) {
			// Analytics is set up only outside debug mode. In debug mode, or if the tracking id
			// lookup throws, tracker stays null; onStart catches the resulting
			// NullPointerException.
			gAn = GoogleAnalytics.getInstance(this);
			gAn.getLogger().setLogLevel(Logger.LogLevel.WARNING);
			
			try {
				tracker = gAn.getTracker(((General) getApplication()).getTrackingID());
			} catch (NullPointerException e) {
				Log.e(TAG, "impossible to instantiate tracker from general");
				e.printStackTrace();
			}			
		}
						
		setContentView(R.layout.home_activity);
		isForTablet = ScreenUtils.isTablet(this);
		// Computed once per creation; later sidebar, swipe and header setup depend on this value
		// rather than re-reading the orientation.
		if (isForTablet && ScreenUtils.isInLandscapeOrientation(getApplication())) {
			isTabletLandscape = true;
		} else {
			Log.d(TAG, "Layout smartphone");
		}
		
		Utilities.configureHomeActionBar(this, getString(R.string.app_name));
		ColorDrawable c = new ColorDrawable(Color.WHITE);
		getSupportActionBar().setBackgroundDrawable(c);

		mAh = new MainActivityHelper(this, (DrawerLayout) findViewById(R.id.drawer_layout), (MenuExpandedListView) findViewById(R.id.left_drawer));		
		// The drawer stays locked closed and the action bar hidden until
		// PopulateListsAsyncTask.onPostExecute unlocks and shows them, so the user cannot open an
		// empty menu.
		mAh.getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		mAh.setActionBarDrawerToggle();
		
		getSupportActionBar().hide();		
	
		setWebClass(WebActivity.class);
		setNLevelClass(OfflineNavigationActivity.class);
		
		// Only the first creation after the flag is reset runs the startup check. The two nulls
		// passed to execute are never read by doInBackground.
		if (splashNotDone) {
			splashNotDone = false;
			CreateAsync ca = new CreateAsync(this);
			ca.execute(new String[] {null, null});
		}
		// Any pending notification alarm is cancelled while the app is in the foreground;
		// setNotification arms a new one when the user backs out.
		verifyIfNotificationIsSet();		
	}

	private void verifyIfNotificationIsSet() {
		NotificationReceiver notificationReceiver = new NotificationReceiver();		 
		notificationReceiver.cancelAlarm(this);
	}

	/**
	 * Does nothing for a null point. Otherwise it slides the list down with the cached height;
	 * when the animation starts, the map is zoomed to level 19 and centred on the point. When it
	 * ends, the point is passed as a tap to every overlay, so an overlay whose marker sits there
	 * can react.
	 */
	@Override
	public void openMapAndFocusMarker(final GeoPoint geopoint, ItemChildren itemChildren) {
		/* If point is not null focus on it */
		if(geopoint != null) {
			/* Search for the list and animate it down */ 
			final NavigationOverscrollListView nolv = ((NavigationOverscrollListView) (((HomeListFragment)getSupportFragmentManager().findFragmentById(R.id.navigation_fragment)).getListView()));
			// Only the first measured size is stored, so a list that has already been moved does
			// not shrink the animation distance.
			listHeight = (listHeight == 0 ? nolv.getHeight(): listHeight);
			listWidth = (listWidth == 0 ? nolv.getWidth(): listWidth);
			
				Animation.AnimationListener animationListener = new Animation.AnimationListener() {
					// Taken from the map_frame fragment when the listener is built, not when the
					// animation runs.
					AbsMapView map = ((NavigationOfflineMapControls)getSupportFragmentManager().findFragmentById(R.id.map_frame)).getMapView();
			
				@Override
				public void onAnimationStart(Animation animation) {
					Log.w(TAG, "openMapAndOpenMarker");			
					if(map != null) {
						map.getMapViewPosition().setZoomLevel((byte) 19);
						map.getMapViewPosition().setCenter(geopoint);
					}
				}
		
				@Override
				public void onAnimationRepeat(Animation animation) {
		
				}
		
				@Override
				public void onAnimationEnd(Animation animation) {
					if(map != null && map.getOverlays().size() > 0) {
						List<Overlay> overList = map.getOverlays();
						Iterator<Overlay> ite = overList.iterator(); 
						while(ite.hasNext()){
							Overlay over = ite.next();
							over.onTap(geopoint, (MapView)map);
						}
					}
				}
			};
				mAh.animateDown(nolv, listHeight, animationListener);
		}
	}

	/**
	 * On a first run it always reports true. Otherwise it reads the stored version, defaulting to
	 * "1.0", and reports an update only when that string does not contain the running version. For
	 * example, stored "1.0" and running "2.1" gives true; stored "2.1" and running "2.1" gives
	 * false. Because the match is by substring, a stored "2.10" also matches "2.1".
	 */
	private boolean checkIfUpdateNeeded() {
		boolean updateNeeded = true;
		Log.d("MainActivityCityB", "checkIfUpdateNeeded");
		SharedPreferences shPref = getSharedPreferences(((General) getApplication()).getAppSettings(), 0);
		if (shPref.getBoolean(FIRST_RUN, true)) {
			Log.d("MainActivityCityB", "checkIfUpdateNeeded - first run");
			shPref.edit().putString(DATA_VERSION, Utilities.getVersionApp(this));
		} else {
			String dataVersion = shPref.getString(DATA_VERSION, "1.0");
			Log.d("main version", dataVersion);			
			updateNeeded = !dataVersion.contains(Utilities.getVersionApp(this));
		}
		return updateNeeded;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onStart() {
		super.onStart();
		/* Invio al tracker della schermata */
		try {
			// Sends the same "Suggested" screen view to both the app's own analytics and the
			// Google Analytics tracker, but only outside debug mode.
			if(!((General) getApplication()).isDebugOn()) {
				Log.w(TAG, "invio al tracker");
				WamiAnalytics.getInstance(this,((General) getApplication()).getWamiID()).send("Suggested", 0);
	
				tracker.set("&cd", "Suggested");
				tracker.send(MapBuilder.createAppView().build());
			}
		}catch (NullPointerException e) {
			Log.e(TAG, "debug status not found...");
			e.printStackTrace();
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Log.d(TAG, "onCreateOptionsMenu");
		// The settings item is added only on a tablet in landscape; the Wami item is added on
		// every layout.
		if(ScreenUtils.isTablet(getApplication()) && ScreenUtils.isInLandscapeOrientation(getApplication())) {
			menu.add(0, MENU_AMERIGO_SETTINGS, 0, getString(R.string.amerigo_settings_title))
			.setIcon(R.drawable.settings_blue).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);			
		}
		menu.add(0, MENU_WAMI, 0, "Wami").setIcon(R.drawable.cigno_wami).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);		
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		ItemChildren ic;
		Intent i;
		switch (item.getItemId()) {
		case MENU_WAMI:
			try{
				// Opens the first item tagged "[other-guides]". If no item has that tag, get(0)
				// throws IndexOutOfBoundsException, which is logged, and nothing opens.
				ic = (ItemChildren) ItemChildren.getItemChildrenWithTag(this, "[other-guides]").get(0);
				i = new Intent(this, OtherGuidesActivity.class);
				i.putExtra("itemChildren", ic);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
			}catch(NullPointerException e){
				Log.e(TAG, "Impossibile recuperare itemChildren con tag [other-guides]");
			}catch(IndexOutOfBoundsException e){
				Log.e(TAG, "IndexOutOfBoundsException - Nessun elemento con tag [other-guides]");				
			}
			break;
		// The action bar home button toggles the left drawer.
		case android.R.id.home:
			if (mAh.getDrawerLayout().isDrawerOpen(Gravity.LEFT)) {
				mAh.getDrawerLayout().closeDrawer(Gravity.LEFT);
			} else {
				mAh.getDrawerLayout().openDrawer(Gravity.LEFT);
			}
			break;
		case MENU_AMERIGO_SETTINGS:
			Intent amerigoIntent = new Intent(this, AmerigoSettingsActivity.class);
			startActivity(amerigoIntent);
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Log.w(TAG, "onResume");
		// onCreate clears splashNotDone before the first onResume, so this also runs on the very
		// first resume. addMapFragment skips the add when the fragment is already present, so
		// later calls from the list task do nothing.
		if(!splashNotDone) {
			Log.e(TAG, "aggiungo il fragment onResume. !splashNotDone");
			addMapFragment();
		}
	}
	  
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onPause() {
		super.onPause();
		Log.e("MainActivityCityB", "onPause");
		// The map fragment is torn down on every pause and rebuilt in onResume.
		removeMapFragment();
	}
	
	private void removeMapFragment() {
		flush();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onStop() {
		super.onStop();
		// cancel(true) interrupts the background load; a cancelled AsyncTask does not run
		// onPostExecute, so the drawer and fragments are not filled for that instance.
		if (populateAsyncTask != null && populateAsyncTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
			populateAsyncTask.cancel(true);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.e("MainActivityCityB", "onDestroy");
		// Lets the next creation of this activity, including one caused by rotation, run
		// CreateAsync again.
		splashNotDone = true;
	}

	/**
	 * {@inheritDoc}
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code, chosen in startUpdateActivity, tells whether the update came from the
		// server or from bundled data. The two branches differ only in the FROM_REMOTE value they
		// store. A cancelled update closes the activity; any other result code is ignored.
		switch(requestCode) {
		case MainActivityHelper.UPDATE_JSON_REMOTE:
			if(resultCode == RESULT_OK) {
				// Subclass hook, then the list load runs on the thread pool on API 11 and above,
				// so it does not queue behind other AsyncTasks.
				onResultOK();
				populateAsyncTask = new PopulateListsAsyncTask(this);
				if (Build.VERSION.SDK_INT >= 11) {
					populateAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
				} else {
					populateAsyncTask.execute();
				}
				// Marks data as loaded for this app version, so the next CreateAsync finds
				// FIRST_RUN false and a matching DATA_VERSION.
				settings = getSharedPreferences(((General) getApplication()).getAppSettings(), 0); 
				SharedPreferences.Editor editor = settings.edit();
				editor.putBoolean(FIRST_RUN, false);
				editor.putString(DATA_VERSION, Utilities.getVersionApp(this));
				// Records that the data came from the server, so the next startup does not try the
				// server again.
				editor.putBoolean(FROM_REMOTE, true);
				editor.commit();				
			} else if(resultCode == RESULT_CANCELED){
				finish();
			}
			break;
		case MainActivityHelper.UPDATE_JSON_LOCAL:
			if(resultCode == RESULT_OK) {
				onResultOK();
				populateAsyncTask = new PopulateListsAsyncTask(this);
				if (Build.VERSION.SDK_INT >= 11) {
					populateAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
				} else {
					populateAsyncTask.execute();
				}
				settings = getSharedPreferences(((General) getApplication()).getAppSettings(), 0); 
				SharedPreferences.Editor editor = settings.edit();
				editor.putBoolean(FIRST_RUN, false);
				editor.putString(DATA_VERSION, Utilities.getVersionApp(this));
				// Records that the data was local, so a later startup with network will clear the
				// preferences and retry from the server.
				editor.putBoolean(FROM_REMOTE, false);
				editor.commit();				
			} else if(resultCode == RESULT_CANCELED){
				finish();
			}
			break;
		}
	}
	
	/**
	 * Empty hook called before the list is reloaded after a successful update; subclasses may
	 * override it.
	 */
	protected void onResultOK() {
	}

	/**
	 * @param forResult
	 * @param fromRemote
	 */
	public void startUpdateActivity(boolean forResult, boolean fromRemote) {
		// With forResult false the update runs without reporting back, so onActivityResult never
		// stores its outcome. With forResult true, the request code carries the remote or local
		// choice.
		final Intent aggiorna = new Intent(this, UpdateActivityB.class);
		aggiorna.putExtra("remote", fromRemote);
		MainActivityHelper.setUpdateURL(aggiorna, (General) getApplication());
		if(forResult) {
			if(fromRemote) {
				startActivityForResult(aggiorna, MainActivityHelper.UPDATE_JSON_REMOTE);
			} else {
				startActivityForResult(aggiorna, MainActivityHelper.UPDATE_JSON_LOCAL);
			}
		} else {
			startActivity(aggiorna);
		}			
	}

	/**
	 * @return the nLevelClass
	 */
	protected Class<?> getnLevelClass() {
		return nLevelClass;
	}

	/**
	 * @param nLevelClass the nLevelClass to set
	 */
	protected void setNLevelClass(Class<?> nLevelClass) {
		this.nLevelClass = nLevelClass;
	}

	/**
	 * @return the webClass
	 */
	protected Class<?> getWebClass() {
		return webClass;
	}

	/**
	 * @param webClass the webClass to set
	 */
	protected void setWebClass(Class<?> webClass) {
		this.webClass = webClass;
	}

	/**
	 * Blocking network call, used only from CheckNewVersionAsyncTask.doInBackground. Only a 200
	 * reply marks the check as done; on any other status or an IO error it returns false and the
	 * flag stays unset, so the next list load tries again.
	 */
	protected boolean isVersionFromServerDifferent() {
		boolean toReturn = false;
		final HttpClient client = new DefaultHttpClient();
		HttpPost post = new HttpPost(((General) getApplication()).getAndroidVersionURL());
		try {
			HttpResponse response = client.execute(post);
			if(response.getStatusLine().getStatusCode() == 200) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				response.getEntity().writeTo(out);
				response.getEntity().consumeContent();
				final String actualVersion = Utilities.getVersionApp(getBaseContext());
				((General) getApplication()).setHasCheckedNewVersion(true);
				// A body containing "html" is treated as "no new version". Otherwise the body must
				// equal the running version exactly, so any difference, such as a trailing
				// newline, reports a new version. If the running version is empty, it reports
				// none.
				if(out.toString().contains("html")) {
					return false;
				} else {
					// true se l'applicazione NON è aggiornata (la versione dal server è diversa della versione di "actualVersion")
					if (!actualVersion.equals("")) {
						toReturn = !out.toString().equals(actualVersion);						
					}
				}
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return toReturn;
	}
	
	/**
	 * Blocking GET used only from CheckIfAppNeedsAnEditor.doInBackground. It returns true only
	 * when a 200 body is exactly "YES"; html bodies, other statuses and IO errors give false.
	 */
	protected boolean isAnEditorNeeded() {
		boolean toReturn = false;
		final HttpClient client = new DefaultHttpClient();
		HttpGet get = new HttpGet(((General) getApplication()).getEditorNeededURL());
		try {
			HttpResponse response = client.execute(get);
			if(response.getStatusLine().getStatusCode() == 200) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				response.getEntity().writeTo(out);
				response.getEntity().consumeContent();
				Log.e(TAG, "isAnEditorNeeded - " + out.toString());
				((General) getApplication()).setHasCheckedFindFriend(true);
				if(out.toString().contains("html")) {
					return false;
				} else {
					// se il server risponde YES l'applicazione ricerca editor
					toReturn = out.toString().equals("YES");						
				}
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return toReturn;
	}
	
	/**
	 * Runs the version check off the UI thread; onPostExecute stores a positive answer in the
	 * application object, so later list loads can show the popup without asking the server again.
	 */
	public class CheckNewVersionAsyncTask extends AsyncTask<Void, Boolean, Boolean> {
		@Override
		protected Boolean doInBackground(Void... arg0) {
			return isVersionFromServerDifferent();
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			if(result) {
				((General) getApplication()).setIsNewVersionAvailable(true);
				Log.d(TAG, "CheckNewVersionAsyncTask - L'applicazione NON è aggiornata");
				// No popup once the user has pressed back.
				if(!backPressed) {
					mAh.showPopupNewVersion();
				}
			} else {
				Log.d(TAG, "CheckNewVersionAsyncTask - L'applicazione è aggiornata");
			}
		}
	}
	
	/**
	 * Same pattern as CheckNewVersionAsyncTask, for the editor question, with its own application
	 * flag and dialog.
	 */
	public class CheckIfAppNeedsAnEditor extends AsyncTask<Void, Boolean, Boolean> {
		@Override
		protected Boolean doInBackground(Void... arg0) {
			return isAnEditorNeeded();
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			if(result) {
				((General) getApplication()).setIsNewEditorToFind(true);
				Log.e(TAG, "CheckIfAppNeedsAnEditor - L'applicazione ricerca editor");
				if(!backPressed) {
					mAh.showNewEditorDialog();
				}
			} else {
				Log.e(TAG, "CheckIfAppNeedsAnEditor - L'applicazione non ricerca editor");
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Dismisses the new-version popup before the activity finishes, then arms the notification
		// alarm for the last viewed content.
		if (mAh != null){
			if (mAh.getPopupNewVersion() != null && mAh.getPopupNewVersion().isShowing()) {
				mAh.getPopupNewVersion().dismiss();
				Log.d(TAG+ " - Dialog", "dialog dismiss");
			}
		}
		backPressed = true;
		super.onBackPressed(); 
		setNotification();
	}
	
	/**
	 * The alarm is set only when a last viewed category exists and the leaf id is positive;
	 * otherwise no alarm is set.
	 */
	private void setNotification(){
		NotificationReceiver nr = new NotificationReceiver();
		String root = LocalizedNotificationManager.getLastViewedCategory(this);
		int id = LocalizedNotificationManager.getNotificationLeaf(this);
		if (root != null && id > 0)
			nr.setAlarm(this, root, id);
	}
	
	@Override
	public boolean hasLinkedMarker() {
		return false;
	}

	@Override
	public ArrayList<ItemChildren> getPointList() {
		// Prefers the grid fragment and falls back to the list fragment; if neither gives a list,
		// the NullPointerException is logged and null is returned.
		try{
			Fragment grid = getSupportFragmentManager().findFragmentById(R.id.navigation_grid_fragment);
			return ((NavigationListControls)(grid != null ? grid : getSupportFragmentManager().findFragmentById(R.id.navigation_fragment))).getItemChildrens();
		}catch(NullPointerException e){
			Log.e(TAG, "NullPointerException in getPointList");
		}
		return null;
	}

	@Override
	public boolean showMapIconOnActionBar() {
		return false;
	}

	@Override
	public void mapPointsChanged() {
		// Forwards list changes to the map fragment so its markers are rebuilt; it is skipped
		// while no map fragment is attached, for example between onPause and onResume.
		if(getSupportFragmentManager().findFragmentById(R.id.map_frame) != null) {
			Log.e(TAG, "onMapPointsChanged");
			((NavigationMapControls)getSupportFragmentManager().findFragmentById(R.id.map_frame)).notifyMapDataChanged();			
		}
	}

	@Override
	public void onMapClick(View v) {
		// Same slide-down as openMapAndFocusMarker, but without zooming or tapping a marker.
		if(getSupportFragmentManager().findFragmentById(R.id.navigation_fragment) != null) {
			final NavigationOverscrollListView nolv = ((NavigationOverscrollListView) (((HomeListFragment)getSupportFragmentManager().findFragmentById(R.id.navigation_fragment)).getListView()));
			listHeight = (listHeight == 0 ? nolv.getHeight(): listHeight);
			listWidth = (listWidth == 0 ? nolv.getWidth(): listWidth);
			mAh.animateDown(nolv, listHeight);
		}
	}

	@Override
	public int getMapViewId() {
		return 0;
	}

	@Override
	public void registerMapView(AbsMapView mapView) {		
		// The bundled map is a raw resource, copied to a file because the map view reads it from a
		// file. Text scales with the display's scaledDensity, and zoom is limited to levels 11 to
		// 21.
		InputStream inputStream = getResources().openRawResource(((General) getApplication()).getMapResource());
		File map = Utilities.createFileFromInputStream(this, inputStream);
		mapView.setMapFile(map);
		mapView.setRenderTheme(InternalRenderTheme.MAPBOX);
		mapView.setTextScale(getResources().getDisplayMetrics().scaledDensity);
		mapView.setClickable(true);
		MapZoomControls controls = mapView.getMapZoomControls();
		controls.setZoomLevelMin((byte)11);
		controls.setZoomLevelMax((byte)21);
		mapView.getMapZoomControls().setShowMapZoomControls(true);
		mapView.setBuiltInZoomControls(true);
	}

	@Override
	public boolean isEmptied() {
		return false;
	}

	@Override
	public TreeNavigator getNavigator() {
		return this;
	}
	
	@Override
	public boolean addToRoute(Integer child) {
		return false;
	}

	@Override
	public boolean setRoute(ArrayList<Integer> route) {
		return false;
	}

	@Override
	public ArrayList<Integer> getRoute() {
		return null;
	}

	@Override
	public boolean removeAll() {
		return false;
	}

	@Override
	public Integer removeFromRoute(int position) {
		return null;
	}

	@Override
	public boolean removeFromRoute(Integer child) {
		return false;
	}

	@Override
	public int getCurrentPosition() {
		return 1;
	}

	@Override
	public boolean pop() {
		return false;
	}

	@Override
	public void onMapLoaded(AbsMapView mapView) {
		mapView.setVisibility(View.VISIBLE);
		// Clears the centring flag so the next onMapCentered shifts the map again.
		if(alreadyCentered) {
			alreadyCentered = false;
		}
		Log.e("MainActivityCityB", "onMapLoaded");
	}

	@Override
	public void onListChanged() {		
		Log.e("MainActivityCityB", "onListChanged");
		mapPointsChanged();
	}

	@Override
	public void onListSetup(AbsListView listView) {
		// Header layout differs between tablet landscape and other layouts.
		mAh.setupHeader(isTabletLandscape);
	}

	/**
	 * Aggiunge il fragment della mappa, se non è già presente nel layout.
	 */
	private void addMapFragment() {
		// controlla se il fragment della mappa è già presente nel layout
		if (getSupportFragmentManager().findFragmentById(R.id.map_frame) == null){
			// controllo necessario se bisogna uscire dall'applicazione mentre il sistema sta caricando la mappa 
			if (!isFinishing()) {
				// Fragment manager
				FragmentManager fragmentManager = getSupportFragmentManager();
				// Transaction
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				// Create the map fragment
				OfflineMapFragment offlineMapFragment = new OfflineMapFragment();
				// retainInstance keeps the fragment object across configuration changes, and the
				// tag lets it be found by name. commitAllowingStateLoss lets the add go through
				// even when it comes from an async callback after the state was saved, at the cost
				// of losing it on restore.
				offlineMapFragment.setRetainInstance(true);
				// Add fragment
				fragmentTransaction.add(R.id.map_frame, offlineMapFragment, "map_fragment");
				// Commit transaction
				fragmentTransaction.commitAllowingStateLoss();
			}
		}
	}

	/**
	 * @param view
	 */
	private void moveMapToCenterHeader(AbsMapView view) {
		// Runs at most once until onMapLoaded clears alreadyCentered. In portrait it moves the map
		// position vertically by a quarter of the root view height, for example 480 px for a 1920
		// px root. In landscape it makes no move, but it still sets the flag.
		Log.e("MainActivityCityB", "moveMapToCenterHeader");
		/* Just to animate map situation */
		if(!alreadyCentered && view != null) {
			// sposta il centro della mappa
			if(!ScreenUtils.isInLandscapeOrientation(this)) {
				try{
					Log.e("MainActivityCityB", "altezza del genitore:" + view.getRootView().getHeight());
					view.getMapViewPosition().moveCenter(0, -(view.getRootView().getHeight()/4));
				}catch(NullPointerException e){
					Log.e("MainActivityCityB", "La mappa non ha root view: " + e.getMessage());
				}
			}
			alreadyCentered = true;
		}
	}
	
	@Override
	protected void onRestoreInstanceState (Bundle savedInstanceState){
		// Sul tablet lo stato salvato non viene ripristinato
		if(isForTablet) {
			return;
		} else {
			super.onRestoreInstanceState(savedInstanceState);
		}
	}
	
	@Override
	public void onOpenSwipe() {
		// Slides the content frame left by the sidebar width over 300 ms. fillAfter keeps it at
		// the end position, and the sidebar is hidden once the slide finishes.
		final Animation ani = new TranslateAnimation(0, -findViewById(R.id.sidebar).getWidth(), 0, 0);
	    ani.setDuration(300);
	    ani.setFillAfter(true);
	    ani.setInterpolator(new AccelerateDecelerateInterpolator());
	    findViewById(R.id.content_frame).startAnimation(ani);
	    ani.setAnimationListener(new Animation.AnimationListener (){

			@Override
			public void onAnimationEnd(Animation animation) {
				findViewById(R.id.sidebar).setVisibility(View.INVISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
				
			}
	    	
	    });
	}

	@Override
	public void onCloseSwipe() {
		// The sidebar is shown first, then the content frame slides back from minus the sidebar
		// width to its normal place, reversing onOpenSwipe.
		findViewById(R.id.sidebar).setVisibility(View.VISIBLE);
		final Animation ani = new TranslateAnimation(-findViewById(R.id.sidebar).getWidth(), 0, 0, 0);
	    ani.setDuration(300);
	    ani.setInterpolator(new AccelerateDecelerateInterpolator());
	    findViewById(R.id.content_frame).startAnimation(ani);
	}

	@Override
	public byte setMapCenter() {
		return 0;
	}

	@Override
	public void onMapCentered(AbsMapView mapView) {
		Log.e("MainActivityCityB", "onMapCentered");
		moveMapToCenterHeader(mapView);
	}
	
	class PopulateListsAsyncTask extends AsyncTask<Void, Void, ArrayList<ItemChildren>> {
		private Activity activity;
		public PopulateListsAsyncTask(SherlockFragmentActivity activity) {
			this.activity = activity;
		}

		@Override
		protected ArrayList<ItemChildren> doInBackground(Void... params) {			
			// Loads the children of node 1 in the background. On failure it closes the activity
			// and returns null.
			ArrayList<ItemChildren> result = (ArrayList<ItemChildren>)ItemChildren.getChildren(activity, 1);
			if(result == null) {
				Log.e("MainActivityCityB", "errore nel recupero degli itemchildren.");
				finish();
				return null;
			}
			return result;
		}

		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		@Override
		protected void onPostExecute(ArrayList<ItemChildren> item) {
			// On tablet landscape the sidebar fragment is reloaded first. Then the grid fragment,
			// or the list fragment if there is no grid, is told the data changed, and the drawer
			// menu is built from the loaded items.
			if(isTabletLandscape && getSupportFragmentManager().findFragmentById(R.id.sidebar_fragment) != null) {
				((SideBarFragment)getSupportFragmentManager().findFragmentById(R.id.sidebar_fragment)).load();
			}
			NavigationListControls naviControls = (NavigationListControls) getSupportFragmentManager().findFragmentById(R.id.navigation_grid_fragment);
			if (naviControls == null) {
				naviControls = (NavigationListControls) getSupportFragmentManager().findFragmentById(R.id.navigation_fragment);
			}
			if (naviControls != null) {
				naviControls.notifyDataChanged();
			}
			
			mAh.setMenuAdapter(new MenuDrawerAdapter(activity, R.layout.drawer_menu_item, item));
			mAh.initDrawerOnItemClickListener();

			if (isTabletLandscape) {
				mAh.setOnDrawerLayoutSwipe((MainActivityCityB) activity);
			}

			// Now that data exists, the drawer and action bar hidden in onCreate become usable.
			mAh.getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
			((SherlockFragmentActivity) activity).getSupportActionBar().show();
			
			addMapFragment();
			
			// The version check is made once per application lifetime and only with network. Once
			// done, a stored positive answer shows the popup directly.
			if(!((General) getApplication()).hasCheckedNewVersion()) {
				if(Utilities.checkNetworkConnectionNoToast(activity)) {
					if (Build.VERSION.SDK_INT >= 11) {
				    	new CheckNewVersionAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
				    } else {
				    	new CheckNewVersionAsyncTask().execute();
				    }
				}
			} else if (((General) getApplication()).isNewVersionAvailable()) {
				mAh.showPopupNewVersion();
			}
			
			// The editor check follows the same once-only pattern with its own flags.
			if(!((General) getApplication()).hasCheckedFindEditor()) {
				Log.e(TAG, "-------------------------------------------- controllo editor");
				if(Utilities.checkNetworkConnectionNoToast(activity)) {
					if (Build.VERSION.SDK_INT >= 11) {
				    	new CheckIfAppNeedsAnEditor().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
				    } else {
				    	new CheckIfAppNeedsAnEditor().execute();
				    }
				}
			} else if (((General) getApplication()).isNewEditorNeeded()) {
				mAh.showNewEditorDialog();
			}
		}
	}
	
	/**
	 * Toglie il fragment della mappa.
	 */
	protected boolean flush() {
		// The map is flushed before its fragment is removed. commitAllowingStateLoss is used
		// because this runs from onPause. Returns true only when a fragment was found and removed.
		boolean result = false;
		/* Se il map fragment è presente procede ad eliminarlo*/
		if(getSupportFragmentManager().findFragmentById(R.id.map_frame) != null){ 
			((OfflineMapFragment)getSupportFragmentManager().findFragmentById(R.id.map_frame)).flushMap();
			Log.e("MainActivityCityB", "tolgo il fragment della mappa. flush");
			// remove map fragment
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.remove(fragmentManager.findFragmentById(R.id.map_frame));
			fragmentTransaction.commitAllowingStateLoss();
			result = true;
		} else {
			Log.e("SherlockFragmentActivityOfflineMapAbs", "né offline_map_fragment né map_fragment trovati");
		}
		return result;
	}
	
	/**
	 * Async che controlla se c'è un aggiornamento
	 */
	public class CreateAsync extends AsyncTask<String, String, Boolean> {
		SherlockFragmentActivity activity;
		public CreateAsync(SherlockFragmentActivity activity) {
			this.activity = activity;
		}
	    	@Override
	    	protected Boolean doInBackground(String... params) {
				Boolean result = false;
	    		settings = getSharedPreferences(((General) getApplication()).getAppSettings(), 0);
	    		isFirstRun = settings.getBoolean(FIRST_RUN, true);
	    		isUpdatedFromRemote = settings.getBoolean(FROM_REMOTE, false);
	    		/**
				 * Il valore di proprietà FIRST_RUN della shared preference è vero se e solo se non è
				 * stata fatta nessuna operazione di aggiornamento. 
				 */
				if(isFirstRun) {
					if(Utilities.checkNetworkConnectionNoToast(getBaseContext())) {
						Log.d(TAG, "1 risultato, prelevo da remoto");
						// publishProgress hands the choice to onProgressUpdate on the UI thread.
						// The result stays false, so the list is loaded later by onActivityResult,
						// not by onPostExecute.
						publishProgress("true");
					} else {
						Log.d(TAG, "1 risultato, prelevo da locale");
						publishProgress("false");
					}
				} else {
					/**
					 * checkIfUpdateNeeded() ritorna falso se la versione corrente è contenuta in quella salvata nella shared preference.
					 */
					if (checkIfUpdateNeeded()) {
						if(Utilities.checkNetworkConnectionNoToast(getBaseContext())) {
							SharedPreferences.Editor editor = settings.edit();
							// Clearing every preference resets FIRST_RUN to its default of true
							// and drops FROM_REMOTE before the remote download. Without network,
							// the local branch keeps the old preferences.
							editor.clear();
							editor.commit();
							Log.d(TAG, "!1 update needed risultato, prelevo da remoto");
							publishProgress("true");
						} else {
							Log.d(TAG, "!1 update needed risultato, prelevo da locale");
							publishProgress("false");
						}
					} else {
						/* se era locale, riprovo da remoto */
						if(!isUpdatedFromRemote) {
							if(Utilities.checkNetworkConnectionNoToast(getBaseContext())) {
								Log.d(TAG, "!1 update not needed, risultato, prelevo da remoto");
								SharedPreferences.Editor editor = settings.edit();
								editor.clear();
								editor.commit();
								publishProgress("true");
								return result;
							} else {
								result = true;
							}
						} else {
							result = true;
						}
					}
				}
				settings = null;
				return result;
	    	}
	    	
	    	/**
	    	 * Opens the update screen on the UI thread; the value tells whether it is remote.
	    	 */
	    	@Override
	    	protected void onProgressUpdate(String... fromRemote) {
	    		startUpdateActivity(true, Boolean.parseBoolean(fromRemote[0]));
	    	}

	    	@SuppressLint("NewApi")
			@Override
	    	protected void onPostExecute(Boolean result) {
				// Only a true result loads the list here; a false result means the update screen
				// is open and onActivityResult will start the load.
				if(result) {
					populateAsyncTask = new PopulateListsAsyncTask(activity);					
					if (android.os.Build.VERSION.SDK_INT >= 11) {
						populateAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
					} else {
						populateAsyncTask.execute();
					}
				}				
	    	}
	    }
}
