package com.calteren.wamiAPP.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.os.Environment;

import com.calteren.wamiAPP.json.category.ItemChildren;
import com.calteren.wamiAPP.json.category.OpeningHours;
import com.calteren.wamiAPP.json.category.OpeningPeriod;
import com.calteren.wamiAPP.json.category.Source;
import com.calteren.wamiAPP.json.category.SpecialDays;
import com.calteren.wamiAPP.json.category.WeekDays;
import com.calteren.wamiAPP.log.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

/**
 * 
 * This class handle the management of the local DB for the Category objects
 *
 */
public class CategoryDBManager extends SQLiteOpenHelper {

	/**
	 * One helper instance and one shared database handle serve all the static methods. db stays
	 * null until openWritableDB or openReadableDB succeeds.
	 */
	private static CategoryDBManager categoryDBManger = null;
	private static final String TAG = "CategoryDBManager";

	protected static final String DB_NAME = "category.db";
	protected static final int DB_VERSION = 2;
	protected static final String DB_PATH = "/data/com.calteren.wamiAPP/databases/";

	private static SQLiteDatabase db;
	private static Context context;

	public static CategoryDBManager getInstance(Context context) {
		if (categoryDBManger == null) {
			// The application context is stored so the static field never holds an Activity. The
			// first caller's context is the one kept.
			CategoryDBManager.context = context.getApplicationContext();
			categoryDBManger = new CategoryDBManager(
					context.getApplicationContext());
		}
		return categoryDBManger;
	}

	/**
	 * Check if the database is opened
	 */
	public static boolean isOpen() {
		return db == null ? false : db.isOpen();
	}

