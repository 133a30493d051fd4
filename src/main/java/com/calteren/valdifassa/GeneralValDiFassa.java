/*
 * Supplies the per-app settings that the shared General base asks for through overridden getters:
 * server URLs built on ROOT_URL, local file and preference names built on WORKING_SET, the map
 * bounding box and default position, language, currency, time zone and the activity classes to
 * open. Almost every getter returns a static constant, so the values are fixed when the class
 * loads. The exception is isDebugOn, which reads the mutable debug field; a few getters join
 * WORKING_SET or ROOT_URL with a suffix instead of returning a named constant.
 */
package com.calteren.valdifassa;

import com.calteren.wamiAPP.EventActivity;
import com.calteren.wamiAPP.NavigationActivity;
import com.calteren.wamiAPP.SearchActivity;
import com.calteren.wamiAPP.WebActivity;
import com.calteren.wamiAPP.utils.CurrencyManager;

import java.util.Locale;

import settings.General;

public class GeneralValDiFassa extends General {
	/**
	 * Base for the category, attachment, image, event, news and gallery URLs. The weather,
	 * version, editor and map-node constants, DOMAIN and getGCMServerURL spell out the same host
	 * in full, so changing the host means editing them as well.
	 */
	public static final String ROOT_URL = "http://guide.portal.example";

	public static final String JSON_CATEGORY_URL = ROOT_URL
	 + "/category_json";

	public static final String JSON_CATEGORY_URL_ZIP = ROOT_URL
			+ "/category_json_zip";
	

	public static final String JSON_CATEGORY_URL_ZIP_EN = ROOT_URL
			+ "/category_json_zip_en";

	public static final String JSON_ATTACHMENT_URL = ROOT_URL
			+ "/attachment_json.json";
			
	public static final String IMG_URL = ROOT_URL;

	/**
	 * Ends with a slash, unlike the news and category URLs; the two gallery prefixes below also
	 * end in one.
	 */
	public static final String EVENTI_XML_URL =ROOT_URL
	+ "/events_for_day_json/";

	public static final String NEWS_XML_URL = ROOT_URL
	+ "/all_news_json.json";
    
    public static final String FACEBOOK_URL = "";
    
    public static final String WORKING_SET = "valdifassa";

    public static final String JSON_ZIP = "category_json_zip";

    public static final String GALLERY_IMAGE_URL = ROOT_URL + "/system/original/";
    
    public static final String GALLERY_THUMBNAIL_URL = ROOT_URL + "/system/icon/";
    
    public static final String MAIL_CONTACT = "info@portal.example";

	/**
	 * Holds a single entry equal to DEFAULT_LANGUAGE ("en"). getAlternativeLanguages returns this
	 * same array object, so a caller that writes into it changes it for every other caller.
	 */
	public static final String[] LANGUAGES = new String[]{Locale.ENGLISH.getLanguage()};
    
    public static final String DEFAULT_LANGUAGE = Locale.ENGLISH.getLanguage();
    
    public static final General.Emisphere EMISPHERE = General.Emisphere.NORTH_EMISPHERE;
    
    public static final CurrencyManager.Currency CURRENCY_APP = CurrencyManager.Currency.EUR;
    
    public static final Class<?> MAIN_ACTIVITY_CLASS = MainActivityValDiFassa.class;
    
    public static final String FACEBOOK_PAGE_ID = "";
    
    /**
     * Together the four corner values form the map's bounding box, latitudes 46.3730 to 46.6158
     * and longitudes 11.6421 to 12.0165, read through the getBottomLeft and getRightTop getters.
     */
    private static final double LEFT_BOTTOM_LATITUDE = 46.3730;
    
    private static final double LEFT_BOTTOM_LONGITUDE = 11.6421;
    
    private static final double RIGHT_TOP_LATITUDE = 46.6158;
    
    private static final double RIGHT_TOP_LONGITUDE = 12.0165;
    
    /**
     * The default position 46.47619, 11.7715 lies inside that box: 46.3730 < 46.47619 < 46.6158
     * and 11.6421 < 11.7715 < 12.0165.
     */
    public static final double DEFAULT_LATITUDE = 46.47619;
    
