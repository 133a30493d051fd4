/*
 * Shows the update screen and drives FileUpdateService. It builds the service intent from its own
 * extras (URLs, file names, remote flag) plus a ResultReceiver, then starts and binds the service
 * in onStart. UPDATE_PROGRESS messages advance the bar, and a value of 100 stores last_up and
 * finishes with RESULT_OK a second later; NETWORK_ERROR finishes with RESULT_CANCELED. A back
 * press cancels through the bound service's static flag, asking for confirmation while the network
 * is up. The intent and the progress value survive recreation through the saved-state bundle.
 */
package com.calteren.wamiAPP.update;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.support.v4.view.ViewPager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.viewpagerindicator.CirclePageIndicator;
import com.calteren.wamiAPP.R;
import com.calteren.wamiAPP.adapter.UpdatePagerAdapter;
import com.calteren.wamiAPP.log.Log;
import com.calteren.wamiAPP.pager.PagerContainer;
import com.calteren.wamiAPP.utils.DateTimeUtils;
import com.calteren.wamiAPP.utils.Utilities;

import java.util.Timer;
import java.util.TimerTask;

import settings.General;

public class UpdateActivityB extends Activity {

	protected static final String TAG = "UpdateActivityB";

	protected Intent update;

	/**
	 * Set only when bindService returns true. Both cancel paths read it to decide whether to flag
	 * the service as cancelled.
	 */
	protected boolean isDownloadStarted = false;

	private AlertDialog dialog = null;

	/**
	 * -1 means no UPDATE_PROGRESS has arrived yet. Otherwise it holds the last value received,
	 * which is saved across recreation.
	 */
	protected int progress = -1;

	public static final String EXTRA_FROM_REMOTE = "remote";
	public static final String EXTRA_FILE_NAMES = "paths";
	public static final String EXTRA_URLS = "urls";

	private static final String BUNDLE_FROM_REMOTE = "remote";
	private static final String BUNDLE_UPDATE_INTENT = "intent";
	private static final String BUNDLE_PROGRESS = "progress";

	/**
	 * Built with a Handler created in onCreate, so onReceiveResult runs on the main thread. It
	 * reaches the views and the activity only through static fields, so after recreation the
	 * receiver kept in the restored intent updates the new instance.
	 */
	private class UpdateReceiver extends ResultReceiver {

		public UpdateReceiver(Handler handler) {
			super(handler);

		}

		@Override
		protected void onReceiveResult(int resultCode, Bundle resultData) {
			super.onReceiveResult(resultCode, resultData);

			Log.d(TAG, "onReceiverResult - ResultCode: " + resultCode);

			switch (resultCode) {

			// Codes other than this one and NETWORK_ERROR are ignored by this switch.
			case FileUpdateService.UPDATE_PROGRESS:

				// update ProgressBar

				progress = resultData.getInt(FileUpdateService.PROGRESS);

				// The bar only moves forward. With five URLs, the service sends 5 after the first
				// saved file; later smaller values, such as index 2 for a file that is already
				// current, are ignored, and so is the text.
				if (progress > progressBar.getProgress()) {

					progressBar.setProgress(progress);

					percentage.setText(getString(R.string.update) + " "
							+ progress + "%");

				}

				// A 100 that arrives after a cancel sets neither RESULT_OK nor last_up.
				if (progress == 100 && isCancelled != true) {

					current.setResult(Activity.RESULT_OK);

					editor.putLong("last_up", System.currentTimeMillis());

					Log.d("last update", System.currentTimeMillis() + "");

					editor.commit();

					
					
					if (dialog != null && dialog.isShowing())
						dialog.dismiss();

					// Finish runs on the Timer's thread one second later, so 100% stays on screen
					// for that time.
					new Timer().schedule(new TimerTask() {

						@Override
						public void run() {

							current.finish();

						}
					}, 1000);

				}

				break;

			// A download failed after its retries and the service stopped: the update ends as
			// cancelled.
			case FileUpdateService.NETWORK_ERROR:

				current.setResult(Activity.RESULT_CANCELED);
				current.finish();
				break;

			}

		}

	}

