package com.calteren.wamiAPP.json.category;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.calteren.wamiAPP.db.CategoryDBManager;
import com.calteren.wamiAPP.db.DBObject;
import com.calteren.wamiAPP.log.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Description: "Special Days" of the "Opening Period"
 */
public class SpecialDays extends DBObject implements Parcelable {
	private static final String TAG = "SpecialDays";
	private static final String OPENING_HOURS_PARCEL = "o_hours";
	
	public static final String TABLE_NAME = "SpecialDays";
	public static final String DATE = "date";
	public static final String ITEMCHILDREN_ID = "itemchildren_id";
	//static fields indicating the columns of the fields in the database
	private static int dateColIndex, itemChildrenIdColIndex;

	/**
	 * For "2012/06/28", split("/") gives ["2012","06","28"]. getYear returns 2012, getMonth
	 * returns 6 (parseInt drops the leading zero) and getDay returns 28. A null date, or one with
	 * fewer than three parts, throws.
	 */
	private String date; //like 2012/06/28 which means June, 28th, 2012
	private List<OpeningHours> o_hours;
	public short itemChildren_id;
	
	/**
	 * @return the date
	 */
	public String getDate() {
		return date;
	}
	/**
	 * @param date the date to set
	 */
	public void setDate(String date) {
		this.date = date;
	}
	/**
	 * @return the o_hours
	 */
	public List<OpeningHours> getOpeningHours() {
		return o_hours;
	}
	/**
	 * @param o_hours the o_hours to set
	 */
	public void setOpeningHours(List<OpeningHours> o_hours) {
		this.o_hours = o_hours;
	}
	
	public int getDay() {
		return Integer.parseInt(date.split("/")[2]);
	}
	
	public int getMonth() {
		return Integer.parseInt(date.split("/")[1]);
	}
	
	public int getYear() {
		return Integer.parseInt(date.split("/")[0]);
	}
	
	/**
	 * A special day with a null or empty hours list counts as a closing day.
	 */
	public boolean isClosingSpecialDay() {
		return !hasOpeningHours();
	}
	
	public boolean isOpeningSpecialDay() {
		return hasOpeningHours();
	}
	
	public boolean hasOpeningHours() {
		return o_hours!=null && o_hours.size()>0;
	}

