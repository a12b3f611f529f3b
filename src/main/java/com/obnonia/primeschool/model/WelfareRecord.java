/*
 * Write-only record: userId and getTime can be set but not read here. getTime is a field name, not
 * a getter method.
 */
package com.obnonia.primeschool.model;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.datatype.BmobDate;

/**
 * 领取会员福利的记录（Bmob 表 WelfareRecord）。
 */
public class WelfareRecord extends BmobObject {
    private String userId;
    private BmobDate getTime;//领取时间

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setGetTime(BmobDate getTime) {
        this.getTime = getTime;
    }
}
