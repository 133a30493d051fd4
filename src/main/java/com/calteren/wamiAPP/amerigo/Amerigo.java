package com.calteren.wamiAPP.amerigo;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Pair;

import com.calteren.wamiAPP.json.category.ExtraFields;
import com.calteren.wamiAPP.json.category.ItemChildren;
import com.calteren.wamiAPP.location.LocationFinder;
import com.calteren.wamiAPP.log.Log;
import com.calteren.wamiAPP.notifications.LocalizedNotificationManager;
import com.calteren.wamiAPP.utils.DateTimeUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import settings.General;

/**
 * Modulo principale del Layer di Amerigo.
 * 
 * La classe libera lo sviluppatore dalle decisioni riguardo quali elementi 
 * mostrare.
 */
public class Amerigo implements LocationListener {

	/**
	 * Identificativo univoco di questa classe
	 */
	private static final String TAG = "Amerigo";
	
	/**
	 * Numero di elementi evidenziati da Amerigo
	 */
	private static final int MAX_NUM_SUGGESTED_ELEMENTS = 20;
	
	/**
	 * Numero Massimo di elementi misurati da Amerigo (per migliorare le performance)
	 */
	private static final int MAX_NUM_EVALUATED_ELEMENTS = 100;

	/**
	 * Priorita' di 0,5 dovuta al fatto che il POI sia in stagione consigliata da Amerigo
	 */
	private static final double PRIORITY_IN_SUGGESTED_SEASON = 0.5;
	
	/**
	 * Priorita' di 0,5 dovuta al fatto che il POI sia in meteo consigliato
	 */
	private static final double PRIORITY_WEATHER_SUGGESTED = 0.5;
	
	/**
	 * Priorita' di 0,5 dovuta al fatto di essere nelle ore consigliate
	 */
	private static final double PRIORITY_IN_AMERIGO_HOURS = 0.5;
	
	/**
	 * Priorita' di 0,5 dovuta al fatto che la struttura sia aperta e ha definito gli orari di apertura
	 */
	private static final double PRIORITY_OPENING_PERIOD_DEFINED = 0.5;
	
	/**
	 * Priorita' di 1 dovuta al fatto che la struttura sia sponsorizzata
	 */
	private static final double PRIORITY_FEATURED = 1;
	
	/**
	 * Cache of the last computation, static so every instance shares it; isNeededToCalculate
	 * compares against these fields.
	 */
	private static Location lastUsedLocation = null;

	private static ExtraFields.WeatherCondition lastWeatherCondition = ExtraFields.WeatherCondition.WEATHER_NOT_DEFINED;
	/**
	 * After a calculation in which the expansion loop ran, this stays true, so isNeededToCalculate
	 * returns true on the next call.
	 */
	private static boolean lastRootIDs = false;
	private static List<ItemChildren> lastResults = null;
	private static boolean needToBeUpdated = true;
	
	/**
	 * Single shared instance. It keeps the latest Activity context passed to getInstance, and that
	 * context must be an Activity, because getSuggestedElements casts it and reads its intent.
	 */
	private static Amerigo amerigo = null;
	protected AmerigoEventListener listener = null;
	private Context context;
	
	protected double userLatitude;
	protected double userLongitude;
	private double topRightLatitude;
	private double topRightLongitude;
	private double bottomLeftLatitude;
	private double bottomLeftLongitude;
	
	private AmerigoAsyncTask amerigoAsyncTask;
	protected List<ItemChildren> resultsItems;
	
	protected Location userLocation;
	private LocationFinder locationFinder;

	private long time;
	
	/**
	 * Ottiene un'istanza di Amerigo
	 * 
	 * @param context Context dell'applicazione
	 * @return Istanza di Amerigo
	 */
	public static Amerigo getInstance(Context context) {
		// Not synchronized; an Activity passed after the first call replaces the stored context.
		if (amerigo == null) {
			amerigo = new Amerigo(context);
		} else if (context instanceof Activity) {
			amerigo.context = context;
		}
		return amerigo;
	}

	/**
	 * Costruttore privato di Amerigo
	 * 
	 * @param context Activity corrente
	 * @param listener Listener a cui notificare la fine del caricamento degli elementi
	 */
	@SuppressWarnings("unused")
	private Amerigo(Context context, AmerigoEventListener listener) {
		this.context = context;
		this.listener = listener;
	}
	
