package settings;

import android.app.Application;

import com.calteren.wamiAPP.json.category.ExtraFields;
import com.calteren.wamiAPP.utils.CurrencyManager;

import java.util.Locale;

/**
 * Application base class: shared keys, tags and endpoints are static constants, while values for
 * the concrete app come from the abstract getters its subclass must implement.
 */
public abstract class General extends Application {

	/**
	 * These flags live only in this Application instance and are never persisted here, so each new
	 * process starts with all of them false.
	 */
	private boolean hasTriedToRegisterToGCM = false;
	private boolean hasCheckedNewVersion = false;
	private boolean isNewVersionAvailable = false;
	private boolean hasCheckedFindEditor = false;
	private boolean isNewEditorNeeded = false;

	/** The Constant SETTINGS_TAG. */
	public static final String SETTINGS_TAG = "[settings]";

	/** The Constant MAP_TAG. */
	public static final String MAP_TAG = "[mappa]";

	/** The Constant WEATHER_TAG. */
	public static final String WEATHER_TAG = "[weather]";

	/** The Constant CONTACTS_TAG. */
	public static final String CONTACTS_TAG = "[contacts]";

	/** The Constant INFO_TAG. */
	public static final String INFO_TAG = "[guide-info]";

	/** The Constant NEWS_TAG. */
	public static final String NEWS_TAG = "[news]";

	/** The Constant EVENTS_TAG. */
	public static final String EVENTS_TAG = "[events]";

	/** The Constant NOTIFICATION_TAG. */
	public static final String NOTIFICATION_TAG = "[notification]";

	/** The Constant AMERIGO_TAG. */
	public static final String AMERIGO_TAG = "[amerigo]";

	/** The Constant BROWSER_TAG. */
	public static final String BROWSER_TAG = "[browser]";
	
	/**
	 * Bracketed tag for the app update section, in the same form as the tags above.
	 */
	public static final String UPDATE_TAG = "[update-app]";

	/** The Constant OTHER_GUIDES_TAG. */
	public static final String OTHER_GUIDES_TAG = "[other-guides]";

	/** The Constant FACEBOOK_TAG. */
	public static final String FACEBOOK_TAG = "[facebook]";

	/** The Constant GCM_SENDER_ID. */
	public static final String GCM_SENDER_ID = "GCM_SENDER_ID_PLACEHOLDER";

	/** The Constant GAL_FILE_NAME_LIST. */
	public static final String GAL_FILE_NAME_LIST = "gal_list";

	/** info folder name */
	public static final String INFO_FOLDER = "info";

	/** The Constant LAST_DOWNLOAD_IMG. */
	public static final String LAST_DOWNLOAD_IMG = "last_img";

	/** The Constant PHOTOGALLERY_URL_LIST. */
	public static final String PHOTOGALLERY_URL_LIST = "pul";

	/** The ITEMCHILDREN. */
	public static final String ITEMCHILDREN = "itemChildren";

	/** The Constant LAST_UPDATE. */
	public static final String LAST_UPDATE = "last_up";

	/** Events. */
	public static final String EVENT = "event";

	/** Routes. */
	public static final String ROUTE = "route";

	/** The TITLE. */
	public static final String TITLE = "title";

	/** WAMI_ID */
	public static final String WAMI_ID = "";

	public static final String TRACKING_ID = "";

	public static final String WORKING_SET = "";

	/** The Constant INFO_CMS_JSON. */
	public static final String INFO_CMS_JSON = "cms_info.json";

	/** The Constant INFO_COMPLETED. */
	public static final String INFO_COMPLETED = "info_ok";

	/** The Constant MARKER_COMPLETED. */
	public static final String MARKER_COMPLETED = "mrk_ok";

	/** The Constant MAP_NODES_COMPLETED. */
	public static final String MAP_NODES_COMPLETED = "nodes_ok";

	/** The Constant CATEGORY_COMPLETED. */
	public static final String CATEGORY_COMPLETED = "cat_ok";

	/** The Constant ATTACHMENT_COMPLETED. */
	public static final String ATTACHMENT_COMPLETED = "att_ok";

	/**
	 * Completion key for the update step, in the same short form as the other *_COMPLETED keys.
	 */
	public static final String UPDATE_COMPLETED = "up_ok";

	/**
	 * Absolute endpoints, unlike the relative paths further down.
	 */
	public static final String WAMI_GUIDES_JSON_URL = "http://www.guideapp.example/guides.json";

