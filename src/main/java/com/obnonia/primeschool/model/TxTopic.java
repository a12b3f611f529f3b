/*
 * Pairs a Word with one phrase name and its pinyin, all supplied together through the only
 * constructor.
 */
package com.obnonia.primeschool.model;

public class TxTopic{

    /**
     * 匹配的字
     */
    private Word word;

    /**
     * 词语的名称
     */
    private String phraseName;

    /**
     * 词语的拼音
     */
    private String phrasePinyin;

    /**
     * There is no no-argument constructor, so every instance is built with all three values,
     * though any of them may be null and the setters can change them later.
     */
    public TxTopic(Word word, String phraseName, String phrasePinyin) {
        this.word = word;
        this.phraseName = phraseName;
        this.phrasePinyin = phrasePinyin;
    }

    public Word getWord() {
        return word;
    }

    public void setWord(Word word) {
        this.word = word;
    }

    public String getPhraseName() {
        return phraseName;
    }

    public void setPhraseName(String phraseName) {
        this.phraseName = phraseName;
    }

    public String getPhrasePinyin() {
        return phrasePinyin;
    }

    public void setPhrasePinyin(String phrasePinyin) {
        this.phrasePinyin = phrasePinyin;
    }
}