	/**
	 * Costruttore privato di Amerigo
	 * 
	 * @param context Activity corrente
	 */
	private Amerigo(Context context) {
		this.context = context;
		resultsItems = null;
	}
	
	/**
	 * Imposta il listener di Amerigo
	 * 
	 * @param amerigoEventListener Listener da associare
	 */
	public void setListener(AmerigoEventListener amerigoEventListener) {
		this.listener = amerigoEventListener;
		// Results buffered by onPostExecute while no listener was set are handed over once, then
		// cleared. A null or empty buffered result is not delivered, and onRetrieveError is not
		// sent for it.
		if (resultsItems != null && resultsItems.size() > 0) {
			// devono ancora essere restituiti i risultati
			listener.onResultsRetrieved(resultsItems);
			resultsItems = null;
		}
	}
	
	/**
	 * Elimina il listener associato 
	 */
	public void removeListener() {
		listener = null;
	}
	
	/**
	 * Permette di fare partire in modo asincrono il calcolo degli elementi.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void loadAmerigoResults() {
		Log.e(TAG, "loadAmerigoResults");

		// A task that is PENDING or FINISHED counts as not running, so a new task is started.
		if (amerigoAsyncTask == null || !isAmerigoRunning()) {
			// se amerigo sta facendo qualcosa non lo faccio ripartire
			Log.e(TAG,"loadAmerigoResults: amerigoAsyncTask == null --> " + Boolean.toString(amerigoAsyncTask==null) + " !isAmerigoRunning() --> " + Boolean.toString(!isAmerigoRunning()));
			amerigoAsyncTask = new AmerigoAsyncTask();

			// executeOnExecutor will run things in parallel!
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				// THREAD_POOL_EXECUTOR runs the task in parallel instead of queueing it behind
				// other AsyncTasks on the default serial executor.
				amerigoAsyncTask.executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
			} else {
				amerigoAsyncTask.execute();
			}
		} else {
			// Amerigo sta calcolando, devo verificare se ci sono stati cambiamenti
			if (isNeededToCalculate()) {
				// devo far ripartire un nuovo calcolo
				amerigoAsyncTask.cancel(true);
				// The old task was just cancelled with interrupt, so its onPostExecute is skipped
				// and only this new task reports.
				amerigoAsyncTask = new AmerigoAsyncTask();
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					amerigoAsyncTask.executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
				} else {
					amerigoAsyncTask.execute();
				}
			}
		}
	}

	/**
	 * Notifica il fatto di dover aggiornare i risultati
	 */
	public void updateAmerigoResults() {
		needToBeUpdated = true;
		// The previous task is cancelled before being dropped, so its onPostExecute does not
		// reach the listener.
		if (amerigoAsyncTask != null) amerigoAsyncTask.cancel(true);
		amerigoAsyncTask = null;
		loadAmerigoResults();
	}
	
	/**
	 * Verifica se Amerigo sta calcolando i risultati
	 * 
	 * @return <b>true</b> se sta calcolando, <b>false</b> altrimenti 
	 */
	public boolean isAmerigoRunning() {
		return amerigoAsyncTask != null && amerigoAsyncTask.getStatus() == AsyncTask.Status.RUNNING;
	}
	
	/**
	 * Permette di fermare Amerigo
	 */
	public void stopAmerigo() {
		if (amerigoAsyncTask!= null && !amerigoAsyncTask.isCancelled()) {		
			amerigoAsyncTask.cancel(true);
			if (locationFinder != null) locationFinder.unregisterReceiverSingleUpdate();
		}
	}
	
