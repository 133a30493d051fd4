/*
 * Builds the addresses of the remote event and news JSON files from the root URL and language
 * settings held by the application object, which must be a General. The two language-aware
 * builders pick a prefix the same way. A device whose language is Italian gets a fixed URL from
 * General. Otherwise the path uses the device language when it is listed among the alternative
 * languages, and the default language when it is not. Event file names end in a zero-padded
 * day-month-year date.
 */
package com.calteren.wamiAPP.announcements;

import android.content.Context;

import java.util.Locale;

import settings.General;

public class EventNewsManager {

	/**
	 * Return the url for the json related to events
	 */
	public static String getEventsUrlXML(Context context, int day, int month,
			int year) {
		StringBuilder result = new StringBuilder();
		// The cast throws ClassCastException if the application object is not a General.
		General general = (General) context.getApplicationContext();
		String[] alternativeLanguages = general.getAlternativeLanguages();
		String smartPhoneLang = Locale.getDefault().getLanguage();

		// Languages are compared by their ISO 639-2 codes. On a match, General's events URL is the
		// whole prefix, and only the dated file name below is appended to it.
		if (Locale.getDefault().getISO3Language()
				.equals(Locale.ITALIAN.getISO3Language())) {
			result.append(general.getEventiXMLURL());
		} else {
			if (alternativeLanguages.length > 0) {
				boolean found = false;
				for (String l : alternativeLanguages) {
					if (l.equals(Locale.getDefault().getLanguage())) {
						result.append(general.getRootURL());
						// The device language path segment is added only when the device reports a
						// non-empty language code.
						if (!smartPhoneLang.equals("")) {
							result.append("/").append(
									Locale.getDefault().getLanguage());
						}
						result.append("/events_for_day_json")
								.append("/");
						found = true;
					}
				}
				if (!found) {
					result.append(general.getRootURL());
					// The segment written is the default language, but the test checks the device
					// language. An empty device language therefore leaves out the language segment
					// altogether.
					if (!smartPhoneLang.equals("")) {
						result.append("/").append(
								general.getDefaultLanguage());
					}
					result.append("/events_for_day_json")
							.append("/");

				}
			} else {
				// With no alternative languages, the default language is always written, without
				// checking the device language.
				result.append(general.getRootURL()).append("/")
						.append(general.getDefaultLanguage())
						.append("/events_for_day_json")
						.append("/");
			}
		}

		// Day and month are padded to two digits and the year is appended as it is. Day 7 and
		// month 11 produce "07-11-" followed by the year and ".json".
		if (day < 10) {
			result.append("0");
		}
		result.append(day).append("-");

		if (month < 10) {
			result.append("0");
		}
		result.append(month).append("-").append(year).append(".json");

		return result.toString();
	}

	/**
	 * Return the url of the json for a specific day, month, year to get the
	 * specific event
	 */
	public static String getDatesEventURLJson(Context context, int day,
			int month, int year) {
		StringBuilder result = new StringBuilder();
		General general = (General) context.getApplicationContext();
		// The calendar URL ignores language: it is the root URL, this folder and the padded date.
		String format = "/events_calendar/";
		result.append(general.getRootURL()).append(format);

		if (day < 10) {
			result.append("0");
		}
		result.append(day).append("-");

		if (month < 10) {
			result.append("0");
		}
		result.append(month).append("-").append(year).append(".json");

		return result.toString();
	}

	/**
	 * Return the url for the news json
	 */
	public static String getNewsUrlXML(Context context) {
		StringBuilder result = new StringBuilder();
		General general = (General) context.getApplicationContext();
		String[] alternativeLanguages = general.getAlternativeLanguages();
		String smartPhoneLang = Locale.getDefault().getLanguage();

		if (Locale.getDefault().getISO3Language()
				.equals(Locale.ITALIAN.getISO3Language())) {
			// For Italian, General's news URL is returned unchanged, with no file name appended.
			result.append(general.getNewsXMLURL());
		} else {
			if (alternativeLanguages.length > 0) {
				boolean found = false;
				// The device language is used when it is listed among the alternative languages,
				// otherwise the default language, as for the events.
				for (String l : alternativeLanguages) {
					if (l.equals(Locale.getDefault().getLanguage())) {
						result.append(general.getRootURL());
						if (!smartPhoneLang.equals("")) {
							result.append("/").append(
									Locale.getDefault().getLanguage());
						}
						result.append("/all_news_json.json");
						found = true;
						// A single url is built
						break;
					}
				}
				if (!found) {
					result.append(general.getRootURL());
					if (!smartPhoneLang.equals("")) {
						result.append("/").append(
								general.getDefaultLanguage());
					}
					result.append("/all_news_json.json");
				}
			} else {
				result.append(general.getRootURL()).append("/")
						.append(general.getDefaultLanguage())
						.append("/all_news_json.json");
			}
		}
		return result.toString();
	}
}
