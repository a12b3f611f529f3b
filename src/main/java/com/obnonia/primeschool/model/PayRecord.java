/*
 * Records one payment for a user as a BmobObject: who paid, how many days were bought, the price,
 * and the start and end dates.
 */
package com.obnonia.primeschool.model;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.datatype.BmobDate;

public class PayRecord extends BmobObject{

	//用户名
	private String userId;
	private String phoneNum;
	
	//时长
	private Integer days;
	//价格
	private Integer price;
	//开始时间
	private BmobDate payDate;
	//到期时间
	private BmobDate endDate;
	
	  public String getUserId() {
			return userId;
		}
		public void setUserId(String userId) {
			this.userId = userId;
		}
	public String getPhoneNum() {
		return phoneNum;
	}
	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}
	/**
	 * The field is an Integer that starts as null and reads as 0 here; setDays and setPrice accept
	 * only primitive ints, so once set, these fields can no longer become null.
	 */
	public int getDays() {
		return days==null? 0: days;
	}
	public void setDays(int days) {
		this.days = days;
	}
	public int getPrice() {
		return price==null? 0: price;
	}
	public void setPrice(int price) {
		this.price = price;
	}
	/**
	 * Unlike the numeric getters, the dates have no default and come back null until set.
	 */
	public BmobDate getPayDate() {
		return payDate;
	}
	public void setPayDate(BmobDate payDate) {
		this.payDate = payDate;
	}
	public BmobDate getEndDate() {
		return endDate;
	}
	public void setEndDate(BmobDate endDate) {
		this.endDate = endDate;
	}
	
	
}
