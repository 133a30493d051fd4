/*
 * Stores the user's distance unit in the app's SharedPreferences and formats distances in metres
 * as text in that unit. The reader, the writer and the formatter all go through lazily created
 * static preference and editor objects.
 */
package com.calteren.wamiAPP.utils;

import android.content.Context;
import android.content.SharedPreferences;

import settings.General;

public class DistancePreferencesUtils {
	
	private static final String PREFS_DISTANCE_UNIT = "distance_unit";
	
	private static SharedPreferences prefs = null;
	private static SharedPreferences.Editor editor = null;
	
	
	public enum DistanceUnit {
		KILOMETRES_UNIT ("km"),
		MILES_UNIT ("mi");
		
		private DistanceUnit(String value) {
		}
	}
	
	
	private final static int METRES_OF_MILE = 1609;
	private final static double METRES_OF_YARD = 0.9144;
	
	/*
	 * Necessario per evitare di ricrearli ogni volta
	 */
	private static void initialize(Context context) {
		// Both objects are created once from the first context passed in and then reused for every
		// later call.
		if (prefs == null){
			prefs = context.getSharedPreferences(((General)context.getApplicationContext()).getAppSettings(), Context.MODE_PRIVATE);
		}
		if(editor == null){
			editor = prefs.edit();
		}
	}
	
	
	public static void setDistanceUnit(Context context, DistanceUnit distanceUnit) {
		initialize(context);
		editor.putString(PREFS_DISTANCE_UNIT, distanceUnit.name().toString());
		editor.commit();
	}
	
	public static DistanceUnit getDistanceUnit(Context context) {
		initialize(context);
		// With no stored value the default is kilometres, and any stored string other than the
		// kilometres constant name is read as miles.
		if (prefs.getString(PREFS_DISTANCE_UNIT, DistanceUnit.KILOMETRES_UNIT.name().toString()).equals(DistanceUnit.KILOMETRES_UNIT.name().toString())) {
			return DistanceUnit.KILOMETRES_UNIT;
		} else {
			return DistanceUnit.MILES_UNIT;
		}
	}

	public static String getPreferredDistanceString(Context context, float metres) {
		StringBuilder sb = new StringBuilder();
		switch (getDistanceUnit(context)) {
		case KILOMETRES_UNIT:
			if (metres >= 1000) {
				// Rounds to one decimal: 1234 m becomes round(12.34) = 12, then 1.2 km. Values
				// under 1000 m stay in metres with one decimal.
				sb.append((Math.round(metres/1000*10))/10.0f).append(" km");
			} else {
				sb.append((Math.round(metres*10))/10.0f).append(" m");
			}
			break;
		case MILES_UNIT:
			if (metres > METRES_OF_MILE) {
				// Whole miles appended as a double, so 4000 m becomes round(2.49) = 2, printed as
				// "2.0 mi". Exactly 1609 m falls to the yards branch.
				double miles = Math.round(metres/METRES_OF_MILE);
				sb.append(miles).append(" mi");
			} else {
				// For example, 500 m is 546.8 yards, rounded to 547 and printed as "547.0 yd".
				double yards = Math.round(metres/METRES_OF_YARD);
				sb.append(yards).append(" yd");
			}
			break;
		}
		return sb.toString();
	}
}
