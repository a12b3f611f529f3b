/*
 * Reads Lesson rows, filtered by edition and book id and ordered by book then lesson id, into
 * Lesson objects that carry the raw word_list and need_write_list strings. The public method
 * passes lesson id 0 to the private overload. That overload builds the query with getSQL, opens a
 * new connection, maps every row and closes cursor and connection, and no rows gives null. Each
 * mapped lesson is logged at error level under the BBB tag.
 */
package com.obnonia.primeschool.database.v2characters.reader;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.obnonia.primeschool.model.Lesson;

import java.util.ArrayList;
import java.util.List;

public class LessonReader extends BaseDataBaseReader {

    public static List<Lesson> getLessonList(int edition, int bookId) {
        // Lesson id 0 disables that filter, so all lessons of the given book are returned.
        return getLessonList(edition, bookId, 0);
    }

    private static List<Lesson> getLessonList(int edition, int bookId, int lessonId) {
        String sql = getSQL(edition, bookId, lessonId);
        SQLiteDatabase db = getDataBase();
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor != null && cursor.getCount() != 0) {
            List<Lesson> lessonList = new ArrayList<>();
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Lesson lesson = new Lesson();
                lesson.setEdition(cursor.getInt(cursor.getColumnIndex("edition")));
                lesson.setBookId(cursor.getInt(cursor.getColumnIndex("book_id")));
                lesson.setLessonId(cursor.getInt(cursor.getColumnIndex("lesson_id")));
                lesson.setName(cursor.getString(cursor.getColumnIndex("name")));
                lesson.setWordListStr(cursor.getString(cursor.getColumnIndex("word_list")));
                lesson.setNeedWriteListStr(cursor.getString(cursor.getColumnIndex("need_write_list")));
                Log.e("BBB", lesson.toString());
                lessonList.add(lesson);
                cursor.moveToNext();
            }

            cursor.close();
            db.close();
            return lessonList;
        } else {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
            return null;
        }
    }


    private static String getSQL(int edition, int bookId, int lessonId) {
        // Any argument of 0 or less adds no condition. Book 3 with the other two at 0 gives select
        // * from Lesson where 1 = 1 and book_id = 3 order by book_id, lesson_id.
        String sql = "select * from Lesson where 1 = 1";

        if (edition > 0) {
            sql = sql + " and edition = " + edition;
        }
        if (bookId > 0) {
            sql = sql + " and book_id = " + bookId;
        }
        if (lessonId > 0) {
            sql = sql + " and lesson_id = " + lessonId;
        }
        sql = sql + " order by book_id, lesson_id";
        return sql;
    }

}
