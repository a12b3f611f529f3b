/*
 * Loads Book rows into Book objects ordered by book id, optionally filtered by edition and book
 * id. Both public methods go through getBookList. It builds the query with getSQL, opens a new
 * connection, maps each row and closes cursor and connection before returning. A query with no
 * rows yields null rather than an empty list.
 */
package com.obnonia.primeschool.database.v2characters.reader;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obnonia.primeschool.model.Book;

import java.util.ArrayList;
import java.util.List;

public class BookReader extends BaseDataBaseReader{
    public static Book getBook(int edition,int bookId)
    {
        // getBookList returns either null or a non-empty list, so get(0) picks the first match. A
        // bookId of 0 or less drops the id filter and returns the edition's first book.
        List<Book> bookList=getBookList(edition,bookId);
        if(bookList!=null)
            return bookList.get(0);
        else
            return null;
    }

    public static List<Book> getAllBook(int edition)
    {
        return getBookList(edition,0);
    }
    private static List<Book> getBookList(int edition,int bookId)
    {
        String sql=getSQL(edition,bookId);
        SQLiteDatabase db=getDataBase();
        Cursor cursor = db.rawQuery(sql,null);
        if (cursor!=null&&cursor.getCount()!=0)
        {
            List<Book> bookList=new ArrayList<>();
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Book book=new Book();
                book.setEdition(cursor.getInt(cursor.getColumnIndex("edition")));
                book.setBookId(cursor.getInt(cursor.getColumnIndex("book_id")));
                book.setName(cursor.getString(cursor.getColumnIndex("name")));
                bookList.add(book);
                cursor.moveToNext();
            }
            cursor.close();
            db.close();
            return bookList;
        }else{
            if (cursor!=null)
                cursor.close();
            db.close();
            return null;
        }
    }

    private static String getSQL(int edition, int bookId){
        // The always-true 1 = 1 lets each optional filter be appended with a leading and. For
        // edition 2 and book 0 the query is select * from Book where 1 = 1 and edition = 2 order
        // by book_id.
        String sql = "select * from Book where 1 = 1";

        if (edition > 0)
        {
            sql = sql + " and edition = " + edition;
        }
        if (bookId > 0)
        {
            sql = sql + " and book_id = " + bookId;
        }
        sql = sql + " order by book_id";
        return sql;
    }

}
