/*
 * Keeps credit records in the local CreditRecord table and syncs them with the Bmob backend.
 * syncAllCreditToServer uploads every row with Is_Sync 0. After a successful save, the user's
 * credit field on the server is raised by the record's credit type; changeIsSync then marks the
 * local row and an event carries the amount. syncCreditFromServer pulls the user's records down
 * and inserts only those with no matching local row. Every method opens and closes its own
 * database handle.
 */
package com.obnonia.primeschool.database.app.reader;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import com.obnonia.primeschool.model.CreditRecord;
import com.obnonia.primeschool.model.KaixinUser;
import com.obnonia.primeschool.utils.EventBusUtil;

import java.util.ArrayList;
import java.util.List;

public class CreditRecordReader extends AppDataBaseReader {

    /**
     * Returns null rather than an empty list when nothing matches. The cursor and the database are
     * closed on both paths.
     */
    private static List<CreditRecord> getCreditRecordList(Context context,
                                                          String uID,
                                                          int bookID,
                                                          int lessonID,
                                                          int wordID,
                                                          int creditType) {

        String sql = getSQL(uID, bookID, lessonID, wordID, creditType);
        SQLiteDatabase sqLiteDatabase = getDataBase(context);
        Cursor c = sqLiteDatabase.rawQuery(sql, null);
        if (c == null || c.getCount() == 0) {
            if (c != null) {
                c.close();
            }
            sqLiteDatabase.close();
            return null;
        }
        List<CreditRecord> crList = new ArrayList<>();
        c.moveToFirst();
        while (!c.isAfterLast()) {
            CreditRecord cr = new CreditRecord();
            cr.setUserID(c.getString(c.getColumnIndex("User_Id")));
            cr.setBookID(c.getInt(c.getColumnIndex("Book_Id")));
            cr.setLessonID(c.getInt(c.getColumnIndex("Lesson_Id")));
            cr.setWordID(c.getString(c.getColumnIndex("Word_Id")));
            cr.setCreditType(c.getInt(c.getColumnIndex("Credit_Type")));
            // Any positive Is_Sync value reads as synced.
            cr.setSync(c.getInt(c.getColumnIndex("Is_Sync")) > 0);
            crList.add(cr);
            c.moveToNext();
        }
        c.close();
        sqLiteDatabase.close();
        return crList;
    }

    /**
     * Builds the select from the filters: an empty uID or a zero id leaves that filter out. For
     * example, uID "u1", bookID 2 and the rest 0 give "select * from CreditRecord as a where 1 = 1
     * and a.User_Id = 'u1' and a.Book_Id = 2".
     */
    private static String getSQL(String uID, int bookID, int lessonID, int wordID, int creditType) {
        String where = "";
        // sqlEscapeString quotes the user id, so quotes inside it cannot break the statement.
        if (!TextUtils.isEmpty(uID)) {
            where = where + " and a.User_Id = " + DatabaseUtils.sqlEscapeString(uID) + " ";
        }
        if (bookID > 0) {
            where = where + " and a.Book_Id = " + bookID;
        }
        if (lessonID > 0) {
            where = where + " and a.Lesson_Id = " + lessonID;
        }
        // Word ids are stored as lowercase hex text, so the int is converted before comparing, for
        // example 255 becomes 'ff'.
        if (wordID > 0) {
            where = where + " and a.Word_Id = '" + Integer.toHexString(wordID) + "' ";
        }
        String sql = "select * from CreditRecord as a ";
        // "1 = 1" lets each optional filter start with "and" whether or not an earlier one was
        // added.
        sql = sql + " where 1 = 1 ";
        sql = sql + where;
        if (wordID > 0) {
            sql = sql + " and a.Credit_Type = " + creditType;
        }
        return sql;
    }

    /**
     * 保存于本地
     * */
    private static void saveCreditInLocal(Context context, CreditRecord c) {
        // Plain insert with no duplicate check; syncCreditFromServer counts matching rows before
        // calling this.
        SQLiteDatabase sqLiteDatabase = getDataBase(context);
        ContentValues cv = new ContentValues();
        cv.put("User_Id", c.getUserID());
        cv.put("Book_Id", c.getBookID());
        cv.put("Lesson_Id", c.getLessonID());
        cv.put("Word_Id", c.getWordID());
        cv.put("Credit_Type", c.getCreditType());
        cv.put("Is_Sync", c.isSync()?1:0);
        sqLiteDatabase.insert("CreditRecord", null, cv);
        sqLiteDatabase.close();
    }

    /**
     * 同步到服务器
     * */
    private static void syncCreditToServer(final Context context, final CreditRecord c) {
        System.out.println("syncCreditToServer");
        // The save is asynchronous, so the callbacks run after syncAllCreditToServer has already
        // closed its cursor and database; they open their own handle through changeIsSync.
        c.save(new SaveListener<String>() {
            @Override
            public void done(String objectId, BmobException e) {
                if (e == null) {
                    KaixinUser ku = new KaixinUser();
                    ku.setObjectId(c.getUserID());
                    // The credit type doubles as the number of points added, so a record of type 2
                    // raises the user's credit by 2.
                    ku.increment("credit", c.getCreditType());
                    ku.update(new UpdateListener() {
                        @Override
                        public void done(BmobException e) {
                            if (e == null) {
                                // The row is marked synced only after both the save and the
                                // increment succeed. A failure at either step leaves Is_Sync 0, so
                                // the next syncAllCreditToServer picks the row up again.
                                changeIsSync(context, c);
                                // Listeners on the credit bus receive the points just added.
                                EventBusUtil.getCreditBus().post(c.getCreditType());
                                Log.i("cwz" ,"积分 + " + c.getCreditType());
                            }
                        }
                    });
                } else {
                    Log.i("cwz", "同步积分记录失败：" + e.getMessage());
                }
            }
        });
    }

