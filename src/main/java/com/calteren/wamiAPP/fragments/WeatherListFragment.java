/*
 * Shows weather for a list of cities in two network steps: it downloads a JSON city list from a
 * URL supplied by the application object, then fetches one Yahoo forecast RSS document per city id
 * and parses each into a YahooWeatherCity. downloadWeather starts the city task; its onPostExecute
 * starts the weather task; that task's onPostExecute stores weatherList and calls updateView to
 * build a WeatherAdapter. setList decides whether results go to the standard ListView or, when the
 * layout hides it, to a horizontal TwoWayView, so it must run before any adapter is set. The
 * Celsius/Fahrenheit buttons rerun only the weather step, reusing the cities field filled by the
 * first step.
 */
package com.calteren.wamiAPP.fragments;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.OkHttpClient;
import com.calteren.wamiAPP.R;
import com.calteren.wamiAPP.adapter.TwoWayView;
import com.calteren.wamiAPP.adapter.WeatherAdapter;
import com.calteren.wamiAPP.log.Log;
import com.calteren.wamiAPP.utils.Utilities;
import com.calteren.wamiAPP.weather.WeatherCityJson;
import com.calteren.wamiAPP.weather.YahooWeatherCity;
import com.calteren.wamiAPP.weather.YahooWeatherHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.client.ClientProtocolException;

import settings.General;

