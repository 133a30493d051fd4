/*
 * Models one opening-to-closing time range, carries it across Android parcels, and stores it in
 * the OpeningHours SQLite table. Times are "HH:MM" strings that are split on the colon and parsed
 * to integers, and those integers are handed to DateTimeUtils for range checks. Rows are written
 * through one compiled insert statement, bound either from a SpecialDays entry or from a WeekDays
 * entry. They are read back by item child id plus either a date or a weekday and name. Reading
 * runs query, then extractMultipleElementsFromCursor, then setCursorIndex, then extractFromCursor
 * once per row, and the column positions are kept in static fields between these steps.
 */
package com.calteren.wamiAPP.json.category;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Parcel;
import android.os.Parcelable;

import com.calteren.wamiAPP.db.CategoryDBManager;
import com.calteren.wamiAPP.db.DBObject;
import com.calteren.wamiAPP.log.Log;
import com.calteren.wamiAPP.utils.DateTimeUtils;

import java.util.ArrayList;
import java.util.List;

public class OpeningHours extends DBObject implements Parcelable {
	
	private static final String TAG = "OpeningHours";

	// ATTRIBUTES
	public static final String TABLE_NAME = "OpeningHours";
	private static final String ID = "id";
	private static final String O_TIME = "o_time";
	private static final String C_TIME = "c_time";
	private static final String TIME_DIVIDER = ":";
	private static final String ITEMCHILDREN_ID = "ic_id";
	private static final String DATE_SD = "date_sd";
	private static final String WEEKDAY = "weekday";
	private static final String NOME_WD = "nome_wd";
	
	
	// JSON INDEXES
	private String o_time;
	private String c_time;
	
	/**
	 * Filled from the database or a parcel; extractFromCursor sets weekday to -1 when its column
	 * is NULL.
	 */
	public int itemChildren_id;
	public String date_sd;
	public int weekday;
	public String nome_wd;
	
	public String getOpeningTime() {
		
		return o_time;
		
	}

	public void setOpeningTime(String o_time) {
		
		this.o_time = o_time;
		
	}

	public String getClosingTime() {
		
		return c_time;
		
	}

	public void setClosingTime(String c_time) {
		
		this.c_time = c_time;
		
	}
	
	public int getOpeningHour() {
		
		// Takes the text before the first colon, so "09:30" gives 9; a null o_time throws
		// NullPointerException and non-numeric text throws NumberFormatException.
		return Integer.parseInt(o_time.split(":")[0]);
		
	}
	
	public int getOpeningMinute() {
		
		// Takes the second colon-separated field, so "09:30" gives 30 and "09:30:00" also gives
		// 30; a time with no colon throws ArrayIndexOutOfBoundsException.
		return Integer.parseInt(o_time.split(":")[1]);
		
	}
	
	public int getClosingHour() {
		
		return Integer.parseInt(c_time.split(":")[0]);
		
	}
	
	public int getClosingMinute() {
		
		return Integer.parseInt(c_time.split(":")[1]);
		
	}
	
	public boolean isInOpeningHours(Context context) {
		
		int o_h = getOpeningHour();
		int o_m = getOpeningMinute();
		int c_h = getClosingHour();
		int c_m = getClosingMinute();
		
		// All four parts are parsed before DateTimeUtils is called, so a malformed opening or
		// closing time throws here rather than returning false.
		int comparison_result = DateTimeUtils.getInstance(context).compareCurrentTimeWithHourRange(o_h, o_m, c_h, c_m);
		
		// 2: the current time is inside the opening range
		if (comparison_result == 2)
			
			return true;
		
		else
			
			return false;
		
	}
	
