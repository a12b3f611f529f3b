/*
 * Looks up idioms in the Chengyu table whose cy column equals a given name, mapping each matching
 * row's columns into an Idiom. getIdiomList builds the escaped query with getSQL, opens a new
 * connection, reads all rows, then closes cursor and connection. No match gives null instead of an
 * empty list, and progress is logged under the cwz tag.
 */
package com.obnonia.primeschool.database.v2characters.reader;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.obnonia.primeschool.model.Idiom;

import java.util.ArrayList;
import java.util.List;

public class IdiomReader extends BaseDataBaseReader {

    public static List<Idiom> getIdiomList(String name){
        String sql=getSQL(name);
        Log.i("cwz", "sql = " + sql);
        SQLiteDatabase db=getDataBase();
        Log.i("cwz", "db = " + db);
        Cursor cursor=db.rawQuery(sql, null);
        Log.i("cwz", "Cursor = " + cursor);
        if (cursor!=null&&cursor.getCount()!=0){
            List<Idiom> idiomList=new ArrayList<>();
            // Rows are walked from the first until past the last, one Idiom per row, in the order
            // SQLite returns them, since the query has no order by.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()){
                Idiom idiom=new Idiom();
                idiom.setCy(cursor.getString(cursor.getColumnIndex("cy")));
                idiom.setBushou(cursor.getString(cursor.getColumnIndex("bushou")));
                idiom.setHead(cursor.getString(cursor.getColumnIndex("head")));
                idiom.setPinyin(cursor.getString(cursor.getColumnIndex("pinyin")));
                idiom.setChengyujs(cursor.getString(cursor.getColumnIndex("chengyujs")));
                idiom.setCyfrom(cursor.getString(cursor.getColumnIndex("cyfrom")));
                idiom.setExample(cursor.getString(cursor.getColumnIndex("example")));
                idiom.setYufa(cursor.getString(cursor.getColumnIndex("yufa")));
                idiom.setCiyujs(cursor.getString(cursor.getColumnIndex("ciyujs")));
                idiom.setYinzhengjs(cursor.getString(cursor.getColumnIndex("yinzhengjs")));
                idiom.setTongyi(cursor.getString(cursor.getColumnIndex("tongyi")));
                idiom.setFanyi(cursor.getString(cursor.getColumnIndex("fanyi")));
                idiomList.add(idiom);
                Log.i("cwz", "idiomList = " + idiomList);
                cursor.moveToNext();
            }

            cursor.close();
            db.close();
            return idiomList;
        }else{
            cursor.close();
            db.close();
            return null;
        }
    }

    private static String getSQL(String name){
        // String.valueOf turns a null name into the text null. sqlEscapeString wraps the value in
        // single quotes and doubles inner quotes, so O'x becomes 'O''x'.
        String sql = "select * from Chengyu where cy=" + DatabaseUtils.sqlEscapeString(String.valueOf(name));
        return sql;

    }
}