    public static final double DEFAULT_LONGITUDE = 11.7715;
    
    public static final String TIME_ZONE = "Europe/Rome";
    
    public static final String TRACKING_ID = "YOUR_TRACKING_ID";
    
    public static final String DOMAIN = "guide.portal.example";
    
    public static final String WAMI_ID = "YOUR_WAMI_ID";
    
    public static final String VERSION_URL = "http://guide.portal.example/welcome/app_version_android";
    
    public static final String EDITOR_NEEDED_URL = "http://guide.portal.example/welcome/friend_finder";
    
    public static final String WEATHER_CITY_JSON_URL = "http://guide.portal.example/weathers.json";
    
    public static final String WEATHER_CONDITION_JSON = "http://guide.portal.example/weather_condition.json";
    
    public static final String MAP_NODES_DIRECTORY = "valFassa-gh";
    
    public static final String MAP_NODES_ZIP_NAME = "valFassa-gh.zip";
    
    public static final String MAP_NODES_ZIP_URL = "http://guide.portal.example/valFassa-gh.zip";
    
    public static final int MIN_NUMBERS_RESULT_AMERIGO_QUERY = 50;
    
    public static final double HALF_SIDE_AMERIGO_SQUARE = 2;
    
    /**
	 * Risorsa della mappa, presente nella folder res/raw dell'applicazione.
	 */
    public static final int MAP_RESOURCE = R.raw.dolomiti_super_ski;
    
    /**
	 * Se questa variabile Vale True allora verranno abilitate tutte le operazioni di debugging
	 */
    public static boolean debug = false;
    
	
    @Override
	public String getRootURL() {
		return ROOT_URL;
	}

	@Override
	public String getJsonCategoryURL() {
		return JSON_CATEGORY_URL;
	}

	@Override
	public String getJsonCategoryURLZIP() {
		return JSON_CATEGORY_URL_ZIP;
	}

	@Override
	public String getJsonCategoryURLZIPEn() {
		return JSON_CATEGORY_URL_ZIP_EN;
	}

	@Override
	public String getJsonAttachmentURL() {
		return JSON_ATTACHMENT_URL;
	}

	@Override
	public String getImgURL() {
		return IMG_URL;
	}

	@Override
	public String getEventiXMLURL() {
		return EVENTI_XML_URL;
	}

	@Override
	public String getNewsXMLURL() {
		return NEWS_XML_URL;
	}

	@Override
	public String getFacebookURL() {
		return FACEBOOK_URL;
	}

	@Override
	public String getWorkingSet() {
		return WORKING_SET;
	}
	
	/**
	 * With WORKING_SET set to "valdifassa" this gives "valdifassa_settings"; the file-name getters
	 * below follow the same pattern, for example "valdifassa_zip.zip" and "valdifassa_image_json".
	 */
	@Override
	public String getAppSettings() {
		return WORKING_SET + "_settings";
	}
	
	/**
	 * Returns the same string as getCategorySharPrefName, "valdifassa_category_json", so the
	 * category file and the category preference store share one name.
	 */
	@Override
	public String getJsonCategoryFileName() {
		return WORKING_SET + "_category_json";
	}

	@Override
	public String getJsonCategoryZipFileName() {
		return WORKING_SET + "_zip.zip";
	}

	@Override
	public String getJsonAttachmentFileName() {
		return WORKING_SET + "_image_json";
	}
	
	@Override
	public String getCategorySharPrefName() {
		return WORKING_SET + "_category_json";
	}

	/**
	 * Points to MainActivityValDiFassa, so that activity is the one opened as home.
	 */
	@Override
	public Class<?> getHomeClass() {
		return MAIN_ACTIVITY_CLASS;
	}

	@Override
	public String getGCMSenderID() {
		return "YOUR_GCM_SENDER_ID";
	}

	/**
	 * Returns a bare host with no scheme. It is the same value as DOMAIN, which getHTMLUrl
	 * returns.
	 */
	@Override
	public String getGCMServerURL() {
		return "guide.portal.example";
	}

	@Override
	public String[] getAlternativeLanguages() {
		return LANGUAGES;
	}

