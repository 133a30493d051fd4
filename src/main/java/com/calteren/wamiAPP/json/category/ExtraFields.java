/*
 * Holds the optional extra attributes of a category item (web and social links, contacts, address
 * and coordinates, suggested seasons and weather, price range, stars, attachment, booking,
 * accessibility, a free label/value pair and a discount) and carries them between Android
 * components as a Parcelable. Each field has a plain getter and setter. The has* checks count null
 * and empty as absent, and the derived accessors build on those checks. Coordinates stay as one
 * text value and are parsed on each call. writeToParcel and the Parcel constructor must read and
 * write the fields in the same order.
 */
package com.calteren.wamiAPP.json.category;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.calteren.wamiAPP.log.Log;

public class ExtraFields implements Parcelable {
	
	private static final String TAG = "ExtraFields";
	
	private String sitoweb;
	private String indirizzo;
	/**
	 * Holds both coordinates as one text value, latitude then longitude separated by a comma, for
	 * example "45.46,9.19"; getLatitudine and getLongitudine split it on each call.
	 */
	private String latlon;
	private String email;
	private String telefono;
	private String altrotelefono;
	/**
	 * Season codes, matched by exact integer equality in isInSuggestedSeason.
	 */
	private int[] season;
	/**
	 * Holds WeatherCondition values stored as their ints (-1, 0 or 1), compared through getValue
	 * in isInSuggestedWeather.
	 */
	private int[] weather;
	private String localita;
	private String nstelle;
	/**
	 * Read by position as [minimum, maximum] by the price-range getters and by toString.
	 */
	private int[] fasciaprezzo;
	private String[] photogallery;
	private String linktwitter;
	private String linkfacebook;
	private String allegato;
	/**
	 * Read by position as [type, URL]; the type is compared against the PRENOTA_ constants.
	 */
	private String[] prenota;
	private boolean accessibile;
	/**
	 * Read by position as [label, value] by getAltroLabel and getAltroValue.
	 */
	private String[] altro;
	
	private String sconto_desc;
	private String sconto_label;
	
	/**
	 * Each constant carries the integer that is stored in the weather array, so matching works on
	 * numbers rather than on constant names.
	 */
	public enum WeatherCondition {
		WEATHER_NOT_DEFINED(-1),
		NICE_WEATHER(0),
		BAD_WEATHER(1);
		
		private int value;
		
		private WeatherCondition(int value) {
			this.value = value;
		}
		
		@Override
		public String toString() {
			// Gives the number rather than the constant name, e.g. BAD_WEATHER becomes "1".
			return ""+this.value;
		}
		
		public int getValue() {
			return this.value;
		}
		
	}
	
	/**
	 * After this constructor every reference field is null and accessibile is false, so every has*
	 * check returns false until a setter runs.
	 */
	public ExtraFields() {
		
	}
	
	public String getSitoWeb() {
		return this.sitoweb;
	}
	
	public void setSitoWeb(String sitoweb) {
		this.sitoweb = sitoweb;
	}

	public String getIndirizzo() {
		return this.indirizzo;
	}
	
	public void setIndirizzo(String indirizzo) {
		this.indirizzo = indirizzo;
	}
	
	public String getLatLon() {
		return this.latlon;
	}
	
	public void setLatLon(String latlon) {
		this.latlon = latlon;
	}
	
	public String getEmail() {
		return this.email;
	}
	
	public void setEmail(String email) {
		this.email = email;
	}
	
	public String getTelefono() {
		return this.telefono;
	}
	
	public void setTelefono(String telefono) {
		this.telefono = telefono;
	}
	
	public String getAltroTelefono() {
		return this.altrotelefono;
	}
	
	public void setAltroTelefono(String altrotelefono) {
		this.altrotelefono = altrotelefono;
	}
	
	/**
	 * The array itself is returned and stored, not a copy, so a caller that changes its elements
	 * changes this object.
	 */
	public int[] getSeason() {
		return this.season;
	}
	
	public void setSeason(int[] season) {
		this.season = season;
	}
	
	public int[] getWeather() {
		return this.weather;
	}
	
	public void setWeather(int[] weather) {
		this.weather = weather;
	}
	
	public String getLocalita() {
		return this.localita;
	}
	
	public void setLocalita(String localita) {
		this.localita = localita;
	}
	
	public String getNStelle() {
		return this.nstelle;
	}
	
	public void setNStelle(String nstelle) {
		this.nstelle = nstelle;
	}
	
	public int[] getFasciaPrezzo() {
		return this.fasciaprezzo;
	}
	
	public void setFasciaPrezzo(int[] fasciaprezzo) {
		this.fasciaprezzo = fasciaprezzo;
	}
	
