/*
 * Parses News from JSON with Gson and changes the default locale between parses, so the locale in
 * force when getPrintableDate runs decides the text. The locale is put back after each test.
 */
package com.calteren.wamiAPP.announcements;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The date a news shows: the server's fancy_date when it sends one, else its c_date written out
 * in the device language, with a capital first letter.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsDateTest {

	/**
	 * Read when the test instance is made, before any test changes the default, so restoreLocale
	 * can put it back and later tests don't inherit the last locale set here.
	 */
	private final Locale deviceLocale = Locale.getDefault();

	@After
	public void restoreLocale() {
		Locale.setDefault(deviceLocale);
	}

	@Test
	public void aNewsShowsItsDateWrittenOutInTheDeviceLanguage() {
		String json = "{\"title\":\"Lifts open\",\"c_date\":\"2014/03/05\",\"c_time\":\"09:15:00\",\"category_id\":7}";
		Locale.setDefault(Locale.ENGLISH);
		assertEquals("Wednesday, 05 March 2014", new Gson().fromJson(json, News.class).getPrintableDate());
		Locale.setDefault(Locale.ITALIAN);
		// Only the first letter is raised: the month stays lower case, as the Italian format
		// writes it.
		assertEquals("Mercoledì, 05 marzo 2014", new Gson().fromJson(json, News.class).getPrintableDate());

		// The same c_date as above, yet the server's fancy_date wins and is shown unchanged.
		String sent = "{\"c_date\":\"2014/03/05\",\"fancy_date\":\"Mercoledì 5 marzo\"}";
		assertEquals("Mercoledì 5 marzo", new Gson().fromJson(sent, News.class).getPrintableDate());
	}
}
