/*
 * Holds the table and column names of the credit reward record table, plus the integer codes
 * stored in its Credit_Type column for listening, reading and writing.
 */
package com.obnonia.primeschool.database.app.table;

/**
 * <b>积分奖励记录表</b>
 */
public class CreditRecordTable {
    public static final String TABLE_NAME = "CreditRecord";
    public static final String USER_ID = "User_Id";
    public static final String BOOK_ID = "Book_Id";
    public static final String LESSON_ID = "Lesson_Id";
    public static final String WORD_ID = "Word_Id";
    public static final String CREDIT_TYPE = "Credit_Type";
    public static final String IS_SYNC = "Is_Sync";
    public static final int TYPE_LISTEN = 1;
    public static final int TYPE_READ = 2;
    public static final int TYPE_WRITE = 3;
}