	public String[] getPhotogallery() {
		return this.photogallery;
	}
	
	public void setPhotogallery(String[] photogallery) {
		this.photogallery = photogallery;
	}
	
	public String getLinkTwitter() {
		return this.linktwitter;
	}
	
	public void setLinkTwitter(String linktwitter) {
		this.linktwitter = linktwitter;
	}
	
	public String getLinkFacebook() {
		return this.linkfacebook;
	}
	
	public void setLinkFacebook(String linkfacebook) {
		this.linkfacebook = linkfacebook;
	}
	
	public String getAllegato() {
		return this.allegato;
	}
	
	public void setAllegato(String allegato) {
		this.allegato = allegato;
	}
	
	public String[] getPrenota() {
		return this.prenota;
	}
	
	public void setPrenota(String[] prenota) {
		this.prenota = prenota;
	}
	
	public boolean getAccessibile() {
		return this.accessibile;
	}
	
	public void setAccessibile(boolean accessibile) {
		this.accessibile = accessibile;
	}
	
	public String[] getAltro() {
		return this.altro;
	}
	
	public void setAltro(String[] altro) {
		this.altro = altro;
	}
	
	public String getScontoDescription() {
		return sconto_desc;
	}
	
	public String getScontoLabel() {
		return sconto_label;
	}
	
	public void setScontoDescription(String scontoDesc) {
		sconto_desc = scontoDesc;
	}
	
	public void setScontoLabel(String scontoLabel) {
		sconto_label = scontoLabel;
	}
	
	public boolean hasSitoWeb() {
		// Every has* check uses this pattern: null and a zero length both count as absent, while a
		// value made only of spaces counts as present.
		return (sitoweb != null && sitoweb.length() > 0);
	}
	
	public boolean hasIndirizzo() {
		return (indirizzo != null && indirizzo.length() > 0);
	}
	
	public boolean hasLatitudineLongitudine() {
		return (latlon != null && latlon.length() > 0);
	}
	
	public boolean hasEmail() {
		return (email != null && email.length() > 0);
	}
	
	public boolean hasTelefono() {
		return (telefono != null && telefono.length() > 0);
	}
	
	public boolean hasAltroTelefono() {
		return (altrotelefono != null && altrotelefono.length() > 0);
	}
	
	public boolean hasSeason() {
		return (season != null && season.length > 0);
	}
	
	public boolean hasWeather() {
		return (weather != null && weather.length > 0);
	}
	
	public boolean hasLocalita() {
		return (localita != null && localita.length() > 0);
	}
	
	public boolean hasNStelle() {
		return (nstelle != null && nstelle.length() > 0);
	}
	
	public boolean hasFasciaPrezzo() {
		return (fasciaprezzo != null && fasciaprezzo.length > 0);
	}
	
	public boolean hasPhotogallery() {
		return (photogallery != null && photogallery.length > 0);
	}
	
	public boolean hasLinkTwitter() {
		return (linktwitter != null && linktwitter.length() > 0);
	}
	
	public boolean hasLinkFacebook() {
		return (linkfacebook != null && linkfacebook.length() > 0);
	}
	
	public boolean hasAllegato() {
		return (allegato != null && allegato.length() > 0);
	}
	
	public boolean hasPrenota() {
		return (prenota != null && prenota.length > 0);
	}
	
	public boolean hasScontoDescription() {
		return (sconto_desc != null && sconto_desc.length() > 0);
	}
	
	public boolean hasScontoLabel() {
		return (sconto_label != null && sconto_label.length() > 0);
	}
	
	public double getLatitudine() {
		double lat = 0;
		if (hasLatitudineLongitudine()) {
			try {
				// "45.46,9.19" splits into ["45.46", "9.19"] and gives 45.46; parseDouble ignores
				// surrounding whitespace, so "45.46, 9.19" parses too.
				lat = Double.parseDouble(latlon.split(",")[0]);	
			} catch (NumberFormatException e) {
				Log.e(TAG, "getLatitudine - NumberFormatException: " + latlon);
			} catch (ArrayIndexOutOfBoundsException e) {
				Log.e(TAG, "getLatitudine - ArrayIndexOutOfBoundException: " + latlon);
			}			
		}		
		// A missing or unparsable value gives 0, so callers can't tell it apart from a real
		// latitude of zero.
		return lat;
	}
	
