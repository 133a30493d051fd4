/*
 * Maps each supported currency to a display symbol and returns the symbol for the currency held by
 * the app-wide General settings object.
 */
package com.calteren.wamiAPP.utils;

import android.content.Context;

import settings.General;

public class CurrencyManager {
	
	/**
	 * Each constant carries its display symbol, and some share one (USD and AUSD both give "$";
	 * DKK, SEK and NOK all give "Kr"), so a symbol alone cannot tell the currency back.
	 */
	public enum Currency {
		
		EUR ("\u20ac"),
		USD ("$"),
		GBP ("\u00a3"),
		CHF ("CHF"),
		AUSD ("$"),
		JPY ("\u00a5"),
		PEN (""),
		DKK ("Kr"),
		SEK ("Kr"),
		NOK ("Kr"),
		ALL ("Lek"),
		CNY ("\u00a5"),
		HRK ("Kn"),
		HUF ("Fut"),
		RON ("lei"),
		CZK ("Kc");
		
		private String value;
		
		private Currency(String value) {
			this.value = value;
		}
		
		public String toString() {
			return this.value;
		}
		
		public String getValue() {
			return this.value;
		}
	}
	
	public static String getAppCurrencySymbol(Context context) {
		// The application context is cast to General, so this needs the app's Application object
		// to be a General; toString() gives the symbol, not the constant name.
		return ((General)context.getApplicationContext()).getCurrency().toString();
	}
}
