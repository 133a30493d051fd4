/*
 * Shows the events of a chosen day, downloaded as JSON, copied into a per-date file in the app
 * cache directory, and read back from that file when there is no network or the download fails.
 * loadEventsOfDate drives the flow: it picks the vertical or horizontal list, adds the header
 * views, clears the adapter, and then either starts an EventAsync or reads the cache. The task and
 * the cache reader both write the shared events_list, and updateView binds that list to whichever
 * list is active. The hosting activity must implement EventListInterface, which receives taps on
 * either list.
 */
package com.calteren.wamiAPP.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.OkHttpClient;
import com.calteren.wamiAPP.R;
import com.calteren.wamiAPP.adapter.EventAdapter;
import com.calteren.wamiAPP.adapter.TwoWayView;
import com.calteren.wamiAPP.announcements.Event;
import com.calteren.wamiAPP.announcements.EventNewsManager;
import com.calteren.wamiAPP.log.Log;
import com.calteren.wamiAPP.utils.Utilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;

public class EventListFragment extends SherlockListFragment implements AdapterView.OnItemClickListener {
	private static final String TAG = "EventListFragment";
	private static final String BUNDLE_EVENTS = "event_list";

	/**
	 * Written by the background task, the cache reader, setEvents and restored state. It can
	 * become null when Gson parses an empty body or a bundle lacks the key, which is why hasEvents
	 * checks for null.
	 */
	protected ArrayList<Event> events_list = new ArrayList<Event>();
	/**
	 * Non-null only in the vertical layout; setList sets it to null when the standard list is
	 * GONE, and the other methods use that null as their layout test.
	 */
	protected ListView listView;
	protected TextView errorHeader;
	protected TextView messageHeader;
	protected TwoWayView hListView;
	/**
	 * Kept so that a new date or onStop can cancel the download in flight.
	 */
	protected EventAsync request;
	protected EventListInterface listener;

	public interface EventListInterface {
		void onClickEvent(Event event);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i(TAG, "onCreateView");
		setRetainInstance(true);

		View view = inflater.inflate(R.layout.event_list, container, false);

		// Restored events are not bound here; onResume shows them through updateView, so only the
		// loading spinner is hidden.
		if (savedInstanceState != null) {
			Log.d(TAG, "Prelievo da onSaveInstanceState");
			events_list = savedInstanceState.getParcelableArrayList(BUNDLE_EVENTS);
			setVisibilityProgressLoading(view,false);
		}

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		this.setList();
	}

	private void setList() {
		Log.i(TAG, "setList");

		listView = getListView();
		// The layout chooses the orientation: a GONE standard list means the horizontal TwoWayView
		// is the one to fill and listen to.
		if (listView != null && listView.getVisibility() == View.GONE) {
			Log.i(TAG, "In orizzontale");
			listView = null;
			hListView = (TwoWayView) ((getView()).findViewById(R.id.horizontalList));
			hListView.setOnItemClickListener(this);
			hListView.setOnScrollListener(new ScrollListener());
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A failed cast is rethrown with a message naming the interface the activity lacks.
			listener = (EventListInterface) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement .EventListInterface");
		}
	}

	public boolean hasEvents() {
		return (events_list!=null && events_list.size() > 0);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		Utilities.performHapticFeedBack(getActivity(), v);
		// Header views take the first list positions, so the instanceof check ignores taps on
		// them.
		if (listView != null // #Equivale alla verifica del tipo di layout:
								// entrambe te lo dicono, mi piace entrambe
				&& getListView().getAdapter().getItem(position) instanceof Event)
			listener.onClickEvent((Event) getListView().getAdapter()
					.getItem(position));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		Utilities.performHapticFeedBack(getActivity(), v);
		// Registered only on the horizontal list, which has no header views, so every item here is
		// an Event.
		listener.onClickEvent((Event) parent.getItemAtPosition(position));
	}

	public ArrayList<Event> getEvents() {
		return events_list;
	}