	public double getLongitudine() {
		double lon = 0;
		if (hasLatitudineLongitudine()) {
			try {
				// A value with no comma, such as "45.46", has no element at index 1; the exception
				// is logged and the longitude stays 0.
				lon = Double.parseDouble(latlon.split(",")[1]);	
			} catch (NumberFormatException e) {
				Log.e(TAG, "getLongitudine - NumberFormatException: " + latlon);
			} catch (ArrayIndexOutOfBoundsException e) {
				Log.e(TAG, "getLongitudine - ArrayIndexOutOfBoundException: " + latlon);
			}			
		}		
		return lon;
	}
	
	public LatLng getLatLng() {
		double lat = getLatitudine();
		double lon = getLongitudine();
		
		// The point (0,0) counts as no location. A single failed half still gives a point: "45.46"
		// produces LatLng(45.46, 0).
		if ((lat == 0) && (lon == 0)) return null;
		
		return new LatLng(lat, lon);
	}
	
	public int getMinimoFasciaPrezzo() {
		// Reads the array with no check, so the caller must make sure hasFasciaPrezzo is true;
		// getMassimoFasciaPrezzo also needs a second element.
		return fasciaprezzo[0];
	}
	
	public int getMassimoFasciaPrezzo() {
		return fasciaprezzo[1];
	}
	
	/**
	 * Booking types matched against prenota[0].
	 */
	public static final String PRENOTA_MYTABLE = "mytable";
	public static final String PRENOTA_ALTRO = "altro";
	
	public boolean hasMyTable() {
		if (hasPrenota()) {
			// The equals test is case sensitive, so "MyTable" does not match.
			return getPrenotaType().equals(PRENOTA_MYTABLE);
		} else {
			return false;
		}
	}
	
	public boolean hasPrenotaAltro() {
		if (hasPrenota()) {
			return getPrenotaType().equals(PRENOTA_ALTRO);
		} else {
			return false;
		}
	}
	
	public boolean hasAltro() {
		return (altro != null && altro.length > 0);
	}
	
	public String getPrenotaType() {
		// Returns an empty string when there is no booking, so callers can compare it without a
		// null check.
		return hasPrenota() ? prenota[0] : "";
	}
	
	public String getPrenotaURL() {
		// Needs a second element whenever prenota is non-empty.
		return hasPrenota() ? prenota[1] : "";
	}
	
	public String getAltroLabel() {
		return (hasAltro()) ? altro[0] : "";
	}
	
	public String getAltroValue() {
		return (hasAltro()) ? altro[1] : "";
	}
	
	public boolean isAccessibile() {
		return accessibile;
	}
	
	public boolean isInSuggestedSeason(int season) {
		if (this.hasSeason()) {
			// Linear scan. A single match is enough, and duplicates in the array don't change the
			// result.
			for (int s : this.season) if (s == season) return true;
			return false;
		} else {
			return false;
		}
	}
	
	public boolean isInSuggestedWeather(WeatherCondition weather) {
		if (hasWeather()) {
			// WEATHER_NOT_DEFINED matches only when -1 is actually stored in the array.
			for (int s : this.weather) if (s == weather.getValue()) return true;
			return false;
		} else {
			return false;
		}
	}

	@Override
	public String toString() {
		// Builds a one-line debug dump. Some fields always appear (null prints as "null"), while
		// the optional ones appear only when present.
		StringBuilder buf = new StringBuilder();
		buf.append("{-- ExtraFields[");
		
		buf.append("SITOWEB: ").append(sitoweb).append(", ");
		
		buf.append("TELEFONO: ").append(telefono).append(", ");
		
		if (hasAltroTelefono()) buf.append("ALTRO TELEFONO: ").append(altrotelefono).append(", ");
		
		buf.append("MAIL: ").append(email).append(", ");
		
		buf.append("SITO: ").append(sitoweb).append(", ");
		
		buf.append("INDIRIZZO: ").append(indirizzo).append(", ");
		
		// Only null is checked here, so an empty array still prints as "SEASON: [], ".
		if (season != null) {
			buf.append("SEASON: ").append("[");
			int n = season.length;
			for (int i = 0; i < n; i++) {
				buf.append(season[i]);
				if (i != n-1) buf.append(", ");
			}
			buf.append("], ");
		}
		
		if (weather != null) {
			buf.append("WEATHER ").append("[");
			int n = weather.length;
			for (int i = 0; i < n; i++) {
				buf.append(weather[i]);
				if (i != n-1) buf.append(", ");
			}
			buf.append("], ");
		}
		
		buf.append("LATLON: ").append(latlon).append(", ");
		
		if (hasPhotogallery()) {
			buf.append("PHOTOGALLERY: ");
			buf.append("[");
			int n = photogallery.length;
			for (int i = 0; i < n; i++) {
				buf.append(photogallery[i]);
				if (i != n-1) buf.append(",");
			}
			buf.append("],");
		}
		
		buf.append("FASCIA PREZZO: ");
		if (fasciaprezzo != null && fasciaprezzo.length >  0) {
			// Prints exactly the first two elements as [min,max].
			buf.append("[").append(fasciaprezzo[0]).append(",").append(fasciaprezzo[1]).append("]");
		} else buf.append("[]");
		buf.append(", ");
		
		buf.append("LINK FACEBOOK: ").append(linkfacebook).append(", ");
		
		buf.append("LINK TWITTER: ").append(linktwitter).append(", ");
		
		buf.append("N STELLE: ").append(nstelle).append(", ");
		
		buf.append("ALLEGATO: ").append(allegato).append(", ");
		
		buf.append("PRENOTA: ");
		if (hasPrenota()) {
			// Prints the booking as {type: URL}.
			buf.append("{").append(prenota[0]).append(": ").append(prenota[1]).append("}");
		} else buf.append("{}");
		buf.append(", ");
		
		buf.append("ACCESSIBILE: ").append(accessibile).append(", ");
		
		if (hasAltro()) buf.append("ALTRO: ").append("{")
			.append(altro[0]).append(", ")
			.append(altro[1]).append("}")
			.append(", ");
		
		if (hasScontoDescription()) buf.append("SCONTODESC: ").append(sconto_desc).append(", ");
		if (hasScontoLabel()) buf.append("SCONTOLABEL: ").append(sconto_label).append(", ");
		buf.append("] --}");
		return buf.toString();
	}
	
