/*
 * Builds a fixed ItemChildren from JSON, moves DateTimeUtils' clock to chosen moments, then reads
 * getStatus and getNextOpeningHour. clock rebuilds the DateTimeUtils singleton by reflection and
 * sets its date, and realClock drops the singleton after each test.
 */
package com.calteren.wamiAPP.json.category;

import static com.calteren.wamiAPP.json.category.ItemChildren.CLOSED;
import static com.calteren.wamiAPP.json.category.ItemChildren.OPEN;
import static com.calteren.wamiAPP.json.category.ItemChildren.OPENING_AT;
import static org.junit.Assert.assertEquals;

import com.calteren.wamiAPP.utils.DateTimeUtils;
import com.google.gson.Gson;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Open, closed or opening later, from the opening periods and the special days of a leaf. */
@RunWith(RobolectricTestRunner.class)
public class OpeningStatusTest {

	/**
	 * From June to September on Fridays and Saturdays, 9-12 and 15-19; closed on Friday 15 August
	 * 2014, only 10-11 on Saturday 16 August.
	 */
	private final ItemChildren shop = new Gson().fromJson("{\"title\":\"Shop\",\"opening_periods\":[{\"name\":\"Summer\","
			+ "\"date_start\":\"06/01\",\"date_end\":\"09/30\",\"week_days\":["
			+ "{\"week_day\":5,\"o_hours\":[{\"o_time\":\"09:00\",\"c_time\":\"12:00\"},{\"o_time\":\"15:00\",\"c_time\":\"19:00\"}]},"
			+ "{\"week_day\":6,\"o_hours\":[{\"o_time\":\"09:00\",\"c_time\":\"12:00\"},{\"o_time\":\"15:00\",\"c_time\":\"19:00\"}]}]}],"
			+ "\"special_days\":[{\"date\":\"2014/08/15\",\"o_hours\":[]},"
			+ "{\"date\":\"2014/08/16\",\"o_hours\":[{\"o_time\":\"10:00\",\"c_time\":\"11:00\"}]}]}", ItemChildren.class);

	/**
	 * Sets the app's clock (in its time zone) until the next test. DateTimeUtils reads the real
	 * clock again 6 s after it was made: here that time never comes.
	 */
	public static void clock(int year, int month, int day, int hour, int minute) {
		// Dropping the singleton makes getInstance build a fresh one for this date.
		ReflectionHelpers.setStaticField(DateTimeUtils.class, "singleton", null);
		DateTimeUtils.getInstance(RuntimeEnvironment.getApplication());
		ReflectionHelpers.setStaticField(DateTimeUtils.class, "timestampLastInitialize", Long.MAX_VALUE);
		// Built in Europe/Rome after clear(), so seconds and milliseconds are zero and the hour is
		// the app's local time. Calendar months start at 0, hence month - 1: 8 gives August.
		Calendar date = Calendar.getInstance(TimeZone.getTimeZone("Europe/Rome"));
		date.clear();
		date.set(year, month - 1, day, hour, minute);
		DateTimeUtils.setDate(date.getTime());
	}

	/** Back to the real clock for the next test. */
	@After
	public void realClock() {
		ReflectionHelpers.setStaticField(DateTimeUtils.class, "singleton", null);
	}

	/**
	 * Always 2014, the year of the shop's special days.
	 */
	private short status(int month, int day, int hour, int minute) {
		clock(2014, month, day, hour, minute);
		return shop.getStatus(RuntimeEnvironment.getApplication());
	}

	@Test
	public void thePeriodsSayOpenInASlotOpeningLaterBeforeOneAndClosedOtherwise() {
		assertEquals(OPEN, status(8, 22, 10, 0));
		// 13:00 on Friday 22 August falls between the 9-12 and 15-19 slots, so the next opening is
		// 15:00.
		assertEquals(OPENING_AT, status(8, 22, 13, 0));
		assertEquals("15:00", shop.getNextOpeningHour());
		assertEquals(CLOSED, status(8, 22, 20, 0));
		// a Thursday, then a Friday out of the period
		assertEquals(CLOSED, status(8, 21, 10, 0));
		// 19 December lies past the period's 09/30 end, so even a Friday is closed.
		assertEquals(CLOSED, status(12, 19, 10, 0));
	}

	@Test
	public void aSpecialDayTakesThePlaceOfThePeriods() {
		// a closing day, in and between the Friday's slots
		assertEquals(CLOSED, status(8, 15, 10, 0));
		assertEquals(CLOSED, status(8, 15, 13, 0));
		// 9:30 on Saturday 16 August is inside the regular 9-12 slot, yet the special day's 10:00
		// opening decides.
		assertEquals(OPENING_AT, status(8, 16, 9, 30));
		assertEquals("10:00", shop.getNextOpeningHour());
		assertEquals(OPEN, status(8, 16, 10, 30));
		// after its slot, in one of the Saturday's
		assertEquals(CLOSED, status(8, 16, 16, 0));
	}
}