	public static final String WAMI_GET_PAGE_VOTES = "https://api.guideapp.example/get-leaf-evaluations";

	public static final String WAMI_SEND_PAGE_VOTES = "https://api.guideapp.example/send-app-evaluation";

	public static final String WAMI_SIGNUP_URL = "https://api.guideapp.example/remote-users/register";

	public static final String WAMI_SIGNIN_URL = "https://api.guideapp.example/remote-users/login";

	public static final String WAMI_SIGNIN_FB_URL = "https://api.guideapp.example/remote-users/facebook";

	public static final String WAMI_LOGOUT = "https://api.guideapp.example/remote-users/logout";

	/** The Constant WAMI_GUIDES_JSON. */
	public static final String WAMI_GUIDES_JSON = "guides.json";

	/** The Constant WAMI_GUIDES_IMG_PATH_URL. */
	public static final String WAMI_GUIDES_IMG_PATH_URL = "http://www.guideapp.example/system/other_guides/";

	/** The Constant WAMI_GUIDES_FOLDER. */
	public static final String WAMI_GUIDES_FOLDER = "other_guides";

	/** The Constant WAMI_GUIDES_COMPLETED. */
	public static final String WAMI_GUIDES_COMPLETED = "guides_ok";

	// The system property wami.tracker, when set, replaces the fixed tracker and handshake addresses.
	/** The Constant WAMI_TRACKER. */
	public static final String WAMI_TRACKER = System.getProperty("wami.tracker", "http://192.168.2.147:8080") + "/register_json";

	public static final String WAMI_HANDSHAKE_URL = System.getProperty("wami.tracker", "http://192.168.2.101:3000") + "/handshake";

	/**
	 * This and the two paths below are relative and start with a slash, so they are appended to a
	 * base URL rather than used alone.
	 */
	public static final String EVENTS_DATES_JSON = "/events_calendar/";

	public static final String EVENTI_XML_RELATIVE_URL = "/events_for_day_json";

	public static final String NEWS_XML_RELATIVE_URL = "/all_news_json.json";

	/** empty weather condition */
	public ExtraFields.WeatherCondition weatherDefinedByUser = ExtraFields.WeatherCondition.WEATHER_NOT_DEFINED;

	/** Languages. */
	public static final String[] LANGUAGES = {};

	public abstract String[] getAlternativeLanguages();

	/**
	 * Instance-level default language; the static DEFAULT_LANGUAGE below is fixed to
	 * Locale.ITALIAN, which gives "it".
	 */
	public abstract String getDefaultLanguage();

	/** The Constant DEFAULT_LANGUAGE. */
	public static final String DEFAULT_LANGUAGE = Locale.ITALIAN.getLanguage();

	public abstract String getTrackingID();

	public abstract CurrencyManager.Currency getCurrency();

	public abstract Class<?> getHomeClass();

	public abstract Class<?> getWebClass();

	public abstract Class<?> getEventClass();

	public abstract Class<?> getSearchClass();

	public abstract int getMapResource();

	public abstract String getRootURL();

	public abstract double getDefaultLatitude();

	public abstract double getDefaultLongitude();

	public abstract String getFacebookPageID();

	public abstract String getMapNodesFileName();

	public abstract String getMapNodesDirectory();

	/**
	 * Lower bound on the number of results for an Amerigo query.
	 */
	public abstract int getMinNumberResultsAmerigoQuery();

	public abstract Class<?> getNLevelClass();

	public abstract String getCategorySharPrefName();

	public abstract String getAppSettings();

	public abstract String getCurrentTimeZone();

	public abstract String getMailContact();

	public abstract Emisphere getEmisphere();

	public abstract String getWamiID();

	public abstract String getWorkingSet();

	/**
	 * The four corner getters bound the map area: right top is the north-east corner, bottom left
	 * the south-west one.
	 */
	public abstract double getRightTopLatitude();

	public abstract double getRightTopLongitude();

	public abstract double getBottomLeftLatitude();

	public abstract double getBottomLeftLongitude();

	/**
	 * Half of the square's side, so the full side is twice this value; for example 0.005 gives a
	 * side of 0.01 in the same units.
	 */
	public abstract double getHalfSideAmerigoSquare();

	public abstract String getMapNodesURL();

	public abstract String getNewsXMLURL();

