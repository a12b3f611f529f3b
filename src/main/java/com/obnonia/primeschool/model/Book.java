/*
 * Represents a textbook, identified by edition and book id, whose lessons are fetched from
 * LessonReader only when first asked for. Both list methods reload whenever the cached list is
 * null or empty, so an empty result is fetched again on every call. getTxLessonList cuts the
 * lessons into ten slices by lessonId. The slices line up with list positions only when lesson ids
 * count from 1 to the list size.
 */
package com.obnonia.primeschool.model;

import com.obnonia.primeschool.database.v2characters.reader.LessonReader;

import java.util.ArrayList;
import java.util.List;

public class Book {
    private int edition;
    private int bookId;
    private String name;
    private int wordCount;
    private List<Lesson> lessonList;

    public List<Lesson> getLessonList() {
        if (lessonList == null || lessonList.isEmpty()) setLessonList(LessonReader.getLessonList(edition, bookId));
        return lessonList;
    }

    public void setLessonList(List<Lesson> lessonList) {
        this.lessonList = lessonList;
    }

    //获得其中1/10的课程（term的含义1,2,3....10）
    public List<Lesson> getTxLessonList(int term) {
        // Terms above 10 are clamped to the last slice. Zero or negative terms are not clamped:
        // with 25 lessons, term 0 gives bounds -2 and 0, which match no positive lessonId.
        if (term > 10) term = 10;
        // Same lazy load as getLessonList, so calling this first also fills the cache that
        // getLessonList returns.
        if (lessonList == null || lessonList.isEmpty()) setLessonList(LessonReader.getLessonList(edition, bookId));
        ArrayList<Lesson> newLessonList = new ArrayList<>();
        // Bounds come from the list size and are matched against lessonId, the lower end exclusive
        // and the upper inclusive. Example: 25 lessons, term 2 gives 2 and 5, so lessons 3 to 5.
        int begLessonId = lessonList.size() * (term - 1) / 10;
        int endLessonId = lessonList.size() * (term) / 10;
        for (Lesson l : lessonList) {
            if (l.getLessonId() > begLessonId && l.getLessonId() <= endLessonId) newLessonList.add(l);
        }
        return newLessonList;
    }

    public int getEdition() {
        return edition;
    }

    public void setEdition(int edition) {
        this.edition = edition;
    }

    public int getBookId() {
        return bookId;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getWordCount() {
        return wordCount;
    }

    public void setWordCount(int wordCount) {
        this.wordCount = wordCount;
    }
}