	protected FileUpdateService fUpService;

	protected boolean fromRemote;

	/**
	 * Static: each onStart sets it to false and either cancel path sets it to true.
	 */
	protected static boolean isCancelled = false;

	protected static ProgressBar progressBar;
	protected static TextView percentage;

	protected static SharedPreferences.Editor editor;

	/**
	 * Points to the most recently created instance. The receiver sets the result on this one and
	 * finishes it, even if an earlier instance built the receiver.
	 */
	private static UpdateActivityB current;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// On recreation the saved intent is reused with its original receiver. When the launch
		// intent lacks the extra, fromRemote defaults to true.
		if (savedInstanceState != null) {

			fromRemote = savedInstanceState.getBoolean(BUNDLE_FROM_REMOTE);
			update = savedInstanceState.getParcelable(BUNDLE_UPDATE_INTENT);

			progress = savedInstanceState.getInt(BUNDLE_PROGRESS);
		} else {

			fromRemote = getIntent().getBooleanExtra(EXTRA_FROM_REMOTE, true);

		}

		setContentView(R.layout.update_activity);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

			ActionBar actionBar = getActionBar();

			if (actionBar != null) {

				actionBar.hide();

			}

		}

		setContentView(R.layout.update_activity);
		current = this;
		progressBar = (ProgressBar) findViewById(R.id.progressbar_Horizontal);
		percentage = (TextView) findViewById(R.id.percentage);

		// A restored value other than -1 refills only the percentage text right away.
		if (progress != -1) {

			percentage.setText(getString(R.string.update) + " " + progress
					+ "%");

		}

		SharedPreferences settings = null;

		settings = getSharedPreferences(
				((General) getApplication()).getAppSettings(),
				Context.MODE_PRIVATE);
		editor = settings.edit();

		// update is null only on a fresh start. A restored intent is kept, so the service keeps
		// reporting to the same receiver.
		if (update == null) {

			// quindi mi trovo nel caso in cui update e' create ex-novo (new)
			// e quindi devo riempire l'intent con tutti i dati che mi servono

			update = new Intent(getApplicationContext(), FileUpdateService.class);

			update.putExtra(FileUpdateService.DOWNLOAD_URL,
					getIntent().getStringArrayExtra(EXTRA_URLS));
			update.putExtra(FileUpdateService.DOWNLOAD_FILE_NAMES,
					getIntent().getStringArrayExtra(EXTRA_FILE_NAMES));
			update.putExtra(FileUpdateService.RESULT_RECEIVER,
					new UpdateReceiver(new Handler()));
			// The service reads this flag to choose between downloading and extracting the local
			// files.
			update.putExtra(FileUpdateService.EXTRA_FROM_REMOTE, fromRemote);

		}

		if (fromRemote) {
			Utilities.checkNetworkConnection(this);
		}

		DateTimeUtils.getInstance(getApplicationContext());

		PagerContainer pager = (PagerContainer) findViewById(R.id.pager_container);
		ViewPager vp = pager.getViewPager();
		UpdatePagerAdapter adapter = new UpdatePagerAdapter(this);
		vp.setAdapter(adapter);

		vp.setOffscreenPageLimit(1);

		// controllo l'ora corrente per fissare la pagina corretta del pager di
		// aggiornamento

		if (DateTimeUtils.getCurrentHours() < 17
				&& DateTimeUtils.getCurrentHours() > 8) {

			// Hours 9 to 16 select page 0. Hour 8 or earlier, and 17 or later, select page 1.
			vp.setCurrentItem(0);

		} else {

			vp.setCurrentItem(1);

		}

		CirclePageIndicator circleIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		circleIndicator.setViewPager(vp);

		TextView txt = (TextView) findViewById(R.id.txtUpdateCityHour);
		StringBuilder sb = new StringBuilder();

		sb.append(DateTimeUtils.getCurrentHours()).append(" : ");

		// Only the minutes are padded, so 9:05 shows as "9 : 05".
		if (DateTimeUtils.getCurrentMinutes() < 10) {

			sb.append("0").append(DateTimeUtils.getCurrentMinutes());

		} else {

			sb.append(DateTimeUtils.getCurrentMinutes());

		}
		
		txt.setText(sb.toString());

	}

	/**
	 * fUpService stays null until onServiceConnected runs. Both cancel paths catch the resulting
	 * NullPointerException and then only stop the service.
	 */
	private ServiceConnection upConnection = new ServiceConnection() {

		public void onServiceConnected(ComponentName className, IBinder bind) {

			Log.d(TAG, "onServiceConnected");

			FileUpdateService.UpdateBinder binder = (FileUpdateService.UpdateBinder) bind;
			fUpService = binder.getService();

		}

		public void onServiceDisconnected(ComponentName className) {

			Log.d(TAG, "onServiceDisconnected");

		}

	};

	@Override
	protected void onStart() {

		Log.d(TAG, "onStart");

		super.onStart();

		// Every onStart starts the service with the same intent. IntentService queues each start,
		// so returning to this activity queues another run of onHandleIntent.
		startService(update);
		if (getApplicationContext().bindService(update, upConnection,
				Context.BIND_ADJUST_WITH_ACTIVITY)) {

			Log.d(TAG, "bindService onStart riuscito");

			isDownloadStarted = true;

		} else
			Log.e(TAG, "bindService onStart fallito");

		// Cleared on every start, so a cancel from before a stop does not block the next 100.
		UpdateActivityB.isCancelled = false;

	}

	@Override
	protected void onStop() {

		Log.d(TAG, "onStop");

		super.onStop();
	}

	@Override
	protected void onResume() {

		Log.d(TAG, "onResume");

		super.onResume();
	}

	@Override
	public void onBackPressed() {

		// With a download running and the network up, the user must confirm. Otherwise the update
		// is cancelled at once.
		if (isDownloadStarted
				&& Utilities.checkNetworkConnectionNoToast(UpdateActivityB.this)) {

			showAlert();

		} else {

			if (isDownloadStarted) {

				isCancelled = true;

				try {
					// Sets the static FileUpdateService.cancelled, which the worker checks before
					// each remote download and before each local step.
					fUpService.setCancelled(true);
				} catch (NullPointerException e) {
				}

			}

			stopService(update);
			setResult(Activity.RESULT_CANCELED);
			finish();

		}

	}

	@Override
	protected void onDestroy() {

		Log.d(TAG, "onDestroy");

		// Unbinds through the application context, the same context bindService used in onStart.
		getApplicationContext().unbindService(upConnection);
		super.onDestroy();
	}

	protected void showAlert() {

		AlertDialog.Builder ad = new AlertDialog.Builder(UpdateActivityB.this)

				// icon
				.setIcon(R.drawable.icon_small)

				// title
				.setTitle(getString(R.string.app_name))
				.setMessage(getString(R.string.skip_alert))

				.setPositiveButton(getString(R.string.ok),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								Log.d(TAG, "ok clicked");
								dialog.dismiss();

								if (isDownloadStarted) {

									isCancelled = true;

									try {
										fUpService.setCancelled(true);
									} catch (NullPointerException e) {
									}

								}

								stopService(update);
								setResult(Activity.RESULT_CANCELED);
								finish();

							}
						})

				.setNegativeButton(getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								Log.d(TAG, "no clicked");
								dialog.dismiss();
							}
						})

		;

		dialog = ad.create();

		// Touching outside the dialog does not dismiss it, so the user must pick one of its
		// buttons.
		dialog.setCanceledOnTouchOutside(false);

		dialog.show();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

		outState.putBoolean(BUNDLE_FROM_REMOTE, fromRemote);
		// Saving the intent, with its receiver, lets a recreated activity reuse it instead of
		// building a new one.
		outState.putParcelable(BUNDLE_UPDATE_INTENT, update);
		outState.putInt(BUNDLE_PROGRESS, progress);

		super.onSaveInstanceState(outState);
	}

}
