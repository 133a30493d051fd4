/*
 * Picks a usable device location from the last fixes cached by enabled providers, falling back to
 * a city centre read from the application object when none is found or the fix lies outside the
 * app's bounding box. Freshness and accuracy limits are read once in the constructor from
 * LocationPreferences, so an instance keeps judging fixes against its own creation time. When
 * asked, getLastBestLocation also starts a one-shot platform update delivered by broadcast to
 * singleUpdateReceiver, which unregisters itself and forwards the fix to the single registered
 * LocationListener. The context's application object must be a General, since area bounds and
 * centre coordinates are cast from it.
 */
package com.calteren.wamiAPP.location;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;

import com.calteren.wamiAPP.log.Log;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import settings.General;

public class LocationFinder {

	protected static String TAG = "LocationFinder";
	protected static String SINGLE_LOCATION_UPDATE_ACTION = "com.calteren.wamiapp.SINGLE_LOCATION_UPDATE_ACTION";

	/**
	 * Sentinels: the largest float as accuracy means no fresh fix has been chosen yet, and the
	 * smallest long as time is older than any real fix.
	 */
	protected static float BEST_ACCURACY_DISTANCE = Float.MAX_VALUE;
	protected static long BEST_ACCURACY_TIME = Long.MIN_VALUE;
	/**
	 * Largest acceptable accuracy radius in metres, from the stored preference; 100 for the
	 * default medium setting.
	 */
	protected int distanceAccuracy;
	/**
	 * Absolute cutoff in epoch milliseconds, and fixes newer than it count as fresh. With medium
	 * accuracy it is the construction time minus 60000.
	 */
	protected long minTime;

	protected LocationManager locationManager;

	protected LocationListener locationListener;

	/**
	 * Kept so the receiver can cancel the one-shot request once it has fired.
	 */
	protected PendingIntent singleUpdatePI;

	protected Context context;
	protected Criteria criteria;

	@SuppressLint("InlinedApi")
	public LocationFinder(Context cx) {
		long time = Calendar.getInstance().getTimeInMillis();
		context = cx;
		locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		criteria = new Criteria();

		// On Gingerbread and later the criteria ask for low accuracy, otherwise coarse; these
		// criteria pick the provider for the one-shot update.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
			criteria.setAccuracy(Criteria.ACCURACY_LOW);
		else
			criteria.setAccuracy(Criteria.ACCURACY_COARSE);

		distanceAccuracy = LocationPreferences.getAccuracy(context)
				.getAccuracyDistance();
		minTime = Calendar.getInstance().getTimeInMillis()
				- LocationPreferences.getAccuracy(context).getAccuracyTime();
		Log.d(TAG, "DistanceAccuracy: " + distanceAccuracy);
		Log.d(TAG, "MinTime: " + minTime);
		time = Calendar.getInstance().getTimeInMillis() - time;
		Log.d(TAG, "TEMPO LOCATIONFINDER: " + time);
	}

	/**
	 * Holds one listener only; a second call replaces the first.
	 */
	public void addListener(LocationListener listener) {
		this.locationListener = listener;
	}

	public void removeListener(LocationListener listener) {
		// Clears only when the same instance is passed, so removing an older listener leaves the
		// current one in place.
		if (this.locationListener == listener) {
			this.locationListener = null;
		}
	}

	/**
	 * Builds a synthetic location with provider name centre from the default coordinates on the
	 * application object.
	 */
	public Location getCityCentreLocation() {
		Location location = new Location("centre");
		location.setLatitude(((General) context.getApplicationContext())
				.getDefaultLatitude());
		location.setLongitude(((General) context.getApplicationContext())
				.getDefaultLongitude());
		return location;
	}

	public Location getLocation() {

		long time = Calendar.getInstance().getTimeInMillis();

		Location location = null;
		// False means no one-shot update is started here, so this call only reads cached fixes.
		location = this.getLastBestLocation(false); // FALSO indica che non voglio
											// lanciare un single update della
											// localizzazione

		if (location == null || !isInAppArea(context, location)) {
			Log.d(TAG, "getLocation - Prelievo centro città");
			// A fix outside the app area is replaced by the centre and never returned.
			location = new LocationFinder(context).getCityCentreLocation();
		}

		Log.d(TAG, "getLocation ** " + location.toString());
		
		time = Calendar.getInstance().getTimeInMillis() - time;
		Log.d(TAG, "TEMPO GETLOCATION: " + time);
		return location;
	}

