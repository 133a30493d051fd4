/*
 * Tests how a start chooses between running the update screen and going straight to the home
 * screen. StartedApp runs each start, and the tests read the update screen, the settings it wrote
 * and the files under the files directory. The network is switched with ShadowConnectivityManager
 * and the installed version through the shadow package info. A second start within a test happens
 * after the home screen is destroyed, so the same process state carries over.
 */
package com.calteren.wamiAPP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;

import settings.General;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private final General app = (General) RuntimeEnvironment.getApplication();

	@Test
	public void withoutNetworkTheFirstStartLoadsTheRawCopiesAndTheNextOnlineStartTheServers() throws Exception {
		ShadowConnectivityManager network = shadowOf(app.getSystemService(ConnectivityManager.class));
		// Kept so the second start can have the network back.
		NetworkInfo online = app.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
		network.setActiveNetworkInfo(null);

		MainActivityCityB home = StartedApp.start();
		// The update screen was asked for a local update; the default is true, so a missing extra
		// would fail this check.
		assertFalse(StartedApp.update.getIntent().getBooleanExtra("remote", true));
		assertEquals(Activity.RESULT_OK, shadowOf(StartedApp.update.get()).getResultCode());
		assertFalse(settings().getBoolean(MainActivityCityB.FROM_REMOTE, true));
		assertTrue(AppStartTest.titles(((ListView) home.findViewById(android.R.id.list)).getAdapter()).contains("Village square"));
		assertTrue(AppStartTest.titles(((ListView) home.findViewById(R.id.left_drawer)).getAdapter()).contains("Culture"));
		assertTrue(new File(home.getFilesDir(), "info/cms_info.json").isFile());
		assertTrue(new File(home.getFilesDir(), "other_guides/guides.json").isFile());
		// nothing was asked of the servers
		assertFalse(new File(home.getFilesDir(), "markers").exists());
		// AppStartTest counts the registrations sent to the servers.
		assertEquals(0, AppStartTest.registrations());

		// The second start needs the first home screen gone; StartedApp.home is the controller of
		// the last start.
		StartedApp.home.pause().stop().destroy();
		network.setActiveNetworkInfo(online);
		StartedApp.start();
		assertTrue(StartedApp.update.getIntent().getBooleanExtra("remote", false));
		assertTrue(settings().getBoolean(MainActivityCityB.FROM_REMOTE, false));
		assertTrue(new File(home.getFilesDir(), "markers/marker_culture.png").isFile());
	}

	@Test
	public void aSecondStartWithCurrentDataSkipsTheUpdateAndRegistersNoMore() throws Exception {
		StartedApp.start();
		StartedApp.home.pause().stop().destroy();
		MainActivityCityB home = StartedApp.start();
		// With current data the home screen starts nothing for a result, so StartedApp leaves
		// update null and the registration count stays at the one from the first start.
		assertNull(StartedApp.update);
		assertTrue(AppStartTest.titles(((ListView) home.findViewById(android.R.id.list)).getAdapter()).contains("Village square"));
		assertTrue(AppStartTest.titles(((ListView) home.findViewById(R.id.left_drawer)).getAdapter()).contains("Culture"));
		assertEquals(1, AppStartTest.registrations());
	}

	@Test
	public void anOlderAppShowsTheNewVersionPopupAndOnceUpdatedLoadsTheGuideAgain() throws Exception {
		// the server has version 1.0
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9";
		// Version 0.9 is behind the server, so the start shows the new-version popup.
		StartedApp.start();
		AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(popup);
		assertTrue(popup.isShowing());
		assertEquals(app.getString(R.string.new_version_available), shadowOf(popup).getMessage().toString());

		StartedApp.home.pause().stop().destroy();
		// Once the version matches, the start runs the update and stores the server's data
		// version.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.0";
		StartedApp.start();
		assertNotNull(StartedApp.update);
		assertEquals("1.0", settings().getString(MainActivityCityB.DATA_VERSION, null));
	}

	private SharedPreferences settings() {
		// Mode 0 is MODE_PRIVATE; the file name comes from the application.
		return app.getSharedPreferences(app.getAppSettings(), 0);
	}
}
