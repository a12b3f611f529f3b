/*
 * Describes one Chinese character and its teaching data: pinyin, an example sentence, stroke
 * facts, related word lists, and the edition, book and lesson it belongs to. Identity comes only
 * from the first character of name: getWordId derives the id from it, and equals and hashCode both
 * call getWordId. As a result, words with the same first character collide in sets and maps
 * whatever their other fields hold. The list fields keep whatever list the caller passes, and the
 * getters return that same list.
 */
package com.obnonia.primeschool.model;

import java.util.List;

public class Word{
    /**
     * 汉字 本质上是一个字符
     */
    private String name;

    /**
     * 对应拼音
     */
    private String pinyin;

    /**
     * 一个句子
     */
    private String sentence;

    /**
     * 句子对应的拼音
     */
    private String sentencePinyin;

    /**
     * 汉字笔顺路径 html 路径地址
     */
    private String strokOrder;

    private String english;
    /**
     * 几笔
     */
    private String strokeCount;

    /**
     * 部首
     */
    private String radical;

    /**
     * 字的结构
     */
    private String struct;


    /**
     * wordID
     */
    private int wordId;

    /**
     * 同音字
     */
    private List<String> tongYinList;

    /**
     * 反义词
     */
    private List<String> fanYiList;

    /**
     * 形近字
     */
    private List<String> xingJinList;

    /**
     * 词语
     */
    private List<String> phraseList;

    /**
     * 成语
     */
    private List<String> chengYuList;
    /**
     * 所属版本
     */
    private int edition;
    /**
     * 所属书籍
     */
    private int bookId;
    /**
     * 所属课
     */
    private int lessonId;

    /**
     * 题目中是否需要手写
     */
    private boolean needWrite = false;

	public Word() {
		super();
	}


	public Word(String name, String pinyin, String sentence) {
		super();
		this.name = name;
		this.pinyin = pinyin;
		this.sentence = sentence;
	}

	/**
	 * Same as the three-argument constructor, but it also sets strokeCount, which is a String here
	 * rather than a number.
	 */
	public Word(String name, String pinyin, String sentence, String strokeCount) {
		super();
		this.name = name;
		this.strokeCount = strokeCount;
		this.pinyin = pinyin;
		this.sentence = sentence;
	}


	@Override
	public boolean equals(Object o) {
		// Two words are equal when their ids match; both ids are first recomputed from the names.
		if(o instanceof Word){
			Word word = (Word)o;
			// Both sides need a non-empty name, or charAt throws; a Word named "中" and one named
			// "中国" both give 20013 and so compare equal.
			return getWordId() == word.getWordId();
		}
		// Any non-Word argument, including null, goes to Object.equals, which compares references
		// and so returns false here.
		return super.equals(o);
	}

	@Override
	public int hashCode() {
		// Follows equals, so equal words share a hash code.
		return getWordId();
	}

	@Override
	public String toString() {
		// Joins pinyin, name and sentence in that order with commas; null fields print as null.
		return pinyin+","+name+","+sentence;
	}

	public int getWordId() {
    	// Recomputes and stores the char code of name's first character on every read, so a value
    	// set by setWordId lasts only until the next getWordId call; the result is always between
    	// 0 and 65535.
    	return wordId = name.charAt(0);
	}

	/**
	 * Stores the id, but getWordId, equals and hashCode overwrite or ignore it in favour of the id
	 * derived from name.
	 */
	public void setWordId(int wordId) {
		this.wordId = wordId;
	}

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}



	public String getEnglish() {
		return english;
	}

	public void setEnglish(String english) {
		this.english = english;
	}

	public String getStrokeCount() {
		return strokeCount;
	}
	public void setStrokeCount(String strokeCount) {
		this.strokeCount = strokeCount;
	}
	public String getStrokOrder() {
		return strokOrder;
	}
	public void setStrokOrder(String strokOrder) {
		this.strokOrder = strokOrder;
	}
	public String getRadical() {
		return radical;
	}
	public void setRadical(String radical) {
		this.radical = radical;
	}

	public String getStruct() {
		return struct;
	}

	public void setStruct(String struct) {
		this.struct = struct;
	}


	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}


	public String getSentence() {
		return sentence;
	}

	public void setSentence(String sentence) {
		this.sentence = sentence;
	}

	public String getSentencePinyin() {
		return sentencePinyin;
	}

	public void setSentencePinyin(String sentencePinyin) {
		this.sentencePinyin = sentencePinyin;
	}

	public List<String> getTongYinList() {
		return tongYinList;
	}


	public void setTongYinList(List<String> tongYinList) {
		this.tongYinList = tongYinList;
	}


	public List<String> getFanYiList() {
		return fanYiList;
	}


	public void setFanYiList(List<String> fanYiList) {
		this.fanYiList = fanYiList;
	}


	public List<String> getXingJinList() {
		return xingJinList;
	}


	public void setXingJinList(List<String> xingJinList) {
		this.xingJinList = xingJinList;
	}


	public List<String> getPhraseList() {
		return phraseList;
	}


	public void setPhraseList(List<String> phraseList) {
		this.phraseList = phraseList;
	}


	public List<String> getChengYuList() {
		return chengYuList;
	}


	public void setChengYuList(List<String> chengYuList) {
		this.chengYuList = chengYuList;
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


	/**
	 * Defaults to false through its field initializer until setNeedWrite is called.
	 */
	public boolean isNeedWrite() {
		return needWrite;
	}


	public void setNeedWrite(boolean needWrite) {
		this.needWrite = needWrite;
	}
}
