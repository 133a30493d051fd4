/*
 * Shows one news item, given directly through loadNews or found by downloading the news list in
 * NewsAsync and taking the entry at news_row. The host activity must implement
 * NewsDetailFragmentInterface and is told about each item shown and each list downloaded.
 * updateView draws the title, the Markdown description, the date and the image, and sets up the
 * button that opens the item's category. The share item appears in the options menu only after the
 * host reports the fragment visible, and the share texts are built from selectedNews by the
 * ShareContentInterface getters. Analytics hits are sent only when the application's debug flag is
 * off.
 */
package com.calteren.wamiAPP.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Logger;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.picasso.Picasso;
import com.calteren.wamiAPP.NewsActivity;
import com.calteren.wamiAPP.R;
import com.calteren.wamiAPP.analytics.WamiAnalytics;
import com.calteren.wamiAPP.announcements.EventNewsManager;
import com.calteren.wamiAPP.announcements.News;
import com.calteren.wamiAPP.json.category.ItemChildren;
import com.calteren.wamiAPP.log.Log;
import com.calteren.wamiAPP.utils.ShareManager;
import com.calteren.wamiAPP.utils.Utilities;

import in.uncod.android.bypass.Bypass;

import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;

import settings.General;

public class NewsDetailFragment extends SherlockFragment implements
		ShareManager.ShareContentInterface, android.view.View.OnClickListener {
	private static final String TAG = "NewsDetailFragment";
	/**
	 * A category id equal to this value hides the more-info button in handleLinkToLeafButton.
	 */
	private static final int NO_LINK_DEFINED = -1;
	private static final String BUNDLE_NEWS_ROW = "news_row";
	private static final String BUNDLE_SELECTED_NEWS = "sel_news";
	/**
	 * Item id of the share menu entry, matched in onOptionsItemSelected.
	 */
	public static final int SHARE = 6;

	protected News selectedNews;
	/**
	 * Index into the downloaded news list; -1 until loadNewsFromNotification sets it, and saved
	 * and restored through the instance state bundle.
	 */
	protected int news_row = -1;
	/**
	 * Kept so handleLinkToLeafButton can tell whether the options menu has been created yet.
	 */
	protected Menu menu_2;
	protected MenuInflater menuInflater;
	protected NewsDetailFragmentInterface listener;

	/*
	 * Tracker Google Analytics
	 */
	private GoogleAnalytics gAn;
	/**
	 * Stays null in debug mode or when getting the tracker throws, and onStart then sends nothing.
	 */
	private Tracker tracker;

	/**
	 * The host activity is cast to this in onAttach, so updateView and NewsAsync can call listener
	 * without a null check.
	 */
	public interface NewsDetailFragmentInterface {
		public void onNewsRetrieved(News news);

		public void onListNewsRetrieved(ArrayList<News> list);
	}

	/*
	 * Async task
	 */
	private AsyncTask<String, String, Void> newsAsyncTask;
	/**
	 * Whether this fragment is currently visible
	 */
	private boolean isFragmentVisible = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");

		// Restores the item and row when the fragment is recreated from a saved state; otherwise
		// the field defaults stay.
		if (savedInstanceState != null) {
			selectedNews = savedInstanceState
					.getParcelable(BUNDLE_SELECTED_NEWS);
			news_row = savedInstanceState.getInt(BUNDLE_NEWS_ROW);
		}

		setHasOptionsMenu(true);
		// The instance is kept across configuration changes, so selectedNews, news_row and a
		// running newsAsyncTask survive a rotation.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater
				.inflate(R.layout.news_detail_fragment, container, false);

		// The tracker is set up here, once the activity and its application are reachable, and
		// only when debug is off.
		if (!((General) getActivity().getApplication()).isDebugOn()) {
			gAn = GoogleAnalytics.getInstance(getActivity());
			gAn.getLogger().setLogLevel(Logger.LogLevel.WARNING);
			try {
				tracker = gAn.getTracker(((General) getActivity()
						.getApplication()).getTrackingID());
			} catch (NullPointerException e) {
				Log.e(TAG, "impossible to instantiate tracker from general");
				e.printStackTrace();
			}
		}
		return v;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Failing fast here means listener is always set once the fragment is attached.
		if (!(activity instanceof NewsDetailFragmentInterface)) {
			throw new ClassCastException(activity.toString()
					+ " must implement .NewsDetailFragmentInterface");
		} else {
			listener = (NewsDetailFragmentInterface) activity;
		}
	}

	@Override
	public void onStop() {
		// Async task cancellation
		if (newsAsyncTask != null && !newsAsyncTask.isCancelled()
				&& newsAsyncTask.getStatus() != AsyncTask.Status.FINISHED) {
			newsAsyncTask.cancel(true);
		}
		super.onStop();
	}

	/**
	 * Invoked when the Fragment visibility changes
	 */
	public void onVisibilityChanged(boolean visible) {
		Log.d(TAG, "onVisibilityChanged: " + visible);
		isFragmentVisible = visible;
		// Makes the activity rebuild its menu, which calls onCreateOptionsMenu again with the new
		// value of isFragmentVisible.
		getSherlockActivity().supportInvalidateOptionsMenu();
	}

	@SuppressLint("InlinedApi")
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		Log.d(TAG, "onCreateOptionsMenu");

		menuInflater = inflater;
		menu_2 = menu;
		// A hidden fragment adds no items, so its share entry cannot show alongside another
		// fragment's menu.
		if (isFragmentVisible) {
			// share
			menu.add(1, SHARE, 0, getString(R.string.share))
					.setIcon(R.drawable.condividi_light)
					.setShowAsAction(
							MenuItem.SHOW_AS_ACTION_ALWAYS);

			// The extra menu and the more-info button are set only once an item is loaded;
			// otherwise updateView handles the button later.
			if (selectedNews != null) {
				inflater.inflate(R.menu.nlevel_menu, menu);
				handleLinkToLeafButton();
			}
		}

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Log.d(TAG, "onOptionsItemSelected");
		boolean wasHandled = true;

		switch (item.getItemId()) {
		case SHARE:
			ShareManager manager = new ShareManager(getActivity());
			// Passes this fragment as the ShareContentInterface, so the shared content comes from
			// the getters below.
			manager.share(this);
			break;

		default:
			wasHandled = super.onOptionsItemSelected(item);
			break;
		}
		return wasHandled;
	}

	/**
	 * Update activity Menu
	 * 
	 */
	public void setMenu(Menu menu, MenuInflater menuInflater) {
		Log.d(TAG, "setMenu");

		menu_2 = menu;
		this.menuInflater = menuInflater;
	}

	// check if coming from Push notification
	public void loadNewsFromNotification(int news_row) {
		this.news_row = news_row;
		Log.d(TAG, "News row: " + this.news_row);
		// A new task object is needed for each load because an AsyncTask runs only once.
		newsAsyncTask = new NewsAsync();
		newsAsyncTask.execute(((General) getActivity().getApplication())
				.getNewsXMLURL());
	}

	/**
	 * Needs the view to exist, because updateView looks up its widgets at once.
	 */
	public void loadNews(News news) {
		selectedNews = news;
		updateView();
	}

	public void reloadNews() {
		updateView();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Restart a notification load that was cancelled in onStop
		if (newsAsyncTask != null && newsAsyncTask.isCancelled()) {
			loadNewsFromNotification(news_row);
		}
		/*
		 * Tracker if debug off
		 */
		if (!((General) getActivity().getApplication()).isDebugOn()) {
			// Both the custom tracker and Google Analytics get the title each time the fragment
			// starts with an item loaded.
			if (tracker != null && selectedNews != null) {
				Log.w(TAG, "invio al tracker: " + selectedNews.getTitle());
				// custom
				WamiAnalytics.WamiTracker wamit = WamiAnalytics.getInstance(getActivity(),
						((General) getActivity().getApplication()).getWamiID());
				wamit.send(selectedNews.getTitle(), "news",
						selectedNews.getCategoryId());
				// The title is set on the tracker before the app view hit is built, so the hit
				// carries it.
				tracker.set("&cd", selectedNews.getTitle());
				tracker.send(MapBuilder.createAppView().build());
			}
		}
	}

	@SuppressLint("InlinedApi")
	private void handleLinkToLeafButton() {
		// When the menu is missing, the button is left as it is.
		if (menu_2 == null) {
			Log.d(TAG, "handleLinkToLeafButton - Menu == NULL");
		} else {
			if (selectedNews != null) {
				Log.d(TAG,
						"handleLinkToLeaf " + selectedNews.getCategoryId() + "");
			}
			// It needs getView() to exist and selectedNews to be non-null, because the category id
			// is read below.
			Button btnMoreInfo = (Button) getView().findViewById(
					R.id.btnMoreInfo);
			if (selectedNews.getCategoryId() == NO_LINK_DEFINED) {
				btnMoreInfo.setVisibility(View.GONE);
			} else {
				btnMoreInfo.setVisibility(View.VISIBLE);
				btnMoreInfo.setOnClickListener(this);
			}
		}
	}

	@Override
	public void onClick(View v) {
		Utilities.performHapticFeedBack(getActivity(), v);
		if (v.getId() == R.id.btnMoreInfo) {
			// Opens the category whose id is stored in the news item; the button is only clickable
			// when that id is not NO_LINK_DEFINED.
			NewsActivity.startLinkToLeaf(getActivity(), ItemChildren
					.getItemChildren(getActivity(), selectedNews
							.getCategoryId()));
		}
	}

	protected void updateView() {
		Log.d(TAG, "UpdateView - News row " + news_row);
		TextView txt;

		// The host is told first, then the widgets are filled; a null selectedNews or a missing
		// view fails here or at the first findViewById.
		listener.onNewsRetrieved(selectedNews);
		txt = (TextView) getView().findViewById(R.id.newsDetail_title);
		txt.setText(selectedNews.getTitle());

		Bypass bypass = new Bypass();

		txt = (TextView) getView().findViewById(R.id.newsDetail_description);
		// Renders the Markdown into a Spannable, and the LinkMovementMethod below makes its links
		// clickable.
		txt.setText(bypass.markdownToSpannable(selectedNews.getDescription()));
		txt.setMovementMethod(LinkMovementMethod.getInstance());

		txt = (TextView) getView().findViewById(R.id.newsDetail_date);
		txt.setText(selectedNews.getPrintableDate());

		ImageView riv = (ImageView) getView().findViewById(
				R.id.remoteImage);

		if (selectedNews.hasImage()) {
			// The image path is appended to the root URL; the default icon is shown while loading
			// and on error.
			StringBuilder imgUrl = new StringBuilder();
			imgUrl.append(
					((General) getActivity().getApplication()).getRootURL())
					.append(selectedNews.getImage());

			Picasso.with(getActivity())
					.load(imgUrl.toString())
					.placeholder(R.drawable.default_icon_events_big)
					.error(R.drawable.default_icon_events_big).into(riv);
		} else {
			// Loading the default drawable through Picasso also replaces an image left in the
			// recycled view by an earlier item.
			Picasso.with(getActivity()).load(R.drawable.default_icon_events_big)
					.into(riv);
		}

		/*
		 * Options menu enabled
		 */
		if (hasOptionsMenu()) {
			handleLinkToLeafButton();
		}
	}

	// ----------------------
	// Social sharing methods
	// ----------------------
	@Override
	public String getFacebookTitle() {
		return selectedNews.getTitle();
	}

	@Override
	public String getLink() {
		StringBuilder sb = new StringBuilder();
		// For example a category id of 42 gives the HTML URL, then the language path, then
		// "/html5/42"; without a category id the path ends in "/html5/notifications".
		if (selectedNews.hasCategoryId()) {
			// home + lang - /html5/ + id
			sb.append(
					((General) getActivity().getApplication())
							.getHTMLUrl())
					.append(Utilities.getLanguageURLPath())
					.append("/html5/")
					.append(selectedNews.getCategoryId());
		} else {
			// home + lang - /html5/notifications
			sb.append(
					((General) getActivity().getApplication())
							.getHTMLUrl())
					.append(Utilities.getLanguageURLPath())
					.append("/html5/notifications");
		}
		return sb.toString();
	}

	@Override
	public String getFacebookImageURL() {
		StringBuilder sb = new StringBuilder();
		// The image path is appended to the HTML URL here, not to the root URL that updateView
		// uses.
		sb.append(((General) getActivity().getApplication())
				.getHTMLUrl()).append(selectedNews.getImage());
		Log.d(TAG, sb.toString());
		return sb.toString();
	}

	@Override
	public String getFacebookDescription() {
		Bypass bypass = new Bypass();
		// toString drops the Spannable styling, leaving plain text from the rendered Markdown.
		return bypass.markdownToSpannable(selectedNews.getDescription())
				.toString();
	}

	@Override
	public String getTwitterMsg() {
		// news + trovato con #app_name
		StringBuilder msg = new StringBuilder();
		// The title, a space, then the found string filled with the app name as a hashtag.
		msg.append(selectedNews.getTitle())
				.append(" ")
				.append(getString(R.string.found, "#" + getString(R.string.app_name)));
		return msg.toString();
	}

	@Override
	public String getGenericShareMsg() {
		// description + trovato con app_name
		StringBuilder sb = new StringBuilder();
		// Uses the raw description, without the Markdown rendering applied in updateView.
		sb.append(selectedNews.getDescription())
				.append(" \n")
				.append(getString(R.string.found,
						getString(R.string.app_name)));
		return sb.toString();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Together with news_row, this lets onCreate bring the fragment back after the process is
		// recreated.
		outState.putParcelable(BUNDLE_SELECTED_NEWS, selectedNews);
		outState.putInt(BUNDLE_NEWS_ROW, news_row);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Async Task
	 * 
	 */
	public class NewsAsync extends AsyncTask<String, String, Void> {
		private HttpURLConnection response = null;
		private ArrayList<News> downloaded;

		@Override
		protected void onPreExecute() {
			LinearLayout ll = (LinearLayout) getView().findViewById(
					R.id.ll_loading);
			ll.setVisibility(View.VISIBLE);
			ScrollView sv = (ScrollView) getView().findViewById(
					R.id.scrollviewNewsDetail);
			// INVISIBLE keeps the scroll view's space in the layout while the loading layout
			// shows.
			sv.setVisibility(View.INVISIBLE);
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(String... params) {
			String url = EventNewsManager
					.getNewsUrlXML(getActivity());
			Log.d(TAG, "doInBackground: " + url);

			OkHttpClient httpclient = new OkHttpClient();
			try {
				response = httpclient.open(new URL(url));
				int sc = 0;
				if ((sc = response.getResponseCode()) == 200) {
					InputStreamReader reader = new InputStreamReader(
							response.getInputStream());

					// The anonymous TypeToken subclass keeps the generic type ArrayList<News>, so
					// Gson can build a typed list from the JSON array.
					Type listType = new TypeToken<ArrayList<News>>() {
					}.getType();

					List<News> newsList = new Gson().fromJson(reader,
							listType);
					// On a non-200 reply or an empty list, selectedNews keeps its earlier value
					// and downloaded stays null.
					if (newsList != null && newsList.size() > 0) {

						// Handed to the listener on the UI thread, in onPostExecute.
						downloaded = (ArrayList<News>) newsList;

						try {
							// For example, news_row 3 with a two-item list throws, selectedNews
							// becomes null, and onPostExecute shows the network error and goes
							// back.
							selectedNews = newsList.get(news_row);
						} catch (IndexOutOfBoundsException e) {
							Log.e(TAG, "Out of index in newsList");
							selectedNews = null;
						}
					}
				} else {
					Log.d(TAG, "Risposta server STATUS CODE: " + sc);
				}
				response.disconnect();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (JsonParseException e) {
				e.printStackTrace();
			} catch (NullPointerException npe) {
				npe.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void object) {
			// Runs on the UI thread; a task cancelled in onStop does not reach this method, as
			// AsyncTask calls onCancelled instead.
			if (downloaded != null) {
				listener.onListNewsRetrieved(downloaded);
			}
			LinearLayout ll = (LinearLayout) getView().findViewById(
					R.id.ll_loading);
			ll.setVisibility(View.GONE);

			ScrollView sv = (ScrollView) getView().findViewById(
					R.id.scrollviewNewsDetail);
			sv.setVisibility(View.VISIBLE);

			// A null item means the load gave nothing to show, so the user gets the error and the
			// screen is left.
			if (selectedNews != null) {
				updateView();
			} else {
				Log.d(TAG, "onPostExecute - selectedNews == null");
				Toast.makeText(getActivity(), getString(R.string.net_err),
						Toast.LENGTH_LONG).show();
				getActivity().onBackPressed();
			}
		}
	}
}
