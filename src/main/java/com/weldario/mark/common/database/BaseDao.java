/*
 * Base for data-access objects. A subclass supplies the helper, calls open to get a database, and
 * calls close to release both the cursor and the database. open closes any handle still open
 * before requesting a new one.
 */
package com.weldario.mark.common.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class BaseDao {

	protected MarkDBHelper baseDbHelper;
	protected SQLiteDatabase database;
	protected Cursor cursor;

	/**
	 * 并在数据库关闭后，进行置空操作
	 */
	public SQLiteDatabase open() {
		if (database != null && database.isOpen()) {
			database.close();
			database = null;
		}
		try {
			// Falls back to a read-only handle when a writable one can't be opened, so callers
			// must not assume writes will succeed.
			database = baseDbHelper.getWritableDatabase();
		} catch (Exception e) {
			e.printStackTrace();
			database = baseDbHelper.getReadableDatabase();
		}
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