	/**
	 * Only the opening time is compared with the current time; the closing time is never read.
	 */
	public boolean isComing(Context context) {
		
		int oHours = getOpeningHour();
		int oMinutes = getOpeningMinute();
		
		// 1: the opening time is still to come
		if (DateTimeUtils.getInstance(context).compareWithCurrentTime(oHours, oMinutes) == 1) {
			
			return true;
			
		}
		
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
	 * The write order (string, string, int, string, int, string) must match the read order in the
	 * Parcel constructor exactly, or fields are read into the wrong members.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
		dest.writeString(o_time);
		dest.writeString(c_time);
		dest.writeInt(itemChildren_id);
		dest.writeString(date_sd);
		dest.writeInt(weekday);
		dest.writeString(nome_wd);
		
	}
	
	/**
	 * Used by extractFromCursor, which then fills the fields directly.
	 */
	public OpeningHours() {}
	
	public OpeningHours(Parcel source) {
    	
    	Log.d(TAG, "Creating OpeningHours from parcel");
    	
    	this.o_time = source.readString();
    	this.c_time = source.readString();
    	this.itemChildren_id = source.readInt();
    	this.date_sd = source.readString();
    	this.weekday = source.readInt();
    	this.nome_wd = source.readString();
    	
    }
	
	/**
	 * Only the two times are printed; ids, date, weekday and name are left out.
	 */
	@Override
    public String toString() {

        StringBuilder buf = new StringBuilder();

        buf.append("[-- OPENINGHOURS: [");

        buf.append("{O_TIME: " + this.o_time + ", ");
        buf.append("C_TIME: " + this.c_time + "} --]");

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

		// Returns null; the insert paths in this class bind values on a SQLiteStatement instead of
		// using ContentValues.
		return null;
		
	}
	
