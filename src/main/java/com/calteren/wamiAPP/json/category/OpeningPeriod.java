/*
 * Models a named date period for an item child, with its list of WeekDays, and moves it through
 * parcels and the OpeningPeriod SQLite table. Dates are "month/day" strings split on "/", and the
 * parsed numbers go to DateTimeUtils to test whether today falls inside the period. The table
 * holds only the name, the two dates and the item child id. getOpeningPeriodOfItemChildren loads
 * the periods and then fills each one's week days with a WeekDays query keyed by item child id and
 * period name. Parcels carry the week days inside a Bundle.
 */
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
import com.calteren.wamiAPP.utils.DateTimeUtils;

import java.util.ArrayList;
import java.util.List;

public class OpeningPeriod extends DBObject implements Parcelable {

	private static final String TAG = "OpeningPeriod";
	
	public static final String TABLE_NAME = "OpeningPeriod";
	private static final String ID = "id";
	private static final String NAME = "name";
	private static final String DATE_START = "date_start";
	private static final String DATE_END = "date_end";
	private static final String WEEK_DAY_PARCEL = "week_days";
	/**
	 * This column is named itemChildren_id, unlike the ic_id column of the OpeningHours table.
	 */
	private static final String ITEMCHILDREN_ID = "itemChildren_id";
	
	
	private String name;
	private String date_start;
	private String date_end;
	/**
	 * Null until set; hasWeekDays guards readers against null and empty lists.
	 */
	private List<WeekDays> week_days;
	
	public int itemChildren_id;
	
	public String getName() {
		
		return name;
		
	}

	public void setName(String name) {
		
		this.name = name;
		
	}

	public String getDateStart() {
		
		return date_start;
		
	}

	public void setDateStart(String date_start) {
		
		this.date_start = date_start;
		
	}

	public String getDateEnd() {
		
		return date_end;
		
	}

	public void setDateEnd(String date_end) {
		
		this.date_end = date_end;
		
	}

	public List<WeekDays> getWeekDays() {
		
		return week_days;
		
	}

	public void setWeekDays(List<WeekDays> weekDays) {
		
		this.week_days = weekDays;
		
	}
	
	public boolean hasWeekDays() {
		
		if ((week_days == null) || (week_days.size() <= 0))
			
			return false;
		
		else
			
			return true;
		
	}
	
	/**
	 * The date is month first, so "12/24" gives day 24 from index 1.
	 */
	public int getStartDay() {
		
		return Integer.parseInt(date_start.split("/")[1]);
		
	}
	
	public int getStartMonth() {
		
		// Index 0 is the month, so "12/24" gives month 12.
		return Integer.parseInt(date_start.split("/")[0]);
		
	}
	
	public int getEndDay() {
		
		return Integer.parseInt(date_end.split("/")[1]);
		
	}
	
	public int getEndMonth() {
		
		return Integer.parseInt(date_end.split("/")[0]);
		
	}
	
	public OpeningPeriod() {}
	
	public boolean isCurrentPeriod(Context context) {
		
		int start_m = getStartMonth();
    	int start_d = getStartDay();
    	int end_m = getEndMonth();
    	int end_d = getEndDay();
    	
    	DateTimeUtils.getInstance(context);
    	// Arguments go day-then-month, the reverse of the month-first stored string.
    	int currentPeriodCase = DateTimeUtils.compareCurrentDateWithPeriod(start_d, start_m, end_d, end_m);
    	
    	// 2: the current date falls inside the period
    	if (currentPeriodCase == 2)
    		
    		return true;
    	
    	else
    		
    		return false;
		
	}
	
	/**
	 * PARCELABLE OVERRIDE METHODS
	 */
	
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * week_days must be an ArrayList or null for the cast to succeed; itemChildren_id is not
	 * written, so a period rebuilt from a parcel has it at 0.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(name);
        dest.writeString(date_start);
        dest.writeString(date_end);
        
        Bundle b = new Bundle();
        b.putParcelableArrayList(WEEK_DAY_PARCEL, (ArrayList<WeekDays>) week_days);
        
