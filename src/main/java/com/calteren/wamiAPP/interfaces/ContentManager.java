package com.calteren.wamiAPP.interfaces;

import android.view.View;

import com.calteren.wamiAPP.json.category.ItemChildren;

/**
 * Supplies the values and click handling for a detail page. The set* methods return values for
 * display and take no arguments, except setStato and setNextOpeningHours, which receive a view.
 */
public interface ContentManager {
	
	String setTitle();
	
	String setSubtitle();


	/**
	 * This is the central container in the page. It's a summary of points informations
	 * @return wanted content or null if not wanted
	 */
	String setContent();

	
	/** 
	 * @return phone number as string
	 */
	String setPhone();

	/** 
	 * @return mail as string
	 */
	String setMail();

	/** 
	 * @return url for website
	 */
	String setWebSite();
	
	/** 
	 * @return distance from current location
	 */
	String setDistance();
	
	
	/**
	 * Set the string to be sued to convey information
	 * for the online price availability 
	 */
	String setFasciaPrezzo();

	/**
	 * Contract of the method is expected to check if reservation data is
	 * present and show it into the proper format
	 */
	void setPrenotazione();

	/** 
	 * call of this method may affect the other itemChildren fields, 
	 * one is asked whether something has got to happen when 
	 * the wanted item children has to be opened or had an interaction 
	 *   
	 */
	void onContentClick(View view);
	
	/**
	 * call of this method is usually the result of an action on the phone caller icon
	 */
	void onPhoneClick(View view);
	
	/** 
	 * call of this method is usually the result of an action on the mail icon
	 * @return false if no url address in the clicked wgid.web
	 */
	boolean onMailClick(View view);

    boolean onPhotogalleryClick(View view);
	
	/** 
	 * call of this method is usually the result of an action on browser icon
	 * @return false if no url address in the clicked wgid.web
	 */
	boolean onWebSiteClick(View v);

    String[] setPhotogallery();
	
	/**
	 * Get the context in case something is disabled
	 * Call this method in order to break up things with tipUser and tipUserAvatar when they are needed
	 * @return the linked item children or null if it is identical to
	 * the one in which info are put. The views to be changed, anyway, depend from user
	 */
	ItemChildren getItemChildren();
	
	
	/**
	 * The three getLocalTip* values belong to this content, in contrast to getItemChildren, which
	 * may return a linked item.
	 */
	String getLocalTipUser();
	
	String getLocalTipAvatar();
	String getLocalTipContent();
	
	//returns the phase of the opening
	short setStato(View v);
	/**
	 * Receives the view for the next opening time and returns its text.
	 */
	String setNextOpeningHours(View tODView);
}
