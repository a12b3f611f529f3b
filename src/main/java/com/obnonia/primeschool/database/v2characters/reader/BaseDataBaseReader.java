/*
 * Gives the reader subclasses a new read-write connection to the database at
 * KsenseApp.DatabasePath on each call, and callers close that connection themselves.
 */
package com.obnonia.primeschool.database.v2characters.reader;

import android.database.sqlite.SQLiteDatabase;

import com.obnonia.primeschool.KsenseApp;

abstract class BaseDataBaseReader {
    static SQLiteDatabase getDataBase()
    {
        return SQLiteDatabase.openDatabase(KsenseApp.DatabasePath, null, SQLiteDatabase.OPEN_READWRITE);
    }
}
