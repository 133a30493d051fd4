/*
 * Shows a strip of event dates in a TabList and reports the chosen day, month (1-based) and year
 * to the host activity through DateEventsListListener. loadDates either starts
 * DownloadDatesAsyncTask when a network is available, which fetches a JSON string array, writes it
 * to a cache file named after the current date and parses it into dates, or reads that cache file
 * straight away. On success setViewContent fills the list, selects the first date on or after the
 * selected or current date and notifies the listener; on failure the view is hidden and onError is
 * called. The fields dates, selectedDate and selectedIndex are shared by the lifecycle callbacks,
 * the task and the cache methods, and are kept in the saved-state bundle.
 */
package com.calteren.wamiAPP.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.actionbarsherlock.app.SherlockFragment;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.OkHttpClient;
import com.calteren.wamiAPP.CustomUI.TabList;
import com.calteren.wamiAPP.R;
import com.calteren.wamiAPP.announcements.EventNewsManager;
import com.calteren.wamiAPP.log.Log;
import com.calteren.wamiAPP.utils.DateTimeUtils;
import com.calteren.wamiAPP.utils.Utilities;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.apache.http.client.ClientProtocolException;

@SuppressLint("NewApi")
public class DateEventFragment extends SherlockFragment implements TabList.OnTabClickListener {

	//INTERFACCIA PER COMUNICAZIONE EVENTI
	public interface DateEventsListListener{
		/**
		 * Receives a 1-based month, because every caller adds 1 to Calendar.MONTH.
		 */
		public void onSelectedDate(int day, int month, int year);
		/**
		 * Called when neither the download nor the cache yields any date.
		 */
		public void onError();
	}
	