	/**
	 * Permette di ordinare ed higlightare alcuni elementi.
	 * <ol>
	 *  <li>Ottiene la posione dell'utente</li>
	 *  <li>Ottiene gli elementi nei dintorni della posizione dell'utente</li>
	 *  <li>Ordina i risulati per distanza dall'utente</li>
	 *  <li>Calcola la priorita' di ogni elemento (apertura, sponsorizzazione, stagione, meteo, ore consigliate, distanza)</li>
	 *  <li>Ordina i risultati per priorita'</li>
	 *  <li>Restituisce i primi X elementi</li>
	 * </ol>
	 * 
	 * @return Lista con gli elementi da suggerire. Se non ci sono POI suggeriti
	 * verra' restituita una lista vuota.
	 */
	protected List<ItemChildren> getSuggestedElements() {
		Log.d(TAG, "getSuggestedElements");

		// Must run first: isNeededToCalculate reads userLocation, and the search square is built
		// from userLatitude and userLongitude.
		setUserPosition();

		if (isNeededToCalculate()) {
			
			Log.d(TAG,"Last Results null? " + (lastResults == null));
			Log.d(TAG,"lastUsedLocation null?" + (lastUsedLocation == null));
			Log.d(TAG,"lastWeatherCondition null?" + (lastWeatherCondition == null));
			Log.d(TAG,"needToBeUpdated?" + needToBeUpdated);
			
			lastUsedLocation = userLocation;
			lastWeatherCondition = ((General) context.getApplicationContext()).weatherDefinedByUser;
			List<AmerigoResult> amerigoResults = null;
			lastRootIDs = false;
			
			Log.d(TAG,"Lat, Lon UTENTE: " + userLatitude + ", " + userLongitude);
			
			time = System.currentTimeMillis();
			
			double halfSideKm = ((General)context.getApplicationContext()).getHalfSideAmerigoSquare();
			float mapHalfSideLength = calculateHalfMapSide();
			// Doubles the half side until the query returns at least the configured minimum or the
			// half side exceeds the map width. For example, a start of 2 km tries 2, 4, 8, 16 km.
			while((amerigoResults == null || amerigoResults.size() < ((General)context.getApplicationContext()).getMinNumberResultsAmerigoQuery()) && halfSideKm <= mapHalfSideLength) {
				Log.d(TAG,"halfSideKm " + halfSideKm);
				setSquareFromPosition(halfSideKm);
				//ottengo gli id scelti
				AmerigoPrefHelper prefHelper = new AmerigoPrefHelper(context);
				// Read again on each pass; null when no selection is stored.
				int[] ids = prefHelper.getRootIDs();
				lastRootIDs = true;
				if (ids!=null){
					for(int i = 0; i< ids.length;i++)
						Log.e(TAG, "--> ID: " + ids[i]);
				}
				// Opened with an n_from extra: only the root id from the notification manager is
				// queried, and the stored selection is ignored.
				if (((Activity) context).getIntent().hasExtra("n_from")) {
					//notifica di segnalazione!
					int noticeId = LocalizedNotificationManager.getLastRootID(context);
					amerigoResults = AmerigoResult.getAmerigoItemChildren(
							context, noticeId, topRightLatitude, bottomLeftLatitude, bottomLeftLongitude, topRightLongitude);
				}else if (ids != null && ids.length > 0 && ids.length < 6){
					Log.e(TAG,"qui cambio amerigo - rootIDS: "+ids.length);
					amerigoResults = AmerigoResult.getAmerigoItemChildrenExcept(
							context, ids,
							topRightLatitude, bottomLeftLatitude, bottomLeftLongitude, topRightLongitude);
				}else{
					amerigoResults = AmerigoResult.getAmerigoItemChildren(
							context, topRightLatitude, bottomLeftLatitude, bottomLeftLongitude, topRightLongitude);
				}
				
				halfSideKm *= 2;
			}

			Log.d(TAG,"N° RISULTATI QUERY AMERIGO: " + amerigoResults.size());
			Log.d(TAG,"Angolo in ALTO a DX: " + topRightLatitude + ", " + topRightLongitude);
			Log.d(TAG,"Angolo in BASSO a SX: " + bottomLeftLatitude + ", " + bottomLeftLongitude);
			// ordino i risultati di Amerigo in base alla distanza
			Collections.sort(amerigoResults, new DistanceAmerigoResultComparator());
			Log.d(TAG,"TEMPO QUERY + ORDINAMENTO: " + (System.currentTimeMillis() - time));
			List<ItemChildren> itemChildrenResults = new ArrayList<ItemChildren>();
			// Only the nearest MAX_NUM_EVALUATED_ELEMENTS ids are passed on: 250 results give 100
			// ids, 40 give 40.
			String[] amerigoIDs = amerigoResults.size() >= MAX_NUM_EVALUATED_ELEMENTS ? new String[MAX_NUM_EVALUATED_ELEMENTS]: new String[amerigoResults.size()];
			int i = 0;
			for (AmerigoResult ar : amerigoResults) {
				if (i >= MAX_NUM_EVALUATED_ELEMENTS) break;
				amerigoIDs[i] = ar.id + "";
				i++;
			}
			itemChildrenResults = ItemChildren.getItemChildren(context, amerigoIDs);
			// The query returns the rows in table order: put them back in order of distance.
			final List<String> byDistance = Arrays.asList(amerigoIDs);
			Collections.sort(itemChildrenResults, new Comparator<ItemChildren>() {
				@Override
				public int compare(ItemChildren lhs, ItemChildren rhs) {
					return byDistance.indexOf(lhs.getId() + "") - byDistance.indexOf(rhs.getId() + "");
				}
			});
			Log.d(TAG,"TEMPO DOPO PRELIEVO ITEMCHILDREN: " + (System.currentTimeMillis() - time));
			
			lastResults = assignPriority(itemChildrenResults);
			return lastResults;
		} else {
			Log.e(TAG,"Calcolo di Amerigo NON necessario. Restituisco i risultati vecchi");
			return lastResults;
		}
	}

