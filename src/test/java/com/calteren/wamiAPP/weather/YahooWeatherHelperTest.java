/*
 * Builds an RSS document from the constant element strings, parses it with the JDK DOM parser and
 * hands the Document to YahooWeatherHelper.parserYahooWeatherInfo. Leaving out or changing one
 * part shows what is required: astronomy, a code on every forecast and the wind chill are; the
 * link is not.
 */
package com.calteren.wamiAPP.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Document;

/**
 * The parse of a Yahoo forecast RSS into a city, as WeatherListFragment hands it each response.
 */
@RunWith(RobolectricTestRunner.class)
public class YahooWeatherHelperTest {

	/**
	 * A redirect link: the text after the star is what getLink returns.
	 */
	private static final String LINK = "<link>http://us.rd.yahoo.com/dailynews/*http://weather.example/forecast?w=1</link>\n";
	private static final String LOCATION = "<yweather:location city=\"Moena\" country=\"Italy\"/>\n";
	private static final String UNITS = "<yweather:units temperature=\"C\" distance=\"km\" speed=\"km/h\"/>\n";
	private static final String WIND = "<yweather:wind chill=\"2\" direction=\"90\" speed=\"20\"/>\n";
	private static final String ATMOSPHERE = "<yweather:atmosphere humidity=\"55\" visibility=\"9\"/>\n";
	private static final String ASTRONOMY = "<yweather:astronomy sunrise=\"6:40 am\" sunset=\"6:10 pm\"/>\n";
	private static final String CONDITION = "<yweather:condition text=\"Sunny\" code=\"32\" temp=\"7\" date=\"Mon, 10 Mar 2014 1:50 pm CET\"/>\n";
	/**
	 * Tuesday differs from Monday in every value, so index 1 can be told apart.
	 */
	private static final String MONDAY = "<yweather:forecast day=\"Mon\" date=\"10 Mar 2014\" low=\"-2\" high=\"9\" text=\"Sunny\" code=\"32\"/>\n";
	private static final String TUESDAY = "<yweather:forecast day=\"Tue\" date=\"11 Mar 2014\" low=\"-4\" high=\"3\" text=\"Snow\" code=\"16\"/>\n";

	private static YahooWeatherCity parse(String... parts) throws Exception {
		// DocumentBuilderFactory is not namespace aware by default, so element names keep their
		// yweather: prefix as written.
		StringBuilder rss = new StringBuilder("<rss xmlns:yweather=\"http://xml.weather.yahoo.com/ns/rss/1.0\"><channel>\n");
		for (String part : parts)
			rss.append(part);
		rss.append("</channel></rss>");
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(rss.toString().getBytes(StandardCharsets.UTF_8)));
		return YahooWeatherHelper.parserYahooWeatherInfo(doc);
	}

	@Test
	public void aForecastGivesTheCityItsConditionTemperatureWindLinkAndDays() throws Exception {
		YahooWeatherCity city = parse(LINK, LOCATION, UNITS, WIND, ATMOSPHERE, ASTRONOMY, CONDITION, MONDAY, TUESDAY);

		assertEquals("Moena", city.getCity());
		assertEquals("7", city.getTemperatureValue());
		assertEquals("http://weather.example/forecast?w=1", city.getLink());
		assertEquals("E", city.getDirectionWind());
		assertEquals("20", city.getWindSpeed());
		assertEquals("km/h", city.getSpeedUnit());
		assertEquals("55", city.getHumidity());
		assertEquals("9", city.getVisibility());
		assertEquals("6:10 pm", city.getSunsetTime());
		// One entry per forecast element, in document order.
		assertEquals(2, city.getYahooDayForecasts().length);
		assertEquals("Tue", city.getYahooDayForecasts()[1].day);
		assertEquals("-4", city.getYahooDayForecasts()[1].low);
		assertEquals(16, city.getYahooDayForecasts()[1].code);
	}

	@Test
	public void theLinkIsOptionalAndKeptWholeWithoutAStar() throws Exception {
		assertNull(parse(LOCATION, UNITS, WIND, ATMOSPHERE, ASTRONOMY, CONDITION, MONDAY).getLink());
		assertEquals("http://weather.example/w=1",
				parse("<link>http://weather.example/w=1</link>", LOCATION, UNITS, WIND, ATMOSPHERE, ASTRONOMY, CONDITION, MONDAY).getLink());
	}

	@Test
	public void aCityLackingARequiredElementIsDropped() throws Exception {
		// Each call lacks one part (the astronomy element, a forecast's code, the wind's chill),
		// and each gives no city at all rather than a partial one.
		assertNull(parse(LINK, LOCATION, UNITS, WIND, ATMOSPHERE, CONDITION, MONDAY));
		assertNull(parse(LINK, LOCATION, UNITS, WIND, ATMOSPHERE, ASTRONOMY, CONDITION, MONDAY,
				"<yweather:forecast day=\"Tue\" date=\"11 Mar 2014\" low=\"-4\" high=\"3\" text=\"Snow\"/>\n"));
		assertNull(parse(LINK, LOCATION, UNITS, "<yweather:wind direction=\"90\" speed=\"20\"/>\n", ATMOSPHERE, ASTRONOMY,
				CONDITION, MONDAY));
	}
}
