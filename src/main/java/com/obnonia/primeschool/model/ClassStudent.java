/*
 * Pairs one HanziClass with one KaixinUser in a single Bmob record. It has no logic beyond getters
 * and setters for the two references.
 */
package com.obnonia.primeschool.model;

import cn.bmob.v3.BmobObject;

public class ClassStudent extends BmobObject {
    private HanziClass hanziClass;
    private KaixinUser kaixinUser;

    public HanziClass getHanziClass() {
        return hanziClass;
    }

    public void setHanziClass(HanziClass hanziClass) {
        this.hanziClass = hanziClass;
    }

    public KaixinUser getKaixinUser() {
        return kaixinUser;
    }

    public void setKaixinUser(KaixinUser kaixinUser) {
        this.kaixinUser = kaixinUser;
    }
}
