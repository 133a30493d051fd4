/*
 * Turns a parsed Yahoo weather XML document into one YahooWeatherCity. It reads the link text and
 * the attributes of the location, units, atmosphere, astronomy, condition and wind elements,
 * taking only the first match of each anywhere under the root, then builds a YahooDayForecast for
 * every forecast element. Apart from the link, a missing element or attribute throws inside the
 * single try block, so the caller gets null instead of a half-filled city. Only the condition code
 * and the wind direction fall back to 0 on non-numeric text.
 */
package com.calteren.wamiAPP.weather;

import com.calteren.wamiAPP.log.Log;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

//Classe per l'elborazione record ricevuto da yahoo
public class YahooWeatherHelper
{
	//Tag utilizzato
	private static final String TAG = "YahooWeatherHelper";
	
	//Lista dei parametri della preventivi della richiesta yahoo 
	private static final String PARAM_YAHOO_LOCATION = "yweather:location";
	/**
	 * Tag names are passed to getElementsByTagName as written, with the yweather: prefix as part
	 * of the name.
	 */
	private static final String PARAM_YAHOO_UNIT = "yweather:units";
	private static final String PARAM_YAHOO_ATMOSPHERE = "yweather:atmosphere";
	private static final String PARAM_YAHOO_ASTRONOMY = "yweather:astronomy";
	private static final String PARAM_YAHOO_CONDITION = "yweather:condition";
	private static final String PARAM_YAHOO_WIND = "yweather:wind";
	private static final String PARAM_YAHOO_WEATHER_FORECAST = "yweather:forecast";
	private static final String PARAM_YAHOO_LINK = "link";
	