        dest.writeBundle(b);
		
	}
	
	public OpeningPeriod(Parcel source) {
    	
    	Log.d(TAG, "Creating OpeningPeriod from parcel");
    	
    	this.name = source.readString();
    	this.date_start = source.readString();
    	this.date_end = source.readString();
    	
		// The WeekDays class loader lets the Bundle rebuild the WeekDays objects inside the list.
		Bundle b = source.readBundle(WeekDays.class.getClassLoader());
        this.week_days = b.getParcelableArrayList(WEEK_DAY_PARCEL);
    	
    }
	
	@Override
    public String toString() {

        StringBuilder buf = new StringBuilder();

        buf.append("[--OPENINGPERIOD: {");

        buf.append("NAME: " + this.name + ", ");
        buf.append("DATE_START: " + this.date_start + ", ");
        buf.append("DATE_END: " + this.date_end + ", ");
        
        if (hasWeekDays()) {
        	
        	buf.append(" WEEK_DAYS: ");
        	
        	int i = 0;
        	
        	for (WeekDays wd : week_days) {
        		
        		buf.append(wd.toString());
        		
        		i++;
        		
        		// The counter keeps a separator off the last entry, so three week days get two
        		// commas.
        		if (i != week_days.size())
        			
        			buf.append(", ");
        		
        	}
        	
        }
        
        buf.append("} --]");

        return buf.toString();

    }
	
	/**
	 * DATABASE MANAGEMENT OVERRIDE METHODS
	 */

	@SuppressWarnings("unused")
	@Override
	protected boolean deleteObject(Context context) {
		
		return false;
		
	}
	
	@Override
	protected ContentValues fromDBObjectToContentValues() {
		
		// The id is omitted so SQLite assigns it on insert.
		ContentValues cv = new ContentValues();
		
		cv.put(NAME, name);
		cv.put(DATE_START, date_start);
		cv.put(DATE_END, date_end);
		cv.put(ITEMCHILDREN_ID, itemChildren_id);
		
		return cv;
		
	}
	
	public static String getSQLCreation() {
    	
    	StringBuilder sql = new StringBuilder();
    	
    	sql.append("CREATE TABLE ").append(TABLE_NAME).append("(");
    	sql.append(NAME).append(" VARCHAR(25),");
    	sql.append(DATE_START).append(" VARCHAR(10),");
    	sql.append(DATE_END).append(" VARCHAR(10),");
    	sql.append(ITEMCHILDREN_ID).append(" INTEGER,");
    	// INTEGER PRIMARY KEY makes id the rowid alias, so inserts that omit it get a new value.
    	sql.append(ID).append(" INTEGER PRIMARY KEY);");
    	
    	return sql.toString();
    	
    }
	
	public static void addIndexToDB(SQLiteDatabase db) {
    	
    	// INDEX ON ItemChildren_id
    	StringBuilder sb = new StringBuilder();
    	
    	sb.append("CREATE INDEX itc_id_index ON ").append(TABLE_NAME).append("(");
    	sb.append(ITEMCHILDREN_ID).append(");");
    	
    	db.execSQL(sb.toString());
    	
    }
	
	public static SQLiteStatement getInsertSQLiteStatement() {
    	
    	StringBuilder sql = new StringBuilder();
    	
    	sql.append("INSERT INTO ").append(TABLE_NAME).append(" (");
    	sql.append(NAME).append(", ").append(DATE_START).append(", ").append(DATE_END).append(", ");
    	sql.append(ITEMCHILDREN_ID).append(") VALUES (?, ?, ?, ?);");
    	
    	return CategoryDBManager.compileDbStatement(sql.toString());
    	
    }
	
	/**
	 * Writes one row per period with the item child's id in position 4; the periods' week days are
	 * not written here.
	 */
	public static void executeSQLiteStatement(ItemChildren ic, SQLiteStatement stmt) {

    	if (ic.hasOpeningPeriod()) {
    		
    		Log.d(TAG, ic.toString());
    		
    		for (OpeningPeriod period : ic.getOpeningPeriod()) {
    			
    			Log.d(TAG, period.name);
    			
    			DBObject.bindValue(1, period.name, stmt);
    			DBObject.bindValue(2, period.date_start, stmt);
    			DBObject.bindValue(3, period.date_end, stmt);
    			
    			stmt.bindLong(4, ic.getId());
    			
    			stmt.execute();
    			
    			stmt.clearBindings();
    			
    		}
    		
    	}
    	
    }
	
	 /**
	  * Set by setCursorIndex and read by extractFromCursor, so the setter must run first on each
	  * new cursor.
	  */
	 private static int nameColIndex;
	 private static int dateStartColIndex;
	 private static int dateEndColIndex;
	 private static int itemChildrenId;
	    
	 /**
	  * Reads only the current row; returns null for a null or empty cursor and leaves the week
	  * days unset.
	  */
	 private static OpeningPeriod extractFromCursor(Cursor c) {
	    	
	    	OpeningPeriod oh = null;
	    	
	    	if ((c != null) && (c.getCount() != 0)) {
	    		
	    		oh = new OpeningPeriod();
	    		
	    		oh.name = getPossibleValueFromField(c, nameColIndex);
	    		oh.date_start = getPossibleValueFromField(c, dateStartColIndex);
	    		oh.date_end = getPossibleValueFromField(c, dateEndColIndex);
	    		
	    		oh.itemChildren_id = c.getInt(itemChildrenId);
	    		
	    	}
	    	
	    	return oh;
	    	
	    }
	 
	 private static void setCursorIndex(Cursor c) {

		 nameColIndex = c.getColumnIndex(NAME);
		 dateStartColIndex = c.getColumnIndex(DATE_START);
		 dateEndColIndex = c.getColumnIndex(DATE_END);
		 itemChildrenId = c.getColumnIndex(ITEMCHILDREN_ID);

	 }
	    
	    
	 /**
	  * Closes any non-null cursor itself and returns an empty list for a null or empty one.
	  */
	 private static List<OpeningPeriod> extractMultipleElementsFromCursor(Cursor c) {

	    	List<OpeningPeriod> array;
	    	
	        if (c == null)
	        	
	            array = new ArrayList<OpeningPeriod>();
	        
	        else {

	            if (c.getCount() == 0) {
	            	
	                c.close();
	                
	                array = new ArrayList<OpeningPeriod>();
	                
	            } else {

	                // Rewinds to the first row so that every row is read, whatever position the
	                // caller left.
	                c.moveToFirst();

	                array = new ArrayList<OpeningPeriod>();

	                setCursorIndex(c);
	                
	                while (!c.isAfterLast()) {

	                    array.add(OpeningPeriod.extractFromCursor(c));
	                    c.moveToNext();

	                }
	                
	                c.close();

	            }
	        }

	        return array;
	        
	    }
	 
	/**
	 * Runs one query for the periods and then one WeekDays query per period, linking them by item
	 * child id and period name, so two periods sharing a name get the same week days.
	 */
	public static List<OpeningPeriod> getOpeningPeriodOfItemChildren(Context context, int ic_id) {
		
		StringBuilder query = new StringBuilder();
		
		query.append("SELECT * FROM ").append(TABLE_NAME).append(" WHERE ");
		query.append(ITEMCHILDREN_ID).append(" = ?;");
		
		Cursor c = CategoryDBManager.rawQuery(query.toString(), new String[] {
				String.valueOf(ic_id)
		});
		
		c.moveToFirst();
		
		
		List<OpeningPeriod> op_list = extractMultipleElementsFromCursor(c);
		
		c.close();
		
		for (OpeningPeriod period : op_list) {
			
			period.setWeekDays(WeekDays.getWeekDaysOfOpeningPeriod(context, ic_id, period.getName()));
			
		}
		
		return op_list;
		
	}
	
	/**
	 * STATIC METHOD CONSTANT
	 */
	
	public static final Parcelable.Creator<OpeningPeriod> CREATOR = new Parcelable.Creator<OpeningPeriod>() {

        @Override
        public OpeningPeriod createFromParcel(Parcel source) {

            return new OpeningPeriod(source);

        }

        @Override
        public OpeningPeriod[] newArray(int size) {

            return new OpeningPeriod[size];

        }

    };
    
}
