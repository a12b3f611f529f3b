/*
 * Two settable fields, content text and a KaixinUser reference, sit on top of what BmobObject
 * supplies. Neither setter checks its argument, so empty text or a null user is stored as given.
 */
package com.obnonia.primeschool.model;

import cn.bmob.v3.BmobObject;

/**
 * 用户反馈（Bmob 表 Feedback）：反馈的用户（未登录时为空）和所写的意见。
 */
public class Feedback extends BmobObject {
    private KaixinUser kaixinUser;
    private String content;

    public KaixinUser getKaixinUser() {
        return kaixinUser;
    }

    public void setKaixinUser(KaixinUser kaixinUser) {
        this.kaixinUser = kaixinUser;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