	public abstract String getEventiXMLURL();

	public abstract String getImgURL();

	public abstract String getGalleryImageURL();

	public abstract String getGalleryThumbnailURL();

	public abstract String getJsonCategoryFileName();

	public abstract String getJsonCategoryZipFileName();

	public abstract String getJsonCategoryURL();

	public abstract String getJsonAttachmentFileName();

	public abstract String getJsonAttachmentURL();

	public abstract String getJsonMarkerFileName();

	public abstract String getJsonMarkerURL();

	public abstract String getJsonZipPacketName();

	public abstract String getHTMLUrl();

	public abstract String getGCMServerURL();

	public abstract String getGCMSenderID();

	public abstract String getFacebookURL();

	public abstract String getJsonCategoryURLZIP();

	public abstract String getJsonCategoryURLZIPEn();

	public abstract String getAndroidVersionURL();

	public abstract String getEditorNeededURL();

	public abstract String getWeatherConditionJSONUrl();

	public abstract String getWeatherCityJSON();

	public abstract boolean isDebugOn();

	/**
	 * Static and writable, so one value is shared across the process; it is independent of the
	 * abstract isDebugOn().
	 */
	public static boolean debug = false;

	/**
	 * Checks for tried to register to gcm.
	 * 
	 * @return true, if successful
	 */
	public boolean hasTriedToRegisterToGCM() {
		return hasTriedToRegisterToGCM;
	}

	/**
	 * Sets the has tried to register to gcm.
	 * 
	 * @param hasTriedToRegisterToGCM
	 *            the new checks for tried to register to gcm
	 */
	public void setHasTriedToRegisterToGCM(boolean hasTriedToRegisterToGCM) {
		this.hasTriedToRegisterToGCM = hasTriedToRegisterToGCM;
	}

	/**
	 * Checks for checked new version.
	 * 
	 * @return true, if successful
	 */
	public boolean hasCheckedNewVersion() {
		return this.hasCheckedNewVersion;
	}

	/**
	 * Checks for checked find editor.
	 * 
	 * @return true, if successful
	 */
	public boolean hasCheckedFindEditor() {
		return this.hasCheckedFindEditor;
	}

	/**
	 * Sets the checks for checked new version.
	 * 
	 * @param hasCheckedNewVersion
	 *            the new checks for checked new version
	 */
	public void setHasCheckedNewVersion(boolean hasCheckedNewVersion) {
		this.hasCheckedNewVersion = hasCheckedNewVersion;
	}

	/**
	 * Checks if is new version available.
	 * 
	 * @return true, if is new version available
	 */
	public boolean isNewVersionAvailable() {
		return isNewVersionAvailable;
	}

	/**
	 * Sets the checks if is new version available.
	 * 
	 * @param isNewVersionAvailable
	 *            the new checks if is new version available
	 */
	public void setIsNewVersionAvailable(boolean isNewVersionAvailable) {
		this.isNewVersionAvailable = isNewVersionAvailable;
	}

	/**
	 * Checks if is new editor needed.
	 * 
	 * @return true, if is new editor needed
	 */
	public boolean isNewEditorNeeded() {
		return isNewEditorNeeded;
	}

	/**
	 * Sets the checks for checked find friend.
	 * 
	 * @param hasCheckedFindEditor
	 *            the new checks for checked find editor
	 */
	public void setHasCheckedFindFriend(boolean hasCheckedFindEditor) {
		// Despite its name, this sets the flag read by hasCheckedFindEditor(); there is no
		// separate find-friend flag.
		this.hasCheckedFindEditor = hasCheckedFindEditor;
	}

	/**
	 * Sets the checks if is new editor to find.
	 * 
	 * @param isNewEditorNeeded
	 *            the new checks if is new editor to find
	 */
	public void setIsNewEditorToFind(boolean isNewEditorNeeded) {
		// Sets the flag read by isNewEditorNeeded(), despite the different name.
		this.isNewEditorNeeded = isNewEditorNeeded;
	}

	@Override
	public void onCreate() {
		// Only delegates; subclasses that override onCreate() must still call super.onCreate(), as
		// Application requires.
		super.onCreate();
	}

	/**
	 * The Enum Emisphere.
	 */
	public static enum Emisphere {

		/** The northern hemisphere. */
		NORTH_EMISPHERE,
		/** The southern hemisphere. */
		SOUTH_EMISPHERE;
	}

}
