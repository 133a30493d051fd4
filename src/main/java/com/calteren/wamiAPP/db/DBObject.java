package com.calteren.wamiAPP.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

/**
 * This class represents object that can be saved in DB
 * 
 */
public abstract class DBObject implements DBObjectInterface {

	/**
	 * To be implemented if you want to update object inside the DB
	 */
	@Override
	public boolean update(Context context) {
		// Returning false means updating is not supported by this object.
		return false;
	}

	/**
	 * To be implemented if you want to update object inside the DB
	 */
	@Override
	public boolean updateOnAlreadyOpenedDB(Context context) {
		return false;
	}

	@Override
	public boolean delete(Context context) {
		// The actual removal is delegated to the subclass through deleteObject.
		return deleteObject(context);
	}

	protected abstract boolean deleteObject(Context context);

	protected static DBObject[] fromCursorToDBObject(Cursor c) {
		DBObject[] conf;

		// A null cursor gives null. A cursor with no rows gives an empty array. The cursor is left
		// after its last row and stays open for the caller to close.
		if (c == null) {
			return null;
		} else {
			c.moveToFirst();
			conf = new DBObject[c.getCount()];
			for (int i = 0, n = c.getCount(); i < n; i++) {
				conf[i] = extractFromCursor(c);
				c.moveToNext();
			}
		}
		return conf;
	}

	protected static String getPossibleValueFromField(Cursor c, String name) {
		// A SQL NULL column is returned as "" rather than null.
		return c.isNull(c.getColumnIndex(name)) ? "" : c.getString(c
				.getColumnIndex(name));
	}

	protected static String getPossibleValueFromField(Cursor c, int columnIndex) {
		return c.isNull(columnIndex) ? "" : c.getString(columnIndex);
	}

	private static DBObject extractFromCursor(Cursor c) {
		return null;
	}

	/**
	 * Bind a string value to a statement object, or null if the value is null
	 */
	public static void bindValue(int pos, String value, SQLiteStatement stmt) {
		// bindString does not accept null, so null values go through bindNull.
		if (value == null) {
			stmt.bindNull(pos);
		} else {
			stmt.bindString(pos, value);
		}
	}

	protected abstract ContentValues fromDBObjectToContentValues();
}
