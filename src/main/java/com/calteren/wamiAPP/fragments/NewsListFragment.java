/*
 * Shows a list of news items that are downloaded as JSON from a URL supplied by EventNewsManager,
 * cached on disk, and read back from that cache when the download fails. Each time the fragment
 * becomes visible, showList adds an error header if there is none yet. It then either rebuilds the
 * adapter from the in-memory newsList or starts a NewsAsync task. NewsAsync parses the cached copy
 * into newsList in the background and returns a result code; onPostExecute turns that code into
 * the list, a fallback read, or a "no news" message. The host activity must implement
 * NewsListInterface, which receives the clicked item.
 */
package com.calteren.wamiAPP.fragments;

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
import com.calteren.wamiAPP.adapter.NewsAdapter;
import com.calteren.wamiAPP.adapter.TwoWayView;
import com.calteren.wamiAPP.announcements.EventNewsManager;
import com.calteren.wamiAPP.announcements.News;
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

import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;

public class NewsListFragment extends SherlockListFragment implements AdapterView.OnItemClickListener{
	/**
	 * Name of the cache file inside the app's cache directory; its contents are read with Gson as
	 * a JSON array of News.
	 */
	protected static final String FILE_CACHE_NEWS = "news.xml";
	
	private static final String TAG = "NewsListFragment";
	private static final String BUNDLE_NEWS = "news";
	
	protected ArrayList<News> newsList;
	protected NewsAsync newsAsyncTask;
	
	private NewsListInterface listener;
	protected TextView errorHeader;
	
	
	/**
	 * -1 means no item to highlight; any other value is a position in the horizontal list and is
	 * applied only when the horizontal layout is in use.
	 */
	private int newsNotificationPosition = -1;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		Log.i(TAG, "onCreateView");
		View view = inflater.inflate(R.layout.news_list, container, false);
		// A restored non-empty list lets showList redisplay it without downloading again.
		if(savedInstanceState!=null){
			newsList = savedInstanceState.getParcelableArrayList(BUNDLE_NEWS);
		}
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		Log.d(TAG, "onHiddenChanged");
		
