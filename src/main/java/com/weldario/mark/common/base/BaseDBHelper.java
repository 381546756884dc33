/*
 * Abstract SQLiteOpenHelper that only forwards the name, cursor factory and version to the
 * platform helper, so concrete subclasses still write onCreate and onUpgrade.
 */
package com.weldario.mark.common.base;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库帮助类基类
 */
public abstract class BaseDBHelper extends SQLiteOpenHelper {

    public BaseDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }
}
