/*
 * Bmob record for one user's ranking entry: the KaixinUser, a total, a value named seven, and a
 * class code. Both ints read as 0 until set. The user and class code are null until set.
 */
package com.obnonia.primeschool.model;

import cn.bmob.v3.BmobObject;

public class JiFenPaiHang extends BmobObject {

    private KaixinUser kaixinUser;
    private int total;//总分
    private int seven;

    private String classCode;

    public KaixinUser getKaixinUser() {
        return kaixinUser;
    }

    public void setKaixinUser(KaixinUser kaixinUser) {
        this.kaixinUser = kaixinUser;
    }

    public String getClassCode() {
        return classCode;
    }

    public void setClassCode(String classCode) {
        this.classCode = classCode;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getSeven() {
        return seven;
    }

    public void setSeven(int seven) {
        this.seven = seven;
    }
}
