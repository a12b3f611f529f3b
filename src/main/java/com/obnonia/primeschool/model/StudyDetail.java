/*
 * Tracks one user's progress on one word of a book lesson as a BmobObject: four Boolean flags for
 * seeing, writing, listening and reading, a reward count, a pass time and a sync flag. The ID and
 * flag getters replace null with 0 or false, while rewardCount and studyTime are returned raw and
 * can be null.
 */
package com.obnonia.primeschool.model;

import cn.bmob.v3.BmobObject;

public class StudyDetail extends BmobObject{
	
	// 书标识
	private Integer bookID;
	// 课标识
	private Integer lessonID;
	// 字标识
	private String wordID;
	// 用户id
	private String userID;
	
	// 看
	private Boolean seeStatus;
	// 写
	private Boolean writeStatus;
	// 听
	private Boolean listenStatus;
	// 读
	private Boolean readStatus;
	//奖励次数
	private Integer rewardCount;
	//过关时间
	private Long studyTime;

	//是否同步
	private boolean isSync;
	
	public String getUserID() {
		return userID;
	}
	public void setUserID(String userID) {
		this.userID = userID;
	}

	public Integer getBookID() {
		return bookID==null?0:bookID;
	}
	public void setBookID(Integer bookID) {
		this.bookID = bookID;
	}
	public Integer getLessonID() {
		return lessonID==null?0:lessonID;
	}
	public void setLessonID(Integer lessonID) {
		this.lessonID = lessonID;
	}
	public String getWordID() {
		return wordID;
	}
	public void setWordID(String wordID) {
		this.wordID = wordID;
	}
	public Boolean isSeeStatus() {
		return seeStatus==null?false:seeStatus;
	}
	public void setSeeStatus(Boolean seeStatus) {
		this.seeStatus = seeStatus;
	}
	public Boolean isWriteStatus() {
		return writeStatus==null?false:writeStatus;
	}
	public void setWriteStatus(Boolean writeStatus) {
		this.writeStatus = writeStatus;
	}
	public Boolean isListenStatus() {
		return listenStatus==null?false:listenStatus;
	}
	public void setListenStatus(Boolean listenStatus) {
		this.listenStatus = listenStatus;
	}
	public Boolean isReadStatus() {
		return readStatus==null?false:readStatus;
	}
	public void setReadStatus(Boolean readStatus) {
		this.readStatus = readStatus;
	}
	/**
	 * No null default here: an unset count comes back null, and unboxing it into an int throws.
	 */
	public Integer getRewardCount() {
		return rewardCount;
	}
	public void setRewardCount(Integer rewardCount) {
		this.rewardCount = rewardCount;
	}
	public Long getStudyTime() {
		return studyTime;
	}
	public void setStudyTime(Long studyTime) {
		this.studyTime = studyTime;
	}

	/**
	 * This is a primitive boolean, so a fresh object reads false with no null case, unlike the
	 * Boolean status fields.
	 */
	public boolean isSync() {
		return isSync;
	}

	public void setSync(boolean isSync) {
		this.isSync = isSync;
	}

	@Override
	public String toString() {
		// Reads the raw fields, so unset values print as null even where the getters would give 0
		// or false; lessonID, readStatus, studyTime and isSync are left out.
		return "bookId = "+ bookID + ",userid = " 
	+ userID + ",listenStaus =" + listenStatus + ",writeStatus = "
	+ writeStatus + ",seeStatus = " + seeStatus
	+ ",rewardCount = " + rewardCount + "wordId = " + wordID;
	}
	
	
	
	
}
