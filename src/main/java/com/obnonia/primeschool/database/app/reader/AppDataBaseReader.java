/*
 * Gives the reader classes a writable handle on the local database. Each call builds a new helper,
 * and callers close the database they receive.
 */
package com.obnonia.primeschool.database.app.reader;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.obnonia.primeschool.database.app.DatabaseOpenHelper;

abstract class AppDataBaseReader {

    static SQLiteDatabase getDataBase(Context context) {
        DatabaseOpenHelper openHelper = new DatabaseOpenHelper(context);
        return openHelper.getWritableDatabase();
    }
}