	/**
	 * The id column is AUTOINCREMENT and is left out of the insert statement so SQLite assigns it;
	 * times and dates are stored as text.
	 */
	public static String getSQLCreation() {
    	
    	StringBuilder sql = new StringBuilder();
    	
    	sql.append("CREATE TABLE ").append(TABLE_NAME).append("(");
    	sql.append(ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
    	sql.append(O_TIME).append(" VARCHAR(10),");
    	sql.append(C_TIME).append(" VARCHAR(10),");
    	sql.append(ITEMCHILDREN_ID).append(" INTEGER,");
    	sql.append(DATE_SD).append(" VARCHAR(10),");
    	sql.append(WEEKDAY).append(" INTEGER,");
    	sql.append(NOME_WD).append(" VARCHAR(25)");
    	sql.append(");");
    	
    	return sql.toString();
    	
    }
	
	/**
	 * Must run after the table from getSQLCreation exists; the plain CREATE INDEX statements raise
	 * an SQLite error if the indexes already exist.
	 */
	public static void addIndexToDB(SQLiteDatabase db) {
    	
    	// INDEX ON ic_id
    	StringBuilder sb = new StringBuilder();
    	
    	sb.append("CREATE INDEX ic_id_index ON ").append(TABLE_NAME).append("(");
    	sb.append(ITEMCHILDREN_ID).append(");");
    	
    	db.execSQL(sb.toString());
    	
    	// INDEX ON nome_wd
    	StringBuilder sbNomeWd = new StringBuilder();
    	
    	sbNomeWd.append("CREATE INDEX nome_wd_index ON ").append(TABLE_NAME).append("(");
    	sbNomeWd.append(NOME_WD).append(");");
    	
    	db.execSQL(sbNomeWd.toString());
    	
    	// INDEX ON weekday
    	StringBuilder sbWeekday = new StringBuilder();
    	
    	sbWeekday.append("CREATE INDEX weekday_index ON ").append(TABLE_NAME).append("(");
    	sbWeekday.append(WEEKDAY).append(");");
    	
    	db.execSQL(sbWeekday.toString());
    	
    	// INDEX ON date_sd
    	StringBuilder sbDateSd = new StringBuilder();
    	
    	sbDateSd.append("CREATE INDEX date_sd_index ON ").append(TABLE_NAME).append("(");
    	sbDateSd.append(DATE_SD).append(");");
    	
    	db.execSQL(sbDateSd.toString());
    	
    }
	
	/**
	 * The column order here fixes parameter positions 1 to 6 used by both executeSQLiteStatement
	 * overloads, so changing it means changing every bind index.
	 */
	public static SQLiteStatement getInsertSQLiteStatement() {
    	
    	StringBuilder sql = new StringBuilder();
    	
    	sql.append("INSERT INTO ").append(TABLE_NAME).append(" (");
    	sql.append(O_TIME).append(", ").append(C_TIME).append(", ").append(ITEMCHILDREN_ID).append(", ");
    	sql.append(DATE_SD).append(", ").append(WEEKDAY).append(", ").append(NOME_WD).append(") VALUES (?, ?, ?, ?, ?, ?);");
    	
    	return CategoryDBManager.compileDbStatement(sql.toString());
    	
    }
    
    /**
     * Writes one row per opening-hours entry of the special day; the date comes from the special
     * day for every row, while weekday and name come from each entry. Nothing is written when the
     * day has no opening hours.
     */
    public static void executeSQLiteStatement(SpecialDays sd, int ic_id, SQLiteStatement stmt) {

    	Log.d(TAG, "executeSQLiteStatement");
    	
    	if (sd.hasOpeningHours()) {
    		
    		for (OpeningHours oh : sd.getOpeningHours()) {
    			
    			DBObject.bindValue(1, oh.o_time, stmt);
    			DBObject.bindValue(2, oh.c_time, stmt);
    			
    			stmt.bindLong(3, ic_id);
    			
    			DBObject.bindValue(4, sd.getDate(), stmt);
    			
    			stmt.bindLong(5, oh.weekday);
    			
    			DBObject.bindValue(6, oh.nome_wd, stmt);
    			
    			stmt.execute();
    			
    			// The statement is reused for the next entry and by the caller, so the bindings
    			// are cleared after each execute.
    			stmt.clearBindings();
    			
    		}
    		
    	}
    	
    }
    
    /**
     * Same insert as the SpecialDays overload, but the weekday comes from wd and the name from
     * nameOp for every row, while the date is each entry's own date_sd; getOpeningHoursOfWeekDay
     * reads these rows back by weekday and name.
     */
    public static void executeSQLiteStatement(WeekDays wd, String nameOp, int ic_id, SQLiteStatement stmt) {
    	
    	if (wd.hasOpeningHours()) {
    		
    		for (OpeningHours oh : wd.getOpeningHours()) {
    			
    			DBObject.bindValue(1, oh.o_time, stmt);
    			DBObject.bindValue(2, oh.c_time, stmt);
    			
    			stmt.bindLong(3, ic_id);
    			
    			DBObject.bindValue(4, oh.date_sd, stmt);
    			
    			stmt.bindLong(5, wd.getWeekDay());
    			
    			DBObject.bindValue(6, nameOp, stmt);
    			
    			stmt.execute();
    			
    			stmt.clearBindings();
    			
    		}
    		
    	}
    	
    }
    
    /**
     * Column positions from the most recent cursor given to setCursorIndex; extractFromCursor
     * reads them, so setCursorIndex must run first on the same cursor layout.
     */
    private static int oTimeColIndex;
    private static int cTimeColIndex;
    private static int itemChildrenIdColIndex;
    private static int dateSdColIndex;
    private static int weekdayColIndex;
    private static int nomeWdColIndex;
    
    /**
     * Reads the cursor's current row only and does not move it; returns null for a null or empty
     * cursor.
     */
    private static OpeningHours extractFromCursor(Cursor c) {

        OpeningHours oh;

        if (c == null)
            oh = null;
        else if (c.getCount() == 0)
            oh = null;
        else {
            oh = new OpeningHours();

            oh.o_time = getPossibleValueFromField(c, oTimeColIndex);
            oh.c_time = getPossibleValueFromField(c, cTimeColIndex);
            oh.itemChildren_id = c.getInt(itemChildrenIdColIndex);
            
            if (c.isNull(dateSdColIndex))
            	oh.date_sd = null;
            else
            	oh.date_sd = c.getString(dateSdColIndex);
            
            // Distinguishes a NULL weekday from a real value by storing -1.
            if (c.isNull(weekdayColIndex))
            	oh.weekday = -1;
            else
            	oh.weekday = c.getInt(weekdayColIndex);
            
            if (c.isNull(nomeWdColIndex))
            	oh.nome_wd = null;
            else
            	oh.nome_wd = c.getString(nomeWdColIndex);
            
        }

        return oh;

    }

    private static void setCursorIndex(Cursor c) {

        oTimeColIndex = c.getColumnIndex(O_TIME);
        cTimeColIndex = c.getColumnIndex(C_TIME);
        itemChildrenIdColIndex = c.getColumnIndex(ITEMCHILDREN_ID);
        dateSdColIndex = c.getColumnIndex(DATE_SD);
        weekdayColIndex = c.getColumnIndex(WEEKDAY);
        nomeWdColIndex = c.getColumnIndex(NOME_WD);

    }
    
    public static final Parcelable.Creator<OpeningHours> CREATOR = new Parcelable.Creator<OpeningHours>() {

        @Override
        public OpeningHours createFromParcel(Parcel source) {

            return new OpeningHours(source);

        }

        @Override
        public OpeningHours[] newArray(int size) {

            return new OpeningHours[size];

        }

    };
    
    /**
     * Takes ownership of the cursor: it closes it whenever it is non-null, and returns an empty
     * list for a null or empty cursor.
     */
    private static List<OpeningHours> extractMultipleElementsFromCursor(Cursor c) {

        List<OpeningHours> array;

        if (c == null)
            array = new ArrayList<OpeningHours>();
        else {

            if (c.getCount() == 0) {
                c.close();
                array = new ArrayList<OpeningHours>();
            } else {

                // Rewinds to the first row whatever position the caller left, so every row is
                // read.
                c.moveToFirst();

                array = new ArrayList<OpeningHours>();

                setCursorIndex(c);

                while (!c.isAfterLast()) {

                    array.add(extractFromCursor(c));
                    c.moveToNext();

                }

                c.close();

            }

        }

        return array;

    }
	
	/**
	 * The date must match the stored date_sd text exactly, since the comparison is string
	 * equality; ic_id is passed as a string and matched against the INTEGER column through
	 * SQLite's type affinity.
	 */
	public static List<OpeningHours> getOpeningHoursOfSpecialDay(Context context, int ic_id, String sd_date) {
		
		StringBuilder query = new StringBuilder();
		
		query.append("SELECT * FROM ").append(TABLE_NAME).append(" WHERE ");
		query.append(ITEMCHILDREN_ID).append(" = ? AND ");
		query.append(DATE_SD).append(" = ?;");
		
		Cursor c = CategoryDBManager.rawQuery(query.toString(), new String[] {
				String.valueOf(ic_id),
				sd_date
		});
		
		c.moveToFirst();
		
		
		List<OpeningHours> op_list = extractMultipleElementsFromCursor(c);
		
		c.close();
		
		return op_list;
		
	}
	
	/**
	 * Matches on all three columns, so a row is found only when weekday and name equal what the
	 * WeekDays overload of executeSQLiteStatement stored.
	 */
	public static List<OpeningHours> getOpeningHoursOfWeekDay(Context context, int ic_id, int week_day, String nome_wd) {
		
		StringBuilder query = new StringBuilder();
		
		query.append("SELECT * FROM ").append(TABLE_NAME).append(" WHERE ");
		query.append(ITEMCHILDREN_ID).append(" = ? AND ");
		query.append(WEEKDAY).append(" = ? AND ");
		query.append(NOME_WD).append(" = ?;");
		
		Cursor c = CategoryDBManager.rawQuery(query.toString(), new String[] {
				String.valueOf(ic_id),
				String.valueOf(week_day),
				nome_wd
		});
		
		c.moveToFirst();
		
		
		List<OpeningHours> op_list = extractMultipleElementsFromCursor(c);
		
		c.close();
		
		return op_list;
		
	}
    
}
