/*
 * Keeps a shared Calendar in the app's configured time zone and caches its day, month, year,
 * weekday, hour and minute in static fields. Callers run getInstance, resetToCurrentDateTime or
 * setDate first; these reload the cache, and the getters and comparison methods then read it. Date
 * comparisons work on day and month only, and compareCurrentDateWithPeriod builds on
 * compareWithCurrentDate to find the season.
 */
package com.calteren.wamiAPP.utils;

import android.content.Context;

import com.calteren.wamiAPP.log.Log;

import java.sql.Time;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import settings.General;

public class DateTimeUtils {
	
	private static  final String TAG = "DateTimeUtils";
	
	public static final short BEFORE = -1;
	public static final short EQUALS = 0;
	public static final short AFTER = 1;
	
	public static final short BETWEEN = 2;	// used with the compareCurrentDateWithPeriod
											// and compareCurrentTimeWithHourRange
											// methods. It means that the current date/time
											// is between the dates/times specified in input
	
	
	private static Calendar calendar = null;
	
	private static DateTimeUtils singleton = null;
	
	/**
	 * Set only by the constructor; getInstance uses it to decide whether the shared calendar is
	 * old enough to rebuild.
	 */
	private static long timestampLastInitialize;
	
	/**
	 * Cached copies of the shared calendar's fields, all zero until one of the initializing
	 * methods has run.
	 */
	private static int currentDay;
	private static int currentMonth;
	private static int currentYear;
	private static int currentDayOfWeek;
	
	private static int currentHours;
	private static int currentMinutes;
	
	/**
	 * Season codes returned by getCurrentSeason, given here as northern-hemisphere dates.
	 */
	public static final int SPRING = 0;	// 20th of March - 20th of June
	public static final int SUMMER = 1;	// 21th of June- 21th of September
	public static final int AUTUMN = 2;	// 22th of September - 20th of December
	public static final int WINTER = 3;	// 21th of December - 19th of March
	
	// Day and month (1-based) of season starting dates (SPRING: 0, SUMMER: 1, AUTUMN: 2, WINTER: 3)
	private static final int SPRING_DAY_START = 20;
	private static final int SPRING_MONTH_START = 3;
	private static final int SUMMER_DAY_START = 21;
	private static final int SUMMER_MONTH_START = 6;
	private static final int AUTUMN_DAY_START = 22;
	private static final int AUTUMN_MONTH_START = 9;

	// Day and month (1-based) of season ending dates (SPRING: 0, SUMMER: 1, AUTUMN: 2, WINTER: 3)
	private static final int SPRING_DAY_END = 20;
	private static final int SPRING_MONTH_END = 6;
	private static final int SUMMER_DAY_END = 21;
	private static final int SUMMER_MONTH_END = 9;
	private static final int AUTUMN_DAY_END = 20;
	private static final int AUTUMN_MONTH_END = 12;
	
	
	private DateTimeUtils (Context context) {
		Log.d(TAG, "DateTimeUtils constructor");
		// Overwrites the static calendar, so every earlier instance sees the new one too.
		DateTimeUtils.calendar = Calendar.getInstance(TimeZone.getTimeZone(((General)context.getApplicationContext()).getCurrentTimeZone()));
		DateTimeUtils.timestampLastInitialize = System.currentTimeMillis();
	}
	
	
	public static synchronized DateTimeUtils getInstance(Context context) {
		// A new calendar is built only if none exists or the last one is more than 6000 ms old.
		// Otherwise the cache is reloaded from the existing calendar, so two calls two seconds
		// apart give the same minute.
		if ((DateTimeUtils.singleton == null) || (System.currentTimeMillis() - DateTimeUtils.timestampLastInitialize > 6000)) {
			singleton = new DateTimeUtils(context);
		} 
		
		initializeDate();
		initializeTime();
		
		return DateTimeUtils.singleton;
	}
	
	public static Calendar getCalendar(Context context) {
		return Calendar.getInstance(TimeZone.getTimeZone(((General)context.getApplicationContext()).getCurrentTimeZone()));
	}
	
