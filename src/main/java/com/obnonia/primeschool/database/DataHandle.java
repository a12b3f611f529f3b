/*
 * Serves books, lessons, words, study records and credit records through one shared instance,
 * handing storage work to static reader classes. Book lookups go through getBook, which caches the
 * current edition's books and reloads them when the edition stored in SPUtil changes. init must
 * run with a Context before any method that reads the edition or passes the context on.
 */
package com.obnonia.primeschool.database;

import android.content.Context;

import com.obnonia.primeschool.database.app.reader.CreditRecordReader;
import com.obnonia.primeschool.database.app.reader.StudyDetailReader;
import com.obnonia.primeschool.database.v2characters.reader.BookReader;
import com.obnonia.primeschool.database.v2characters.reader.PinyinQuestionBankReader;
import com.obnonia.primeschool.database.v2characters.reader.WordReader;
import com.obnonia.primeschool.model.Book;
import com.obnonia.primeschool.model.Lesson;
import com.obnonia.primeschool.model.PinyinQuestion;
import com.obnonia.primeschool.model.StudyDetail;
import com.obnonia.primeschool.model.Word;
import com.obnonia.primeschool.utils.SPUtil;
import com.obnonia.primeschool.utils.UserUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据处理类，用来新建一个book list，提供会自动更新book中为空的数据，
 * 并根据编版本更新book list中的数据。
 */
public class DataHandle {
    /**
     * Static and set only by init; any method called before init passes null along.
     */
    private static Context context;
    private static DataHandle instance = new DataHandle();
    /**
     * Cache of one edition's books, where bookId n lives at index n - 1.
     */
    private final List<Book> bookList = new ArrayList<>();

    public static DataHandle getInstance() {
        if (instance == null) {
            instance = new DataHandle();
        }
        return instance;
    }

    public static void init(Context context) {
        DataHandle.context = context;
    }

    public Book getBook(int bookId) {
        // Ids outside 1 to 12 give null; getLessonList, getTxLessonList, getLesson and
        // getWordCount use the result unchecked, so for such ids they throw NullPointerException.
        if (bookId < 1 || bookId > 12) {
            return null;
        }

        //判断版本是否有变
        int edition = SPUtil.getEdition(context);
        // Only the first cached book's edition is compared: if the stored edition changes, say
        // from 1 to 2, the whole list is cleared and reloaded from BookReader.
        if (bookList.isEmpty() || bookList.get(0).getEdition() != edition) {
            bookList.clear();
            List<Book> books = BookReader.getAllBook(edition);
            bookList.addAll(books);
        }

        // Needs the reader to return books ordered by id with at least bookId entries; otherwise
        // this throws IndexOutOfBoundsException.
        return bookList.get(bookId - 1);
    }

    public List<Lesson> getLessonList(int bookId) {
        return getBook(bookId).getLessonList();
    }

    public List<Lesson> getTxLessonList(int bookId, int txSort) {
        return getBook(bookId).getTxLessonList(txSort);
    }

    public Lesson getLesson(int bookId, int lesson) {
        List<Lesson> lessonList = getLessonList(bookId);
        // Lesson numbers are 1-based, so lesson 1 is index 0.
        return lessonList.get(lesson - 1);
    }

    public int getWordCount(int bookId) {
        Book book = getBook(bookId);
        int wordCount = book.getWordCount();
        // A stored count of zero or less triggers a recount: each lesson's comma-separated word
        // string loses its commas and the remaining length is added, so "a,b,c" adds 3. The total
        // is then stored on the cached book.
        if (wordCount <= 0) {
            List<Lesson> lessonList = book.getLessonList();
            for (Lesson lesson : lessonList) {
                wordCount += lesson.getWordListStr().replace(",", "").length();
            }
            book.setWordCount(wordCount);
        }
        return wordCount;
    }

    public List<Word> getWordList() {
        return WordReader.getWordList();
    }

    public List<Word> getWordList(int bookId) {
        return WordReader.getWordList(SPUtil.getEdition(context), bookId);
    }

    public List<Word> getTxWordList(int bookId, int txSort) {
        return WordReader.getTxWordList(SPUtil.getEdition(context), bookId, txSort);
    }

    public List<Word> getWordList(int bookId, int lesson) {
        // Reads from the cached lesson, unlike the overloads above, which query WordReader with
        // the edition on each call.
        return getLesson(bookId, lesson).getWordList();
    }

    public Word searchWord(String word) {
        return WordReader.searchWord(SPUtil.getEdition(context), word);
    }

    public StudyDetail getStudyDetail(int bookId, int lesson, int wordId) {
        // Uses the current user from UserUtil, while the sync-from-server methods take the user id
        // as an argument.
        return StudyDetailReader.getStudyDetail(context, UserUtil.getUserId(), bookId, lesson, wordId);
    }

    public void updateStudyDetail(StudyDetail studyDetail) {
        StudyDetailReader.updateStudyDetail(context, studyDetail);
    }

    public int[] getAllBookStudyCount() {
        return StudyDetailReader.getAllBookStudyCount(context, UserUtil.getUserId());
    }

    public void syncStudyDetailFromServer(String userId) {
        StudyDetailReader.syncStudyDetailFromServer(context, userId);
    }

    public void syncCreditFromServer(String userId) {
        CreditRecordReader.syncCreditFromServer(context, userId);
    }

    public void syncAllStudyDetailToServer() {
        StudyDetailReader.syncAllStudyDetailToServer(context);
    }

    public void syncAllCreditToServer() {
        CreditRecordReader.syncAllCreditToServer(context);
    }

    public PinyinQuestion getPinyinQuestion(String character) {
        return PinyinQuestionBankReader.getQuestion(character);
    }
}