	//Attributi dei parametri
	private static final String ATT_YAHOO_CITY = "city";
	/**
	 * Attribute names for getNamedItem; speed serves both the units element and the wind element.
	 */
	private static final String ATT_YAHOO_COUNTRY = "country";
	private static final String ATT_YAHOO_TEMP_UNIT = "temperature";
	private static final String ATT_YAHOO_DISTANCE_UNIT = "distance";
	private static final String ATT_YAHOO_SPEED_UNIT = "speed";
	private static final String ATT_YAHOO_HUMIDITY = "humidity";
	private static final String ATT_YAHOO_VISIBILITY = "visibility";
	private static final String ATT_YAHOO_SUNRISE = "sunrise";
	private static final String ATT_YAHOO_SUNSET = "sunset";
	private static final String ATT_YAHOO_TEMP = "temp";
	private static final String ATT_YAHOO_TEXT = "text";
	private static final String ATT_YAHOO_CODE = "code";
	private static final String ATT_YAHOO_DATE = "date";
	private static final String ATT_YAHOO_CHILL = "chill";
	private static final String ATT_YAHOO_DIRECTION = "direction";
	private static final String ATT_YAHOO_SPEED = "speed";
	private static final String ATT_YAHOO_FORECAST_DAY = "day";
	private static final String ATT_YAHOO_FORECAST_DATE = "date";
	private static final String ATT_YAHOO_FORECAST_LOW = "low";
	private static final String ATT_YAHOO_FORECAST_HIGH = "high";
	private static final String ATT_YAHOO_FORECAST_TEXT = "text";
	private static final String ATT_YAHOO_FORECAST_CODE = "code";
	
	 
	//Funzione che effettua il parsing XML della stringa ricevuta dal server yahoo
	//in risposta alla query contentente il codice della citta
	public static YahooWeatherCity parserYahooWeatherInfo(Document docWeather)
	{
		// Stays null for a null document, so callers must handle a null result.
		YahooWeatherCity yahooWeatherCity = null;
		
		if (docWeather == null)
		{
			//Nessuna risposta da yahoo
			Log.e(TAG, "Risposta Yahoo == null");
		}
		else
		{
			yahooWeatherCity = new YahooWeatherCity();
			
			try
			{
				NodeList node;
				NamedNodeMap attNode;				
				Element docElement = docWeather.getDocumentElement();
				docElement.normalize();

				// The link is optional: with no link element, item(0) is null and the link stays
				// unset.
				node = docElement.getElementsByTagName(PARAM_YAHOO_LINK);
				if (node != null)
				{
					Node linkNode = node.item(0);
					if (linkNode != null)
					{
						// The link text is split on the asterisk and the second piece is kept, so
						// a*b*c gives b; text with no asterisk has no second token, and the whole
						// text is stored instead.
						StringTokenizer tokens = new StringTokenizer(linkNode.getTextContent(), "*");
						try
						{
							tokens.nextToken();
							yahooWeatherCity.setLink(tokens.nextToken());
						}
						catch(NoSuchElementException e)
						{
							Log.e(TAG, "Errore tokenizer URL Yahoo link");
							yahooWeatherCity.setLink(linkNode.getTextContent());
						}
					}
				}

				node = docElement.getElementsByTagName(PARAM_YAHOO_LOCATION);
				// From here on each section needs its element: item(0) is null when it is missing,
				// this call throws, and the catch below returns null.
				attNode = node.item(0).getAttributes();
				if (attNode != null)
				{
					yahooWeatherCity.setCity(attNode.getNamedItem(ATT_YAHOO_CITY).getNodeValue());
					yahooWeatherCity.setCountry(attNode.getNamedItem(ATT_YAHOO_COUNTRY).getNodeValue());
				}

				node = docElement.getElementsByTagName(PARAM_YAHOO_UNIT);
				attNode = node.item(0).getAttributes();
				if (attNode != null)
				{
					yahooWeatherCity.setTemperatureUnit(attNode.getNamedItem(ATT_YAHOO_TEMP_UNIT).getNodeValue());
					yahooWeatherCity.setSpeedUnit(attNode.getNamedItem(ATT_YAHOO_SPEED_UNIT).getNodeValue());
					yahooWeatherCity.setDistanceUnit(attNode.getNamedItem(ATT_YAHOO_DISTANCE_UNIT).getNodeValue());
				}

				node = docElement.getElementsByTagName(PARAM_YAHOO_ATMOSPHERE);
				attNode = node.item(0).getAttributes();
				if (attNode != null)
				{
					yahooWeatherCity.setHumidity(attNode.getNamedItem(ATT_YAHOO_HUMIDITY).getNodeValue());
					yahooWeatherCity.setVisibility(attNode.getNamedItem(ATT_YAHOO_VISIBILITY).getNodeValue());
				}

				node = docElement.getElementsByTagName(PARAM_YAHOO_ASTRONOMY);
				attNode = node.item(0).getAttributes();
				if (attNode != null)
				{
					yahooWeatherCity.setSunriseTime(attNode.getNamedItem(ATT_YAHOO_SUNRISE).getNodeValue());
					yahooWeatherCity.setSunsetTime(attNode.getNamedItem(ATT_YAHOO_SUNSET).getNodeValue());
				}

				node = docElement.getElementsByTagName(PARAM_YAHOO_CONDITION);
				attNode = node.item(0).getAttributes();
				if (attNode != null)
				{
					yahooWeatherCity.setTemperatureValue(attNode.getNamedItem(ATT_YAHOO_TEMP).getNodeValue());
					yahooWeatherCity.setText(attNode.getNamedItem(ATT_YAHOO_TEXT).getNodeValue());
					
					try
					{
						// A non-numeric code such as 3a becomes 0, but a missing code attribute
						// still throws and fails the whole parse.
						yahooWeatherCity.setCode(Integer.parseInt(attNode.getNamedItem(ATT_YAHOO_CODE).getNodeValue()));
					}
					catch(NumberFormatException e)
					{
						//Se il valore di code trasmesso non comprensibile viene acquisito un valore di default
						yahooWeatherCity.setCode(0);
					}
					
					yahooWeatherCity.setDate(attNode.getNamedItem(ATT_YAHOO_DATE).getNodeValue());
				}

				node = docElement.getElementsByTagName(PARAM_YAHOO_WIND);
				attNode = node.item(0).getAttributes();
				if (attNode != null)
				{
					// The wind chill is required but not kept: the temperature is the condition's.
					attNode.getNamedItem(ATT_YAHOO_CHILL).getNodeValue();
					
					try
					{
						// The direction must be an integer; text such as 45.5 fails parseInt and
						// is stored as 0.
						yahooWeatherCity.setWindDirection(Integer.parseInt(attNode.getNamedItem(ATT_YAHOO_DIRECTION).getNodeValue()));
					}
					catch(NumberFormatException e)
					{
						//Se il valore di direction e' invalido si imposta un valore di default
						yahooWeatherCity.setWindDirection(0);
					}

					yahooWeatherCity.setWindSpeed(attNode.getNamedItem(ATT_YAHOO_SPEED).getNodeValue());
				}
		
				// With no forecast elements the list is empty, not null, so an empty array is
				// stored.
				node = docElement.getElementsByTagName(PARAM_YAHOO_WEATHER_FORECAST);
				if (node != null)
				{
					// Sized from the list length, giving one entry per forecast element in
					// document order.
					YahooDayForecast[] daysForecast = new YahooDayForecast[node.getLength()];
					int n = node.getLength();
					
					for (int i = 0; i < n; i ++)
					{
						daysForecast[i] = new YahooDayForecast();
						
						Node weatherForecastNode = node.item(i);
						// The day keeps the raw abbreviation; getTranslatedDayOfWeek can turn it
						// into a full name.
						daysForecast[i].day = weatherForecastNode.getAttributes().getNamedItem(ATT_YAHOO_FORECAST_DAY).getTextContent();
						daysForecast[i].date = weatherForecastNode.getAttributes().getNamedItem(ATT_YAHOO_FORECAST_DATE).getTextContent();
						daysForecast[i].low = weatherForecastNode.getAttributes().getNamedItem(ATT_YAHOO_FORECAST_LOW).getTextContent();
						daysForecast[i].high = weatherForecastNode.getAttributes().getNamedItem(ATT_YAHOO_FORECAST_HIGH).getTextContent();
						daysForecast[i].text = weatherForecastNode.getAttributes().getNamedItem(ATT_YAHOO_FORECAST_TEXT).getTextContent();
						// Unlike the condition code, a non-numeric forecast code has no default:
						// the NumberFormatException reaches the outer catch and the whole result
						// becomes null.
						daysForecast[i].code = Integer.parseInt(weatherForecastNode.getAttributes().getNamedItem(ATT_YAHOO_FORECAST_CODE).getTextContent());
					}
					
					yahooWeatherCity.setYahooDayForecasts(daysForecast);
				}
			}
			catch (Exception e)
			{
				// Any exception from any section drops the partly filled city; the stack trace
				// goes to standard error as well as to the log.
				e.printStackTrace();
				Log.e(TAG, "Impossibile effettuare parsing XML Yahoo");
				yahooWeatherCity = null;
			}
		}
		// Null for a null document or any parse failure, otherwise the filled city.
		return yahooWeatherCity;
	}
}
