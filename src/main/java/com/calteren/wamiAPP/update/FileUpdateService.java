package com.calteren.wamiAPP.update;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ResultReceiver;

import com.calteren.wamiAPP.log.Log;
import com.calteren.wamiAPP.utils.Utilities;

import java.io.InputStream;

import settings.General;

/**
 * IntentService that runs one intent at a time on a worker thread. It either downloads the listed
 * URLs or reads the bundled JSON files, and reports progress through the ResultReceiver passed in
 * the intent.
 */
public class FileUpdateService extends IntentService {

	/**
	 * The declaration order sets both the order of the local reads and the progress steps in
	 * extractDataFromLocale.
	 */
	private enum LocaleDataDownload {
		CATEGORY(0), CMS_INFO_JSON(1), WAMI_GUIDES_JSON(2);

		private final int value;

		LocaleDataDownload(int newValue) {
			this.value = newValue;
		}

		public int getValue() {
			return this.value;
		}
	};

	private IBinder binder = new UpdateBinder();

	public class UpdateBinder extends Binder {
		public FileUpdateService getService() {
			return FileUpdateService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	public static final String RESULT_RECEIVER = "rr";
	public static final String DOWNLOAD_URL = "dUrl";
	public static final String PROGRESS = "progress";
	public static final String DOWNLOAD_FILE_NAMES = "dpaths";
	public static final String EXTRA_FROM_REMOTE = "remote";
	public static final String TAG = "FileUpdateService";

	public static final int UPDATE_PROGRESS = 78978;
	public static final int NETWORK_ERROR = 77777;
	/**
	 * Static, so a cancel request set through setCancelled applies to any instance and outlives
	 * the one that received it.
	 */
	public static boolean cancelled = false;

	private static final int MAX_DOWNLOAD_TRY = 3;

	private InputStream is;

	private SharedPreferences.Editor editor;

	private ResultReceiver receiver;

	private BroadcastReceiver networkReceiver;

	public FileUpdateService() {
		super("FileUpdateService");
	}

	@Override
	public void onCreate() {
		super.onCreate();

		final ConnectivityManager connMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		// Runs on the main thread, so it only wakes the worker that onHandleIntent paused.
		networkReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				final NetworkInfo netInfo = connMan.getActiveNetworkInfo();

				if (netInfo != null && netInfo.isConnectedOrConnecting()) {
					serviceResume();
				}
			}
		};
		registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// in breve in caso di rete assente per le connessioni remote,
		// il servizio viene messo in attesa
		if (!Utilities.checkNetworkConnectionNoToast(this)) {
			// The default is true, so an intent without the extra is treated as remote. Only
			// remote runs wait for the network.
			if (intent.getBooleanExtra(EXTRA_FROM_REMOTE, true)) {
				servicePause();
			}
		}

		SharedPreferences settings = null;

		settings = getBaseContext().getSharedPreferences(
				((General) getApplication()).getAppSettings(),
				Context.MODE_PRIVATE);
		editor = settings.edit();

		receiver = intent.getParcelableExtra(RESULT_RECEIVER);

		if (intent.getBooleanExtra(EXTRA_FROM_REMOTE, true)) {

			Log.d(TAG, "from Remote");

			downloadFromRemote(intent, settings, receiver);

		} else {

			Log.d(TAG, "from Locale");

			extractDataFromLocale(receiver);

		}

	}

	private void downloadFromRemote(Intent intent, SharedPreferences settings,
			ResultReceiver receiver) {

		Log.d(TAG, "downloadFromRemote");
		String[] urls = intent.getStringArrayExtra(DOWNLOAD_URL);
		String[] file_names = intent.getStringArrayExtra(DOWNLOAD_FILE_NAMES);

		Bundle resultData = new Bundle();

		for (int i = 0, size = urls.length; i < size; i++) {

			boolean up = false;
			Log.e(TAG, urls[i]);
			// On first run, or when no value is stored for this URL, no check is done and the file
			// is always downloaded.
			if (settings.contains(urls[i])
					&& !settings.getBoolean("firstRun", true)) {

				up = FileUpdater.isUpdated(urls[i],
						settings.getString(urls[i], null), getBaseContext());

				// nel seguente if condizionale controllo quale sia
				// effettivamente l'ultimo URL del quale effettuare
				// l'update, in modo da evitare che la progress bar
				// arrivi a 100 inutilmente

				if (up && i + 1 < size) {

					// Sends the loop index, not a percentage. For example, with 3 URLs and the
					// first one current, 0 is sent.
					resultData.putInt(PROGRESS, i);
					receiver.send(UPDATE_PROGRESS, resultData);

				} else if (up) {

					// A current last URL sends 100, which the activity takes as the end of the
					// update.
					resultData.putInt(PROGRESS, 100);
					receiver.send(UPDATE_PROGRESS, resultData);

				}

			}

			if (!up) {

				is = null;

				// Cancellation is checked only before each download, not during one.
				if (cancelled) {
					stopSelf();
					return;
				}

				is = downloadWithRetry(getBaseContext(), urls[i]);

				// A failed download after all retries ends the whole run. NETWORK_ERROR is sent
				// with no bundle.
				if (is == null) {

					// errore di download
					receiver.send(NETWORK_ERROR, null);

					stopSelf();

					return;

				}

				// file_names is read at the same index as urls, so it must be at least as long.
				manageOutput(is, urls[i], file_names[i], editor, size, receiver);

			}

		}

		is = null;

		// Every file is saved: the activity takes 100 as the end of the update.
		resultData.putInt(PROGRESS, 100);
		receiver.send(UPDATE_PROGRESS, resultData);

	}

