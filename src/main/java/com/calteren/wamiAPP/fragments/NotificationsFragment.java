/*
 * Shows the user's push-notification groups as a list of toggles and keeps them in step with a
 * notification server. When no groups are cached, load() starts GCM registration with this
 * fragment as the static listener. A successful registration posts the registration id to the
 * server, and a background task then downloads the groups as JSON and fills the list. Each toggle
 * posts the group choice back, and a failed post flips the group and its button back. All requests
 * share one static HttpClient and build their addresses from the host given by the General
 * application object.
 */
package com.calteren.wamiAPP.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockListFragment;
import com.google.android.gcm.GCMRegistrar;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.calteren.wamiAPP.R;
import com.calteren.wamiAPP.adapter.NotificationsArrayAdapter;
import com.calteren.wamiAPP.json.Group;
import com.calteren.wamiAPP.json.NotifyGroup;
import com.calteren.wamiAPP.log.Log;
import com.calteren.wamiAPP.notifications.GCMIntentService;
import com.calteren.wamiAPP.notifications.GCMUtilities;
import com.calteren.wamiAPP.notifications.OnPushNotificationRegistrationEvent;
import com.calteren.wamiAPP.utils.Utilities;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

import settings.General;

public class NotificationsFragment extends SherlockListFragment implements
		OnPushNotificationRegistrationEvent {

	// Log
	private static final String TAG = "NotificationsFragment";

	// Bundle
	private static final String BUNDLE_NOTIFICATION_GROUP = "ng";

	// Costanti per HTTP Request Post
	protected static HttpClient httpClient;
	/**
	 * These are form field names in the POST body, not HTTP headers: every request sends host and
	 * registration_id, the choice request adds group_id and value, and the subscription adds lang.
	 */
	protected static final String HEADER_LANG = "lang";
	protected static final String HEADER_HOST = "host";
	protected static final String HEADER_REGISTRATION_ID = "registration_id";
	protected static final String HEADER_GROUP_ID = "group_id";
	protected static final String HEADER_GROUP_VALUE = "value";

	/**
	 * Host without a scheme. Every URL builder overwrites it from the application object, so it
	 * holds the last value read.
	 */
	protected static String WAMI_SERVER;

	/**
	 * Last downloaded or restored group list. It is null until a download succeeds, and load()
	 * uses it to choose between registering and showing the cached groups.
	 */
	protected NotifyGroup ng;
	protected DownloadJSONAsyncTask downloadJSONAsyncTask;
	protected TextView errorHeader;
	/**
	 * Set only in onStop. Once it is true, onPostExecute no longer fills the list even when data
	 * arrives, and nothing shown resets it.
	 */
	protected boolean isDownloadTaskCancelled = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// Retrieve by key
			ng = (NotifyGroup) savedInstanceState
					.getParcelable(BUNDLE_NOTIFICATION_GROUP);
		}
		// The cast only works when the app's Application class is General.
		WAMI_SERVER = ((General) getActivity().getApplication())
				.getGCMServerURL();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.notification_fragment,
				container, false);
		return rootView;
	}

	@Override
	public void onStop() {
		Log.d(TAG, "onStop");
		super.onStop();
		// cancel(true) may interrupt the running request. The flag covers a result that is
		// delivered anyway.
		if (downloadJSONAsyncTask != null && !downloadJSONAsyncTask.isCancelled()) {
			isDownloadTaskCancelled = true;
			downloadJSONAsyncTask.cancel(true);
		}
	}

	public boolean hasNotificationGroups() {
		// True only when groups were downloaded or restored, which is the case where load() skips
		// registration.
		return this.ng != null;
	}

	/**
	 * Carica la lista di notifiche.
	 */
	public void load() {
		// Needs the fragment's view, since it uses getListView() and getView(). Each call adds one
		// more header view to the list.
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View errorHeaderView = inflater.inflate(R.layout.error_header_view,
				null);
		errorHeader = (TextView) errorHeaderView
				.findViewById(R.id.txtView_errore_header);
		errorHeader.setVisibility(View.GONE);
		getListView().addHeaderView(errorHeaderView);
		// A list shows its header views only once it has an adapter: set now, the header shows the
		// errors of every path below.
		getListView().setAdapter(null);

		// With no cached groups, GCM registration comes first, and the download only starts from
		// onRegistrationSuccess. With no network, the spinner is hidden and only the error shows.
		if (ng == null) {
			if (Utilities.checkNetworkConnectionNoToast(getActivity())) {
				// The listener is set before initGCM so that a registration callback arriving
				// right away still reaches this fragment.
				setGCMIntentServiceListener();
				try {
					// An UnsupportedOperationException from initGCM is shown as the registration
					// error, and the loading layout stays visible in that case.
					GCMUtilities.initGCM(getActivity());
				} catch (UnsupportedOperationException e) {
					displayError(getString(R.string.registration_notifications_error));
				}
			} else {
				LinearLayout loadingLayout = (LinearLayout) getView()
						.findViewById(R.id.ll_loading);
				loadingLayout.setVisibility(View.GONE);
				displayError(getString(R.string.net_err));
			}
		} else {
			// Restored groups are shown without any network call.
			populateList(ng);
			LinearLayout loadingLayout = (LinearLayout) getView().findViewById(R.id.ll_loading);
			loadingLayout.setVisibility(View.GONE);
		}
	}

	protected void setGCMIntentServiceListener() {
		GCMIntentService.setOnPushNotificationRegistrationEventListener(this);
	}

	@Override
	public void onDestroy() {
		// The listener is static: a later registration must not reach this fragment once it is gone.
		if (GCMIntentService.getOnPushNotificationRegistrationEventListener() == this) {
			GCMIntentService.setOnPushNotificationRegistrationEventListener(null);
		}
		super.onDestroy();
	}

	@Override
	public void onRegistrationSuccess() {
		// get() waits for the POST, so this method blocks its calling thread until the request
		// ends. A result of 1 means HTTP 200, and 0 covers any other status or any caught
		// exception.
		SendRegistrationIdAsyncTask task = new SendRegistrationIdAsyncTask(
				getActivity());
		try {
			int result = task.execute().get();
			if (result == 1) {
				// The fragment may be detached by the time the POST returns; if so, no download is
				// started.
				if (getActivity() != null) {
					// Must call within the MainThread
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Log.e(TAG ,"Avvio DOWNLOAD DEL JSON DEI GRUPPI");
							// Kept in the field so that onStop can cancel it.
							downloadJSONAsyncTask = new DownloadJSONAsyncTask();
							downloadJSONAsyncTask.execute();
						}
					});
				}
			} else {
				displayError(getString(R.string.net_err));
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
			displayError(getString(R.string.net_err));
		} catch (ExecutionException e) {
			e.printStackTrace();
			displayError(getString(R.string.net_err));
		}
	}

	@Override
	public void onRegistrationFailure(final String GCMError) {
		// The callback may come from a background thread, so the view is changed on the UI thread.
		// The getView() check covers a view that has already been destroyed.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (getView() != null) {
					LinearLayout loadingLayout = (LinearLayout) getView().findViewById(R.id.ll_loading);
					loadingLayout.setVisibility(View.GONE);
				}
				String msg_error = getString(R.string.registration_notifications_error);
				// Only the ACCOUNT_MISSING code gets its own message; every other code shows the
				// generic registration error.
				if (GCMError.equals("ACCOUNT_MISSING")) {
					msg_error = getString(R.string.google_account_missing);
				}
				displayError(msg_error);
			}
		});
	}

	@Override
	public void onUnregistrationSuccess(String registrationID) {
		Log.d(TAG, "UnregistrationSuccess");
	}

	@SuppressWarnings("unused")
	protected class DownloadJSONAsyncTask extends
			AsyncTask<Void, Void, NotifyGroup> {

		protected void onPreExecute() {
			super.onPreExecute();
		};

		@Override
		protected NotifyGroup doInBackground(Void... voids) {
			// This local shadows the field, but downloadJSON also assigns the field, and that
			// field is what onSaveInstanceState saves.
			NotifyGroup ng = downloadJSON();
			if (ng == null) {
				// displayError posts to the main looper, so calling it from doInBackground is
				// fine.
				displayError(getString(R.string.net_err));
			}
			return ng;
		}

		@Override
		protected void onPostExecute(NotifyGroup data) {
			super.onPostExecute(data);
			// On null data the list keeps its empty adapter and the error header explains why.
			if (data != null && !isDownloadTaskCancelled) {
				populateList(data);
			}
			// The spinner is hidden whatever the outcome.
			LinearLayout loadingLayout = (LinearLayout) getView().findViewById(R.id.ll_loading);
			loadingLayout.setVisibility(View.GONE);
		}
	}

	protected void displayError(final String msg) {
		Log.d(TAG, "displayError");
		// Also called from background threads: the header is changed on the UI thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// errorHeader is assigned in load(), so load() must run before any error can be
				// displayed.
				errorHeader.setText(msg);
				errorHeader.setVisibility(View.VISIBLE);
			}
		});
	}

	protected NotifyGroup downloadJSON() {
		Log.d(TAG, "downloadJSON");
		if (httpClient == null) {
			httpClient = new DefaultHttpClient();
		}
		HttpPost loginPost = new HttpPost(
				getJsonNotficationChoiceUrl(getActivity()));
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		nameValuePairs.add(new BasicNameValuePair(HEADER_HOST,
				getHostUrl(getActivity())));
		nameValuePairs.add(new BasicNameValuePair(HEADER_REGISTRATION_ID,
				GCMRegistrar.getRegistrationId(getActivity())));
		// Cleared first, so a failed or non-200 request returns null and also drops the cached
		// groups.
		ng = null;
		try {
			// Set UrlEncodedFormEntity
			loginPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			// Set HTTP Post Response
			HttpResponse loginPostResponse = httpClient.execute(loginPost);
			Log.d(TAG, loginPostResponse.getStatusLine().toString());
			// Only status 200 is parsed, by reading the body as JSON into NotifyGroup. Any other
			// status shows the network error and returns null.
			if (loginPostResponse.getStatusLine().getStatusCode() == 200) {
				InputStreamReader json = new InputStreamReader(loginPostResponse
						.getEntity().getContent());
				Gson g = new Gson();
				ng = g.fromJson(json, NotifyGroup.class);
				Log.d(TAG, "Content " + ng.toString());
			} else {
				displayError(getString(R.string.net_err));
			}
			// Consumes the content of the post response
			loginPostResponse.getEntity().consumeContent();
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JsonParseException jpe) {
			jpe.printStackTrace();
		}catch (NullPointerException npe) {
			npe.printStackTrace();
		}
		return ng;
	}

	protected void populateList(NotifyGroup ng) {
		Log.d(TAG, "populateList");
		// The list is changed in place, so the removal also alters the stored ng.
		List<Group> groups = ng.getGroups();
		// rimuovo gruppo id=1 e name =tutti
		for (int i = 0; i < groups.size(); i++) {
			if (groups.get(i).getId().equals("1")
					&& groups.get(i).getName().equals("Tutti")) {
				groups.remove(i);
			}
		}
		// Replaces the null adapter set in load(); the error header stays above the groups.
		NotificationsArrayAdapter adp = new NotificationsArrayAdapter(
				getActivity(), this, R.layout.notification_list_item, groups);
		getListView().setAdapter(adp);
	}

	/**
	 * Meant to run off the UI thread, since SendNotificationChoiceAsyncTask calls it from
	 * doInBackground. It returns true only on HTTP 200. Every failure, whether a non-200 status or
	 * a caught exception, resets the group and button before returning false.
	 */
	protected static boolean sendNotificationChoice(
			final SherlockListFragment fragment, Group group, final CompoundButton button) {
		Log.d(TAG, "sendNotificationChoice");
		if (httpClient == null) {
			httpClient = new DefaultHttpClient();
		}
		HttpPost loginPost = new HttpPost(
				getNotificationChoiceUrl(fragment.getActivity()));
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
		nameValuePairs.add(new BasicNameValuePair(HEADER_HOST,
				getHostUrl(fragment.getActivity())));
		nameValuePairs.add(new BasicNameValuePair(HEADER_REGISTRATION_ID,
				GCMRegistrar.getRegistrationId(fragment.getActivity())));
		nameValuePairs.add(new BasicNameValuePair(HEADER_GROUP_ID, group
				.getId()));
		// The group already holds its new value. For example, switching a group on gives true,
		// which is sent as value=1.
		if (group.getValue()) {
			nameValuePairs.add(new BasicNameValuePair(HEADER_GROUP_VALUE, "1"));
		} else {
			nameValuePairs.add(new BasicNameValuePair(HEADER_GROUP_VALUE, "0"));
		}

		try {
			// Set UrlEncodedFormEntity
			loginPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			// Set HTTP Post Response
			HttpResponse loginPostResponse = httpClient.execute(loginPost);
			Log.d(TAG, "sendNotificationChoice Status "
					+ loginPostResponse.getStatusLine().getStatusCode());
			// The content is consumed on both branches so the shared client's connection is
			// released.
			if (loginPostResponse.getStatusLine().getStatusCode() == 200) {
				loginPostResponse.getEntity().consumeContent();
				return true;
			} else {
				loginPostResponse.getEntity().consumeContent();
				resetButtonGroup(group, fragment.getActivity(), button);
				return false;
			}
		} catch (UnsupportedEncodingException e) {
			resetButtonGroup(group, fragment.getActivity(), button);
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			resetButtonGroup(group, fragment.getActivity(), button);
			e.printStackTrace();
		} catch (IOException e) {
			resetButtonGroup(group, fragment.getActivity(), button);
			e.printStackTrace();
		}catch (NullPointerException npe) {
			resetButtonGroup(group, fragment.getActivity(), button);
			npe.printStackTrace();
		}
		return false;
	}

	private static void resetButtonGroup(Group group, final Activity context, final CompoundButton button) {
		// The choice was not taken: the group and its button go back to the value before the toggle.
		group.setValue(!group.getValue());
		final boolean flag = group.getValue();
		// Called from a background thread, so the toast and setChecked are posted to the UI
		// thread.
		context.runOnUiThread(new Runnable() {          
		    @Override
		    public void run() {
		    	Toast.makeText(context, context.getString(R.string.net_err), Toast.LENGTH_LONG).show();
		    	button.setChecked(flag);
		    }
		});
	}

	/**
	 * Sends one group choice in the background. It carries the fragment, the group and the toggled
	 * button so that a failure can undo the toggle.
	 */
	public static class SendNotificationChoiceAsyncTask extends
			AsyncTask<Void, Void, Boolean> {
		private Group group;
		private SherlockListFragment fragment;
		private CompoundButton button;

		public SendNotificationChoiceAsyncTask(SherlockListFragment fragment,
				Group group, CompoundButton button) {
			this.group = group;
			this.fragment = fragment;
			this.button = button;
		}

		@Override
		protected Boolean doInBackground(Void... voids) {
			// The boolean result is dropped and null is returned; the only visible effect of a
			// failure comes from resetButtonGroup.
			sendNotificationChoice(fragment, group, button);
			return null;
		}
	}

	/**
	 * Posts host, registration id and language to the subscription URL. It yields 1 on HTTP 200
	 * and 0 for any other status or a caught exception.
	 */
	public static class SendRegistrationIdAsyncTask extends
			AsyncTask<Void, Void, Integer> {
		private Context context;

		public SendRegistrationIdAsyncTask(Context context) {
			super();
			this.context = context;
		}

		@Override
		protected Integer doInBackground(Void... voids) {
			if (httpClient == null) {
				httpClient = new DefaultHttpClient();
			}
			HttpPost loginPost = new HttpPost(
					getSubscriptionPushNotificationUrl(context));
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
					3);
			nameValuePairs.add(new BasicNameValuePair(HEADER_HOST,
					getHostUrl(context)));
			nameValuePairs.add(new BasicNameValuePair(HEADER_REGISTRATION_ID,
					GCMRegistrar.getRegistrationId(context)));
			// The language comes from the default locale, for example "en". A null or empty
			// language falls back to "it".
			if (Locale.getDefault().getLanguage() == null || Locale.getDefault().getLanguage().equals("")) {
				nameValuePairs.add(new BasicNameValuePair(HEADER_LANG, "it"));
			} else {
				nameValuePairs.add(new BasicNameValuePair(HEADER_LANG, Locale
						.getDefault().getLanguage()));
			}
			try {
				// Set UrlEncodedFormEntity
				loginPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				// Only on mobile data and on API 17 is this Accept header set, as the log line
				// about HTTP 406 records.
				if (Utilities.isConnectedMobileData(context) && android.os.Build.VERSION.SDK_INT==android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
					Log.d(TAG, "Connessione dati mobile - insertHeader per problema HTTP 406");
					loginPost.setHeader("Accept", "application*/*");		
				}
				// Set HTTP Post Response
				HttpResponse loginPostResponse = httpClient.execute(loginPost);
				Log.d(TAG, loginPostResponse.getStatusLine().toString());
				if (loginPostResponse.getStatusLine().getStatusCode() == 200) {
					Log.d(TAG, "Registration id GCM inviato correttamente al server");
					// The content is consumed before either return so the shared client can reuse
					// its connection.
					loginPostResponse.getEntity().consumeContent();
					return 1;
				} else {
					loginPostResponse.getEntity().consumeContent();
					return 0;
				}

			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}catch (NullPointerException npe) {
				npe.printStackTrace();
			}
			// Reached only after one of the caught exceptions.
			return 0;
		}
	}

	@SuppressLint("NewApi")
	public static void sendRegistrationIDToServer(Context context,
			boolean downloadJSON) {
		// Fire-and-forget: the id is sent in the background, and the result is neither awaited nor
		// reported.
		Log.d(TAG,
				"sendRegistrationID to "
						+ getSubscriptionPushNotificationUrl(context));
		// controllo versione per l'utilizzo dell'ExecuteOnExecuter
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// From Honeycomb on, executeOnExecutor puts the task on the thread pool instead of
			// queuing it behind other AsyncTasks on the default serial executor.
			new SendRegistrationIdAsyncTask(context).executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, null);
		} else {
			new SendRegistrationIdAsyncTask(context).execute();
		}
	}

	protected static String getHostUrl(Context context) {
		WAMI_SERVER = ((General) context.getApplicationContext())
				.getGCMServerURL();
		return "http://" + WAMI_SERVER;
	}

	protected static String getSubscriptionPushNotificationUrl(
			Context context) {
		WAMI_SERVER = ((General) context.getApplicationContext())
				.getGCMServerURL();
		return "http://" + WAMI_SERVER + "/sub_android_push";
	}

	protected static String getJsonNotficationChoiceUrl(Context context) {
		WAMI_SERVER = ((General) context.getApplicationContext())
				.getGCMServerURL();
		return "http://" + WAMI_SERVER + "/push_json.json";
	}

	protected static String getNotificationChoiceUrl(Context context) {
		WAMI_SERVER = ((General) context.getApplicationContext())
				.getGCMServerURL();
		return "http://" + WAMI_SERVER + "/change_android_subscribe_push";
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// ng may be null here; onCreate reads it back only when a bundle exists.
		outState.putParcelable(BUNDLE_NOTIFICATION_GROUP, ng);
		super.onSaveInstanceState(outState);
	}

}