	@Override
	public String getJsonZipPacketName() {
		return JSON_ZIP;
	}

	@Override
	public String getAndroidVersionURL() {
		return VERSION_URL;
	}

	@Override
	public String getDefaultLanguage() {
		return DEFAULT_LANGUAGE;
	}

	@Override
	public String getTrackingID() {
		return TRACKING_ID;
	}

	/**
	 * Reads the mutable static debug field on each call, not BuildConfig.DEBUG, so assigning debug
	 * at runtime changes the result for every instance.
	 */
	@Override
	public boolean isDebugOn() {
		return debug;
	}

	@Override
	public String getFacebookPageID() {
		return FACEBOOK_PAGE_ID;
	}

	/**
	 * This getter and the next three map the navigation, event, web and search screens onto the
	 * shared activities in the base package; returning another class here changes which activity
	 * opens.
	 */
	@Override
	public Class<?> getNLevelClass() {
		return NavigationActivity.class;
	}

	@Override
	public Class<?> getEventClass() {
		return EventActivity.class;
	}

	@Override
	public Class<?> getWebClass() {
		return WebActivity.class;
	}

	@Override
	public Class<?> getSearchClass() {
		return SearchActivity.class;
	}

	@Override
	public String getGalleryImageURL() {
		return GALLERY_IMAGE_URL;
	}

	@Override
	public String getGalleryThumbnailURL() {
		return GALLERY_THUMBNAIL_URL;
	}

	@Override
	public double getDefaultLatitude() {
		return DEFAULT_LATITUDE;
	}

	@Override
	public double getDefaultLongitude() {
		return DEFAULT_LONGITUDE;
	}
	
	@Override
	public double getBottomLeftLatitude() {
		return LEFT_BOTTOM_LATITUDE;
	}

	@Override
	public double getBottomLeftLongitude() {
		return LEFT_BOTTOM_LONGITUDE;
	}

	@Override
	public double getRightTopLatitude() {
		return RIGHT_TOP_LATITUDE;
	}

	@Override
	public double getRightTopLongitude() {
		return RIGHT_TOP_LONGITUDE;
	}
	
	/**
	 * Builds the address from ROOT_URL instead of reading WEATHER_CITY_JSON_URL. Both hold the
	 * same string now, but only this one follows a change to ROOT_URL.
	 */
	@Override
	public String getWeatherCityJSON() {
		return ROOT_URL+"/weathers.json";
	}
	
	@Override
	public String getJsonMarkerURL() {
		return ROOT_URL + "/all_markers_name.json";
	}
	
	/**
	 * Joins the two parts without a separator, giving "valdifassamarker.json".
	 */
	@Override
	public String getJsonMarkerFileName() {
		return WORKING_SET + "marker.json";
	}

	@Override
	public String getMailContact() {
		return MAIL_CONTACT;
	}

	@Override
	public String getMapNodesURL() {
		return MAP_NODES_ZIP_URL;
	}

	@Override
	public String getMapNodesFileName() {
		return MAP_NODES_ZIP_NAME;
	}

	@Override
	public String getMapNodesDirectory() {
		return MAP_NODES_DIRECTORY;
	}

	@Override
	public String getWeatherConditionJSONUrl() {
		return WEATHER_CONDITION_JSON;
	}

	@Override
	public int getMapResource() {
		return MAP_RESOURCE;
	}

	@Override
	public General.Emisphere getEmisphere() {
		return EMISPHERE;
	}

	@Override
	public String getCurrentTimeZone() {
		return TIME_ZONE;
	}

	@Override
	public double getHalfSideAmerigoSquare() {
		return HALF_SIDE_AMERIGO_SQUARE;
	}

	@Override
	public int getMinNumberResultsAmerigoQuery() {
		return MIN_NUMBERS_RESULT_AMERIGO_QUERY;
	}

	@Override
	public CurrencyManager.Currency getCurrency() {
		return CURRENCY_APP;
	}

	@Override
	public String getWamiID() {
		return WAMI_ID;
	}

	@Override
	public String getHTMLUrl() {
		return DOMAIN;
	}

	@Override
	public String getEditorNeededURL() {
		return EDITOR_NEEDED_URL;
	}
}
