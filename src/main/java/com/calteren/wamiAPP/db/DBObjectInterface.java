package com.calteren.wamiAPP.db;

import android.content.Context;

/**
 * This interface represents object that can be saved in DB
 * 
 */
public interface DBObjectInterface {

	/**
	 * Update a line of the DB
	 */
	public boolean update(Context context);

	/**
	 * Update a line of the DB that is already opened
	 */
	public boolean updateOnAlreadyOpenedDB(Context context);

	/**
	 * Remove object from the DB
	 */
	public boolean delete(Context context);
}