	/**
	 * Pattern used for the JSON strings and for the cache lines alike, e.g. "05-03-2014".
	 */
	private static final String DATE_FORMAT_JSON = "dd-MM-yyyy";
	private static final String BUNDLE_SELECTED_INDEX = "selected_index";
	private static final String BUNDLE_SELECTED_DATE = "selected_date";
	/**
	 * Also used as the prefix of the cache file name.
	 */
	private static final String BUNDLE_DATES = "dates";
	private static final String TAG = "DateEventFragment";
	/**
	 * Set in onAttach, which throws if the activity does not implement the interface, so later
	 * calls assume it is non-null.
	 */
	protected DateEventsListListener listener;
	protected DownloadDatesAsyncTask downloadAsyncTask;
	protected ArrayList<Date> dates;
	protected Date selectedDate;
	/**
	 * Position in tabList of the highlighted date; setItemToHighlight keeps it in step with the
	 * list.
	 */
	protected int selectedIndex;
	protected int width;
	
	
	protected TabList tabList;
	
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){
		
	        Log.i(TAG,"onCreateView");
	        View view = inflater.inflate(R.layout.date_list_event, container, false);
	        
	        WindowManager wm = (WindowManager)getActivity().getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			//CALCOLO DELLA DIMENSIONE DEL DISPLAY
			width = display.getWidth();
	        
	        // Keeps the fragment instance across configuration changes, so the fields survive; the
	        // bundle below covers recreation from saved state.
	        setRetainInstance(true);
	        if(savedInstanceState != null){
	        	Log.d(TAG, "Prelievo da savedInstanceState");
	        	// The bundle holds the values written by onSaveInstanceState, hence the unchecked
	        	// casts.
	        	dates = (ArrayList<Date>) savedInstanceState.getSerializable(BUNDLE_DATES);
	        	selectedDate = (Date) savedInstanceState.getSerializable(BUNDLE_SELECTED_DATE);
	        	selectedIndex = savedInstanceState.getInt(BUNDLE_SELECTED_INDEX);
	        }
	        
	        return view;
	}
	
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		tabList = (TabList) view.findViewById(R.id.indicator);
		tabList.setOnTabReselectedListener(this);
		// onStop clears selectedDate, so only a restored date refills the list here; otherwise the
		// list stays empty until loadDates runs.
		if(selectedDate!= null && selectedIndex >= 0){
			setViewContent();
		}
	}
	
	protected void setViewContent(){
		// Fills the list, falls back to today if nothing is selected, then moves to the first date
		// on or after it, e.g. list 3, 10, 17 and date 12 selects 17 at index 2.
		setDatesToList();
		if(selectedDate == null)
			selectedDate = DateTimeUtils.getCurrentDate(getActivity());
		setListToDate(selectedDate);

		Calendar cal = DateTimeUtils.getCalendar(getActivity());
		cal.setTime(selectedDate);
		// Calendar.MONTH counts from zero, so March gives 2 and is reported as 3.
		listener.onSelectedDate(cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.YEAR));
	}

	@Override
	public void onStop() {
		Log.d(TAG, "onStop");
		// cancel(true) stops onPostExecute from running, so a late download cannot touch the view
		// after the fragment stops.
		if(downloadAsyncTask != null && !downloadAsyncTask.isCancelled())
			downloadAsyncTask.cancel(true);
		// Clearing the date makes the next setViewContent start again from the current date.
		selectedDate = null;
		super.onStop();
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		
		Log.d(TAG, "onResume");
		// On return the list is refilled and the previously highlighted position restored.
		if(hasDates()){
			Log.d(TAG, "Ricarico le date");
			setDatesToList();
			setItemToHighlight(selectedIndex);
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.d(TAG, "onConfigurationChanged");
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			width = newConfig.screenHeightDp;
		}
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onTabReselected(int position) {
	}
	
	@Override
	public void onTabClick(int position) {
		Utilities.performHapticFeedBack(getActivity(), getView());
		// The index is stored first, and the date is then read back from the list at that index
		// before the listener is told.
		selectedIndex = position;
		setItemToHighlight(selectedIndex);
		selectedDate = tabList.getItemAtPosition(selectedIndex);
		Calendar cal = DateTimeUtils.getCalendar(getActivity());
		cal.setTime(selectedDate);
		listener.onSelectedDate(cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.YEAR));
	}
	
	public boolean hasDates(){
		return (dates != null && dates.size() > 0);
	}
	
	public void loadDates(){
		Log.i(TAG,"loadDates");
		// Called before the static current-day getters used below.
		DateTimeUtils.getInstance(getActivity());
		if(Utilities.checkNetworkConnectionNoToast(getActivity())){
			// Today's day, month and year build both the request URL and the cache file name, so
			// cache lookups here and in onPostExecute match.
			downloadAsyncTask = new DownloadDatesAsyncTask(DateTimeUtils.getCurrentDay(), DateTimeUtils.getCurrentMonth(), DateTimeUtils.getCurrentYear());
			downloadAsyncTask.execute();
		}else{
			Log.d(TAG, "Connessione assente - Prelievo da cache");
			if(readDateListFromCache(DateTimeUtils.getCurrentDay(), DateTimeUtils.getCurrentMonth(), DateTimeUtils.getCurrentYear())){
				setViewContent();
			}else{
				Log.d(TAG, "Connessione assente - Prelievo da cache non riuscito");
				listener.onError();
				getView().setVisibility(View.GONE);
			}
		}
	}
	
	private void setDatesToList(){
		Log.d(TAG, "setDatesToList");
		tabList.setItems(dates);	
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Verifica che l'activity connessa al fragment realizzi l'interfaccia DateEventsListListener.
		if (activity instanceof DateEventsListListener) {
			// Stored for use by setViewContent, onTabClick and the error paths.
			listener = (DateEventsListListener) activity;
		}else{
			throw new ClassCastException(activity.toString() + " must implement .OnDateItemClickListener");
		}
	}
	

	/**
	 * Setta la TabList alla data richiesta, eventualmente succesiva ad essa. Nel caso in cui date è posteriore all'ultima data in lista si sceglie l'ultima data disponibile.
	 * 
	 * @param date Data da cercare nella lista.
	 */
	public void setListToDate(Date date){
		// ------------------------------------------------------------
		// FORZO IL PRELIEVO DELLA PRIMA DATA
		// ------------------------------------------------------------
		
		if(tabList != null && tabList.getListItems().size() != 0){
			// Defaults to the first date so something is highlighted even when the loop below
			// finds no match.
			selectedDate = tabList.getItemAtPosition(0);
			setItemToHighlight(0);
		}
		// ------------------------------------------------------------
		
		// CERCO LA PRIMA DATA UGUALE O SUCCESSIVA ALLA DATA RICHIESTA
		int n = tabList.getListItems().size();
		// An empty list leaves the first-date default untouched and does nothing more.
		if(n == 0)
			return;
		for(int i=0;i < n; i++){
			Date dateItem = (Date) tabList.getItemAtPosition(i);
			if(date.compareTo(dateItem) == 0){ //data corrente uguale ad una delle date presenti in lista
				Log.d(TAG, "setListToDate - Data uguale");
				// An exact match takes a copy of the list item rather than the item itself.
				selectedDate = (Date) dateItem.clone();
				setItemToHighlight(i);
				break;
			}else if(date.before(dateItem)){ //data corrente antecedente a una data presente in lista
				Log.d(TAG, "setListToDate - Prendo data successiva");
				selectedDate = dateItem;
				setItemToHighlight(i);
				break;
			}
		}
		
		// DATA CORRENTE SUCCESSIVA A TUTTE LE DATE PRESENTI
		Date dateItem = (Date) tabList.getItemAtPosition(tabList.getListItems().size()-1);
		Log.d(TAG, "date: " + date.toLocaleString());
		Log.d(TAG, "dateItem: " + dateItem.toLocaleString());
		// When the date is past the last item the loop found nothing, so the last date is chosen,
		// e.g. list 3, 10, 17 and date 20 selects 17.
		if(date.after(dateItem)){
			Log.d(TAG, "Data corrente successiva a tutte le date presenti");
			selectedDate = dateItem;
			setItemToHighlight(tabList.getListItems().size()-1);
		}
	}
	
	
	public Date getSelectedDate(){
		if(selectedDate == null) //prendo la data in posizione selectedIndex
			selectedDate = dates.get(selectedIndex);
		return selectedDate;
	}
	
	public void setItemToHighlight(int position){
		selectedIndex = position;
		// Moves the TabList to the same index so the stored index and the highlight agree.
		tabList.setCurrentItem(selectedIndex);
	}
	
	//ASYNCTASK CHE SCARICA LA LISTA DELLE DATE DEGLI EVENTI
	public class DownloadDatesAsyncTask extends AsyncTask<Void,Void,String[]>{
		
		private int day;
		private int month;
		private int year;
		private HttpURLConnection response = null;
		
		
		public DownloadDatesAsyncTask(int day, int month, int year) {
			this.day = day;
			this.month = month;
			this.year = year;
		}
		

		@Override
		protected String[] doInBackground(Void... params) {
			// The URL is built from the day, month and year passed to the constructor.
			String url = EventNewsManager.getDatesEventURLJson(getActivity(), day ,month ,year);
			Log.d(TAG, "Download JSON date: " + url);
			OkHttpClient httpclient = new OkHttpClient();
			
			// dates is replaced on the background thread before the request, so a failed download
			// leaves it empty until the cache read replaces it again.
			dates = new ArrayList<Date>();
			String[] dateStringList = null;
			
			try {
				response = httpclient.open(new URL(url));
				if(response.getResponseCode() == HttpURLConnection.HTTP_OK){
					InputStream is = response.getInputStream();
					if(is == null){//stream non disponibile
						Log.d(TAG,"Salvataggio su cache NON riuscito");
					}else{
						Log.d(TAG,"Salvataggio in cache avvenuto con successo");
						
						InputStreamReader reader = new InputStreamReader(is);
						Type listType = new TypeToken<String[]>() {}.getType();
						
						// Gson reads the body as a JSON array of strings.
						dateStringList = new Gson().fromJson(reader, listType);
						reader.close();
						is.close();
						
						//Salvo in cache
						saveDateListInCache(day, month, year, dateStringList);
						SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_JSON, Locale.getDefault());
						
						// Strings that do not match dd-MM-yyyy are logged and skipped, and the
						// others are kept.
						for(String dateString : dateStringList){
							try {
								dates.add(sdf.parse(dateString));
							} catch (ParseException e) {
								e.printStackTrace();
							}
						}
					}
				}else{
					Log.d(TAG, "DownloadDatesAsyncTask - Codice HTTP: " + response.getResponseCode());
				}
				response.disconnect();
				// Returns the raw string array even if some entries failed to parse; it is null
				// when the status is not 200 or no stream was given.
				return dateStringList;
			}catch(ClientProtocolException e){
				e.printStackTrace();
			}catch (IOException e) {
				e.printStackTrace();
			}catch (IllegalStateException e){
				e.printStackTrace();
			}catch (JsonParseException e){
				e.printStackTrace();
			}
			catch(NullPointerException npe){
				npe.printStackTrace();
			}
			// Any of the caught exceptions ends here with null, which sends onPostExecute to the
			// cache.
			return null;
		}
		
		@Override
		protected void onPostExecute(String[] result) {
			// Runs on the UI thread; an empty or null result falls back to the cache file for the
			// same date.
			if(result != null && result.length > 0){
				setViewContent();
			}else{
				Log.d(TAG, "Prelievo da cache");
				if(readDateListFromCache(day, month, year)){
					Log.d(TAG, "Prelievo da cache avvenuto con successo");
					setViewContent();
				}else{
					Log.d(TAG, "Prelievo da cache NON riuscito");
					getView().setVisibility(View.GONE);
					listener.onError();
				}
			}
		}
	}
	/**
	 * Funzione che salva i dati scaricati sulla cache
	 */
	protected boolean saveDateListInCache(int day,int month,int year,String[] dates){
		// getActivity is null once the fragment is detached, and then nothing is written.
		if(getActivity() != null){
			File cacheDir = getActivity().getCacheDir();
			File downloadingMediaFile;
			StringBuilder fileName = new StringBuilder();
			// For day 5, month 3 and year 2014 the name is dates-5-3-2014.json, with no zero
			// padding.
			fileName.append(DateEventFragment.BUNDLE_DATES)
					.append("-")
					.append(day)
					.append("-")
					.append(month)
					.append("-")
					.append(year)
					.append(".json");
			
			downloadingMediaFile = new File(cacheDir,fileName.toString());
			
			try {
				// FileWriter replaces any earlier file of the same name.
				PrintWriter out = new PrintWriter(new FileWriter(downloadingMediaFile));
				for(String s : dates){
					out.println(s);
				}
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Funzione che legge i dati dalla cache
	 */
	protected boolean readDateListFromCache(int day,int month,int year){
		if(getActivity() != null){
			File cacheDir = getActivity().getCacheDir();
			File downloadingMediaFile;
			StringBuilder fileName = new StringBuilder();
			
			fileName.append(DateEventFragment.BUNDLE_DATES)
					.append("-")
					.append(day)
					.append("-")
					.append(month)
					.append("-")
					.append(year)
					.append(".json");
			
			downloadingMediaFile = new File(cacheDir,fileName.toString());
			
			try {
				SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_JSON, Locale.getDefault());
				// Replaces dates with the lines parsed from the file, and lines that fail to parse
				// are skipped.
				dates = new ArrayList<Date>();
				InputStream is = new FileInputStream(downloadingMediaFile);
				BufferedReader reader = new BufferedReader(new FileReader(downloadingMediaFile));
				String line;
				while ((line = reader.readLine()) != null) {
					try {
						dates.add(sdf.parse(line));
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
				reader.close();
				is.close();
				// Reports success only if at least one line parsed; a missing file throws an
				// IOException and gives false.
				if(dates != null && dates.size() > 0)
				return true;
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		}
		return false;
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		Log.i(TAG, "onSaveInstanceState");
		outState.putSerializable(BUNDLE_DATES, dates);
		// Saves today when no date is selected, so onViewCreated after a restore finds a non-null
		// date and refills the list.
		if(selectedDate == null)
			selectedDate = DateTimeUtils.getCurrentDate(getActivity());
		outState.putSerializable(BUNDLE_SELECTED_DATE, selectedDate);
		outState.putInt(BUNDLE_SELECTED_INDEX, selectedIndex);
		super.onSaveInstanceState(outState);
	}
	
}