	/**
	 * Decide se una certa posizione identificata da coordinate è nell'area dell'app.
	 * 
	 * @return True se nell'area dell'app, false altrimenti.
	 */
	public static boolean isInAppArea(Context ctx, double latitude,
			double longitude) {
		// Bounds are inclusive on every side, so a point lying exactly on the bottom-left or
		// top-right latitude or longitude counts as inside.
		if (latitude >= ((General) ctx.getApplicationContext())
				.getBottomLeftLatitude()
				&& latitude <= ((General) ctx.getApplicationContext())
						.getRightTopLatitude()
				&& longitude >= ((General) ctx.getApplicationContext())
						.getBottomLeftLongitude()
				&& longitude <= ((General) ctx.getApplicationContext())
						.getRightTopLongitude()) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isInAppArea(Context ctx, Location location) {
		return isInAppArea(ctx, location.getLatitude(), location.getLongitude());
	}

	/**
	 * True when either the GPS or the network provider is enabled; other providers such as passive
	 * are not checked here.
	 */
	public boolean isLocationServiceEnabled() {

		//GPS
		if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
			return true;
		//NETWORK
		if(locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
			return true;

		return false;
	}
	
	@SuppressLint("NewApi")
	public Location getLastBestLocation(boolean requestUpdate) {

		float bestAccuracy = BEST_ACCURACY_DISTANCE;
		long bestTime = BEST_ACCURACY_TIME;

		Location bestResult = null;
		
		// When neither GPS nor network is enabled, nothing is read and null is returned.
		if(isLocationServiceEnabled()) {

		List<String> matchingProviders = locationManager
				.getProviders(true);
		Log.d(TAG,
				"MinTime "
						+ new Date(minTime).toLocaleString());

		// Iterate through the current providers, and keep
		// track of the best location
		// based on the above criteria.
		for (String provider : matchingProviders) {
			// provider del tipo: network, gps, passive
			Location location = locationManager.getLastKnownLocation(provider);

			if (location != null) {
				Log.d(TAG, "Provider: " + provider);
				Log.d(TAG,
						"Time: "
								+ new Date(location.getTime())
										.toLocaleString());
				Log.d(TAG, "LAT: " + location.getLatitude()
						+ " -- LONG: " + location.getLongitude());
				Log.d(TAG, "Accuracy " + location.getAccuracy());
				float threshold = location.getAccuracy();
				long timeThreshold = location.getTime();

				// A fresh fix wins when its accuracy radius is smaller than the best so far. A
				// stale fix is taken only while no fresh one has been chosen, and only if it is
				// newer than the previous stale pick. Example: gps at minTime+5s with 30 m beats
				// network at minTime+10s with 80 m, and a stale fix seen after either is ignored.
				// A fix timed exactly at minTime matches neither branch.
				if (timeThreshold > minTime
						&& threshold < bestAccuracy) {
					bestAccuracy = threshold;
					bestTime = timeThreshold;
					bestResult = location;
				} else if (timeThreshold < minTime
						&& bestAccuracy == BEST_ACCURACY_DISTANCE
						&& timeThreshold > bestTime) {
					// time threshold è la location più fresca
					bestTime = timeThreshold;
					bestResult = location;
				}
			}
		}
		 // try/catch to find NullPointerException
		try {
			// If no provider had a fix, bestResult is null and these logs raise the exception
			// handled below instead of printing.
			Log.d(TAG, "==== Posizione migliore ====");
			Log.d(TAG, "Data posizione migliore: "
					+ new Date(bestResult.getTime()).toLocaleString());
			Log.d(TAG, "Latitudine: " + bestResult.getLatitude()
					+ " -- Longitudine: " + bestResult.getLongitude());
			Log.d(TAG, "Accuracy: " + bestResult.getAccuracy());
		} catch (NullPointerException npe) {
			Log.e(TAG, "NullpointerException - bestResult == NULL");
		}
		// One-shot requests need an API level above 9. They start when the best fix is stale or
		// less accurate than distanceAccuracy; with no fix at all bestTime stays at its sentinel,
		// which is below minTime, so a request is made.
		if ((Build.VERSION.SDK_INT) > 9 && requestUpdate) {
			if (bestTime < minTime
					|| bestAccuracy > distanceAccuracy) {
				Log.w(TAG,
						"starting Single Update Location Request");
				Intent i = new Intent(SINGLE_LOCATION_UPDATE_ACTION);
				// FLAG_UPDATE_CURRENT reuses the same broadcast PendingIntent across calls, and
				// the receiver is registered before the request is made.
				singleUpdatePI = PendingIntent.getBroadcast(context, 0,
						i, PendingIntent.FLAG_UPDATE_CURRENT);
				IntentFilter locIntentFilter = new IntentFilter(
						SINGLE_LOCATION_UPDATE_ACTION);
				context.registerReceiver(singleUpdateReceiver,
						locIntentFilter);
				// If no enabled provider meets the criteria, the receiver stays registered with no
				// pending request until unregisterReceiverSingleUpdate is called.
				if (locationManager.getBestProvider(criteria, true) != null) {
					locationManager.requestSingleUpdate(criteria,
							singleUpdatePI);
				} else {
					Log.e(TAG,
							"Nessun provider disponibile per un singleUpdate della posizione");
				}
			}
		}
		}
		else 
			Log.d(TAG, "getLastBestLocation - Nessun servizio di localizzazione disponibile");
		
		return bestResult;
	}

	/**
	 * Handles the one-shot broadcast: unregisters first, tolerating a receiver already removed,
	 * then passes the fix carried under KEY_LOCATION_CHANGED to the listener when both exist, and
	 * finally cancels the pending request.
	 */
	protected BroadcastReceiver singleUpdateReceiver = new BroadcastReceiver() {

		@Override

		public void onReceive(Context context, Intent intent) {

			Log.w(TAG, "singleUpdateReceiver - onReceive()");
			String key = LocationManager.KEY_LOCATION_CHANGED;
			try {

				context.unregisterReceiver(singleUpdateReceiver);

			} catch (IllegalArgumentException iae) {
				try {

					Log.e(TAG, iae.getMessage());

				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}

			}

			Location location = (Location) intent.getExtras().get(key);
			if (locationListener != null && location != null) {
				locationListener.onLocationChanged(location);
			}

			if (singleUpdatePI != null) {
				locationManager.removeUpdates(singleUpdatePI);
			}

		}

	};

	/**
	 * For callers that stop before the broadcast arrives; a receiver already removed by onReceive
	 * is only logged.
	 */
	public void unregisterReceiverSingleUpdate() {
		Log.d(TAG, "unregisterReceiverSingleUpdate");
		try {
			context.unregisterReceiver(singleUpdateReceiver);
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "singleUpdateReceiver era già deregistrato");
		}
	}
}
