/*
 * Checks the addresses EventNewsManager builds for the event dates, one day's events and the news,
 * switching Locale.getDefault between English, Italian and German. The date always appears as a
 * two-digit day, a two-digit month and a four-digit year. restoreLocale runs after each test
 * because the default locale is shared by every later test.
 */
package com.calteren.wamiAPP.announcements;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The addresses of the event dates, the events of a day and the news: the date in the path, and
 * the language segment (none for Italian, the device language when the guide has it, else English).
 */
@RunWith(RobolectricTestRunner.class)
public class EventNewsManagerTest {

	private static final String ROOT = "http://guide.portal.example";

	/**
	 * Read when the test instance is created, before any test changes the default.
	 */
	private final Locale deviceLocale = Locale.getDefault();
	private final Context context = RuntimeEnvironment.getApplication();

	@After
	public void restoreLocale() {
		Locale.setDefault(deviceLocale);
	}

	@Test
	public void theDatesAndTheEventsOfADayAreAskedByTheirPaddedDate() {
		Locale.setDefault(Locale.ENGLISH);
		// Worked example: day 7 and month 3 become 07-03-2014, with the day first and each part
		// padded to two digits.
		assertEquals(ROOT + "/events_calendar/07-03-2014.json",
				EventNewsManager.getDatesEventURLJson(context, 7, 3, 2014));
		assertEquals(ROOT + "/events_calendar/15-12-2026.json",
				EventNewsManager.getDatesEventURLJson(context, 15, 12, 2026));
		// The calendar of dates has no language segment in any locale, while one day's events get
		// /en/ under English.
		assertEquals(ROOT + "/en/events_for_day_json/07-03-2014.json",
				EventNewsManager.getEventsUrlXML(context, 7, 3, 2014));

		Locale.setDefault(Locale.ITALIAN);
		assertEquals(ROOT + "/events_for_day_json/07-03-2014.json",
				EventNewsManager.getEventsUrlXML(context, 7, 3, 2014));
		assertEquals(ROOT + "/events_calendar/07-03-2014.json",
				EventNewsManager.getDatesEventURLJson(context, 7, 3, 2014));

		// German is not among the guide's languages here, so its address matches the English one.
		Locale.setDefault(Locale.GERMAN);
		assertEquals(ROOT + "/en/events_for_day_json/07-03-2014.json",
				EventNewsManager.getEventsUrlXML(context, 7, 3, 2014));
	}

	@Test
	public void theNewsAreAskedInTheDeviceLanguageWhenTheGuideHasIt() {
		Locale.setDefault(Locale.ENGLISH);
		assertEquals(ROOT + "/en/all_news_json.json", EventNewsManager.getNewsUrlXML(context));
		Locale.setDefault(Locale.ITALIAN);
		assertEquals(ROOT + "/all_news_json.json", EventNewsManager.getNewsUrlXML(context));
		Locale.setDefault(Locale.GERMAN);
		assertEquals(ROOT + "/en/all_news_json.json", EventNewsManager.getNewsUrlXML(context));
	}
}
