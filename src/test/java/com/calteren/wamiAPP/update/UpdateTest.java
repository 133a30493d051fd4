/*
 * Runs the update flow against the app's server: UpdateActivityB through StartedApp.runUpdate, and
 * FileUpdateService by calling onHandleIntent directly with a Progress receiver. The receiver
 * records each result and whether the category zip existed at that moment. The app settings hold
 * the first-run flag and, keyed by URL, a Last-Modified date that decides whether a file is
 * fetched again.
 */
package com.calteren.wamiAPP.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.ResultReceiver;

import com.calteren.wamiAPP.MainActivityCityB;
import com.calteren.wamiAPP.StartedApp;
import com.calteren.wamiAPP.json.category.ItemChildren;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import settings.General;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

	private final General app = (General) RuntimeEnvironment.getApplication();

	private final String categoryURL = app.getRootURL() + "/en/" + app.getJsonZipPacketName();

	/**
	 * Where the service saves the category zip; Progress checks it on every result.
	 */
	private final File zip = new File(app.getFilesDir(), app.getJsonCategoryZipFileName());

	/** The intent of the update screen, for these files. */
	private Intent update(String url, String fileName) {
		return new Intent(app, UpdateActivityB.class).putExtra(UpdateActivityB.EXTRA_FROM_REMOTE, true)
				.putExtra(UpdateActivityB.EXTRA_URLS, new String[] { url })
				.putExtra(UpdateActivityB.EXTRA_FILE_NAMES, new String[] { fileName });
	}

	/** The progress the service sends, and for each whether the category file was saved then. */
	private class Progress extends ResultReceiver {
		final List<Integer> values = new ArrayList<Integer>();
		final List<Boolean> saved = new ArrayList<Boolean>();

		Progress() {
			// With a null handler, results arrive on the thread that sends them, here the one
			// running onHandleIntent.
			super(null);
		}

		@Override
		protected void onReceiveResult(int resultCode, Bundle resultData) {
			// Progress values are kept as they are; any other result code is stored negated, so a
			// code of 2 shows as -2.
			values.add(resultCode == FileUpdateService.UPDATE_PROGRESS ? resultData.getInt(FileUpdateService.PROGRESS) : -resultCode);
			saved.add(zip.isFile());
		}
	}

	private Intent work(String url, Progress progress) {
		return new Intent(app, FileUpdateService.class).putExtra(FileUpdateService.EXTRA_FROM_REMOTE, true)
				.putExtra(FileUpdateService.DOWNLOAD_URL, new String[] { url })
				.putExtra(FileUpdateService.DOWNLOAD_FILE_NAMES, new String[] { app.getJsonCategoryZipFileName() })
				.putExtra(FileUpdateService.RESULT_RECEIVER, progress);
	}

	@Test
	public void anUpdateReturnsOnceItsLastFileIsSavedEvenWithNoMarkerImages() throws Exception {
		UpdateActivityB screen = StartedApp.runUpdate(update(categoryURL, app.getJsonCategoryZipFileName())).get();
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertTrue(zip.isFile());
	}

	@Test
	public void aDownloadThatFailsEndsTheUpdateAsCancelled() throws Exception {
		UpdateActivityB screen = StartedApp.runUpdate(update(app.getRootURL() + "/no_such_file.zip", "x.zip")).get();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
	}

	@Test
	public void aLaterUpdateDownloadsAnOutdatedFileBeforeItEndsAndSkipsACurrentOne() {
		// as after a first update, with an older copy of the category (the URL whose Last-Modified
		// is kept)
		String url = app.getJsonCategoryURLZIP();
		// A stored Last-Modified from 2000 is older than the server's, so the file counts as
		// outdated and is fetched.
		app.getSharedPreferences(app.getAppSettings(), 0).edit().putBoolean(MainActivityCityB.FIRST_RUN, false)
				.putString(url, "Sat, 01 Jan 2000 00:00:00 GMT").commit();
		Progress progress = new Progress();
		FileUpdateService service = Robolectric.buildService(FileUpdateService.class).create().get();
		service.onHandleIntent(work(url, progress));
		// The first 100 marks the end. The zip must already exist when it is sent, so the end is
		// never reported before the save.
		int end = progress.values.indexOf(100);
		assertTrue(progress.saved.get(end));

		// the copy is now the server's: the next update ends at once, with no download
		zip.delete();
		progress = new Progress();
		service.onHandleIntent(work(url, progress));
		// The very first result is 100, so no progress came before it.
		assertEquals(100, (int) progress.values.get(0));
		assertFalse(zip.exists());
	}

	@Test
	public void aCategoryDownloadThatIsNoZipKeepsTheSavedGuide() throws Exception {
		// Loads the saved category first, so there is a guide that a bad download could replace.
		DataManager.retrieveOfflineCategoryJSON(app);
		SharedPreferences settings = app.getSharedPreferences(app.getAppSettings(), 0);
		// An HTML error page in place of a zip.
		DataManager.saveJSONZIP(new ByteArrayInputStream("<html>Bad gateway</html>".getBytes()),
				app.getJsonCategoryZipFileName(), settings.edit(), app);
		assertEquals("Ladin Museum", ItemChildren.getItemChildren(app, 3).getTitle());
		// cat_ok is not true afterwards, so the bad download is not marked as a good category.
		assertFalse(settings.getBoolean("cat_ok", false));
	}

	@Test
	public void anUpdateFromTheServerWithoutNetworkWaitsForIt() throws Exception {
		ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
		// Kept to restore the network later in the test.
		NetworkInfo online = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		final Progress progress = new Progress();
		final FileUpdateService service = Robolectric.buildService(FileUpdateService.class).create().get();
		// Run on its own thread because, without network, onHandleIntent blocks. As a daemon, the
		// thread cannot keep the JVM alive if it never ends.
		Thread worker = new Thread() {
			@Override
			public void run() {
				service.onHandleIntent(work(categoryURL, progress));
			}
		};
		worker.setDaemon(true);
		worker.start();
		// Up to 100 rounds of 20 ms, about 2 s, for the worker to park in WAITING.
		for (int i = 0; i < 100 && worker.getState() != Thread.State.WAITING; i++)
			Thread.sleep(20);
		assertEquals(Thread.State.WAITING, worker.getState());

		shadowOf(connectivity).setActiveNetworkInfo(online);
		// The broadcast is delivered on the main looper, so idle() runs the receiver that lets the
		// worker go on.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		worker.join(10000);
		assertFalse(worker.isAlive());
		assertTrue(progress.values.contains(100));
		assertTrue(zip.isFile());
	}
}
