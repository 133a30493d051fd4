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

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Description: "Source" object of itemChildren
 */
public class Source extends DBObject implements Parcelable {
	
	/**
	 * id is the primary key column; the insert never binds it, so SQLite assigns it on each
	 * insert.
	 */
	private static final String ID = "id";
	public static final String TABLE_NAME = "Sources";
		//Fields
		private static final String NAME = "name";
		private static final String LINK = "link";
		private static final String SRC = "src";
		private static final String ITEMCHILDREN_ID = "itemChildren_id";

	private static final String TAG = "Source";

	//---Attributes---
	private String name, link, src;
	public int itemChildren_id;
	
	//---Indexes useful for the Cursor---
	private static int nameColIndex, linkColIndex, srcColIndex, itemChildrenId;
	
    public static final Parcelable.Creator<Source> CREATOR = new Parcelable.Creator<Source>() {
        public Source createFromParcel(Parcel source) {
            return new Source(source);
        }
 
        public Source[] newArray(int size) {
            return new Source[size];
        }
    };
	
    /**
     * Reads name, link and src in the same order writeToParcel writes them. itemChildren_id is not
     * parceled, so it is 0 after unparceling.
     */
    public Source(Parcel source) { 
    	Log.d(TAG, "Creating Source from parcel");
		this.name = source.readString();
		this.link = source.readString();
		this.src = source.readString();
	 }
    
    public Source() {
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}
	
	public boolean hasName() {
		return getName() != null && getName().length()>0;
	}
	

	/**
	 * @return the link
	 */
	public String getLink() {
		return link;
	}

	/**
	 * @param link the link to set
	 */
	public void setLink(String link) {
		this.link = link;
	}
	
	public boolean hasLink() {
		return getLink() != null && getLink().length()>0;
	}

	/**
	 * @return the src
	 */
	public String getSrc() {
		return src;
	}

	/**
	 * @param src the src to set
	 */
	public void setSrc(String src) {
		this.src = src;
	}
	