	private CategoryDBManager(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	/**
	 * Open the database as writable
	 */
	public static void openWritableDB(Context context) {
		try {
			// On failure the error is only logged and db keeps its previous value, which may still
			// be null.
			db = getInstance(context).getWritableDatabase();
		} catch (SQLiteException e) {
			Log.e(DB_NAME + " open error: ", e.toString());
		}
	}

	/**
	 * Opens the database as readable
	 */
	public static void openReadableDB(Context context) {
		try {
			db = getInstance(context).getReadableDatabase();
		} catch (SQLiteException e) {
			Log.e(DB_NAME + " open error: ", e.toString());
		}
	}

	/**
	 * The database is kept open, nothing is closed here
	 */
	public static void closeDB() {
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
		// SQLite leaves foreign key enforcement off for each new connection, so it is switched on
		// at every writable open.
		if (!db.isReadOnly()) {
			// Enable foreign key constraints
			db.execSQL("PRAGMA foreign_keys=ON;");
		}
	}

	/**
	 * Insert a ContentValue into the database
	 * 
	 * @param table
	 *            Table where insert the ContentValue
	 * @param values
	 *            The object to store
	 * @return Returns the row ID of the newly inserted row, or -1 if an error
	 *         occurred
	 */
	public static long insert(String table, ContentValues values) {
		long res;
		try {
			// insertOrThrow turns constraint failures into an SQLException, which becomes the -1
			// return value.
			res = db.insertOrThrow(table, null, values);
		} catch (SQLException e) {
			res = -1;
			Log.e(DB_NAME, "Insert Error on table " + table + ": "
					+ e.toString());
		}
		return res;
	}

	/**
	 * Update the data in a database table with a new ContentValues object
	 * 
	 * @param table
	 *            Name of the table to modify
	 * @param values
	 *            New data
	 * @return Returns the number of rows affected, or -1 if an error occurred
	 */
	public static long update(String table, ContentValues values,
			String whereClause, String[] whereArgs) {
		long res;
		try {
			res = db.update(table, values, whereClause, whereArgs);
		} catch (SQLException e) {
			res = -1;
			Log.e(DB_NAME, "Update error on table " + table + ": "
					+ e.toString());
		}
		return res;
	}

	/**
	 * Delete a table row
	 * 
	 * @param table
	 *            Name of the table to modify
	 * @param whereClause
	 *            Use null to delete all rows
	 * @return Returns the number of rows affected if a whereClause is passed in,
	 *         0 otherwise, or -1 if an error occurred
	 */
	public static long delete(String table, String whereClause,
			String[] whereArgs) {
		long res;
		try {
			res = db.delete(table, whereClause, whereArgs);
		} catch (SQLException e) {
			res = -1;
			Log.e(DB_NAME, "Delete error on table " + table + ": "
					+ e.toString());
		}
		return res;
	}

	/**
	 * Query the given table, returning a Cursor over the result set
	 * 
	 * @param table
	 *            Table name
	 * @param columns
	 *            List of columns to return
	 * @param selection
	 *            WHERE columns
	 * @param groupBy
	 *            GROUP BY columns
	 * @param having
	 *            HAVING clause
	 * @param orderBy
	 *            ORDER BY columns
	 * @return A Cursor object (PLS DON'T FORGET TO CLOSE THE CURSOR.)
	 */
	public static Cursor query(String table, String[] columns,
			String selection, String[] selectionArgs, String groupBy,
			String having, String orderBy) {
		Cursor c;
		c = db.query(table, columns, selection, selectionArgs, groupBy, having,
				orderBy);
		return c;
	}

	/**
	 * Runs the provided SQL and returns a cursor over the result set
	 * 
	 * @param sql
	 *            The SQL query. The SQL string must not be ; terminated
	 * @return A Cursor object (PLS DON'T FORGET TO CLOSE THE CURSOR.)
	 */
	public static Cursor rawQuery(String sql, String[] selectionArgs) {
		Cursor c;
		// Reopens the database as readable if it was closed. db must already have been assigned.
		if (!db.isOpen())
			openReadableDB(context);
		c = db.rawQuery(sql, selectionArgs);
		return c;
	}

	/**
	 * Execute a single SQL statement that is NOT a SELECT or any other SQL
	 * statement that returns data
	 */
	public static void execSQL(String sql) {
		db.execSQL(sql);
	}

	/**
	 * Returns the number of rows in the table
	 */
	public static long countRowsQuery(String table) {
		return DatabaseUtils.queryNumEntries(db, table);
	}

	/**
	 * Copy the database file to the external storage
	 */
	public static void dump() {
		Log.d(TAG, "dump");
		try {
			String SdState = Environment.getExternalStorageState();

			if (Environment.MEDIA_MOUNTED.equals(SdState)) {

				File sd = Environment.getExternalStorageDirectory();
				File data = Environment.getDataDirectory();

				// The source path is the data directory plus the hard-coded package database path.
				// A copy is made only when external storage is mounted and the database file
				// exists.
				String currentDBPath = DB_PATH + DB_NAME;
				String backupDBPath = DB_NAME;
				File currentDB = new File(data, currentDBPath);
				File backupDB = new File(sd, backupDBPath);
				Log.d(TAG, backupDB.getAbsolutePath());

				if (currentDB.exists()) {
					FileInputStream myInput = new FileInputStream(currentDB);
					FileChannel src = myInput.getChannel();
					FileOutputStream myOutput = new FileOutputStream(backupDB);

					FileChannel dst = myOutput.getChannel();
					// Copies src.size() bytes from position 0, overwriting any earlier dump.
					dst.transferFrom(src, 0, src.size());
					src.close();
					dst.close();
					myInput.close();
					myOutput.close();
				}
			}
		} catch (IOException e) {
			Log.e(DB_NAME + ", Database dump error: ", e.toString());
		}
	}

	/**
	 * Delete the entire database
	 */
	public static boolean deleteDatabase(Context context) {
		return context.deleteDatabase(DB_NAME);
	}

	/**
	 * Start a transaction
	 */
	public static void openTransaction() {
		// A transaction is committed only if setTransactionSuccessful is called before
		// closeTransaction. Otherwise closeTransaction rolls it back.
		db.beginTransaction();
	}

	/**
	 * Close a transaction
	 */
	public static void closeTransaction() {
		db.endTransaction();
	}

	/**
	 * Mark the current transaction as successful
	 */
	public static void setTransactionSuccessful() {
		db.setTransactionSuccessful();
	}

	/**
	 * Set synchronous mode for SQLite
	 */
	public static void enablePragmaSynchronous() {
		db.execSQL("PRAGMA synchronous=NORMAL");
	}

	/**
	 * Remove synchronous mode for SQLite
	 */
	public static void removePragmaSynchronous() {
		// With synchronous=OFF, SQLite stops waiting for writes to reach the disk. Bulk writes get
		// faster, but a power loss can corrupt the file. enablePragmaSynchronous restores NORMAL.
		db.execSQL("PRAGMA synchronous=OFF");
	}

	public static SQLiteStatement compileDbStatement(String statement) {
		return db.compileStatement(statement);
	}

	/**
	 * Drop a table and create it again
	 * 
	 * @param name
	 *            Table name
	 * @param sqlCreation
	 *            SQL creation statement. Set to null if you don't want to
	 *            recreate the table
	 */
	public static void dropTable(Context context, String name, String sqlCreation) {
		// closeDB does nothing, so the writable handle opened here stays open for later calls.
		openWritableDB(context);
		execSQL("DROP TABLE IF EXISTS " + name);
		if (sqlCreation != null) {
			execSQL(sqlCreation);
		}
		closeDB();
	}

	/**
	 * Drop and create database tables.
	 */
	public static void dropAllTables(Context context) {
		openWritableDB(context);
		dropTable(context, "Category", ItemChildren.getSQLCreation());
		dropTable(context, "WeekDays", WeekDays.getSQLCreation());
		dropTable(context, "SpecialDays",
				SpecialDays.getSQLCreation());
		dropTable(context, "OpeningHours",
				OpeningHours.getSQLCreation());
		dropTable(context, "OpeningPeriod",
				OpeningPeriod.getSQLCreation());
		dropTable(context, "Sources", Source.getSQLCreation());
		closeDB();
	}

	/**
	 * Create the database structure
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		android.util.Log.d(TAG, "onCreate");
		createStructureDB(db);

	}

	/**
	 * Create the database structure
	 * 
	 * @param db
	 *            SQLiteDatabase object
	 */
	protected static void createStructureDB(SQLiteDatabase db) {
		db.execSQL(ItemChildren.getSQLCreation());
		db.execSQL(SpecialDays.getSQLCreation());
		db.execSQL(OpeningHours.getSQLCreation());
		db.execSQL(WeekDays.getSQLCreation());
		db.execSQL(OpeningPeriod.getSQLCreation());
		db.execSQL(Source.getSQLCreation());
		// Indexes are added only after every table exists.
		addIndexDB(db);
	}

	/**
	 * Add all the index to the database. Called after creating the whole
	 * database structure
	 * 
	 * @param db
	 *            The database
	 */
	protected static void addIndexDB(SQLiteDatabase db) {
		ItemChildren.addIndexToDb(db);
		SpecialDays.addIndexToDB(db);
		OpeningPeriod.addIndexToDB(db);
		WeekDays.addIndexToDB(db);
		OpeningHours.addIndexToDB(db);
		Source.addIndexToDB(db);
	}

	/**
	 * Handle the upgrade of the database
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		android.util.Log.d(TAG, "onUpgrade");
		// Any version change drops the tables and recreates the structure, so all cached category
		// data is lost on upgrade.
		if (newVersion != oldVersion) {
			android.util.Log.d(TAG, "upgrade versione " + newVersion + " del DB");
			db.execSQL("DROP TABLE IF EXISTS Category");
			db.execSQL("DROP TABLE IF EXISTS OpeningHours");
			db.execSQL("DROP TABLE IF EXISTS OpeningPeriod");
			db.execSQL("DROP TABLE IF EXISTS SpecialDays");
			db.execSQL("DROP TABLE IF EXISTS WeekDays");
			createStructureDB(db);
		}
	}

}