	public void setEvents(ArrayList<Event> events) {
		this.events_list = events;
	}

	public void loadEventsOfDate(int day, int month, int year) {
		Log.i(TAG, "loadEventsOfDate: " + day + "-" + month + "-" + year);
		// Order matters: setList must run first so setHeaderView and cleanList know which list is
		// active, and the headers must exist before the offline branch uses errorHeader.
		setList();
		setHeaderView();
		cleanList();
		if (Utilities.checkNetworkConnectionNoToast(getActivity())) {
			// A running request for an earlier date is cancelled so that its result does not
			// replace the new date's list.
			if (request != null && request.getStatus() == AsyncTask.Status.RUNNING) {
				request.cancel(true);
			}
			request = new EventAsync(day, month, year);
			request.execute();
		} else {
			// The header may still say that an earlier day had no events.
			errorHeader.setText(R.string.net_err);
			errorHeader.setVisibility(View.VISIBLE);
			readFromFileInCache(day, month, year);
		}
	}

	private void cleanList() {
		setAdapter(null);
		// In the horizontal layout setAdapter(null) installs an empty EventAdapter, and this step
		// then leaves the TwoWayView with no adapter at all.
		if (listView == null || listView.getVisibility() == View.GONE) {
			hListView.setAdapter(null);
		}
	}

	private void setHeaderView() {
		Log.d(TAG, "setHeaderView");
		// The header views are created once and afterwards only hidden.
		if (errorHeader == null) {
			View header = getActivity().getLayoutInflater().inflate(
					R.layout.error_header_view, null);
			errorHeader = (TextView) header
					.findViewById(R.id.txtView_errore_header);
			errorHeader.setText(R.string.net_err);
			errorHeader.setVisibility(View.GONE);
			// In the vertical layout the header becomes a list header view; in the horizontal
			// layout it goes into ll_header above the list.
			if (listView != null)
				listView.addHeaderView(header);
			else {
				LinearLayout ll = (LinearLayout) (getView())
						.findViewById(R.id.ll_header);
				ll.addView(header);
			}

		} else
			errorHeader.setVisibility(View.GONE);

		// Stessa cosa per il messageHeader.
		if (messageHeader == null) {
			View header = getActivity().getLayoutInflater().inflate(
					R.layout.message_header_view, null);
			messageHeader = (TextView) header
					.findViewById(R.id.txtView_message_header);
			messageHeader.setText(R.string.no_events_available);
			messageHeader.setVisibility(View.GONE);
			if (listView != null)
				listView.addHeaderView(header);
			else {
				LinearLayout ll = (LinearLayout) (getView())
						.findViewById(R.id.ll_header);
				ll.addView(header);
			}

		} else
			messageHeader.setVisibility(View.GONE);

	}

	/**
	 * Static and given the view explicitly because onCreateView calls it before getView can return
	 * that view.
	 */
	protected static void setVisibilityProgressLoading(View view, boolean visible) {
		LinearLayout ll = (LinearLayout) view.findViewById(R.id.ll_loading);
		if (visible)
			ll.setVisibility(View.VISIBLE);
		else
			ll.setVisibility(View.GONE);
	}

	@Override
	public void onStop() {
		// Stops the download so it does not deliver results after the fragment has stopped.
		if (request != null && !request.isCancelled())
			request.cancel(true);
		super.onStop();
	}

	@Override
	public void onResume() {
		Log.d(TAG, "onResume");
		super.onResume();
		// Rebinds retained or restored events when the fragment comes back.
		if (hasEvents())
			updateView();
	}

	private void setAdapter(EventAdapter adapter) {
		if (listView != null)
			setListAdapter(adapter);
		else if(adapter == null){
			hListView.setAdapter(new EventAdapter(getActivity(), R.layout.event_list_item, new ArrayList<Event>()));
		}
		else
			hListView.setAdapter(adapter);
	}

