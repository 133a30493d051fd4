/*
 * Stores one forecast day as public fields, all text except the numeric condition code, and turns
 * an English three-letter weekday abbreviation into the full weekday name in the device language.
 */
package com.calteren.wamiAPP.weather;

import android.annotation.SuppressLint;
import android.os.Build;

import java.util.Calendar;
import java.util.Locale;

//Memorizza le informazioni di ogni del giorno di previsione
public class YahooDayForecast
{
	public String day;
	public String date;
	public String low;
	public String high;
	public String text;
	/**
	 * The parser fills this with Integer.parseInt from the forecast's code attribute.
	 */
	public int code;
	
	public String toString()
	{
		StringBuilder toReturn = new StringBuilder();
		toReturn.append("YahooDayForecast {").append("day: ").append(day).append(", ");
		toReturn.append("date: ").append(date).append(", ");
		toReturn.append("low: ").append(low).append(", ");
		toReturn.append("high: ").append(high).append(", ");
		toReturn.append("text: ").append(text).append(", ");
		toReturn.append("code: ").append(code).append("}");
		return toReturn.toString();
	}
	
	//Funzione per traduzione del giorno della settimana 
	//compatibile anche con versioni precedenti ad API 9 (es Froyo)
	@SuppressLint("NewApi")
	public static String getTranslatedDayOfWeek(String day)
	{
		// Calendar.getDisplayName exists only from API level 9, so on older devices the
		// abbreviation is returned unchanged.
		if (Build.VERSION.SDK_INT > 8)
		{
			Calendar cal = Calendar.getInstance();

			// Matching is case-sensitive, so mon is not Monday, and a null day throws
			// NullPointerException.
			if (day.equals("Sun"))
				cal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
			else if (day.equals("Mon"))
				cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
			else if (day.equals("Tue"))
				cal.set(Calendar.DAY_OF_WEEK, Calendar.TUESDAY);
			else if (day.equals("Wed"))
				cal.set(Calendar.DAY_OF_WEEK, Calendar.WEDNESDAY);
			else if (day.equals("Thu"))
				cal.set(Calendar.DAY_OF_WEEK, Calendar.THURSDAY);
			else if (day.equals("Fri"))
				cal.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);
			else if (day.equals("Sat"))
				cal.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
			else
				//Giorno non riconosciuto: si usa domenica
				cal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);

			// For example, Wed with an English default locale gives Wednesday.
			day = cal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault());
		}
		return day;
	}
}