    /**
     * 同步本地未同步的记录（Is_Sync = 0）到服务器
     * */
    public static void syncAllCreditToServer(Context context) {
        SQLiteDatabase sqLiteDatabase = getDataBase(context);
        // The column order here fixes the indexes 0 to 4 read in the loop below.
        String[] columns = {"User_Id", "Book_Id", "Lesson_Id", "Word_Id", "Credit_Type"};
        String selection = "Is_Sync = 0";
        Cursor cursor = sqLiteDatabase.query("CreditRecord", columns, selection, null, null, null, null);
        if (cursor == null) {
            return;
        }
        // On an empty cursor, isAfterLast is already true, so the loop body never runs.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            CreditRecord c = new CreditRecord();
            c.setUserID(cursor.getString(0));
            c.setBookID(cursor.getInt(1));
            c.setLessonID(cursor.getInt(2));
            c.setWordID(cursor.getString(3));
            c.setCreditType(cursor.getInt(4));
            // Each record starts its own server round trip; the loop does not wait for any of
            // them.
            syncCreditToServer(context, c);
            cursor.moveToNext();
        }
        cursor.close();
        sqLiteDatabase.close();

    }

    private static void changeIsSync(Context context, CreditRecord c) {
        SQLiteDatabase sqLiteDatabase = getDataBase(context);
        ContentValues cv = new ContentValues();
        cv.put("Is_Sync", 1);
        // The filter comes from getWhere, so every local row with the same field values is
        // flagged, not just one.
        int updated = sqLiteDatabase.update("CreditRecord", cv, getWhere(c), null);
        if (updated > 0) {
            // Word_Id is parsed as hex into a character code only for the log message. Text that
            // is not hex throws NumberFormatException here.
            int wordCode = Integer.parseInt(c.getWordID(), 16);
            Log.i("cwz", (char)wordCode + "字的积分" + c.getCreditType() + "记录设为“已同步”成功");
        }
        sqLiteDatabase.close();
    }

    /**
     * 从服务器获取该用户的积分记录，
     * 标记为已同步后保存到本地（本地已有的不重复保存）
     * */
    public static void syncCreditFromServer(final Context context, final String uID) {
        // No query is made for an empty user id.
        if (TextUtils.isEmpty(uID)) {
            return;
        }
        BmobQuery<CreditRecord> query = new BmobQuery<>();
        query.addWhereEqualTo("userID", uID);
        query.findObjects(new FindListener<CreditRecord>() {
            @Override
            public void done(List<CreditRecord> list, BmobException e) {
                if (e == null) {
                    for (CreditRecord c : list) {
                        // Records from the server are already there, so they are stored as synced
                        // and never uploaded again.
                        c.setSync(true);
                        SQLiteDatabase sqLiteDatabase = getDataBase(context);
                        // Counts local rows that match the record's fields. A separate handle is
                        // opened and closed for every record, because saveCreditInLocal opens its
                        // own.
                        long count = DatabaseUtils.queryNumEntries(sqLiteDatabase, "CreditRecord", getWhere(c));
                        sqLiteDatabase.close();
                        if (count == 0) {
                            saveCreditInLocal(context, c);
                        }
                    }
                }
            }
        });
    }

    /**
     * Builds a WHERE clause without the keyword, for the SQLiteDatabase update and count helpers;
     * it returns null for a null record. For user "u1", book 1, lesson 3, word "ff" and type 2 the
     * result is " 1 = 1 and User_Id = 'u1' and Book_Id = 1 and Lesson_Id = 3 and Word_Id = 'ff'
     * and Credit_Type = '2'".
     */
    private static String getWhere(CreditRecord c) {
        if (c == null) {
            return null;
        }
        String where = "";
        if (!TextUtils.isEmpty(c.getUserID())) {
            where = where + " 1 = 1" + " and User_Id = " + DatabaseUtils.sqlEscapeString(c.getUserID());
        } else {
            where = where + " 1 = 1";
        }
        // A zero book or lesson id leaves that column unfiltered.
        if (c.getBookID() > 0) {
            where = where + " and Book_Id = " + c.getBookID() ;
        }
        if (c.getLessonID() > 0) {
            where = where + " and Lesson_Id = " + c.getLessonID() ;
        }
        if (!TextUtils.isEmpty(c.getUserID())) {
            where = where + " and Word_Id = " + DatabaseUtils.sqlEscapeString(String.valueOf(c.getWordID()));
        }
        // Credit type 0 adds no filter on that column.
        if (c.getCreditType() != 0) {
            where = where + " and Credit_Type = '" + c.getCreditType() + "'";
        }
        return where;
    }


}