	//--------------------------------------------- PARCELABLE ----------------------------------//
	
	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Field order here is the wire format and must match the Parcel constructor step for step.
		// Reordering one side shifts every later value into the wrong field.
		dest.writeString(sitoweb);
		dest.writeString(indirizzo);
		dest.writeString(latlon);
		// The two discount fields come right after latlon here, not in declaration order; the
		// constructor reads them in the same place.
		dest.writeString(sconto_desc);
		dest.writeString(sconto_label);
		dest.writeString(email);
		dest.writeString(telefono);
		dest.writeString(altrotelefono);
		dest.writeIntArray(season);
		dest.writeIntArray(weather);
		dest.writeString(localita);
		dest.writeString(nstelle);
		dest.writeIntArray(fasciaprezzo);
		// String arrays travel as parcel string arrays, element by element. A null or
		// empty array is written as null, which the reader reads back as null, so an empty array
		// never survives the round trip as empty.
		if (hasPhotogallery()) {
			dest.writeStringArray(photogallery);
		} else dest.writeStringArray(null);
		dest.writeString(linktwitter);
		dest.writeString(linkfacebook);
		dest.writeString(allegato);
		if (hasPrenota()) {
			dest.writeStringArray(prenota);
		} else dest.writeStringArray(null);
		// The boolean travels as an int, 1 for true and 0 for false; the reader maps only 1 back
		// to true.
		dest.writeInt(accessibile ? 1 : 0);
		if (hasAltro()) {
			dest.writeStringArray(altro);
		} else dest.writeStringArray(null);
	}
	
	/**
	 * Android locates this factory through the static field named CREATOR when it unparcels the
	 * class, so the field name has to stay as it is.
	 */
	public static final Parcelable.Creator<ExtraFields> CREATOR = new Parcelable.Creator<ExtraFields>() {
		@Override
		public ExtraFields createFromParcel(Parcel source) {
			return new ExtraFields(source);
		}
		
		@Override
		public ExtraFields[] newArray(int size) {
			return new ExtraFields[size];
		}
	};
	
	public ExtraFields(Parcel source) {
		// Reads the values in exactly the order writeToParcel wrote them.
		Log.d(TAG, "Creating ExtraFields from parcel");
		sitoweb = source.readString();
		indirizzo = source.readString();
		latlon = source.readString();
		sconto_desc = source.readString();
		sconto_label = source.readString();
		email = source.readString();
		telefono = source.readString();
		altrotelefono = source.readString();
		// An int array written as null reads back as null, so has* checks behave the same after
		// the round trip.
		season = source.createIntArray();
		weather = source.createIntArray();
		localita = source.readString();
		nstelle = source.readString();
		fasciaprezzo = source.createIntArray();
		// writeToParcel writes null for a missing or empty array, which reads back as null. The
		// elements come back exactly as written, commas included.
		photogallery = source.createStringArray();
		linktwitter = source.readString();
		linkfacebook = source.readString();
		allegato = source.readString();
		prenota = source.createStringArray();
		// Any value other than 1 reads back as false.
		accessibile = source.readInt() == 1 ? true : false;
		altro = source.createStringArray();
	}

}
