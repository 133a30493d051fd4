/*
 * Models one row of a page's extras drawer, bundling the action enum, title, text and icon
 * resource id so that an adapter can draw the row and a tap can run its action.
 */
package com.calteren.wamiAPP.adapter;

/**
 * One row of the extras drawer of a page: a title, a text, an icon and the action a tap on it
 * runs.
 */
public class Extra {

	/**
	 * The actions of the extras rows and of the page menu. The ordinal is the id of the menu item,
	 * so values()[id] maps an item back to its action; NO_ACTION is 0, Menu.NONE.
	 */
	public enum ExtraActionIds {
		/**
		 * Order matters: inserting or moving a constant shifts every later ordinal, and so changes
		 * which menu item id maps back to which action.
		 */
		NO_ACTION, PHONE_ID, SITE_ID, EMAIL_ID, POSITION_ID, PHOTOGALLERY_ID, LINK_FACEBOOK,
		LINK_TWITTER, PRENOTAZIONI, PRENOTAZIONIWEB, ALLEGATO, SHARE, DIRECTIONS
	}

	private ExtraActionIds action;
	private String title;
	private String text;
	private int resource;

	/**
	 * @param resource
	 *            drawable resource id of the row icon
	 */
	public Extra(ExtraActionIds action, String title, String text, int resource) {
		this.action = action;
		this.title = title;
		this.text = text;
		this.resource = resource;
	}

	public ExtraActionIds getAction() {
		return action;
	}

	public String getTitle() {
		return title;
	}

	public String getText() {
		return text;
	}

	public int getResource() {
		return resource;
	}
}