	/**
	 * Stabilisce la priorita' dei punti di interesse in base alla distanza, al meteo e
	 * alle ore della giornata e restituisce la lista di elementi rilevanti.
	 * @param itemChildrenResults Lista dei risultati
	 * @return Lista degli elementi rilevanti
	 */
	private List<ItemChildren> assignPriority(
			List<ItemChildren> itemChildrenResults) {
		
		int itemIndex = 0;

		List<Pair<Double, ItemChildren>> couples = new ArrayList<Pair<Double, ItemChildren>>();
		int currentSeason = DateTimeUtils.getInstance(context).getCurrentSeason(context.getApplicationContext());
		
		Log.d(TAG,"STAGIONE CORRENTE: " + currentSeason);
		// peso della distanza: 1 fratto il numero di elementi
		double distancePriority = 1.0 / itemChildrenResults.size();		
		ExtraFields.WeatherCondition weatherDefinedByUser = ((General) context.getApplicationContext()).weatherDefinedByUser;
		Log.d(TAG,"Meteo definito dall'utente: " + weatherDefinedByUser);
		int currentHour = DateTimeUtils.getInstance(context).getCurrentHours();
		for(ItemChildren ic : itemChildrenResults) {
			// per ogni POI
			Log.v(TAG, ic.getTitle());

			// Closed items are left out but still advance itemIndex, so later items keep the
			// distance bonus of their list position.
			if(!ic.isOpen(context)) {
				itemIndex++;
				continue;
			}

			double priority = ic.getAmerigoPriority();
			if (ic.hasOpeningPeriod()) {
				// elemento ha il periodo di apertura definito
				priority += PRIORITY_OPENING_PERIOD_DEFINED;
				Log.v(TAG,"Ha periodo di apertura");
			}
			if (ic.isSponsored()) {
				priority += PRIORITY_FEATURED;
				Log.v(TAG,"E\' sponsorizzato");
			}
			if (ic.hasExtraFields()) {
				// ha i campi extra definiti
				if (ic.getExtraFields().isInSuggestedSeason(currentSeason)) {
					priority += PRIORITY_IN_SUGGESTED_SEASON;
					Log.v(TAG,"E\' in stagione consigliata: ");
				}
				// Weather only adds priority when the user has set a condition.
				if (weatherDefinedByUser != ExtraFields.WeatherCondition.WEATHER_NOT_DEFINED && ic.getExtraFields().isInSuggestedWeather(weatherDefinedByUser)) {
					// se l'utente ha definito che tempo fa
					priority += PRIORITY_WEATHER_SUGGESTED;
					Log.v(TAG,"E\' in meteo consigliato");
				}
			}
			
			if (ic.isInAmerigoHours(currentHour)) {
				priority += PRIORITY_IN_AMERIGO_HOURS;
				Log.v(TAG,"E\' nelle ore consigliate di Amerigo");
			}
			// The bonus falls linearly with list position. With 4 items it is 4 * 0.25 = 1.0 for
			// the first and 0.25 for the last.
			priority += (itemChildrenResults.size() - (itemIndex)) * distancePriority;
			Log.v(TAG,"Priorità dovuta a distanza: " + (itemChildrenResults.size() - (itemIndex)) * distancePriority);
			couples.add(new Pair<Double, ItemChildren>(priority, ic));
			Log.v(TAG,ic.getTitle() + " priorità: " + priority);

			itemIndex++;
		}

		// Descending priority. Collections.sort is stable, so equal priorities keep their order
		// from itemChildrenResults.
		Collections.sort(couples, new PriorityItemChildrenComparator());
		int numElements = 0;

		List<ItemChildren> results = new ArrayList<ItemChildren>();

		for (Pair<Double, ItemChildren> pair : couples) {
			results.add(pair.second);

			// IL NUMERO DI RISULTATI è GESTITO QUI
			numElements++;

			// At most MAX_NUM_SUGGESTED_ELEMENTS are returned, fewer when fewer items are open.
			if (numElements == MAX_NUM_SUGGESTED_ELEMENTS) {
				break;
			}
		}
		Log.d(TAG,"TEMPO TOTALE AMERIGO: " + (System.currentTimeMillis() - time));
		return results;
	}

