/*
 * Creates the local SQLite database the readers use. It has two tables: Study_Detail holds
 * per-word study flags, a reward count and a study time, and CreditRecord holds credit entries.
 * Both tables carry an Is_Sync flag that marks whether a row has reached the server.
 */
package com.obnonia.primeschool.database.app;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseOpenHelper extends SQLiteOpenHelper{

    private static final String DB_NAME = "db_study_detail";

    public DatabaseOpenHelper(Context context){
        // The version is fixed at 1, so onCreate runs only when the database file does not exist
        // yet.
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Word_Id is a varchar because the readers store word ids as hex strings. The status and
        // Is_Sync columns are written as 0 or 1, and Study_Time receives a long millisecond value.
        String sql = "create table if not exists Study_Detail(id integer primary key, User_Id varchar, Book_Id integer, " +
                "Lesson_Id integer, Word_Id varchar, See_Status integer, Listen_Status integer, Read_Status integer," +
                " Write_Status integer, Reward_Count integer, Study_Time varchar, Is_Sync integer)";
        db.execSQL(sql);
        // "if not exists" lets both statements run even if a table is already present.
        String sql1 = "create table if not exists CreditRecord(id integer primary key, User_Id varchar, Book_Id integer, Lesson_Id integer," +
                " Word_Id varchar, Credit_Type integer, Is_Sync integer)";
        db.execSQL(sql1);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