	public SpecialDays(){
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The write order (date, bundle, itemChildren_id) must match the Parcel constructor. o_hours
	 * must be an ArrayList or null, or the cast throws ClassCastException.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {		
		dest.writeString(date);
		final Bundle b = new Bundle();
		b.putParcelableArrayList(OPENING_HOURS_PARCEL, (ArrayList<OpeningHours>)o_hours);
		dest.writeBundle(b);
		dest.writeInt(itemChildren_id);
	}
	
    public static final Parcelable.Creator<SpecialDays> CREATOR = new Parcelable.Creator<SpecialDays>() {
        public SpecialDays createFromParcel(Parcel source) {
            return new SpecialDays(source);
        }
 
        public SpecialDays[] newArray(int size) {
            return new SpecialDays[size];
        }
    };
    
    public SpecialDays(Parcel source) { 
		Log.d(TAG, "Creating SpecialDays from Parcel");
		date = source.readString();
		
		// The OpeningHours class loader is passed so the bundle can rebuild the OpeningHours
		// items.
		final Bundle b = source.readBundle(OpeningHours.class.getClassLoader());
		o_hours = b.getParcelableArrayList(OPENING_HOURS_PARCEL);
		itemChildren_id = (short) source.readInt();
	 }
    
	@Override
	public String toString() {
		final StringBuilder buf = new StringBuilder();
		buf.append("[--SPECIALDAYS: {");
		buf.append("DATE: ").append(date).append(", ");
		buf.append("O_HOURS: {");

		// o_hours must be set before calling this, because it is iterated directly.
		for (OpeningHours oh : o_hours) {
			buf.append(oh.toString()).append(", ");
		}
		buf.append("}--]");
		
		return buf.toString();
	}

	@Override
	protected boolean deleteObject(Context context) {
		return false;
	}
	
	@Override
	protected ContentValues fromDBObjectToContentValues() {
		ContentValues cv = new ContentValues();
		
		cv.put(SpecialDays.ITEMCHILDREN_ID, this.itemChildren_id);
		cv.put(SpecialDays.DATE, this.date);
		
		return cv;
	}
	
    /**
     * @return a {@link String} containing the SQL statement to create the table
     * regarding this {@link DBObject}
     */
	public static String getSQLCreation() {
		StringBuilder sql = new StringBuilder();
		// The composite key allows each date only once per item children; a second insert of the
		// same pair fails the constraint.
		sql.append("CREATE TABLE ")
			.append(TABLE_NAME)
			.append("(")
			.append(ITEMCHILDREN_ID).append(" INTEGER").append(",")
			.append(DATE).append(" VARCHAR(25)").append(",")
			.append("PRIMARY KEY")
			.append("(")
			.append(ITEMCHILDREN_ID).append(",").append(" ")
			.append(DATE)
			.append(")")
			.append(")")
			.append(";");
		return sql.toString();
	}
	
	/**
	 * No extra index: the primary key already leads with itemchildren_id, which serves the lookup
	 * by that column.
	 */
	public static void addIndexToDB(SQLiteDatabase db) { }

    /**
     * @return a {@link SQLiteStatement} useful to insert the object in the database
     */
    public static SQLiteStatement getInsertSQLiteStatement() {
    	final StringBuilder sql = new StringBuilder();
    	sql.append("INSERT INTO ")
    		.append(TABLE_NAME)
    		.append(" (")
    		.append(ITEMCHILDREN_ID).append(",").append(" ")
    		.append(DATE)
    		.append(")")
    		.append(" VALUES ")
    		.append("(")
    		.append("?").append(",").append(" ")
    		.append("?")
    		.append(")")
    		.append(";");
    	return CategoryDBManager.compileDbStatement(sql.toString());
    }

	/**
	 * Binds the item children id first and the date second, matching the insert's column order.
	 * Opening hours are not inserted here.
	 */
	public static void executeSQLiteStatement(ItemChildren ic, SQLiteStatement stmt) {
		if (ic.hasSpecialDays()) {
			for (final SpecialDays sd : ic.getSpecialDays()) {
				stmt.bindLong(1, ic.getId());
				DBObject.bindValue(2, sd.date, stmt);
				stmt.execute();
				stmt.clearBindings();
			}
		}
	}
    
	
	/**
	 * @param Cursor c a {@link Cursor} object
	 * @return a {@link SpecialDays} object with data from the cursor
	 */
    private static DBObject extractFromCursor(Cursor c) {
		SpecialDays sd = null;
		if(c!=null && c.getCount()!=0) {
			sd = new SpecialDays();
			sd.date = getPossibleValueFromField(c, dateColIndex);
			// The short cast wraps ids above 32767, for example 40000 becomes -25536.
			sd.itemChildren_id = (short)c.getInt(itemChildrenIdColIndex);
		}
		
		return sd;
	}
    
    /**
     * Method used to avoid everytime searching for the right index in the database
     * 
     * @param Cursor c
     */
    private static void setCursorIndex(Cursor c) {
    	dateColIndex = c.getColumnIndex(DATE);
    	itemChildrenIdColIndex = c.getColumnIndex(ITEMCHILDREN_ID);
	}
    
	/**
	 * @param Cursor c a {@link Cursor} object
	 * @return {@link List}<{@link SpecialDays}> containing a list of {@link SpecialDays}
	 * objects
	 */
    private static List<SpecialDays> extractMultipleElementsFromCursor(Cursor c) {
		final List<SpecialDays> array;
		if(c == null) {
			array = new ArrayList<SpecialDays>();
		} else if(c.getCount()!=0) {
			c.moveToFirst();
			array = new ArrayList<SpecialDays>();
	
			setCursorIndex(c);
		
			while(!c.isAfterLast()) {
				array.add((SpecialDays)extractFromCursor(c));
				c.moveToNext();
			}
			c.close();
		} else {
			c.close();
			array = new ArrayList<SpecialDays>();
		}

		return array;
	}
    
    /**
     * Extract a {@link List}<{@link SpecialDays}> from the {@link #TABLE_NAME}
     * given an itemChildren id
     * @param Context context
     * @param int ic_id
     * @return a {@link List}<{@link SpecialDays}> of all {@link SpecialDays}
     * of the given itemChildren, with their {@link OpeningHours}
     */
    public static List<SpecialDays> getSpecialDaysOfItemChildren(Context context, int ic_id) {
    	final StringBuilder query = new StringBuilder();
    	
    	query.append("SELECT * FROM ")
    		.append(TABLE_NAME)
    		.append(" WHERE ")
    		.append(SpecialDays.ITEMCHILDREN_ID)
    		.append(" = ")
    		.append("?")
    		.append(";");
    	
    	//We have to execute the query
    	final Cursor c = CategoryDBManager.rawQuery(query.toString(), new String[]{""+ic_id});
    	c.moveToFirst();
    	
    	final List<SpecialDays> sd = extractMultipleElementsFromCursor(c);
    	
    	c.close();
    	
    	//Now for each SpecialDays we have to retrieve its OpeningHours
    	for (final SpecialDays sdItem : sd) {
    		sdItem.setOpeningHours(OpeningHours.getOpeningHoursOfSpecialDay(context, ic_id, sdItem.getDate()));
    	}
    	
    	return sd;
    }
}
