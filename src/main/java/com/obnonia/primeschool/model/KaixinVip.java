/*
 * Only endDate has a getter, so it is the one value code elsewhere can read back; phoneNum and
 * startDate can only be written. The dates are stored as given, with no check that the start comes
 * before the end.
 */
package com.obnonia.primeschool.model;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.datatype.BmobDate;

/**
 * 会员记录（Bmob 表 KaixinVip），每个手机号一行；endDate 晚于当前时间即为会员。
 */
public class KaixinVip extends BmobObject {
    private String phoneNum;
    private BmobDate startDate;
    private BmobDate endDate;

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public void setStartDate(BmobDate startDate) {
        this.startDate = startDate;
    }

    public BmobDate getEndDate() {
        return endDate;
    }

    public void setEndDate(BmobDate endDate) {
        this.endDate = endDate;
    }
}