	private static void initializeDate() {
		// Calendar.MONTH counts from 0, so March (2) is stored as 3, matching the 1-based season
		// constants.
		DateTimeUtils.currentMonth = DateTimeUtils.calendar.get(Calendar.MONTH) + 1; // increase by 1, to give correct answer
		DateTimeUtils.currentDay = DateTimeUtils.calendar.get(Calendar.DAY_OF_MONTH);
		DateTimeUtils.currentYear = DateTimeUtils.calendar.get(Calendar.YEAR);
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so this stores 0 to 6.
		DateTimeUtils.currentDayOfWeek = DateTimeUtils.calendar.get(Calendar.DAY_OF_WEEK) - 1;  // weekday code starting from 0 (Sunday)
	}
	
	private static void initializeTime() {
		// HOUR_OF_DAY gives 0 to 23, so 3 pm is stored as 15.
		DateTimeUtils.currentHours = DateTimeUtils.calendar.get(Calendar.HOUR_OF_DAY); // 24 modalities
		DateTimeUtils.currentMinutes = DateTimeUtils.calendar.get(Calendar.MINUTE);
	}
	
	
	/**
	 * Builds a fresh calendar without going through the 6000 ms check in getInstance, and
	 * refreshes the cache right away.
	 */
	public static void resetToCurrentDateTime(Context context) {
		DateTimeUtils.calendar = Calendar.getInstance(TimeZone.getTimeZone(((General)context.getApplicationContext()).getCurrentTimeZone()));
		initializeDate();
		initializeTime();
	}
	
	/**
	 * Moves the shared calendar to the given instant, so later comparisons measure against that
	 * date instead of now.
	 */
	public static void setDate(Date date) {
		DateTimeUtils.calendar.setTime(date);
		initializeDate();
		initializeTime();
	}
	
	
	public static int getCurrentDay() {
		return DateTimeUtils.currentDay;
	}
	
	public static int getCurrentMonth() {
		return DateTimeUtils.currentMonth;
	}
	
	public static int getCurrentYear() {
		return DateTimeUtils.currentYear;
	}
	
	public static int getCurrentHours() {
		return DateTimeUtils.currentHours;
	}
	
	public static int getCurrentMinutes() {
		return DateTimeUtils.currentMinutes;
	}

	public static int getCurrentDayOfWeek() {
		return currentDayOfWeek;
	}
	
	public static Date getCurrentDate(Context context) {
		Log.d(TAG, "getCurrentDate");
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(((General)context.getApplicationContext()).getCurrentTimeZone()));
		// Setting AM together with HOUR 0 gives 00:00. The result is midnight at the start of
		// today in the configured zone, and the shared calendar is not touched.
		cal.set(Calendar.AM_PM, Calendar.AM);
		cal.set(Calendar.HOUR, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		
		return cal.getTime();
	}
	

	/**
	 * Reads the cached day and month. For example, on 20 March the spring start compares EQUALS
	 * and the spring end compares AFTER, so the result is BETWEEN and the season is SPRING. Any
	 * date outside the three explicit periods (5 January or 25 December) falls through to WINTER.
	 */
	public static int getCurrentSeason(Context application) {
		int posCurrentDateTimeToSpring = 
		(DateTimeUtils.compareCurrentDateWithPeriod(SPRING_DAY_START, SPRING_MONTH_START, SPRING_DAY_END, SPRING_MONTH_END));
		int posCurrentDateTimeToSummer = 
		(DateTimeUtils.compareCurrentDateWithPeriod(SUMMER_DAY_START, SUMMER_MONTH_START, SUMMER_DAY_END, SUMMER_MONTH_END));
		int posCurrentDateTimeToAutumn = 
		(DateTimeUtils.compareCurrentDateWithPeriod(AUTUMN_DAY_START, AUTUMN_MONTH_START, AUTUMN_DAY_END, AUTUMN_MONTH_END));
		
		int season;

		if (posCurrentDateTimeToSpring == BETWEEN)  {
			season = SPRING;
		} else if (posCurrentDateTimeToSummer == BETWEEN) {
			season = SUMMER;
		} else if (posCurrentDateTimeToAutumn == BETWEEN) {
			season = AUTUMN;
		} else {
			season = WINTER;
		}

		switch (((General) application).getEmisphere()) {
			case SOUTH_EMISPHERE:
				// Shifts by two seasons in the south: SUMMER (1) becomes WINTER (3), and WINTER
				// (3) becomes (3+2)%4 = SUMMER (1).
				season = (season + 2) % 4;
			break;
		}
		
		return season;
	}

	
	
