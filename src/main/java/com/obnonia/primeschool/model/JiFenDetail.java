/*
 * Bmob record of one points award: the receiving KaixinUser, the amount, a type code and the day
 * as a string. The amount and type are primitive ints, so they read as 0 until set. The user and
 * day stay null until set.
 */
package com.obnonia.primeschool.model;

import cn.bmob.v3.BmobObject;

public class JiFenDetail extends BmobObject {

    private KaixinUser kaixinUser;		// 获赠者
    private int jifenNum;

    // 获分类型
    private int jifenType;
    private String jifenDay;			// 获赠日期

    public KaixinUser getKaixinUser() {
        return kaixinUser;
    }

    public void setKaixinUser(KaixinUser kaixinUser) {
        this.kaixinUser = kaixinUser;
    }

    public int getJifenNum() {
        return jifenNum;
    }

    public void setJifenNum(int jifenNum) {
        this.jifenNum = jifenNum;
    }

    public int getJifenType() {
        return jifenType;
    }

    public void setJifenType(int jifenType) {
        this.jifenType = jifenType;
    }

    public String getJifenDay() {
        return jifenDay;
    }

    public void setJifenDay(String jifenDay) {
        this.jifenDay = jifenDay;
    }

}