	/**
	 * With MAX_DOWNLOAD_TRY = 3 and the test i <= 3, there are up to 4 attempts (i = 0..3), with
	 * no pause between them. Returns null if all attempts fail.
	 */
	public static InputStream downloadWithRetry(Context context, String url) {

		Log.d(TAG, "DownloadWithRetry: " + url);

		InputStream is = null;
		int i = 0;

		while (is == null && i <= MAX_DOWNLOAD_TRY) {

			is = FileUpdater.download(context, url);

			i++;
		}

		return is;
	}

	private void manageOutput(InputStream is, String dUrl, String dPath,
			SharedPreferences.Editor editor, int size, ResultReceiver receiver) {

		DataManager.saveDownloadedContent(this, is, dUrl, dPath, editor);

		// in questo modo sono sicuro che in entrambi i casi di aggiornamento
		// la view presente sotto sia correttamente sincronizzata
		Bundle resultData = new Bundle();
		// Sends the URL count, not a percentage. For example, 3 URLs send 3.
		resultData.putInt(PROGRESS, size);
		receiver.send(UPDATE_PROGRESS, resultData);

		if (dUrl.equals(((General) getApplication()).getJsonAttachmentURL())
				|| dUrl.equals(((General) getApplication()).getJsonMarkerURL())) {
				
			// se c'e' stato un errore di download o di retireve dei JSON dei
			// marker o degli attachment di questi ultimi, non procedo con il
			// download delle immagini ad essi associati
			if (is == null || is.toString().equals("")) {
				receiver.send(NETWORK_ERROR, null);
				return;
			}
			DataManager.downloadAttachments(this, resultData, receiver,
					dPath);

		}

		if (dUrl.equals(General.WAMI_GUIDES_JSON_URL)) {
			
			if (is != null && !(is.toString().equals(""))) {
				
				DataManager.downloadWamiGuidesImages(this, resultData, receiver);
				
			}else{
				
				receiver.send(NETWORK_ERROR, null);
				
			}
	
		}

	}

	private void extractDataFromLocale(ResultReceiver receiver) {

		Bundle resultData = new Bundle(); // usato per la data della progress
											// bar

		for (int i = 0, size = LocaleDataDownload.values().length; i < size; i++) {

			if (cancelled == false) {

				switch (LocaleDataDownload.values()[i]) {

				// leggo i JSON dalla memoria

				case CATEGORY:

					Log.d(TAG, "Leggo e salvo Category dalla memoria");

					DataManager.retrieveOfflineCategoryJSON(this);

					break;

				case CMS_INFO_JSON:

					Log.d(TAG, "Leggo e salvo CMS_Info.json dalla memoria");

					DataManager.retrieveCMSInfoJSON(this, editor);

					break;

				case WAMI_GUIDES_JSON:

					Log.d(TAG,
							"Leggo e salvo il JSON delle guide Wami dalla memoria");

					DataManager.retrieveWamiGuidesJSON(this, editor);

					break;

				}

			} else {

				stopSelf();

			}

			// Progress is (i + 1) / size * 100, truncated. With 3 steps this gives 33, 66, 100. It
			// is sent even when the step was skipped by cancellation.
			resultData.putInt(PROGRESS, (int) (((float) (i + 1) / size) * 100));
			receiver.send(UPDATE_PROGRESS, resultData);

		}

	}

	/**
	 * If the network is still down, blocks the calling thread on this object's monitor until
	 * serviceResume calls notify. An interrupt is only logged, and the caller then goes on.
	 */
	private synchronized void servicePause() {

		try {

			if (!Utilities.checkNetworkConnectionNoToast(this)) {
				this.wait();
			}

		} catch (InterruptedException e) {

			e.printStackTrace();

		}

	}

	private synchronized void serviceResume() {

		this.notify();

	}

	public boolean isCancelled() {
		return cancelled;
	}

	public void setCancelled(boolean cancelled) {
		FileUpdateService.cancelled = cancelled;
	}

	@Override
	public void onDestroy() {

		unregisterReceiver(networkReceiver);
		super.onDestroy();
	}
}