	/**
	 * Verifica se e' necessario rifare il calcolo per Amerigo. In particolare non
	 * e' necessario rifare il calcolo se:
	 * 	- l'utente non ha cambiato le preferenze sul livello meteo
	 * 	- la posizione dell'utente e' ancora valida
	 * 
	 * @return true se e' necessario rifare il calcolo, false altrimenti
	 */
	private boolean isNeededToCalculate() {
		// Coordinates are compared exactly, so any change in the fix forces a new computation.
		// userLocation must be non-null whenever lastUsedLocation is.
		return lastWeatherCondition != ((General) context.getApplicationContext()).weatherDefinedByUser 
				|| lastUsedLocation == null || lastUsedLocation.getLatitude() != userLocation.getLatitude() ||  lastUsedLocation.getLongitude() != userLocation.getLongitude() 
				|| lastResults == null || lastRootIDs || needToBeUpdated;
	}

	/**
	 * Ottiene e imposta la posizione dell'utente
	 */
	private void setUserPosition() {
		// Each forced update creates a new LocationFinder with this class as listener;
		// onLocationChanged removes it only from the latest finder.
		if (userLocation == null || needToBeUpdated) {
			Log.e(TAG, "setUserPosition - userLocation == NULL");
			//userLocation == null --> lo registro
			locationFinder = new LocationFinder(context);
			locationFinder.addListener(this);
			userLocation = locationFinder.getLastBestLocation(true);
		} else {
			Log.e(TAG, "setUserPosition - userLocation già presente");
		}

		if (userLocation == null) {
			Log.e(TAG, "userLocation == NULL");
			//prendo la posizione di default
			userLatitude =((General) context.getApplicationContext()).getDefaultLatitude();
			userLongitude = ((General) context.getApplicationContext()).getDefaultLongitude();
		} else {
			userLatitude = userLocation.getLatitude();
			userLongitude = userLocation.getLongitude();

			// verifico se la posizione è nell'area gestita dall'App
			if (!LocationFinder.isInAppArea(context,userLatitude, userLongitude)) {
				Log.e(TAG,"Non è in AREA APP");
				// posizione non nell'area dell'App prendo il default
				userLatitude = ((General) context.getApplicationContext()).getDefaultLatitude();
				userLongitude = ((General) context.getApplicationContext()).getDefaultLongitude();
			}
		}
	}
	
	/**
	 * Crea un quadrato con i 2 angoli estremi della diagonale associati
	 * @param side meta' del lato del quadrato in km
	 */
	private void setSquareFromPosition(double side) {
		// 110.567 km per degree of latitude, so 5 km gives about 0.0452 degrees. The same degree
		// offset is used for longitude.
		double fCircular = side / 110.567;

		 topRightLatitude = userLatitude + fCircular;
		 bottomLeftLatitude = userLatitude - fCircular;
		 bottomLeftLongitude = userLongitude + fCircular;
		 topRightLongitude = userLongitude - fCircular;

		if (topRightLatitude < bottomLeftLatitude) {
			double topRightLatitudeTemp = topRightLatitude;
			topRightLatitude = bottomLeftLatitude;
			bottomLeftLatitude = topRightLatitudeTemp;
		}
		// For a positive side bottomLeftLongitude starts east of topRightLongitude, so this swap
		// always runs; the latitude swap only runs for a negative side.
		if (bottomLeftLongitude > topRightLongitude) {
			double bottomLeftLongitudeTemp = bottomLeftLongitude;
			bottomLeftLongitude = topRightLongitude;
			topRightLongitude = bottomLeftLongitudeTemp;
		}
	}
	
