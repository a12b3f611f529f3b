/*
 * Order bean written through setters; only productID can be read back. kaixinNum and payedPrice
 * are boxed Integer and Float, so they stay null when their setter is never called.
 */
package com.obnonia.primeschool.model;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.datatype.BmobDate;

/**
 * 购课订单（Bmob 表 Order）。productID 10101 到 10112 对应第 1 到 12 册。
 */
public class Order extends BmobObject {
    private Integer kaixinNum;
    private String userName;
    private String phoneNum;
    private Float payedPrice;
    private BmobDate payedTime;
    private String productID;
    private String payType;

    public void setKaixinNum(Integer kaixinNum) {
        this.kaixinNum = kaixinNum;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public void setPayedPrice(Float payedPrice) {
        this.payedPrice = payedPrice;
    }

    public void setPayedTime(BmobDate payedTime) {
        this.payedTime = payedTime;
    }

    /**
     * productID is text. By the class rule, "10105" is volume 5, that is, the number minus 10100;
     * the value is not checked against the 10101 to 10112 range here.
     */
    public String getProductID() {
        return productID;
    }

    public void setProductID(String productID) {
        this.productID = productID;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }
}