	public boolean hasSrc() {
		return getSrc() != null && getSrc().length()>0;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The write order must stay name, link, src to match the Parcel constructor.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.name);
		dest.writeString(this.link);
		dest.writeString(this.src);
		
	}

	@Override
	public String toString() {
		return "Source [name=" + name + ", link=" + link + "]";
	}

	@Override
	protected boolean deleteObject(Context context) {
		return false;
	}

	@Override
	protected ContentValues fromDBObjectToContentValues() {
		ContentValues cv = new ContentValues();
		cv.put(Source.NAME, this.name);
		cv.put(Source.LINK, this.link);
		cv.put(Source.SRC, this.src);
		cv.put(Source.ITEMCHILDREN_ID, this.itemChildren_id);
		return cv;
	}
	
    /**
     * @return a {@link String} containing the SQL statement to create the table
     * regarding this {@link DBObject}
     */
	public static String getSQLCreation() {
		StringBuilder sql = new StringBuilder();
		sql.append("CREATE TABLE ")
			.append(TABLE_NAME)
			.append("(")
			.append(NAME).append(" VARCHAR(25)").append(",")
			.append(LINK).append(" VARCHAR(25)").append(",")
			.append(SRC).append(" VARCHER(25)").append(",")
			.append(ITEMCHILDREN_ID).append(" INTEGER").append(",")
			.append(ID).append(" INTEGER PRIMARY KEY")
			.append(")")
			.append(";");
		return sql.toString();
	}
	
	/**
	 * Backs the itemChildren_id lookup in getSourcesOfItemChildren. The statement has no IF NOT
	 * EXISTS, so it must run only once per database, after the table exists.
	 */
	public static void addIndexToDB(SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();	
		sb.append("CREATE INDEX ")
			.append("source_itc_id_index")
			.append(" ON ")
			.append(TABLE_NAME)
			.append("(")
			.append(ITEMCHILDREN_ID)
			.append(")")
			.append(";");
		db.execSQL(sb.toString());
	}

    /**
     * @return a {@link SQLiteStatement} useful to insert the object in the database
     */
    public static SQLiteStatement getInsertSQLiteStatement() {
    	// The placeholder order (name, link, src, itemChildren_id) must match bind indexes 1 to 4
    	// in executeSQLiteStatement.
    	final StringBuilder sql = new StringBuilder();
    	sql.append("INSERT INTO ")
    		.append(TABLE_NAME)
    		.append(" (")
    		.append(NAME).append(", ")
    		.append(LINK).append(", ")
    		.append(SRC).append(", ")
    		.append(ITEMCHILDREN_ID)
    		.append(")")
    		.append(" VALUES ")
    		.append("(")
    		.append("?").append(",").append(" ")
    		.append("?").append(",").append(" ")
    		.append("?").append(",").append(" ")
    		.append("?")
    		.append(")")
    		.append(";");
    	return CategoryDBManager.compileDbStatement(sql.toString());
    }
    
    /**
     * One compiled statement is reused for every source. Index 4 takes ic.getId(), not
     * source.itemChildren_id.
     */
    public static void executeSQLiteStatement(ItemChildren ic, SQLiteStatement stmt) {
		if (ic.hasSources()) {
			Log.d(TAG,ic.toString());
			for (final Source source : ic.getSources()) {
				Log.d(Source.TAG,source.name);
				DBObject.bindValue(1, source.name, stmt);
				DBObject.bindValue(2, source.link, stmt);
				DBObject.bindValue(3, source.src, stmt);
				stmt.bindLong(4, ic.getId());
				stmt.execute();
				// Resets every parameter to null, so a value left unbound on the next row cannot
				// carry over from this one.
				stmt.clearBindings();
			}
		}
	}
    
	
	/**
	 * @param Cursor c a {@link Cursor} object
	 * @return a {@link Source} object with data from the cursor
	 */
    private static Source extractFromCursor(Cursor c) {
		// Reads only the current row, using the static indexes, so setCursorIndex must already
		// have run on a cursor with the same columns. Returns null for a null or empty cursor.
		final Source source; 
		if(c!=null && c.getCount()!=0) {
			source = new Source();
	
			source.name = getPossibleValueFromField(c, nameColIndex);
			source.link = getPossibleValueFromField(c, linkColIndex);
			source.src = getPossibleValueFromField(c, srcColIndex);
			source.itemChildren_id = c.getInt(itemChildrenId);
			
		} else {
			source = null;
		}
		
		return source;
	}
    
    /**
     * Method used to avoid everytime searching for the right index in the database
     * 
     * @param Cursor c
     */
    private static void setCursorIndex(Cursor c) {
    	nameColIndex = c.getColumnIndex(Source.NAME);
    	linkColIndex = c.getColumnIndex(Source.LINK);
    	srcColIndex = c.getColumnIndex(Source.SRC);
		itemChildrenId = c.getColumnIndex(Source.ITEMCHILDREN_ID);
	}
    
    /**
	 * @param Cursor c a {@link Cursor} object
	 * @return {@link List}<{@link Source}> containing a list of {@link Source}
	 * objects
	 */
    private static List<Source> extractMultipleElementsFromCursor(Cursor c) {
		final List<Source> array;
		if(c == null) {
			array = new ArrayList<Source>();
		} else if(c.getCount()!=0) {
			c.moveToFirst();
			array = new ArrayList<Source>();
	
			setCursorIndex(c);
		
			while(!c.isAfterLast()) {
				array.add(extractFromCursor(c));
				c.moveToNext();
			}
			c.close();
		} else {
			c.close();
			array = new ArrayList<Source>();
		}

		return array;
	}
    
    /**
     * Extract a {@link List}<{@link Source}> from the {@link #TABLE_NAME}
     * given an itemChildren id
     * @param Context context
     * @param int ic_id
     * @return a {@link List}<{@link Source}> of all {@link Source}
     * of the given itemChildren
     */
    public static List<Source> getSourcesOfItemChildren(Context context, int ic_id) {
    	final StringBuilder query = new StringBuilder();
    	
    	query.append("SELECT * FROM ")
    		.append(TABLE_NAME)
    		.append(" WHERE ")
    		.append(Source.ITEMCHILDREN_ID)
    		.append(" = ")
    		.append("?")
    		.append(";");
    	
    	//We have to execute the query
    	final Cursor c = CategoryDBManager.rawQuery(query.toString(), new String[]{""+ic_id});
    	c.moveToFirst();
    	
    	final List<Source> source_list = extractMultipleElementsFromCursor(c);
    	
    	c.close();
    	
    	return source_list;
    }
}
