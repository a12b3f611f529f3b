/*
 * Stores per-word study progress in the Study_Detail table and keeps it in step with the Bmob
 * backend. updateStudyDetail upserts a record locally as unsynced, then looks for a matching
 * server object and either saves a new one or updates the first match. sdChangeIsSync flags the
 * local row once the server confirms. syncAllStudyDetailToServer retries every unsynced row.
 * syncStudyDetailFromServer copies the user's server records in as synced and then posts a login
 * event. Local reads return null when nothing matches, and callers such as getStudyDetail and
 * getAllBookStudyCount handle that.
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

import com.obnonia.primeschool.model.StudyDetail;
import com.obnonia.primeschool.utils.EventBusUtil;

import java.util.ArrayList;
import java.util.List;

public class StudyDetailReader extends AppDataBaseReader {


    /**
     * Returns the first matching row. When none exists, it returns a new, unsaved record that
     * carries the given ids, with the word id in hex, and default flags.
     */
    public static StudyDetail getStudyDetail(Context context, String uID, int bookID, int lessonID, int wordID){
        List<StudyDetail> list = getStudyDetailList(context, uID, bookID, lessonID, wordID);
        if (list != null){
            return list.get(0);
        }else {
            StudyDetail sd = new StudyDetail();
            sd.setUserID(uID);
            sd.setBookID(bookID);
            sd.setLessonID(lessonID);
            sd.setWordID(Integer.toHexString(wordID));
            return sd;
        }
    }

    /**
     * 每册书占三格：看、听、写的已学字数
     * */
    public static int[] getAllBookStudyCount(Context context, String uID){
        // 36 slots hold 12 books times three counts. Book n uses indexes 3(n-1), 3(n-1)+1 and
        // 3(n-1)+2 for see, listen and write, so a seen word in book 2 raises index 3. A book id
        // outside 1 to 12 throws ArrayIndexOutOfBoundsException.
        int[] num=new int[36];
        // Zero ids switch off the book, lesson and word filters, so every row of the user is
        // counted.
        List<StudyDetail> list = getStudyDetailList(context, uID, 0, 0, 0);
        if (list ==null){
            return num;
        }else {
            for (StudyDetail studyDetail: list)
            {
                int bookid = studyDetail.getBookID()-1;
                // Read status is not counted in any slot.
                if (studyDetail.isSeeStatus())
                {
                    num[bookid*3]++;
                }
                if (studyDetail.isListenStatus())
                {
                    num[bookid*3+1]++;
                }
                if (studyDetail.isWriteStatus())
                {
                    num[bookid*3+2]++;
                }
            }
        }
        return num;
    }

    /**
     * Returns null, not an empty list, when no row matches; the cursor and database are closed on
     * both paths.
     */
    private static List<StudyDetail> getStudyDetailList(Context context, String uID, int bookID, int lessonID, int wordID){
        String sql = getSQL(bookID, lessonID, wordID, uID);
        SQLiteDatabase sqLiteDatabase = getDataBase(context);
        Cursor c = sqLiteDatabase.rawQuery(sql, null);
        if (c == null || c.getCount() == 0) {
            if (c != null) {
                c.close();
            }
            sqLiteDatabase.close();
            return null;
        }
        List<StudyDetail> list = new ArrayList<>();
        c.moveToFirst();
        while (!c.isAfterLast()) {
            StudyDetail sd = new StudyDetail();

            sd.setUserID(c.getString(c.getColumnIndex("User_Id")));
            sd.setBookID(c.getInt(c.getColumnIndex("Book_Id")));
            sd.setLessonID(c.getInt(c.getColumnIndex("Lesson_Id")));
            sd.setWordID(c.getString(c.getColumnIndex("Word_Id")));
            sd.setSeeStatus(c.getInt(c.getColumnIndex("See_Status")) > 0);
            sd.setWriteStatus(c.getInt(c.getColumnIndex("Write_Status")) > 0);
            sd.setListenStatus(c.getInt(c.getColumnIndex("Listen_Status")) > 0);
            sd.setReadStatus(c.getInt(c.getColumnIndex("Read_Status")) > 0);
            sd.setRewardCount(c.getInt(c.getColumnIndex("Reward_Count")));
            // Study_Time is written as a long into a varchar column; getLong converts the stored
            // text back to a number.
            sd.setStudyTime(c.getLong(c.getColumnIndex("Study_Time")));
            sd.setSync(c.getInt(c.getColumnIndex("Is_Sync")) > 0);

            list.add(sd);

            c.moveToNext();
        }
        c.close();
        sqLiteDatabase.close();
        return list;
    }

    /**
     * Same filter rules as the credit query: an empty uID or a zero id is left out, the word id is
     * compared as hex text, and "1 = 1" lets every filter start with "and".
     */
    private static String getSQL(int bookID, int lessonID, int wordID, String uID) {
        String where = "";
        if (!TextUtils.isEmpty(uID)) {
            where = where + " and a.User_Id = " + DatabaseUtils.sqlEscapeString(uID) + " ";
        }
        if (bookID > 0) {
            where = where + " and a.Book_Id = " + bookID;
        }
        if (lessonID > 0) {
            where = where + " and a.Lesson_Id = " + lessonID;
        }
        if (wordID > 0) {
            where = where + " and a.Word_Id = '" + Integer.toHexString(wordID) + "' ";
        }
        String sql = "select * from Study_Detail as a ";
        sql = sql + " where 1 = 1 ";
        sql = sql + where;
        return sql;
    }

    /**
     * A record needs a user, a book, a lesson and a word id; otherwise it is ignored.
     */
    public static void updateStudyDetail(final Context context, final StudyDetail sd) {
        if (TextUtils.isEmpty(sd.getUserID()) || sd.getBookID() == 0 || sd.getLessonID() == 0
                || TextUtils.isEmpty(sd.getWordID())) {
            return;
        }
        // Setting unsynced and stamping the time before the local save means the row stays Is_Sync
        // 0 until the server confirms, so syncAllStudyDetailToServer can retry it.
        sd.setSync(false);
        sd.setStudyTime(System.currentTimeMillis());
        saveStudyDetailInLocal(context, sd);
        syncStudyDetailToServer(context, sd);
    }

    private static void saveStudyDetailInLocal(Context context, StudyDetail sd) {
        SQLiteDatabase sqLiteDatabase = getDataBase(context);
        ContentValues cv = new ContentValues();
        cv.put("User_Id", sd.getUserID());
        cv.put("Book_Id", sd.getBookID());
        cv.put("Lesson_Id", sd.getLessonID());
        cv.put("Word_Id", sd.getWordID());
        cv.put("See_Status", sd.isSeeStatus()?1:0);
        cv.put("Listen_Status", sd.isListenStatus()?1:0);
        cv.put("Read_Status", sd.isReadStatus()?1:0);
        cv.put("Write_Status", sd.isWriteStatus()?1:0);
        cv.put("Reward_Count", sd.getRewardCount());
        cv.put("Study_Time", sd.getStudyTime());
        cv.put("Is_Sync", sd.isSync()?1:0);
        // Upsert: update the rows matching getWhere, and insert only if none was updated.
        int updated = sqLiteDatabase.update("Study_Detail", cv, getWhere(sd), null);
        if (updated <=0) {
            sqLiteDatabase.insert("Study_Detail", null, cv);
        }
        sqLiteDatabase.close();
    }

    private static void syncStudyDetailToServer(final Context context, final StudyDetail sd) {
        // Records of an empty or "unLogin" user stay local only.
        if (TextUtils.isEmpty(sd.getUserID()) || sd.getUserID().equals("unLogin")) {
            return;
        }
        BmobQuery<StudyDetail> query = new BmobQuery<>();
        query.addWhereEqualTo("userID", sd.getUserID());
        query.addWhereEqualTo("bookID", sd.getBookID());
        query.addWhereEqualTo("lessonID", sd.getLessonID());
        query.addWhereEqualTo("wordID", sd.getWordID());
        // Asynchronous. With no server match a new object is saved; otherwise the first match is
        // updated.
        query.findObjects(new FindListener<StudyDetail>() {
            @Override
            public void done(List<StudyDetail> list, BmobException e) {
                if (e == null) {
                    Log.i("cwz", "sdList.size() = " + list.size());
                    if (list.size() == 0) {
                        sd.save(new SaveListener<String>() {
                            @Override
                            public void done(String objectId, BmobException e) {
                                if (e == null) {
                                    sdChangeIsSync(context, sd);
                                } else {
                                    Log.i("cwz", "学习记录save到bmob失败" + e.getMessage());
                                }
                            }
                        });

                    } else {
                        for (int n = 0; n < list.size(); n++) {
                            // Only index 0 passes, so only the first server match is updated and
                            // any further matches are left as they are.
                            if (n > 0) {
                                continue;
                            }
                            // Copying the server objectId makes the update target the existing
                            // object instead of creating a new one.
                            sd.setObjectId(list.get(0).getObjectId());
                            sd.update(sd.getObjectId(), new UpdateListener() {
                                @Override
                                public void done(BmobException e) {
                                    if (e == null) {
                                        sdChangeIsSync(context, sd);
                                    } else {
                                        Log.i("cwz", "学习记录update到bmob失败" + e.getMessage());
                                    }
                                }
                            });
                        }
                    }
                } else {
                    Log.i("cwz", "获取bmob上的学习记录失败" + e.getMessage());
                }
            }
        });
    }

    private static void sdChangeIsSync(Context context, StudyDetail sd) {
        SQLiteDatabase sqLiteDatabase = getDataBase(context);
        ContentValues cv = new ContentValues();
        cv.put("Is_Sync", 1);
        int updated = sqLiteDatabase.update("Study_Detail", cv, getWhere(sd), null);
        if (updated > 0) {
            // The hex word id is turned into a character code only for the log; text that is not
            // hex throws NumberFormatException.
            int wordCode = Integer.parseInt(sd.getWordID(), 16);
            Log.i("cwz", (char)wordCode + "字的学习记录设为“已同步”成功");
        }
        sqLiteDatabase.close();
    }


    /**
     * Re-sends every local row still marked unsynced; each row starts its own asynchronous server
     * round trip.
     */
    public static void syncAllStudyDetailToServer(Context context) {
        SQLiteDatabase sqLiteDatabase = getDataBase(context);
        Cursor c = sqLiteDatabase.query("Study_Detail", null,
                "Is_Sync = 0", null, null, null, null);
        if (c == null) {
            return;
        }
        // On an empty cursor, isAfterLast is true at once and the loop is skipped.
        c.moveToFirst();
        while (!c.isAfterLast()) {
            StudyDetail sd = new StudyDetail();
            sd.setUserID(c.getString(c.getColumnIndex("User_Id")));
            sd.setBookID(c.getInt(c.getColumnIndex("Book_Id")));
            sd.setLessonID(c.getInt(c.getColumnIndex("Lesson_Id")));
            sd.setWordID(c.getString(c.getColumnIndex("Word_Id")));
            sd.setSeeStatus(c.getInt(c.getColumnIndex("See_Status")) == 1);
            sd.setWriteStatus(c.getInt(c.getColumnIndex("Write_Status")) == 1);
            sd.setListenStatus(c.getInt(c.getColumnIndex("Listen_Status")) == 1);
            sd.setReadStatus(c.getInt(c.getColumnIndex("Read_Status")) == 1);
            sd.setRewardCount(c.getInt(c.getColumnIndex("Reward_Count")));
            sd.setStudyTime(c.getLong(c.getColumnIndex("Study_Time")));

            syncStudyDetailToServer(context, sd);

            c.moveToNext();
        }
        c.close();
        sqLiteDatabase.close();

    }

    /**
     * 从服务器获取该用户的学习记录保存到本地，
     * 完成后发送登录事件
     * */
    public static void syncStudyDetailFromServer(final Context context, final String uID) {
        // Unlike the credit sync, an empty uID is not rejected here.
        BmobQuery<StudyDetail> query = new BmobQuery<>();
        query.addWhereEqualTo("userID", uID);
        query.findObjects(new FindListener<StudyDetail>() {
            @Override
            public void done(List<StudyDetail> list, BmobException e) {
                if (e == null) {
                    for (StudyDetail sd : list) {
                        sd.setSync(true);
                        // Goes through the upsert, so a server record overwrites the local row
                        // with the same user, book, lesson and word instead of adding a duplicate.
                        saveStudyDetailInLocal(context, sd);
                    }
                    // The login event is posted on both success and failure, so listeners always
                    // go on. On success it follows all the local saves.
                    EventBusUtil.getLoginBus().post(uID);
                } else {
                    EventBusUtil.getLoginBus().post(uID);
                }
            }
        });
    }


    /**
     * Builds a WHERE clause without the keyword, or null for a null record. For user "u1", book 1,
     * lesson 3 and word "ff" it gives " 1 = 1 and User_Id = 'u1' and Book_Id = 1 and Lesson_Id = 3
     * and Word_Id = 'ff'".
     */
    private static String getWhere(StudyDetail sd) {
        if (sd == null) {
            return null;
        }
        String where = "";
        if (!TextUtils.isEmpty(sd.getUserID())) {
            where = where + " 1 = 1" + " and User_Id = " + DatabaseUtils.sqlEscapeString(sd.getUserID());
        } else {
            where = where + " 1 = 1";
        }
        // A zero book or lesson id leaves that column unfiltered.
        if (sd.getBookID() > 0) {
            where = where + " and Book_Id = " + sd.getBookID() ;
        }
        if (sd.getLessonID() > 0) {
            where = where + " and Lesson_Id = " + sd.getLessonID() ;
        }
        if (!TextUtils.isEmpty(sd.getUserID())) {
            where = where + " and Word_Id = " + DatabaseUtils.sqlEscapeString(String.valueOf(sd.getWordID()));
        }
        return where;
    }

}
