/*
 * Holds one study event as a BmobObject: the word, book, lesson and edition it belongs to, the
 * study type, score, answer, writing points, a right-or-wrong flag, and who did it by phone, class
 * code and KaixinUser. The no-argument constructor stamps the creation time as text, so an object
 * made with new StudyLog() already carries a time unless setTime replaces it.
 */
package com.obnonia.primeschool.model;

import cn.bmob.v3.BmobObject;

import java.text.SimpleDateFormat;
import java.util.Date;

public class StudyLog extends BmobObject{

	private String resultInfo;
	private int studyType;
	private String wrod;
	private int bookid;
	private int lessonid;
	private int edition;
	private int score;
	private boolean right;
	private String class_code;
	private String time;
	private String phone;
	private String answer;
	private String writepoint;
	private KaixinUser kaixinUser;

	public StudyLog(){
		// The pattern yields a 19-character local time in the JVM default time zone. The formatter
		// created here is used by this call only, which matters because SimpleDateFormat is not
		// thread-safe.
		SimpleDateFormat sdb = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String time = sdb.format(new Date());
		// The local variable time shadows the field of the same name, and setTime is what stores
		// it in the field.
		setTime(time);
	}

	public String getClass_code() {
        return class_code;
    }

    public void setClass_code(String class_code) {
        this.class_code = class_code;
    }

    public int getBookid() {
        return bookid;
    }

    public void setBookid(int bookid) {
        this.bookid = bookid;
    }

    public int getLessonid() {
        return lessonid;
    }

    public void setLessonid(int lessonid) {
        this.lessonid = lessonid;
    }

	public int getEdition() {
		return edition;
	}

	public void setEdition(int edition) {
		this.edition = edition;
	}

	public String getWritepoint() {
		return writepoint;
	}

	public void setWritepoint(String writepoint) {
		this.writepoint = writepoint;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public KaixinUser getKaixinUser() {
		return kaixinUser;
	}

	public void setKaixinUser(KaixinUser kaixinUser) {
		this.kaixinUser = kaixinUser;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public String getResultInfo() {
		return resultInfo;
	}

	public void setResultInfo(String resultInfo) {
		this.resultInfo = resultInfo;
	}

	public int getStudyType() {
		return studyType;
	}

	public void setStudyType(int studyType) {
		this.studyType = studyType;
	}

	public String getWrod() {
		return wrod;
	}

	public void setWrod(String wrod) {
		this.wrod = wrod;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public boolean isRight() {
		return right;
	}

	public void setRight(boolean right) {
		this.right = right;
	}
}
