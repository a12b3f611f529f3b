/*
 * Fetches pinyin quiz questions for a word from the PinyinQuestionBank table, each with a
 * sentence, two options and an integer answer. getQuestion keeps only the first row of
 * getQuestionList. getQuestionList builds the query, opens a new connection, maps all rows and
 * closes cursor and connection, returning null when nothing matched.
 */
package com.obnonia.primeschool.database.v2characters.reader;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.obnonia.primeschool.model.PinyinQuestion;

import java.util.ArrayList;
import java.util.List;

public class PinyinQuestionBankReader extends BaseDataBaseReader {

    public static PinyinQuestion getQuestion(String word) {
        List<PinyinQuestion> questionList= getQuestionList(word);
        // A non-null list from getQuestionList always has at least one element. An empty or null
        // word drops the filter, so the first question of the whole table comes back.
        if (questionList != null&&questionList.get(0)!=null) {
            return questionList.get(0);
        } else {
            return null;
        }
    }


    private static List<PinyinQuestion> getQuestionList(String word) {
        String sql = getSQL(word);
        SQLiteDatabase db = getDataBase();
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor != null && cursor.getCount() != 0) {
            List<PinyinQuestion> questionList = new ArrayList<>();
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                PinyinQuestion question = new PinyinQuestion();
                question.setWord(cursor.getString(cursor.getColumnIndex("word")));
                question.setSentence(cursor.getString(cursor.getColumnIndex("sentence")));
                question.setOptionA(cursor.getString(cursor.getColumnIndex("optionA")));
                question.setOptionB(cursor.getString(cursor.getColumnIndex("optionB")));
                question.setAnswer(cursor.getInt(cursor.getColumnIndex("answer")));
                questionList.add(question);
                cursor.moveToNext();
            }

            cursor.close();
            db.close();
            return questionList;
        } else {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
            return null;
        }
    }


    private static String getSQL(String word) {
        String sql = "select * from PinyinQuestionBank where 1 = 1";

        // Only a non-empty word adds a condition, escaped by sqlEscapeString into a quoted
        // literal.
        if (!TextUtils.isEmpty(word)) {
            sql = sql + " and word = " + DatabaseUtils.sqlEscapeString(word);
        }
        return sql;
    }

}
