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
import com.calteren.wamiAPP.utils.DateTimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Description: "Week Days" of the "Opening Period"
 */
public class WeekDays extends DBObject implements Parcelable, Comparable<WeekDays> {

	public static final String TABLE_NAME = "WeekDays";
	//Results of compareTo
	public static final int UGUALI = 0;
	public static final int DIVERSI = -1;
	//For the week_day
	public static final int SUNDAY = 0;
	public static final int MONDAY = 1;
	public static final int TUESDAY = 2;
	public static final int WEDNESDAY = 3;
	public static final int THURSDAY = 4;
	public static final int FRIDAY = 5;
	public static final int SATURDAY = 6;
	//Fields
	public static final String WEEK_DAY = "week_day";
	public static final String NOME_OP = "nome_op";
	/**
	 * This table names the item children column "ic_id", unlike the "itemchildren_id" used by
	 * SpecialDays.
	 */
	public static final String ITEMCHILDREN_ID = "ic_id";
	
	private static final String TAG = "WeekDays";
	
	//Name of the parcel fields
	private static final String OPENING_HOURS_PARCEL = "o_hours";
	
	//---Indexes useful for the Cursor---
	private static int weekDayColIndex, nomeOpColIndex, itemChildrenIdColIndex;

	private int week_day; //0 = sunday, 1 = monday, etc.
	private List<OpeningHours> o_hours;
	public String nome_op;
	public int itemChildren_id;
	