	/**
	 * Calcola la lunghezza della metà del lato della mappa
	 * 
	 * @return lunghezza della metà del lato in kilometri
	 */
	private float calculateHalfMapSide() {
		// calcolo la distanza tra il lato sinistro e il lato destro della mappa
		double bottomLeftLat = ((General)context.getApplicationContext()).getBottomLeftLatitude();
		double bottomLeftLon = ((General)context.getApplicationContext()).getBottomLeftLongitude();
		
		// Same latitude as the bottom-left corner, so the result is the east-west width along the
		// bottom edge, in km. It is the upper bound for halfSideKm.
		double topRightLat = bottomLeftLat;
		double topRightLon = ((General)context.getApplicationContext()).getRightTopLongitude();
		
		Location bl = new Location("left"); 
		bl.setLatitude(bottomLeftLat);
		bl.setLongitude(bottomLeftLon);
		
		Location tr = new Location("right");
		tr.setLatitude(topRightLat);
		tr.setLongitude(topRightLon);
	
		return bl.distanceTo(tr)/1000;
	}
	
	/**
	 * Listener della posizione, nel caso si sia in attesa di ottenerla
	 */
	@Override
	public void onLocationChanged(Location location) {
		Log.e(TAG,"onLocationChanged");
		// Removing the listener means only the first fix after registration restarts the
		// calculation.
		userLocation = location;
		locationFinder.removeListener(this);
		
		// richiamo loadAmerigoResults, che processera' la nuova posizione
		loadAmerigoResults();
	}

	@Override
	public void onProviderDisabled(String provider) {
		Log.e(TAG,"onProviderDisabled");
	}

	@Override
	public void onProviderEnabled(String provider) {
		Log.d(TAG,"onProviderEnabled");
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		Log.d(TAG,"onStatusChanged");
	}

	/**
	 * Esegue il calcolo degli elementi in modo asincrono
	 */
	protected class AmerigoAsyncTask extends AsyncTask<Void, Void, List<ItemChildren>> {
		@Override
		protected List<ItemChildren> doInBackground(Void... urls) {
			return getSuggestedElements();           
		}

		@Override
		protected void onPostExecute(List<ItemChildren> result) {
			// A cancelled run leaves needToBeUpdated unchanged, so a pending forced update still
			// triggers the next request.
			if (!isCancelled()) {
				//il task non e' stato cancellato
				if (listener != null) {
					if (result == null || result.size() == 0) {
						listener.onRetrieveError();
					} else {
						listener.onResultsRetrieved(result);
					}
				} else {
					// No listener is attached, so the result is kept for setListener to deliver.
					resultsItems = result;
				}
				
				// ho aggiornato i risultati
				needToBeUpdated = false;
			}
		}
	}

	/**
	 * Comparatore per ordinare gli elementi per priorita' decrescente.
	 */
	class PriorityItemChildrenComparator implements Comparator<Pair<Double, ItemChildren>> {
		@Override
		public int compare(Pair<Double, ItemChildren> p1, Pair<Double, ItemChildren> p2) {
			// Returns -1 when p1 has the higher priority, which gives descending order.
			return p1.first.doubleValue() == p2.first.doubleValue() ? 0 : (p1.first.doubleValue() < p2.first.doubleValue() ? 1 : -1) ;
		}
	}
	
	/**
	 * Comparatore per la distanza
	 */
	class DistanceAmerigoResultComparator implements Comparator<AmerigoResult> {

		public DistanceAmerigoResultComparator() {
			// Replaces the outer userLocation with the effective coordinates, which may be the
			// defaults; later distances and isNeededToCalculate use this object.
			userLocation = new Location("user");
			userLocation.setLatitude(userLatitude);
			userLocation.setLongitude(userLongitude);
		}

		@Override
		public int compare(AmerigoResult lhs, AmerigoResult rhs) {
			if (userLocation == null) {
				Log.d(TAG, "compare - userPosition == null");
				return 0;
			}
			
			// -1 marks a distance not yet computed. The value is stored on the result, so it is
			// computed only once.
			if (lhs.distance == -1) {
				// distanza non ancora calcolata
				lhs.distance = 1000f;
				Location lhsLocation = new Location("lhs");
				lhsLocation.setLatitude(lhs.latitude);
				lhsLocation.setLongitude(lhs.longitude);
				lhs.distance = userLocation.distanceTo(lhsLocation);
			}
			
			if (rhs.distance == -1) {
				rhs.distance = 1000f;
				Location rhsLocation = new Location("rhs");
				rhsLocation.setLatitude(rhs.latitude);
				rhsLocation.setLongitude(rhs.longitude);
				rhs.distance = userLocation.distanceTo(rhsLocation);
			}
			
			// Compares by sign rather than casting the float difference, which would turn small
			// differences into 0.
			return lhs.distance - rhs.distance < 0 ? -1 : (lhs.distance - rhs.distance == 0 ? 0 : 1);
		}
	}
}
