/*
 * Represents one lesson, identified by edition, book id and lesson id, with its Word list loaded
 * from WordReader only when asked for and a string of characters that must be written. On any call
 * while the cache is null or empty, it reloads and sets each word's needWrite flag by checking
 * whether needWriteListStr contains the word's name. Both string setters strip carriage returns
 * and line feeds. setNeedWriteListStr ignores null, so that field stays a non-null string.
 */
package com.obnonia.primeschool.model;

import com.obnonia.primeschool.database.v2characters.reader.WordReader;

import java.util.ArrayList;
import java.util.List;

public class Lesson {

    private List<Word> wordList;
    private String wordListStr;
    //记录需要会写的汉字
    private String needWriteListStr = "";
    private int edition;
    private int bookId;
    private int lessonId;
    private String name;

    public List<Word> getWordList() {
        if (wordList == null || wordList.isEmpty()) {
            setWordList(WordReader.getWordList(edition, bookId, lessonId));

            // Flags are set only right after a reload. Words placed by setWordList or addWord keep
            // whatever flag they already had.
            if (needWriteListStr != null && wordList != null) {
                for (Word word : wordList) {
                    // contains is a substring test, so a name appearing anywhere in the string is
                    // marked. Separators and order in the string play no part.
                    if (word != null) word.setNeedWrite(needWriteListStr.contains(word.getName()));
                }
            }
        }
        // Returns a copy, so callers cannot add to or remove from the cached list. The Word
        // objects themselves are still shared. No words found gives an empty list.
        return wordList == null ? new ArrayList<Word>() : new ArrayList<>(wordList);
    }

    public void setWordList(List<Word> wordList) {
        this.wordList = wordList;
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

    public int getLessonId() {
        return lessonId;
    }

    public void setLessonId(int lessonId) {
        this.lessonId = lessonId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getWordListStr() {
        return wordListStr;
    }

    public void setWordListStr(String wordListStr) {
        // Needs a non-null argument, since replaceAll is called on it directly.
        this.wordListStr = wordListStr.replaceAll("\r|\n", "");
    }

    public String getNeedWriteListStr() {
        return needWriteListStr;
    }

    public void setNeedWriteListStr(String needWriteListStr) {
        if (needWriteListStr == null) return;
        this.needWriteListStr = needWriteListStr.replaceAll("\r|\n", "");
        if (this.needWriteListStr == null) this.needWriteListStr = "";
    }

    /**
     * Adds to the cached list itself. After the first addWord the list is non-empty, so
     * getWordList stops loading from WordReader and returns only the added words.
     */
    public void addWord(Word word) {
        if (wordList == null) wordList = new ArrayList<>();
        // Duplicates are judged by Word.equals.
        if (!wordList.contains(word)) {
            wordList.add(word);
        }
    }

    @Override
    public String toString() {
        return bookId + ", " + " "
                + lessonId + ", " + " "
                + name + ", " + " "
                + wordListStr;
    }
}
