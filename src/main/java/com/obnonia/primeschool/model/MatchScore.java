/*
 * Holds one user's score totals for one match type as a BmobObject, the Bmob SDK's base class for
 * stored records. Every numeric getter turns a missing field into zero, so callers can do
 * arithmetic without null checks, while the field itself stays null until a setter runs.
 */
package com.obnonia.primeschool.model;

import cn.bmob.v3.BmobObject;

public class MatchScore extends BmobObject{

	//user id
	private String userId;
	//比赛类型
	private Integer type;
	private Integer maxScore;
	//total score 
	private Integer totalScore;
	//count 
	private Integer count;
	//avarage 
	private Float aveScore;
	
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public Integer getType() {
		return type==null?0:type;
	}
	public void setType(Integer type) {
		this.type = type;
	}
	public Integer getMaxScore() {
		return maxScore==null?0:maxScore;
	}
	public void setMaxScore(Integer maxScore) {
		this.maxScore = maxScore;
	}
	public Integer getTotalScore() {
		return totalScore==null?0:totalScore;
	}
	public void setTotalScore(Integer totalScore) {
		this.totalScore = totalScore;
	}
	public Integer getCount() {
		return count==null?0:count;
	}
	public void setCount(Integer count) {
		this.count = count;
	}
	/**
	 * When the field is null, the int 0 is promoted to float, so this returns 0.0f.
	 */
	public Float getAveScore() {
		return aveScore==null?0:aveScore;
	}
	public void setAveScore(Float aveScore) {
		this.aveScore = aveScore;
	}

}