		// Shown again (Back from the detail, or first shown after a push): the list is built as
		// onStart builds it for a visible fragment.
		if(!hidden){
			showList();
		}
	}
 
	@Override
	public void onStart() {
		// While hidden, building the list is left to onHiddenChanged(false), so it is not built
		// twice.
		if(isHidden()){
			Log.d(TAG, "NewsListFragment IS HIDDEN");
			super.onStart();
		}else{
			showList();
			super.onStart();
		}
	}

	private void showList() {
			// The header is inflated once per fragment instance; later calls only hide it again.
			if(errorHeader==null){
				View header = (View)getActivity().getLayoutInflater().inflate(R.layout.error_header_view, null);
				
				
				errorHeader = (TextView) header.findViewById(R.id.txtView_errore_header);
				errorHeader.setText(R.string.net_err);
				errorHeader.setVisibility(View.GONE);
				
				// A GONE ListView marks the horizontal layout, where the header goes into
				// ll_header. Otherwise it becomes a list header, which the code adds only while no
				// adapter is set.
				if(getListView().getVisibility()==View.GONE){
					LinearLayout ll = (LinearLayout)getView().findViewById(R.id.ll_header);
					ll.addView(header);
				}else{
					if(getListView().getAdapter() == null)
						getListView().addHeaderView(header);
					else
						Log.e(TAG, "Adapter già settato. Impossibile aggiungere header errore");
				}
			}else{
				errorHeader.setVisibility(View.GONE);
			}
			
			
			// A null or empty list starts a download; a non-empty list, for example one restored
			// from instance state, is only redisplayed.
			if (!hasNews()){
				newsAsyncTask = new NewsAsync();
				newsAsyncTask.execute();
			}else{
				updateView();
				setVisibilityProgressLoading(getView(), false);
			}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if(activity instanceof NewsListInterface){
			listener = (NewsListInterface) activity;
		}else{
			// Failing at attach time keeps listener non-null for onListItemClick.
			throw new ClassCastException(activity.toString()+ " must implement .NewsListInterface");
		}
	}
	
	
	@Override
	public void onStop() {
		// A cancelled AsyncTask does not run onPostExecute, so the task no longer touches the
		// views after the fragment stops.
		if(newsAsyncTask!=null && !newsAsyncTask.isCancelled())
			newsAsyncTask.cancel(true);
		super.onStop();
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Log.d(TAG, "onListItemClick");
		super.onListItemClick(l, v, position, id);
		
		Utilities.performHapticFeedBack(getActivity(), v);
		// The position counts header rows, so the item is read through the ListView's own adapter,
		// which covers the headers, and not through getListAdapter().
		News news = (News) getListView().getAdapter().getItem(position);
		// The header rows carry no news.
		if (news != null)
			listener.onNewsSelected(news);
	}
	
	public boolean hasNews(){
		return newsList != null && newsList.size()>0 ? true : false;
	}

	public ArrayList<News> getNews(){
		return newsList;
	}
	
	public void setNewsList(ArrayList<News> newsList) {
		this.newsList = newsList;
	}

	/**
	 * Rebuilds the adapter from the current newsList, for example after setNewsList.
	 */
	public void refreshList() {
		updateView();
	}
	
	/**
	 * Stored only; takes effect at the next updateView in the horizontal layout.
	 */
	public void setNewsFromNotification(int pos){
		newsNotificationPosition = pos;
	}
	
	protected void updateView(){
		// A new adapter is created on each call, so the view always reflects the current newsList
		// reference.
		NewsAdapter adapter = new NewsAdapter(getActivity(), R.layout.news_list_item, newsList);
		ListView listView = getListView();
		if(listView.getVisibility()== View.GONE){
			Log.i(TAG, "In orizzontale");
			TwoWayView hListView = (TwoWayView)getView().findViewById(R.id.horizontalList);
			
			hListView.setAdapter(adapter);
			hListView.setOnItemClickListener(this);
			if(newsNotificationPosition!=-1)
				highlightNewsFromNotification();
		}else{
			Log.d(TAG, "Smartphone");
			setListAdapter(adapter);
		}
	}

	private void highlightNewsFromNotification() {
		TwoWayView hListView = (TwoWayView)getView().findViewById(R.id.horizontalList);
		// Scrolls to the item and asks the adapter to mark it.
		hListView.setSelection(newsNotificationPosition);
		((NewsAdapter)hListView.getAdapter()).setNewsOfNotification(newsNotificationPosition);
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
		Log.d(TAG, "onItemClick");
		Utilities.performHapticFeedBack(getActivity(), v);
	}
	
	protected static void setVisibilityProgressLoading(View view, boolean visible){
		LinearLayout ll = (LinearLayout)view.findViewById(R.id.ll_loading); 
		if(visible)
			ll.setVisibility(LinearLayout.VISIBLE);
		else
			ll.setVisibility(LinearLayout.GONE);
	}
	
	
	/**
	 * Copies the download into a .tmp file and renames it over the cache file, so a copy that
	 * fails partway never replaces the previous cache. Returns a stream on the cache file, or null
	 * when the copy or the rename fails. If the .tmp file cannot be opened, the existing cache
	 * file, if any, is opened instead.
	 */
	protected InputStream saveFileInCache(InputStream is){
		final File cacheDir = getActivity().getCacheDir();
		final File downloadingMediaFile = new File(cacheDir, FILE_CACHE_NEWS);
		final File tempFile = new File(cacheDir, FILE_CACHE_NEWS + ".tmp");

		FileOutputStream fos;
		try {
			fos = new FileOutputStream(tempFile);
			int nRead;
			byte[] data = new byte[1024];
			while ((nRead = is.read(data)) != -1) {
				fos.write(data,0, nRead);
			}
			is.close();
			fos.close();
			if(!tempFile.renameTo(downloadingMediaFile)){
				tempFile.delete();
				return null;
			}
		} catch (FileNotFoundException e) {
			android.util.Log.d(TAG, "File news.xml non presente in cache");
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			tempFile.delete();
			return null;
		} 
		FileInputStream fis;
		try {
			fis = new FileInputStream(downloadingMediaFile);
		} catch (FileNotFoundException e) {
			fis = null;
		}
		
		return fis;
	}
	
	
	/**
	 * Runs on the UI thread from onPostExecute. If the cache file is missing or cannot be parsed,
	 * the error header is shown and an empty list is displayed. The loading view is hidden in both
	 * cases.
	 */
	protected void readFromFileInCache(){
		final File cacheDir = getActivity().getCacheDir();
		final File downloadingMediaFile = new File(cacheDir, FILE_CACHE_NEWS);
		InputStreamReader reader;
		try {
			InputStream is = new FileInputStream(downloadingMediaFile);
			reader = new InputStreamReader(is);
			Type listType = new TypeToken<ArrayList<News>>(){}.getType();
			newsList = new Gson().fromJson( reader, listType );
			updateView();
			reader.close();
			is.close();
		} catch (IOException | JsonParseException e) {
			errorHeader.setVisibility(View.VISIBLE);	
			e.printStackTrace();
			newsList=new ArrayList<News>();
			updateView();
		}
		LinearLayout ll = (LinearLayout)getView().findViewById(R.id.ll_loading); 
		ll.setVisibility(LinearLayout.GONE);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saving the list lets a recreated fragment skip the download.
		outState.putParcelableArrayList(BUNDLE_NEWS, newsList);
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * The String parameters are unused; the URL comes from EventNewsManager. Codes: 0 means news
	 * was parsed, 1 means a network or parse failure, 2 means an empty or null list.
	 */
	public class NewsAsync extends AsyncTask<String, String, Integer>{
		private static final int NO_NEWS_CODE = 2;
		private static final int NET_ERR_CODE = 1;
		private static final int OK_CODE = 0;

		private HttpURLConnection response = null;
		
		@Override
		protected void onPreExecute() {
			setVisibilityProgressLoading(getView(), true);
		}
		
		@Override
		protected Integer doInBackground(String... urls) {
			String url = EventNewsManager.getNewsUrlXML(getActivity());
			Log.d(TAG, "doInBackground: "+url);
			
			// Starts as a network error, so any path that never sets it reports a failure.
			int result_code = NET_ERR_CODE;
			
			
			OkHttpClient httpclient = new OkHttpClient();

			try {
				response = httpclient.open(new URL(url));
				if(response.getResponseCode()==HttpStatus.SC_OK){
					InputStream is = response.getInputStream();
					is = saveFileInCache(is);
					if(is == null){
						Log.d(TAG, "Salvataggio su cache NON riuscito");
					}else{
						Log.d(TAG, "Salvataggio su cache avvenuto con successo");
						InputStreamReader reader = new InputStreamReader(is);
						Type listType = new TypeToken<ArrayList<News>>(){}.getType();
						// newsList is assigned on the background thread and read on the UI thread
						// in onPostExecute.
						newsList = new Gson().fromJson( reader, listType );
						
						
						reader.close();
						is.close();
						// A JSON array with at least one element gives OK_CODE; "[]" or a null
						// result gives NO_NEWS_CODE.
						if(newsList!=null && newsList.size()>0){
							result_code = OK_CODE;
						}else{
							result_code = NO_NEWS_CODE;
						}
					}
				}else{
					Log.d(TAG, "Risposta server STATUS CODE: "+response.getResponseCode());
					result_code = NET_ERR_CODE;
				}
				// Reached only when no exception is thrown before it.
				response.disconnect();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				result_code = NET_ERR_CODE;
			} catch (IOException e) {
				e.printStackTrace();
				result_code = NET_ERR_CODE;
			}catch(IllegalStateException e){
				e.printStackTrace();
				result_code = NET_ERR_CODE;
			}catch(JsonParseException e){
				e.printStackTrace();
				result_code = NET_ERR_CODE;
			}catch (NullPointerException npe) {
				npe.printStackTrace();
				result_code = NET_ERR_CODE;
			}

			return result_code;
		}

		
		@Override
		protected void onPostExecute(Integer result_code) {
			switch (result_code) {
			case OK_CODE:
				updateView();
				setVisibilityProgressLoading(getView(), false);
				break;
			case NET_ERR_CODE:
				// The error header stays visible while the last cached copy is shown, or an empty
				// list if there is none.
				errorHeader.setVisibility(View.VISIBLE);			
				readFromFileInCache();
				break;
			case NO_NEWS_CODE:
				setVisibilityProgressLoading(getView(), false);
				// The header text is switched from the network-error message to the no-news
				// message.
				errorHeader.setVisibility(View.VISIBLE);
				errorHeader.setText(R.string.no_news_available);
				updateView();
				Log.e(TAG, getString(R.string.no_news_available));
				break;
			default:
				break;
			}
		}
	}
	
	
	/**
	 * Implemented by the host activity; onAttach enforces this.
	 */
	public interface NewsListInterface{
		public void onNewsSelected(News news);
	}
}
