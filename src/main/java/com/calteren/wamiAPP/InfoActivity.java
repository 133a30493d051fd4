/*
 * Reads a JSON file from app storage on a background thread and hands the parsed CMSInfo to the
 * info fragment. onStart looks up that fragment as the listener and starts a fresh ReadCMSInfoJSON
 * task. onStop clears the listener and cancels a running task, so results are only delivered
 * between start and stop.
 */
package com.calteren.wamiAPP;

import android.os.AsyncTask;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.calteren.wamiAPP.json.CMSInfo;
import com.calteren.wamiAPP.log.Log;
import com.calteren.wamiAPP.utils.Utilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Shows the guide info read from info/cms_info.json in the app files directory. The result goes
 * to the fragment that implements InfoActivityInterface.
 */
public class InfoActivity extends SherlockFragmentActivity {

	private static final String TAG = "InfoActivity";

	/**
	 * setCMSInfo is called with the parsed file; onError when the file is missing, unreadable or
	 * parses to null.
	 */
	public interface InfoActivityInterface {

		void setCMSInfo(CMSInfo cmsInfo);
		void onError();

	}

	/**
	 * This is the fragment with id info_fragment. It must implement InfoActivityInterface, or the
	 * cast in onStart throws.
	 */
	protected InfoActivityInterface listener;
	protected ReadCMSInfoJSON asyncTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_activity);
		Utilities.configureActionBar(this, getString(R.string.app_name));
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Looked up again on every start, because onStop sets it to null.
		listener = (InfoActivityInterface) getSupportFragmentManager().findFragmentById(R.id.info_fragment);
		// A new task on every start, because an AsyncTask can be executed only once.
		asyncTask = new ReadCMSInfoJSON();
		asyncTask.execute();
	}

	@Override
	protected void onStop() {
		// A cancelled task never reaches onPostExecute, so the listener is not called after stop.
		listener = null;
		super.onStop();
		if (asyncTask != null && asyncTask.getStatus() == AsyncTask.Status.RUNNING) {
			asyncTask.cancel(true);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	protected class ReadCMSInfoJSON extends AsyncTask<Void, Void, CMSInfo> {

		@Override
		protected CMSInfo doInBackground(Void... params) {
			CMSInfo cmsInfo = null;
			try {
				// The path is the files directory, then info, then cms_info.json. A missing file
				// throws FileNotFoundException, an IOException caught below, and the result is
				// null.
				File jsonFile = new File(new File(getFilesDir(), "info"), "cms_info.json");
				InputStreamReader reader = new InputStreamReader(new FileInputStream(jsonFile));
				// Gson returns null for an empty file, which also ends in onError.
				cmsInfo = new Gson().fromJson(reader, CMSInfo.class);
				reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JsonParseException e) {
				e.printStackTrace();
			}
			return cmsInfo;
		}

		@Override
		protected void onPostExecute(CMSInfo cmsInfo) {
			// Runs on the main thread, where the fragment may update its views.
			if (cmsInfo != null) {
				listener.setCMSInfo(cmsInfo);
			} else {
				Log.e(TAG, "CMSInfo NULL");
				listener.onError();
			}
		}
	}
}
