/*
 * Stores the user's chosen location accuracy level as a string in the app's private shared
 * preferences and maps each level to a distance limit and a time window. Reading falls back to
 * medium when nothing is saved; LocationFinder turns the level into its accuracy radius and
 * freshness cutoff.
 */
package com.calteren.wamiAPP.location;

import android.content.Context;
import android.content.SharedPreferences;

import settings.General;

public class LocationPreferences
{

private static final String LOCATION_PRECISION_KEY = "loc_prec";

public static LocationAccuracy getAccuracy(Context context)
{
	// The preferences file name comes from the application object, which must be a General. An
	// unrecognised stored string makes getEnum throw.
	SharedPreferences settings = context.getSharedPreferences(((General)context.getApplicationContext()).getAppSettings(), Context.MODE_PRIVATE);
	return LocationAccuracy.getEnum(settings.getString(LOCATION_PRECISION_KEY, LocationAccuracy.MEDIUM_ACCURACY.toString()));
}

public static boolean setAccuracy(Context context, LocationAccuracy accuracy)
{
	SharedPreferences settings = context.getSharedPreferences(((General)context.getApplicationContext()).getAppSettings(), Context.MODE_PRIVATE);
	SharedPreferences.Editor editor = settings.edit();
    editor.putString(LOCATION_PRECISION_KEY, accuracy.getValue());
    // commit writes synchronously and returns whether the save succeeded.
    return editor.commit();
}

public enum LocationAccuracy {
	
	/**
	 * Maggiore tolleranza
	 */
	LOW_ACCURACY("low"),
	MEDIUM_ACCURACY("medium"),
	/**
	 * Minore tolleranza
	 */
	HIGH_ACCURACY("high");
	
	/**
	 * Distances in metres; a larger value accepts a less precise fix.
	 */
	private static final int LOW_ACCURACY_DISTANCE = 500;
	private static final int MEDIUM_ACCURACY_DISTANCE = 100;
	private static final int HIGH_ACCURACY_DISTANCE = 50;
	
	/**
	 * Time windows in milliseconds, subtracted from the current time by LocationFinder to get its
	 * freshness cutoff.
	 */
	private static final long LOW_ACCURACY_TIME = (60*1000)*2; // 2 minuti
	private static final long MEDIUM_ACCURACY_TIME = 60*1000; // 1 minuto
	private static final long HIGH_ACCURACY_TIME = 60*300; // 18 secondi
	
	private String value;
	
	@Override
	public String toString() {
		return this.value;
	}
	
	public String getValue() {
		return this.value;
	}
	
	LocationAccuracy(String s) {
		value = s;
	}
	
	/**
	 * Maps the string back to a constant; any value other than low or medium yields HIGH_ACCURACY,
	 * which the switches below reach through default.
	 */
	private LocationAccuracy getLocationAccuracy() {
		return value.equals(LOW_ACCURACY.value) ? LOW_ACCURACY : value.equals(MEDIUM_ACCURACY.value) ?
															MEDIUM_ACCURACY : HIGH_ACCURACY;
	}
	/**
	 * 
	 * @return La precisione in millisecondi.
	 */
	public long getAccuracyTime() {
		if(value == null)
			throw new IllegalArgumentException();
		
		long accuracy = 0;
		switch (getLocationAccuracy()) {
		case LOW_ACCURACY:
			accuracy = LOW_ACCURACY_TIME;
			break;
		case MEDIUM_ACCURACY:
			accuracy = MEDIUM_ACCURACY_TIME;
			break;
		default:
			accuracy = HIGH_ACCURACY_TIME;
			break;
		}
		return accuracy;
	}
	
	/**
	 * 
	 * @return La precisione in metri.
	 */
	public int getAccuracyDistance() {
		if(value == null)
			throw new IllegalArgumentException();
		
		int accuracy = 0;
		switch (getLocationAccuracy()) {
		case LOW_ACCURACY:
			accuracy = LOW_ACCURACY_DISTANCE;
			break;
		case MEDIUM_ACCURACY:
			accuracy = MEDIUM_ACCURACY_DISTANCE;
			break;
		default:
			accuracy = HIGH_ACCURACY_DISTANCE;
			break;
		}
		return accuracy;
	}
	
	/**
	 * Matches case-insensitively against each constant's string, so HIGH or High gives
	 * HIGH_ACCURACY; null or unmatched input throws IllegalArgumentException.
	 */
	public static LocationAccuracy getEnum(String value) {
		if(value == null)
			throw new IllegalArgumentException();
		for (LocationAccuracy v : values())
			if (value.equalsIgnoreCase(v.getValue()))
				return v;
		throw new IllegalArgumentException();
	}
}
}
