/*
 * Holds one news item and carries it between Android components through Parcelable. Creation date
 * and time are kept as strings and parsed only when needed. getDate joins the date and time,
 * getPrintableDate turns the date into a long readable form and caches it, and DateComparator
 * orders items by day for getOrderedNewsByDate. writeToParcel and the Parcel constructor must read
 * and write the fields in the same order.
 */
package com.calteren.wamiAPP.announcements;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

import org.w3c.dom.DOMException;

public class News implements Parcelable {

	/**
	 * Marks an item without a category. The default constructor sets it, and hasCategoryId tests
	 * against it.
	 */
	public static final int NO_CATEGORY_ID = -1;

	public static final String TAG = "News";

	public static final String DATE_FORMAT_JSON = "yyyy/MM/dd";
	public static final String DATE_TIME_FORMAT = "yyyy/MM/dd hh:mm:ss";
	/**
	 * EEEE and MMMM give the full day and month names of the default locale.
	 */
	public static final String FANCY_DATE_FORMAT = "EEEE, dd MMMM yyyy";

	private String title;
	private String description;
	protected String c_date;
	protected String c_time;
	private int category_id;
	private String image;
	/**
	 * Cache for getPrintableDate. An empty or null value means it has not been computed yet.
	 */
	private String fancy_date;

	public String getCreationDate() {
		return c_date;
	}

	public void setCreationDate(String c_date) {
		this.c_date = c_date;
	}

	public String getCreationTime() {
		return c_time;
	}

	public void setCreationTime(String c_time) {
		this.c_time = c_time;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getCategoryId() {
		return category_id;
	}

	public void setCategoryId(int id) {
		this.category_id = id;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public boolean hasImage() {
		return image != null && image.length() > 0;
	}

	public boolean hasCategoryId() {
		return category_id != NO_CATEGORY_ID;
	}

	public Date getDate() {
		SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_TIME_FORMAT,
				Locale.getDefault());
		Date date;
		try {
			// If either string is null, the joined text contains "null" and does not match the
			// pattern, so the catch below runs.
			date = dateFormat.parse(c_date + " " + c_time);
		} catch (ParseException e) {
			// Falls back to the current time, so this method never returns null.
			date = new Date();
		}

		return date;
	}

	/**
	 * Return the date of the news in a fancier format
	 */
	public String getPrintableDate() {
		// The null test is needed because the Parcel constructor may read a null here. The default
		// constructor sets an empty string instead.
		if (fancy_date != null && fancy_date.length() > 0)
			return fancy_date;
		// A missing date prints as empty, as one that does not parse.
		if (c_date == null)
			return "";

		SimpleDateFormat formatterSrc = new SimpleDateFormat(DATE_FORMAT_JSON,
				Locale.getDefault());
		SimpleDateFormat formatterDest = new SimpleDateFormat(
				FANCY_DATE_FORMAT, Locale.getDefault());

		try {
			fancy_date = formatterDest.format(formatterSrc.parse(c_date));
			// Only the first character is uppercased, because day names in some locales start in
			// lowercase.
			fancy_date = fancy_date.substring(0, 1).toUpperCase(
					Locale.getDefault())
					+ fancy_date.substring(1);
			return fancy_date;
		} catch (ParseException e) {
			// A failed parse is not cached, so each later call tries again.
			return "";
		}
	}

	/**
	 * c_date and c_time are left null. getPrintableDate then returns "", and DateComparator sorts
	 * the item first.
	 */
	public News() {
		this.title = "";
		this.description = "";
		this.image = "";
		this.category_id = NO_CATEGORY_ID;
		this.fancy_date = "";
	}

	/**
	 * Parses a date string with format "yyyy/MM/dd"
	 */
	public static Date parseDate(String date) {
		return parseDate(date, DATE_FORMAT_JSON);
	}

	/**
	 * Parse date
	 */
	public static Date parseDate(String date, String dateFormat) {
		// Returns null when the text does not match the pattern, and callers must check for it.
		SimpleDateFormat formatter = new SimpleDateFormat(dateFormat,
				Locale.getDefault());
		Date dateP = null;
		try {
			dateP = formatter.parse(date);
		} catch (DOMException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return dateP;
	}

	/**
	 * Comparator to order the news by date
	 * 
	 */
	static class DateComparator implements Comparator<News> {
		@Override
		public int compare(News ann1, News ann2) {
			// A creation date that is missing or does not parse as yyyy/MM/dd sorts before all
			// others. Only the day is compared and the time is ignored, so items from the same
			// day compare equal.
			Date date1 = ann1.c_date == null ? null : News.parseDate(ann1.c_date);
			Date date2 = ann2.c_date == null ? null : News.parseDate(ann2.c_date);
			if (date1 == null || date2 == null)
				return date1 == null ? (date2 == null ? 0 : -1) : 1;
			return date1.before(date2) ? -1 : date1.after(date2) ? 1 : 0;
		}

	}

	/**
	 * Return the news ordered by date
	 */
	public static ArrayList<News> getOrderedNewsByDate(ArrayList<News> news) {
		// Sorts the given list in place, oldest day first, and returns that same list. The sort is
		// stable, so items from the same day keep their input order.
		Collections.sort(news, new DateComparator());
		return news;
	}

	@Override
	public String toString() {
		StringBuilder buf = new StringBuilder();
		buf.append("[News ==> ").append("c_date:").append(c_date).append(", ")
				.append("c_time:").append(c_time).append(", ")
				.append("title:").append(title).append(", ")
				.append("c_date: ").append(c_date).append(", ")
				.append("categoryID:").append(category_id).append(", ")
				.append("image:").append(image).append(", ")
				.append("description:").append(description).append("];");
		return buf.toString();
	}

	/**
	 * Reads the fields in exactly the order writeToParcel writes them. A field added or moved in
	 * one method must change in the other too.
	 */
	public News(Parcel source) {
		c_date = source.readString();
		c_time = source.readString();
		title = source.readString();
		description = source.readString();
		category_id = source.readInt();
		image = source.readString();
		fancy_date = source.readString();
	}

	@Override
	public int describeContents() {
		// 0 means the parcel holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(c_date);
		dest.writeString(c_time);
		dest.writeString(title);
		dest.writeString(description);
		dest.writeInt(category_id);
		dest.writeString(image);
		dest.writeString(fancy_date);
	}

	/**
	 * Android looks for this static CREATOR field to rebuild News objects and arrays of them from
	 * a Parcel.
	 */
	public final static Parcelable.Creator<News> CREATOR = new Parcelable.Creator<News>() {
		public News createFromParcel(Parcel source) {
			return new News(source);
		}

		public News[] newArray(int size) {
			return new News[size];
		}
	};
}
