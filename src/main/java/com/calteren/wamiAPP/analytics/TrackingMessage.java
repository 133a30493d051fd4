/*
 * Holds one tracking record's values as plain fields that Gson turns into JSON. Only setters are
 * provided, so the values are set field by field and then read back out only through Gson.
 */
package com.calteren.wamiAPP.analytics;

/**
 * One record for the Wami tracker, posted with Gson: the field names are the JSON keys. The first
 * record of a queue carries the device and app data, the others a page or an action.
 */
public class TrackingMessage {

	/**
	 * Renaming any field changes its JSON key in the output; the snake_case names are kept for
	 * that reason.
	 */
	private String key;
	private String origin;
	private String device_id;
	private String system_name;
	private String app_name;
	private String app_key;
	private String device;
	private String session_id;
	private String date;
	private String system_ver;
	private String language;
	private String app_ver;
	private String page_name;
	/**
	 * Being a primitive, page_id is written as 0 when never set, while unset String fields stay
	 * null, and Gson leaves null fields out by default.
	 */
	private int page_id;
	/**
	 * The array is stored as given, not copied, so later changes to it by the caller show in the
	 * record.
	 */
	private String[] details;
	private String last_visited;
	private String kind;
	private String lat;
	private String lng;

	public void setKey(String key) {
		this.key = key;
	}

	public void setOrigin(String origin) {
		this.origin = origin;
	}

	public void setDevice_id(String device_id) {
		this.device_id = device_id;
	}

	public void setSystem_name(String system_name) {
		this.system_name = system_name;
	}

	public void setApp_name(String app_name) {
		this.app_name = app_name;
	}

	public void setApp_key(String app_key) {
		this.app_key = app_key;
	}

	public void setDevice(String device) {
		this.device = device;
	}

	public void setSession_id(String session_id) {
		this.session_id = session_id;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setSystem_ver(String system_ver) {
		this.system_ver = system_ver;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public void setApp_ver(String app_ver) {
		this.app_ver = app_ver;
	}

	public void setPage_name(String page_name) {
		this.page_name = page_name;
	}

	public void setPage_id(int page_id) {
		this.page_id = page_id;
	}

	public void setDetails(String[] details) {
		this.details = details;
	}

	public void setLast_visited(String last_visited) {
		this.last_visited = last_visited;
	}

	public void setKind(String kind) {
		this.kind = kind;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}
}
