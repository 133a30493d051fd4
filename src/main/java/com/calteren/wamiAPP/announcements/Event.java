/*
 * Represents one event, filled by Gson from JSON fields whose names match the snake_case fields,
 * and moved between Android components as a Parcelable. The same field order is shared by
 * writeToParcel and the Parcel constructor, and CREATOR joins them. The has* methods let callers
 * tell missing images and extra fields apart from present ones before using them.
 */
package com.calteren.wamiAPP.announcements;

import android.os.Parcel;
import android.os.Parcelable;

import com.calteren.wamiAPP.json.category.ExtraFields;

/**
 * An event of one day, read with Gson from the events of that day and passed between components as
 * a Parcelable. Images are paths appended to the root URL, for example "/system/original/x.jpg".
 * The times are kept as the raw strings received, for example "18:00".
 */
public class Event implements Parcelable {

	public static final String TAG = "Event";

	private String title;
	private String description;
	private String image;
	private String thumb;
	private String time_start;
	private String time_end;
	private boolean free;
	private ExtraFields extra_fields;

	/**
	 * Gson uses this no-argument constructor, so a missing title or description ends up as ""
	 * while the other strings stay null.
	 */
	public Event() {
		this.title = "";
		this.description = "";
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getImage() {
		return image;
	}

	public String getThumb() {
		return thumb;
	}

	public boolean hasImage() {
		// An empty path counts as no image, just like null.
		return image != null && image.length() > 0;
	}

	public boolean hasThumb() {
		return thumb != null && thumb.length() > 0;
	}

	public String getTimeStart() {
		return time_start;
	}

	public String getTimeEnd() {
		return time_end;
	}

	public boolean isFree() {
		return free;
	}

	public ExtraFields getExtraFields() {
		return extra_fields;
	}

	/**
	 * The extra fields are null when the JSON had none or the Parcel carried none.
	 */
	public boolean hasExtraFields() {
		return extra_fields != null;
	}

	@Override
	public String toString() {
		StringBuilder buf = new StringBuilder();
		buf.append("[Event ==> ").append("title:").append(title).append(", ")
				.append("time_start:").append(time_start).append(", ")
				.append("time_end:").append(time_end).append(", ")
				.append("free:").append(free).append(", ")
				.append("image:").append(image).append(", ")
				.append("thumb:").append(thumb).append("];");
		return buf.toString();
	}

	/**
	 * Fields must be read in exactly the order writeToParcel writes them. Missing extra fields stay
	 * null.
	 */
	public Event(Parcel source) {
		title = source.readString();
		description = source.readString();
		image = source.readString();
		thumb = source.readString();
		time_start = source.readString();
		time_end = source.readString();
		// The boolean travels as an int, 1 for true and 0 for false.
		free = source.readInt() == 1;
		// The class loader is passed so that ExtraFields can be built when the Parcel is read in
		// another process.
		extra_fields = source.readParcelable(ExtraFields.class.getClassLoader());
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Any field added here must also be read at the same position in Event(Parcel).
		dest.writeString(title);
		dest.writeString(description);
		dest.writeString(image);
		dest.writeString(thumb);
		dest.writeString(time_start);
		dest.writeString(time_end);
		dest.writeInt(free ? 1 : 0);
		dest.writeParcelable(extra_fields, flags);
	}

	/**
	 * Android looks up this public static field by name to rebuild an Event from a Parcel.
	 */
	public final static Parcelable.Creator<Event> CREATOR = new Parcelable.Creator<Event>() {
		public Event createFromParcel(Parcel source) {
			return new Event(source);
		}

		public Event[] newArray(int size) {
			return new Event[size];
		}
	};
}