	protected void updateView() {
		Log.d(TAG, "updateView");
		// The error header is shown whenever the device is offline, even when cached events are
		// bound below. The no-events message appears only if the list is empty and the error
		// header is not visible, so the two headers do not both show.
		if (!Utilities.checkNetworkConnectionNoToast(getActivity())) {
			Log.d(TAG, "updateView - No Network connection");
			errorHeader.setVisibility(View.VISIBLE);
		}
		if (hasEvents()) {
			EventAdapter adapter = new EventAdapter(getActivity(),
					R.layout.event_list_item, events_list);
			setAdapter(adapter);
			messageHeader.setVisibility(View.GONE);
		} else if (errorHeader != null && errorHeader.getVisibility() != View.VISIBLE)
			messageHeader.setVisibility(View.VISIBLE);

		setVisibilityProgressLoading(getView(),false);
	}

	protected class EventAsync extends AsyncTask<Void, String, Integer> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			setVisibilityProgressLoading(getView(),true);
		}

		/**
		 * Result codes passed from doInBackground to onPostExecute.
		 */
		private static final int OK_CODE = 0;
		private static final int NET_ERR_CODE = 1;
		private static final int NO_EVENTS_CODE = 2;
		private int day, month, year;
		private HttpURLConnection response = null;

		public EventAsync(int day, int month, int year) {
			this.day = day;
			this.month = month;
			this.year = year;
		}

		@Override
		protected Integer doInBackground(Void... params) {
			String url = EventNewsManager.getEventsUrlXML(getActivity(), day,
					month, year);

			Log.d(TAG, "doInBackground: " + url);
			OkHttpClient httpclient = new OkHttpClient();
			int resultCode = NET_ERR_CODE;
			// Reset before the download, so a failure leaves an empty list until the cache is
			// read.
			events_list = new ArrayList<Event>();

			try {

				HttpURLConnection con = httpclient.open(new URL(url));
				response = con;


				if (response.getResponseCode() == 200) {
					// The body is first copied to the cache file and then parsed from that file,
					// so each successful copy refreshes the cached entry for that date.
					InputStream is = saveFileInCache(response.getInputStream(),
							day, month, year);
					// A null stream means the copy failed; resultCode stays NET_ERR_CODE, so
					// onPostExecute falls back to readFromFileInCache.
					if (is != null) {
						Log.d(TAG, "Salvataggio in cache avvenuto con successo");
						InputStreamReader reader = new InputStreamReader(is);
						Type listType = new TypeToken<ArrayList<Event>>() {
						}.getType();

						// Gson returns null for an empty body, and hasEvents then maps that to
						// NO_EVENTS_CODE.
						events_list = new Gson().fromJson(reader, listType);

						reader.close();
						is.close();
						if (hasEvents())
							resultCode = OK_CODE;
						else
							resultCode = NO_EVENTS_CODE;
					} else
						Log.d(TAG, "Salvataggio su cache NON riuscito");

				} else {
					Log.d(TAG, "EventAsyncTask - Codice HTTP: "
							+ response.getResponseCode());
					resultCode = NET_ERR_CODE;
				}
				response.disconnect();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				resultCode = NET_ERR_CODE;
			} catch (IOException e) {
				e.printStackTrace();
				resultCode = NET_ERR_CODE;
			} catch (IllegalStateException e) {
				e.printStackTrace();
				resultCode = NET_ERR_CODE;
			} catch (JsonParseException e) {
				e.printStackTrace();
				resultCode = NET_ERR_CODE;
			} catch (NullPointerException npe) {
				npe.printStackTrace();
				resultCode = NET_ERR_CODE;
			}

			return resultCode;
		}

		@Override
		protected void onPostExecute(Integer resultCode) {
			// The no-events case puts its text in errorHeader rather than messageHeader and does
			// not call updateView, so the adapter that cleanList emptied stays empty.
			switch (resultCode) {
			case NET_ERR_CODE:
				readFromFileInCache(day, month, year);
				break;
			case OK_CODE:
				updateView();
				break;
			case NO_EVENTS_CODE:
				setVisibilityProgressLoading(getView(),false);
				errorHeader.setText(getString(R.string.no_events_available));
				errorHeader.setVisibility(View.VISIBLE);
				break;
			}
		}
	}

	protected InputStream saveFileInCache(InputStream is, int day, int month,
			int year) {
		FileInputStream stream = null;
		if (getActivity() != null) {
			File cacheDir = getActivity().getCacheDir();

			StringBuilder fileName = new StringBuilder();
			// The name is the day, month and year joined by hyphens with no zero padding, plus
			// .json; readFromFileInCache builds the same name, and the two must stay in sync.
			fileName.append(day).append("-").append(month).append("-")
					.append(year).append(".json");

			File downloadingMediaFile = new File(cacheDir,
					fileName.toString());

			// The copy uses 1024-byte chunks. On any IOException other than FileNotFoundException
			// the partial file is deleted and null is returned, so no truncated JSON stays in the
			// cache.
			try {
				FileOutputStream fos = new FileOutputStream(downloadingMediaFile);
				byte[] bytes = new byte[1024];
				while (true) {
					int read = is.read(bytes);
					if (read == -1)
						break;
					fos.write(bytes, 0, read);
				}
				is.close();
				fos.close();
			} catch (FileNotFoundException e) {
				android.util.Log.d(TAG, "File " + fileName.toString()
						+ " non presente in cache");
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				downloadingMediaFile.delete();
				return null;
			}

			try {
				// Returns a new stream over the written file for the caller to parse and close. It
				// stays null when the activity is detached or the file cannot be opened.
				stream = new FileInputStream(downloadingMediaFile);
			} catch (FileNotFoundException e) {
			}
		}
		return stream;
	}

	/**
	 * Does nothing while the fragment is detached. A missing or unparsable file shows the network
	 * error and binds an empty list.
	 */
	protected void readFromFileInCache(int day, int month, int year) {
		Log.d(TAG, "readFromFileInCache");
		if (getActivity() != null) {
			File cacheDir = getActivity().getCacheDir();

			StringBuilder fileName = new StringBuilder();
			fileName.append(day).append("-").append(month).append("-")
					.append(year).append(".json");

			File downloadingMediaFile = new File(cacheDir,
					fileName.toString());

			try {
				InputStream is = new FileInputStream(downloadingMediaFile);
				InputStreamReader reader = new InputStreamReader(is);
				Type listType = new TypeToken<ArrayList<Event>>() {
				}.getType();

				events_list = new Gson().fromJson(reader, listType);

				updateView();

			} catch (IOException | JsonParseException e) {
				e.printStackTrace();
				errorHeader.setText(getString(R.string.net_err));
				errorHeader.setVisibility(View.VISIBLE);
				events_list = new ArrayList<Event>();

				updateView();
			}
			setVisibilityProgressLoading(getView(),false);
		}
		
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		Log.d(TAG, "onSaveInstanceState");
		// Event must be Parcelable for this bundle entry; onCreateView reads it back.
		outState.putParcelableArrayList(BUNDLE_EVENTS, events_list);
		super.onSaveInstanceState(outState);
	}

	@SuppressLint("NewApi")
	class ScrollListener implements TwoWayView.OnScrollListener {
		boolean aligned;
		int itemToSelect = 0;

		@Override
		public void onScrollStateChanged(TwoWayView view, int scrollState) {
			// 1: touch scroll
			if (scrollState == 1) {
				aligned = false;
			}
			// 0: idle
			if (scrollState == 0) {
				// aligned limits the snap to once per touch gesture; it stays true until the next
				// touch scroll clears it.
				if (!aligned) {
					Log.d(TAG, "onScrollStateChanged");
					hListView.setSelection(itemToSelect);
				}
				aligned = true;
			}
		}

		@Override
		public void onScroll(TwoWayView view, int topElementIndex, int length,
				int totalItemCount) {
			itemToSelect = topElementIndex + length / 2;
		}

	}
}
