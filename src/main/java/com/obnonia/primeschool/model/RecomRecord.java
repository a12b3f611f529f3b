/*
 * Links a presenter's phone number to a presentee's as a BmobObject, with two counters whose
 * getters read a missing value as 0.
 */
package com.obnonia.primeschool.model;

import cn.bmob.v3.BmobObject;

public class RecomRecord extends BmobObject {
	//推荐人用户名
	private String presenterPhoneNum;
	// 被推荐人电话号码
	private String presenteePhoneNum;
	
	//被推荐人已推荐人数
	private Integer count;
	//被推荐人累计使用天数
	private Integer days;
	public String getPresenterPhoneNum() {
		return presenterPhoneNum;
	}
	public void setPresenterPhoneNum(String presenterPhoneNum) {
		this.presenterPhoneNum = presenterPhoneNum;
	}
	public String getPresenteePhoneNum() {
		return presenteePhoneNum;
	}
	public void setPresenteePhoneNum(String presenteePhoneNum) {
		this.presenteePhoneNum = presenteePhoneNum;
	}
	/**
	 * Returns a boxed Integer that is never null, so unboxing it in sums cannot throw.
	 */
	public Integer getCount() {
		return count==null?0:count;
	}
	public void setCount(Integer count) {
		this.count = count;
	}
	public Integer getDays() {
		return days==null?0:days;
	}
	public void setDays(Integer days) {
		this.days = days;
	}
}
