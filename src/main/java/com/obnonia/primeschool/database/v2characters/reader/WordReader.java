/*
 * Builds Word objects from the Word table, choosing which characters to load from lesson data
 * supplied by DataHandle. The public list methods collect character names from the comma-separated
 * word lists of one or more lessons. They then share the private getWordList, which queries by
 * name, stamps each Word with the caller's edition, book and lesson ids and maps columns through
 * createWordByCursor. searchWord instead finds the first lesson listing a character and runs a
 * like query. Each query opens a new connection and closes it with the cursor, and empty results
 * come back as null.
 */
package com.obnonia.primeschool.database.v2characters.reader;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.obnonia.primeschool.database.DataHandle;
import com.obnonia.primeschool.model.Lesson;
import com.obnonia.primeschool.model.Word;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WordReader extends BaseDataBaseReader {

    public static List<Word> getWordList() {
        // No names means no filter, so every Word row is loaded, each stamped with edition, book
        // and lesson 0.
        return getWordList(0, 0, 0, null);
    }

    public static List<Word> getWordList(int edition, int bookId) {
        List<String> wordList = new ArrayList<>();
        // Lessons are picked by book id alone, and edition only stamps the results. Lists a,b and
        // b,c give names a, b, b, c, but the in query still returns each matching row once.
        List<Lesson> lessonList = DataHandle.getInstance().getLessonList(bookId);
        for (Lesson lesson : lessonList) {
            if (!TextUtils.isEmpty(lesson.getWordListStr())) {
                wordList.addAll(Arrays.asList(lesson.getWordListStr().split(",")));
            }
        }
        return getWordList(edition, bookId, 0, wordList);
    }

    public static List<Word> getTxWordList(int edition, int bookId, int type){
        List<String> wordList = new ArrayList<>();
        // Works like the book-wide list, but lessons come from getTxLessonList filtered by type,
        // and every Word is stamped with lesson id 0.
        List<Lesson> lessonList = DataHandle.getInstance().getTxLessonList(bookId, type);
        for (Lesson lesson : lessonList) {
            if (!TextUtils.isEmpty(lesson.getWordListStr())) {
                wordList.addAll(Arrays.asList(lesson.getWordListStr().split(",")));
            }
        }
        return getWordList(edition, bookId, 0, wordList);
    }

    public static List<Word> getWordList(int edition, int bookId, int lessonId) {
        List<String> wordList = new ArrayList<>();
        Lesson lesson = DataHandle.getInstance().getLesson(bookId, lessonId);
        // Lesson words come first, then need-write characters not already present, so word list
        // a,b with need-write b,c yields a, b, c. Need-write characters are read only when the
        // word list itself is non-empty.
        if (!TextUtils.isEmpty(lesson.getWordListStr())) {
            wordList.addAll(Arrays.asList(lesson.getWordListStr().split(",")));
            String needWrite = lesson.getNeedWriteListStr();
            if (needWrite != null && needWrite.length() > 0) {
                String[] separateWrites = needWrite.split(",");
                for (int i = 0; i < separateWrites.length; i++) {
                    String str = separateWrites[i];
                    if (!wordList.contains(str)) {
                        wordList.add(str);
                    }
                }
            }
        }
        return getWordList(edition, bookId, lessonId, wordList);
    }

    /**
     * 搜索一个字
     *
     * @param edition
     * @param word
     */
    public static Word searchWord(int edition, String word) {
        DataHandle data = DataHandle.getInstance();
        // Scans the lessons of books 1 to 12 and stops at the first lesson whose word list
        // contains the text. The contains call matches a substring of the comma-separated string,
        // not one exact entry.
        int bookId = 0, lessonId = 0, maxBook = 12;
        books:
        for (int i = 1; i <= maxBook; i++) {
            List<Lesson> lessonList = data.getLessonList(i);
            for (Lesson lesson : lessonList) {
                if (lesson.getWordListStr().contains(word)) {
                    bookId = lesson.getBookId();
                    lessonId = lesson.getLessonId();
                    break books;
                }
            }
        }

        // An id still at 0 means no scanned lesson listed the text.
        if (bookId == 0 || lessonId == 0) {
            return null;
        } else {
            // The row comes from a like match on name, so the first returned row may be any Word
            // whose name contains the text. The ids stamped on it come from the lesson found
            // above.
            List<Word> list = getSearchWordList(edition, bookId, lessonId, word);
            if (list == null || list.isEmpty()) {
                return null;
            }
            return list.get(0);
        }

    }

    private static List<Word> getSearchWordList(int edition, int bookId, int lessonId, String word) {
        String sql = getSearchSQL(word);
        SQLiteDatabase db = getDataBase();
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor != null && cursor.getCount() != 0) {
            List<Word> wordList = new ArrayList<>();

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Word w = createWordByCursor(cursor);
                w.setEdition(edition);
                w.setBookId(bookId);
                w.setLessonId(lessonId);
                wordList.add(w);
                cursor.moveToNext();
            }

            cursor.close();
            db.close();
            return wordList;
        } else {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
            return null;
        }
    }

    private static String getSearchSQL(String word) {
        String sql = "select * from Word";
        String where = " where ";

        where += "name like " + DatabaseUtils.sqlEscapeString("%" + word + "%");
        // The word is wrapped in % wildcards before escaping, so searching x gives where name like
        // '%x%'.
        sql += where;
        return sql;
    }

    private static List<Word> getWordList(int edition, int bookId, int lessonId, List<String> names) {
        String sql = getSQL(names);
        SQLiteDatabase db = getDataBase();
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor != null && cursor.getCount() != 0) {
            List<Word> wordList = new ArrayList<>();

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Word w = createWordByCursor(cursor);
                w.setEdition(edition);
                w.setBookId(bookId);
                w.setLessonId(lessonId);
                wordList.add(w);
                cursor.moveToNext();
            }

            cursor.close();
            db.close();
            return wordList;
        } else {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
            return null;
        }
    }

    private static String getSQL(List<String> names) {
        if (names != null && names.size() > 0) {
            String sql = "select * from Word where ";
            String nameStr = "'";
            for (String name : names) {
                // Empty names, such as those between doubled commas, add nothing to the list.
                if (name.length() > 0) {
                    // quotes are doubled so a name cannot end the SQL literal
                    nameStr += name.replace("'", "''") + "','";
                }
            }
            // For names a and b, nameStr is 'a','b',' and dropping its last two characters leaves
            // 'a','b' inside the in list.
            sql += "name in (" + nameStr.substring(0, nameStr.length() - 2) + ")";
            return sql;
        } else {
            // A null or empty list loads the whole Word table.
            return "select * from Word";
        }
    }

    private static Word createWordByCursor(Cursor cursor) {
        Word word = new Word();
        word.setName(cursor.getString(cursor.getColumnIndex("name")));
        word.setStrokeCount(cursor.getString(cursor.getColumnIndex("stroke_count")));
        word.setStrokOrder(cursor.getString(cursor.getColumnIndex("stroke_order")));
        word.setRadical(cursor.getString(cursor.getColumnIndex("radical")));
        word.setStruct(cursor.getString(cursor.getColumnIndex("struct")));
        word.setPinyin(cursor.getString(cursor.getColumnIndex("pinyin")));
        word.setSentence(cursor.getString(cursor.getColumnIndex("sentence")));

        // The tongyin, fanyi, xingjin, phrases and chengyu columns hold #-separated lists, so a#b
        // becomes [a, b]. A null or empty column leaves that list unset on the Word.
        String tongyin = cursor.getString(cursor.getColumnIndex("tongyin"));
        if (!TextUtils.isEmpty(tongyin)) {
            word.setTongYinList(new ArrayList<String>(Arrays.asList(tongyin.split("#"))));
        }

        String fanyi = cursor.getString(cursor.getColumnIndex("fanyi"));
        if (!TextUtils.isEmpty(fanyi)) {
            word.setFanYiList(new ArrayList<String>(Arrays.asList(fanyi.split("#"))));
        }
        String xingjin = cursor.getString(cursor.getColumnIndex("xingjin"));
        if (!TextUtils.isEmpty(xingjin)) {
            word.setXingJinList(new ArrayList<String>(Arrays.asList(xingjin.split("#"))));
        }

        String phrases = cursor.getString(cursor.getColumnIndex("phrases"));
        if (!TextUtils.isEmpty(phrases)) {
            word.setPhraseList(new ArrayList<String>(Arrays.asList(phrases.split("#"))));
        }

        String chengyu = cursor.getString(cursor.getColumnIndex("chengyu"));
        if (!TextUtils.isEmpty(chengyu)) {
            word.setChengYuList(new ArrayList<String>(Arrays.asList(chengyu.split("#"))));
        }
        return word;
    }

}