	/**
	 * @return the week_day
	 */
	public int getWeekDay() {
		return week_day;
	}
	/**
	 * @param week_day the week_day to set
	 */
	public void setWeekDay(int week_day) {
		this.week_day = week_day;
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
	
	public boolean hasOpeningHours() {
		return o_hours!=null && o_hours.size()>0;
	}
	
	/**
	 * @param context
	 * @return true if the week_day is the current day and current time is in between an {@link OpeningHours}
	 * (so the structure is open now)
	 */
	public boolean isOpen(Context context) {
		boolean isOpen = false;
		
		if(week_day == DateTimeUtils.getInstance(context).getCurrentDayOfWeek()) {
			for (final OpeningHours oh : o_hours) {
				if(oh.isInOpeningHours(context)) {
					isOpen = true;
					break;
				}
			}
		}
				
		return isOpen;
	}
	
	public WeekDays(){
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Only week_day and the hours are parceled. nome_op and itemChildren_id come back null and 0
	 * after unparceling.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(week_day);
	
		final Bundle b = new Bundle();
		b.putParcelableArrayList(OPENING_HOURS_PARCEL, (ArrayList<OpeningHours>)o_hours);
		dest.writeBundle(b);
	}
	
	public static final Parcelable.Creator<WeekDays> CREATOR = new Parcelable.Creator<WeekDays>() {
        public WeekDays createFromParcel(Parcel source) {
            return new WeekDays(source);
        }
 
        public WeekDays[] newArray(int size) {
            return new WeekDays[size];
        }
    };
    
    public WeekDays(Parcel source) {
		week_day = source.readInt();
		
		final Bundle b = source.readBundle(OpeningHours.class.getClassLoader());
		o_hours = b.getParcelableArrayList(OPENING_HOURS_PARCEL);
	}
    
	@Override
	public String toString() {
		final StringBuilder buf = new StringBuilder();
		buf.append("[--WEEK_DAYS: {");
		buf.append("WEEK_DAY: ").append(week_day).append(", ");
		buf.append("O_HOURS: {");

		for (final OpeningHours oh : o_hours) {
			buf.append(oh.toString());
		}
		buf.append("}--]");
		
		return buf.toString();
	}
	
    /**
     * @return a {@link String} containing the SQL statement to create the table
     * regarding this {@link DBObject}
     */
	public static String getSQLCreation() {
		final StringBuilder sql = new StringBuilder();
		// The key (week_day, nome_op, ic_id) allows each day once per opening period per item
		// children.
		sql.append("CREATE TABLE ")
			.append(TABLE_NAME)
			.append("(")
			.append(WEEK_DAY).append(" INTEGER").append(",").append(" ")
			.append(NOME_OP).append(" VARCHAR(25)").append(",").append(" ")
			.append(ITEMCHILDREN_ID).append(" INTEGER").append(",")
			.append("PRIMARY KEY ").append("(")
			.append(WEEK_DAY).append(",").append(" ")
			.append(NOME_OP).append(",").append(" ")
			.append(ITEMCHILDREN_ID)
			.append(")")
			.append(")")
			.append(";");
		return sql.toString();
	}
	
	public static void addIndexToDB(SQLiteDatabase db) { }
	
	@Override
	protected boolean deleteObject(Context context) {
		return false;
	}
	@Override
	protected ContentValues fromDBObjectToContentValues() {
		ContentValues cv = new ContentValues();
		cv.put(WeekDays.WEEK_DAY, this.week_day);
		cv.put(WeekDays.NOME_OP, this.nome_op);
		cv.put(WeekDays.ITEMCHILDREN_ID, this.itemChildren_id);
		return cv;
	}
	
    /**
     * @return a {@link SQLiteStatement} useful to insert the object in the database
     */
    public static SQLiteStatement getInsertSQLiteStatement() {
    	final StringBuilder sql = new StringBuilder();
    	sql.append("INSERT INTO ")
    		.append(TABLE_NAME)
    		.append(" (")
    		.append(WEEK_DAY).append(",").append(" ")
    		.append(NOME_OP).append(",").append(" ")
    		.append(ITEMCHILDREN_ID)
    		.append(")")
    		.append(" VALUES ")
    		.append("(")
    		.append("?").append(",").append(" ")
    		.append("?").append(",").append(" ")
    		.append("?")
    		.append(")")
    		.append(";");
    	return CategoryDBManager.compileDbStatement(sql.toString());
    }
    
    /**
     * nome_op is bound from op.getName(), not from each day's nome_op. The item children id comes
     * from ic_id, and the order must match the insert's placeholders.
     */
    public static void executeSQLiteStatement(OpeningPeriod op, int ic_id, SQLiteStatement stmt) {
    	if(op.hasWeekDays()) {
    		for (final WeekDays days : op.getWeekDays()) {
    			stmt.bindLong(1, days.week_day);
    			DBObject.bindValue(2, op.getName(), stmt);
    			stmt.bindLong(3, ic_id);
    			stmt.execute();
    			stmt.clearBindings();
    		}
    	}
    }
    
	
	/**
	 * @param Cursor c a {@link Cursor} object
	 * @return a {@link WeekDays} object with data from the cursor
	 */
    private static WeekDays extractFromCursor(Cursor c) {
		WeekDays wd = null;
		if(c!=null && c.getCount()!=0) {
			wd = new WeekDays();
			wd.week_day = c.getInt(weekDayColIndex);
			wd.nome_op = getPossibleValueFromField(c, nomeOpColIndex);
			// The short cast wraps values above 32767 before they are stored in the int field, for
			// example 40000 becomes -25536.
			wd.itemChildren_id = (short)c.getInt(itemChildrenIdColIndex);
		}
		
		return wd;
	}
    
    /**
     * Method used to avoid everytime searching for the right index in the database
     * 
     * @param Cursor c
     */
    private static void setCursorIndex(Cursor c) {
    	weekDayColIndex = c.getColumnIndex(WEEK_DAY);
    	nomeOpColIndex = c.getColumnIndex(NOME_OP);
    	itemChildrenIdColIndex = c.getColumnIndex(ITEMCHILDREN_ID);
	}
    
	/**
	 * @param Cursor c a {@link Cursor} object
	 * @return {@link List}<{@link WeekDays}> containing a list of {@link WeekDays}
	 * objects
	 */
    private static List<WeekDays> extractMultipleElementsFromCursor(Cursor c) {
		final List<WeekDays> array;
		if(c == null) {
			array = new ArrayList<WeekDays>();
		} else if(c.getCount()!=0) {
			c.moveToFirst();
			array = new ArrayList<WeekDays>();
	
			setCursorIndex(c);
		
			while(!c.isAfterLast()) {
				array.add(extractFromCursor(c));
				c.moveToNext();
			}
			c.close();
		} else {
			c.close();
			array = new ArrayList<WeekDays>();
		}

		return array;
	}
    
    /**
     * Extract a {@link List}<{@link WeekDays}> from the {@link #TABLE_NAME}
     * given an itemChildren id and the name of an opening period
     * @param Context context
     * @param int ic_id
     * @param String nomeOpeningPeriod
     * @return a {@link List}<{@link WeekDays}> of the given opening period,
     * with their {@link OpeningHours}
     */
    public static List<WeekDays> getWeekDaysOfOpeningPeriod(Context context, int ic_id, String nomeOpeningPeriod) {
    	final StringBuilder query = new StringBuilder();
    	
    	query.append("SELECT * FROM ")
    		.append(TABLE_NAME)
    		.append(" WHERE ")
    		.append(WeekDays.ITEMCHILDREN_ID)
    		.append(" = ")
    		.append("?")
    		.append(" AND ")
    		.append(WeekDays.NOME_OP)
    		.append(" = ")
    		.append("?")
    		.append(" ")
    		.append(";");
    	
    	//We have to execute the query
    	final Cursor c = CategoryDBManager.rawQuery(query.toString(), new String[]{""+ic_id, nomeOpeningPeriod});
    	c.moveToFirst();
    	
    	final List<WeekDays> wd_list = extractMultipleElementsFromCursor(c);
    	
    	c.close();
    	
    	// Runs one OpeningHours query per day, keyed by ic_id, week_day and nome_op.
    	for(final WeekDays wd : wd_list) {
    		wd.setOpeningHours(OpeningHours.getOpeningHoursOfWeekDay(context, ic_id, wd.getWeekDay(), wd.nome_op));
    	}
    	
    	return wd_list;
    }
    
	/**
	 * Ignores week_day and nome_op: Monday 9-13 and Friday 9-13 give UGUALI. Hours are compared by
	 * position, so the same ranges in a different order give DIVERSI. Both lists must be non-null.
	 */
	@Override
	public int compareTo(WeekDays another) {		
		//The two days differ if they don't have the same number of Opening Hours
		final List<OpeningHours> actualHours = getOpeningHours();
		final List<OpeningHours> dayHours = another.getOpeningHours();
		if(actualHours.size() == dayHours.size()) {
			//The second comparison is to ensure that each Opening Hours is the same one
			for(int i=0; i<actualHours.size(); i++) {
				if(!actualHours.get(i).getOpeningTime().equals(dayHours.get(i).getOpeningTime()) ||
						!actualHours.get(i).getClosingTime().equals(dayHours.get(i).getClosingTime())) {
					return DIVERSI;
				}
			}
		} else {
			return DIVERSI;
		}
		
		return UGUALI;
	}
}