	/**
	 * Ignores the year and compares the given day and month with the cached ones. A date earlier
	 * in the year gives BEFORE: with a cached date of 10 June, the date 5 June gives BEFORE and 5
	 * July gives AFTER.
	 */
	public static int compareWithCurrentDate(int day, int month) {
		
		int rslt;
		
		if ( (day == currentDay) && (month == currentMonth))
			rslt = EQUALS;
		else if ((month < currentMonth) || ((month == currentMonth) && (day < currentDay))) {
			rslt = BEFORE;
		} else {
			rslt = AFTER;
		}
		
		return rslt;
	}
	

	public static int compareCurrentDateWithPeriod(int startDay, int startMonth, int endDay, int endMonth) {

		int rslt;
		int posStartDateToCurrentDate = compareWithCurrentDate(startDay, startMonth);
		int posEndDateToCurrentDate = compareWithCurrentDate(endDay, endMonth);



		// Both bounds count as inside the period. For the period 22/9 to 20/12, the date 20
		// December gives BETWEEN and 21 December gives AFTER.
		if ((posStartDateToCurrentDate == BEFORE) || (posStartDateToCurrentDate == EQUALS)) {
			if ((posEndDateToCurrentDate == AFTER) || (posEndDateToCurrentDate == EQUALS)) {
				rslt = BETWEEN;
			} else {
				rslt = AFTER;
			}
		} else {
			rslt = BEFORE;
		}

		return rslt;
	}

	// If the startHour and startMinute are past it compares the time with the endHours and endMinute
	// Return -1 if is before the startTime
	// Return 2 if is between the startTime and the endTime
	// Return 1 if is after the endTime
	public int compareCurrentTimeWithHourRange(int startHour, int startMinutes, int endHours, int endMinutes) {
        // The deprecated java.sql.Time constructor builds times on the same base day, so only
        // hours and minutes affect the comparison.
        Time timeOpening = new Time(startHour, startMinutes,0);
        Time timeClosing = new Time(endHours, endMinutes,0);
        Time timeActual = new Time(currentHours,currentMinutes,0);
		
		// The start is counted as inside the range. For 9:00 to 18:00, a cached time of 9:00 or
		// 12:30 returns 2, 19:00 returns 1 and 8:00 returns -1.
		if ((timeActual.after(timeOpening) && timeActual.before(timeClosing)) || timeActual.compareTo(timeOpening) == 0)
			return 2;
		else if (timeActual.after(timeClosing))
			return 1;
		else
			return - 1;
		
	}

	
	/**
	 * Returns 1 if the given time is later than the cached time, -1 if earlier and 0 if equal to
	 * the minute. With a cached time of 10:15, the time 11:00 gives 1.
	 */
	public int compareWithCurrentTime(int hour, int minute) {
		int rslt;
        Time timeCurrent = new Time(this.currentHours, this.currentMinutes, 0);
        Time timeNew = new Time(hour, minute, 0);
		
		if (timeNew.after(timeCurrent))
			rslt = 1;
		else if (timeNew.before(timeCurrent))
			rslt = -1;
		else
			rslt = 0;
		
		return rslt;
	}


	public Date generateDateFromCurrentDate(int daysFromCurrent) {
		// Moves the shared calendar itself, so calls add up: calling with 1 twice returns two days
		// after the calendar's time. The cached day and hour fields are not refreshed here.
		DateTimeUtils.calendar.add(Calendar.DAY_OF_MONTH, daysFromCurrent);
		return DateTimeUtils.calendar.getTime();
	}

}