public class WeatherListFragment extends SherlockListFragment implements
		AdapterView.OnItemClickListener, View.OnTouchListener {

	/**
	 * Query suffixes appended to every forecast URL; only one is used per request, chosen by
	 * isCelsiusDegreeUnit.
	 */
	private static final String FAHRENHEIT_DEGREE_UNIT = "&u=f";
	private static final String CELSIUS_DEGREE_UNIT = "&u=c";
	private		static final String TAG = "WeatherListFragment";
	
	/**
	 * Filled by the city task and reused by onTouch when the unit changes, so a unit switch needs
	 * no second city download.
	 */
	protected 	ArrayList<WeatherCityJson>				cities;
	protected	ArrayList<YahooWeatherCity>   			weatherList;
	protected 	DownloadCityWoeidAsyncTask				cityWoeidAsyncTask;
	protected 	DownloadYahooWeatherAsyncTask			yahooAsyncTask;
	protected	OnWeatherCityClickListener  			listener;
	/**
	 * Read on the worker thread while building each forecast URL, and by onResume to mark the
	 * selected button.
	 */
	protected 	boolean									isCelsiusDegreeUnit = true;
	/**
	 * Created once by setHeaderView and then only shown or hidden; null until setHeaderView has
	 * run, which is why the failure paths check it.
	 */
	protected 	TextView								errorHeader;
	protected 	View									view;
	protected 	ListView								listView;
	protected 	TwoWayView								hListView;
	
	private 	static final  String 					URL_YAHOO_WEATHER = "http://weather.yahooapis.com/forecastrss";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView");
		// Keeps the fragment instance across configuration changes, so weatherList and cities
		// persist and the list can be refilled without downloading again.
		setRetainInstance(true);
		
		view = inflater.inflate(R.layout.weather_list_fragment, container, false);
		
		if(savedInstanceState != null){
			Log.d(TAG, "Prelievo da onSaveInstanceState");
			setVisibilityProgressLoading(view, false);
		}
		
		if( hasWeatherData() )
			updateView();
		
		Button celsiusButton = (Button) view.findViewById( R.id.btn_weather_celsius );
		celsiusButton.setOnTouchListener( this );
		Button fahrenheitButton = (Button) view.findViewById( R.id.btn_weather_fahrenheit );
		fahrenheitButton.setOnTouchListener( this );  
		
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		Button button;
		// The pressed state is how the selected unit is shown; onTouch clears the other button
		// whenever the unit changes.
		if(isCelsiusDegreeUnit)
			button = (Button) getView().findViewById( R.id.btn_weather_celsius );
		else
			button = (Button) getView().findViewById( R.id.btn_weather_fahrenheit );
		
		button.setPressed(true);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
        try {
        	// The host activity must implement OnWeatherCityClickListener; otherwise attaching
        	// fails with a message naming the interface.
        	listener = (OnWeatherCityClickListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement .OnWeatherCityClickListener");
        }
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.d(TAG, "onActivityCreated");
		super.onActivityCreated(savedInstanceState);
		// setList must come first, because updateView and setAdapter rely on it to decide between
		// listView and hListView.
		setList();
		if( hasWeatherData() )
			updateView();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Under AsyncTask rules a cancelled task does not reach onPostExecute, so results from a
		// stopped fragment are never applied.
		if (cityWoeidAsyncTask != null && !cityWoeidAsyncTask.isCancelled() )
			cityWoeidAsyncTask.cancel( true );
		if (yahooAsyncTask != null && !yahooAsyncTask.isCancelled() )
			yahooAsyncTask.cancel( true );
	}
	
	public void downloadWeather(){
		// Ensures the error header exists and is hidden before a new attempt.
		setHeaderView();
		if( Utilities.checkNetworkConnectionNoToast( getActivity() ) ){
			cityWoeidAsyncTask = new DownloadCityWoeidAsyncTask();
			cityWoeidAsyncTask.execute();
		}
		else {
			Log.d(TAG, "DownloadWeather - Connessione assente");
			// Without a network connection the unit buttons are hidden and the error header is
			// shown at once; no task is started.
			LinearLayout buttonsLayout = (LinearLayout) view.findViewById(R.id.ll_weather_degree_unit_select);
			buttonsLayout.setVisibility(View.GONE);
			setVisibilityProgressLoading(getView(), false);
			errorHeader.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Rebuilds the adapter from the current weatherList without touching the network.
	 */
	public void refresh(){
		setHeaderView();
		updateView();
	}
	
	private void setHeaderView(){
		Log.d(TAG, "setHeaderView");
		// The header is built only on the first call; later calls only hide it.
		if (errorHeader == null ){
			View header = getActivity().getLayoutInflater().inflate(R.layout.error_header_view, null);
			errorHeader = 	(TextView) header.findViewById( R.id.txtView_errore_header );
			errorHeader.setText(R.string.net_err);
			errorHeader.setVisibility(View.GONE);
			if (listView != null){
				Log.d(TAG, "Aggiunta header");
				listView.addHeaderView( header );
				// The adapter is reset after the header is added, so the list is rebuilt with the
				// header in it.
				setAdapter(null);
			}else {
				// In horizontal mode there is no ListView header, so the view goes into a separate
				// container in the layout.
				LinearLayout ll = (LinearLayout) getView().findViewById(R.id.ll_header);
				ll.addView(header);
			}	
		}else
			errorHeader.setVisibility(View.GONE);
	}
	
	public boolean hasWeatherData(){
		// A null list and an empty list both count as no data.
		return weatherList != null && weatherList.size() > 0;
	}

	protected static void setVisibilityProgressLoading(View view, boolean flag){
		LinearLayout ll = (LinearLayout) view.findViewById( R.id.ll_loading );
		if( flag )
			ll.setVisibility( View.VISIBLE );
		else
			ll.setVisibility( View.GONE );
	}
		
	private void setList(){
		Log.i(TAG, "setList");
		listView = getListView();
		
		// The layout itself signals the horizontal variant by hiding the ListView; listView is
		// then nulled, and every later method treats a null listView as horizontal mode.
		if( listView.getVisibility() == View.GONE ){
			// Visualizzazione HORIZONTAL LIST
			Log.i(TAG, "In orizzontale");
			listView = null;
			hListView = (TwoWayView) getView().findViewById(R.id.horizontalList);
		}else 
			listView.setOnItemClickListener( this );
			
		if( hasWeatherData() )
			setVisibilityProgressLoading(getView(), false);
	}
	
	protected void updateView(){
		Log.d(TAG, "updateView");
		boolean isTablet = false;
		// The horizontal list is taken as the tablet layout, and the adapter receives that flag.
		if (hListView!=null) isTablet = true;
		WeatherAdapter adapter = new WeatherAdapter(
				getActivity(),
				R.layout.weather_list_item,
				weatherList,
				isTablet);
		setAdapter(adapter);
	}
	
	@SuppressWarnings("deprecation")
	private void setAdapter(WeatherAdapter adapter){
		if( listView != null )
			setListAdapter( adapter );
		else if( adapter == null ){
			hListView.setAdapter( new WeatherAdapter( getActivity(), R.layout.weather_list_item, new ArrayList<YahooWeatherCity>(), true) );
		}else
			hListView.setAdapter( adapter );
	}
	
	@SuppressWarnings("deprecation")
	private void cleanList(){
		setAdapter(null);
		// For the ListView, clearing the adapter is enough; in horizontal mode the TwoWayView's
		// adapter is then removed entirely.
		if( listView != null && listView.getVisibility() != View.GONE )
			return;
		hListView.setAdapter( null );
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		Log.d(TAG, "onListItemClick - Position: "+position);
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View arg1,
			int position, long arg3) {
		Log.d(TAG, "onItemClick - Position: "+position);
		Utilities.performHapticFeedBack(getActivity(), view);
		Object item = adapterView.getItemAtPosition( position );
		// Only weather rows reach the listener; the error header row or any other item is ignored.
		if( item instanceof YahooWeatherCity )
			listener.onWeatherCityClick( (YahooWeatherCity)item );
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		Utilities.performHapticFeedBack(getActivity(), v);
		// When the touched unit is already selected the event is consumed and nothing happens, so
		// only the first event that switches the unit starts a download; later events of the same
		// gesture find the flag already set.
		if( v.getId() == R.id.btn_weather_celsius ){
			if( isCelsiusDegreeUnit )
				return true;
			else {
				Button fahrenheitButton = (Button) getView().findViewById( R.id.btn_weather_fahrenheit );
				fahrenheitButton.setPressed(false);
				isCelsiusDegreeUnit = true;
			}
		}else {
			if( !isCelsiusDegreeUnit )
				return true;
			else {
				Button celsiusButton = (Button) getView().findViewById( R.id.btn_weather_celsius );
				celsiusButton.setPressed(false);
				isCelsiusDegreeUnit = false;
			}
		}
		v.setPressed(true);
		cleanList();
		// A running forecast download for the old unit is cancelled so its results cannot
		// overwrite the new ones.
		if( yahooAsyncTask != null && yahooAsyncTask.getStatus() == AsyncTask.Status.RUNNING)
			yahooAsyncTask.cancel(true);
		yahooAsyncTask = new DownloadYahooWeatherAsyncTask();
		// Reuses the cities field; the new task builds its URLs with the unit just stored in
		// isCelsiusDegreeUnit.
		yahooAsyncTask.execute(cities);
		return true;
	}
	
	/**
	 * First step: fetches the list of cities whose ids are used for the forecast requests.
	 */
	protected class DownloadCityWoeidAsyncTask extends AsyncTask<Void, Void, ArrayList<WeatherCityJson> > {

		@Override
		protected void onPreExecute() {
			setVisibilityProgressLoading(view, true);
			Button celsiusButton = (Button) getView().findViewById( R.id.btn_weather_celsius );
			// The unit buttons stay non-clickable until a city list has arrived, since a unit
			// switch depends on cities.
			celsiusButton.setClickable(false);
			Button fahrenheitButton = (Button) getView().findViewById( R.id.btn_weather_fahrenheit );
			fahrenheitButton.setClickable(false);
		}

		@Override
		protected ArrayList<WeatherCityJson> doInBackground(Void... params) {
			String url = ((General) getActivity().getApplication()).getWeatherCityJSON();
			OkHttpClient httpclient = new OkHttpClient();		
			// Starts as an empty list, so a non-200 reply or any caught exception returns an empty
			// list rather than the previous cities.
			cities = new ArrayList<WeatherCityJson>();		
			try{
			  	Log.d(TAG, "Download città meteo: "+ url);
			  	HttpURLConnection response = httpclient.open(new URL(url));
				if(response.getResponseCode() == 200) {
					InputStream is = response.getInputStream();
					if (is == null) 
						Log.d(TAG, "WeatherCityJson == NULL");
					else{
						Log.d(TAG, "Download WeatherCityJson avvenuto con successo");
						InputStreamReader reader = new InputStreamReader(is);
						Type listType = new TypeToken<ArrayList<WeatherCityJson>>(){}.getType();
						// Gson returns null when the stream holds no JSON, which is why
						// onPostExecute checks for null as well as for empty.
						cities = new Gson().fromJson(reader, listType);
						reader.close();
						is.close();
					}
			  	}else
			  		Log.d(TAG, "DownloadCityWoeidAsyncTask - Codice HTTP: "+response.getResponseCode());
				response.disconnect();
			}catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (IllegalStateException  e) {
				e.printStackTrace();
			} catch (JsonParseException e) {
				e.printStackTrace();
			} catch (NullPointerException npe) {
				npe.printStackTrace();
			}
			return cities;
		}
		
		@Override
		protected void onPostExecute (ArrayList<WeatherCityJson> result) {
			// A non-empty list re-enables the unit buttons and chains straight into the forecast
			// download; an empty or null list hides the buttons and shows the error header.
			if( result != null && result.size() > 0 ){
				for(WeatherCityJson json : result)
					Log.d(TAG, json.toString());

				Button celsiusButton = (Button) getView().findViewById( R.id.btn_weather_celsius );
				celsiusButton.setClickable(true);
				Button fahrenheitButton = (Button) getView().findViewById( R.id.btn_weather_fahrenheit );
				fahrenheitButton.setClickable(true);
				
				yahooAsyncTask = new DownloadYahooWeatherAsyncTask();
				yahooAsyncTask.execute(result);
			}else{
				Log.d(TAG, "OnPostExecute - Impossibile scaricare elenco città");
				setVisibilityProgressLoading(view, false);
				LinearLayout buttonsLayout = (LinearLayout) view.findViewById(R.id.ll_weather_degree_unit_select);
				buttonsLayout.setVisibility(View.GONE);
				if (errorHeader != null){
					Log.d(TAG, "error != null");
					errorHeader.setVisibility(View.VISIBLE);
				}
			}
		}
		
	}
	
	/**
	 * Second step: one HTTP request per city, run one after another on the same worker thread.
	 */
	protected class DownloadYahooWeatherAsyncTask extends AsyncTask<ArrayList<WeatherCityJson>, Void, ArrayList<YahooWeatherCity>> {

		/**
		 * Shared between doInBackground and handleYahooResponse; it holds the connection for the
		 * city being processed.
		 */
		private HttpURLConnection response = null;
		
		@Override
		protected void onPreExecute() {
			setVisibilityProgressLoading(view, true);
		}
		
		@Override
		protected ArrayList<YahooWeatherCity> doInBackground(ArrayList<WeatherCityJson>... params) {
			// Replaced at the start, so hasWeatherData is false until the results are posted.
			weatherList = new ArrayList<YahooWeatherCity>();
			ArrayList<YahooWeatherCity> loaded = new ArrayList<YahooWeatherCity>();
			String url = null;
			OkHttpClient httpclient = null;
			for(WeatherCityJson woeid : params[0]){
				httpclient = new OkHttpClient();
				url = URL_YAHOO_WEATHER+"?w="+woeid.getCityId()+"&d=5";
				if (isCelsiusDegreeUnit)
					url += CELSIUS_DEGREE_UNIT;
				else
					url += FAHRENHEIT_DEGREE_UNIT;
				
				Log.d(TAG, "Download da: "+ url);
				
				try {
					response =  httpclient.open(new URL(url));
					YahooWeatherCity weather = handleYahooResponse();
					// A city whose reply cannot be read or parsed is left out, so the result may
					// hold fewer entries than there are cities.
					if(weather != null){
						Log.d(TAG, weather.toString());
						loaded.add(weather);
					}
					response.disconnect();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					// A failing city is skipped and the loop goes on with the next one.
					continue;
				} catch (IOException e) {
					e.printStackTrace();
					continue;
				} catch (IllegalStateException  e) {
					e.printStackTrace();
					continue;
				} catch (NullPointerException npe) {
					npe.printStackTrace();
					continue;
				}
			}
			return loaded;
		}

		@Override
		protected void onPostExecute (ArrayList<YahooWeatherCity> result) {
			// Stored even when empty, so hasWeatherData stays false and the error header is shown
			// instead of an empty list.
			weatherList = result;
			if( result != null && result.size() > 0 )
				updateView();
			else if( errorHeader != null )
				errorHeader.setVisibility(View.VISIBLE);
			setVisibilityProgressLoading(view, false);
		}
		
		/**
		 * Returns null for any non-200 status, for an empty stream, and for any exception thrown
		 * while parsing or mapping the document.
		 */
		private YahooWeatherCity handleYahooResponse() throws IOException{
			YahooWeatherCity city = null;
			if (response.getResponseCode() == 200) {
				InputStream is = response.getInputStream();
				if(is == null)
					Log.d(TAG, "Risposta da Yahoo vuota");
				else {
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					// Remote XML: do not resolve external entities
					try {
						factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
						factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					} catch (ParserConfigurationException e) {
						// Parsing goes ahead even if the parser rejects these features.
						Log.d(TAG, "External entity features not supported");
					}
					try {
						DocumentBuilder db = factory.newDocumentBuilder();
						city = YahooWeatherHelper.parserYahooWeatherInfo(db.parse(is));
					} catch (Exception e) {
						Log.e(TAG, "Parser data error");
					}
				}
			} else 
			  	Log.d(TAG, "DownloadYahooWeatherAsyncTask - Codice HTTP: "+response.getResponseCode());
			return city;
		}
	}
	
	/**
	 * Implemented by the host activity, which onAttach enforces; it receives the city of a tapped
	 * row.
	 */
	public interface OnWeatherCityClickListener{
		public void onWeatherCityClick(YahooWeatherCity city);
	}
}
