/*
 * Abstract base for DAOs that holds a database, helper, context and cursor. open() takes a
 * writable database from baseDbHelper, and close() closes the cursor and the database. Subclasses
 * must set baseDbHelper before calling open.
 */
package com.weldario.mark.common.base;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * 基类DAO<br>
 * 1、提供打开关闭操作 
 */
public abstract class BaseDAO<T> {
	protected SQLiteDatabase database;
	protected BaseDBHelper baseDbHelper;
	protected Context context;
	protected Cursor cursor;

	public BaseDAO(Context ctx) {
	}

	/**
	 * A database still open from an earlier call is closed first, so each call returns a fresh
	 * handle.
	 */
	public SQLiteDatabase open() {
		if (database != null && database.isOpen()) {
			database.close();
			database = null;
		}
		database = baseDbHelper.getWritableDatabase();
		return database;
	}

	public void close() {
		if (cursor != null) {
			cursor.close();
		}
		if (database != null && database.isOpen()) {
			database.close();
		}
		database = null;
	}
}
