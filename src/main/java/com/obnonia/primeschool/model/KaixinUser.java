/*
 * Extends BmobUser, the Bmob account type, with profile, school, class and points data for one app
 * user. Most getters return the stored value unchanged, so Integer fields such as userage,
 * kaixinnum and signInTimes can come back null. getCredit turns null into 0. getDisplayName
 * prefers truename and falls back to the inherited username.
 */
package com.obnonia.primeschool.model;

import android.text.TextUtils;

import cn.bmob.v3.BmobUser;

public class KaixinUser extends BmobUser {

    private String introducer;

    private String nickname;
    private String avatarUrl;
    private Integer userage;
    private Integer kaixinnum;
    private Integer credit;
    private Integer signInTimes;
    private long signInTime;

    private String enrollmentDate;
    private boolean isTeacher;

    private String schoolName;//学校
    private String schoolAddress;//地址
    private String class_code;//班级
    private int maxScore;//最高分

    private String truename;
    private int monthCredit;//月积分

    /**
     * Pinned so Java serialization keeps accepting instances written before compatible field
     * changes, instead of using a computed version that shifts with the class.
     */
    private static final long serialVersionUID = 1L;

    public String getClass_code() {
        return class_code;
    }

    public void setClass_code(String class_code) {
        this.class_code = class_code;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public String getSchoolAddress() {
        return schoolAddress;
    }

    public void setSchoolAddress(String schoolAddress) {
        this.schoolAddress = schoolAddress;
    }

    public boolean getIsTeacher() {
        return isTeacher;
    }

    public void setIsTeacher(boolean isTeacher) {
        this.isTeacher = isTeacher;
    }

    public Integer getSignInTimes() {
        return signInTimes;
    }

    public void setSignInTimes(Integer signInTimes) {
        this.signInTimes =signInTimes;
    }

    public long getSignInTime() {
        return signInTime;
    }

    public void setSignInTime(long signInTime) {
        this.signInTime = signInTime;
    }

    public String getEnrollmentDate() {
        return enrollmentDate;
    }

    public void setEnrollmentDate(String enrollmentDate) {
        this.enrollmentDate = enrollmentDate;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getTruename() {
        return truename;
    }

    public void setTruename(String truename) {
        this.truename = truename;
    }

    public Integer getUserage() {
        return userage;
    }

    /**
     * Takes an int, so this setter can never store null. userage is null only if it was never set.
     * setKaixinnum works the same way.
     */
    public void setUserage(int userage) {
        this.userage = userage;
    }

    public Integer getKaixinnum() {
        return kaixinnum;
    }

    public void setKaixinnum(int kaixinnum) {
        this.kaixinnum = kaixinnum;
    }

    public String getIntroducer() {
        return introducer;
    }

    public void setIntroducer(String introducer) {
        this.introducer = introducer;
    }

    /**
     * Null credit reads as 0, so arithmetic on the result needs no null check. setCredit(null)
     * still stores null, and the next read gives 0 again.
     */
    public Integer getCredit() {
        if (credit == null){
            return 0;
        }
        return credit;
    }

    public void setCredit(Integer credit) {
        this.credit = credit;
    }

    public int getMonthCredit() {
        return monthCredit;
    }

    public void setMonthCredit(int monthCredit) {
        this.monthCredit = monthCredit;
    }

    public int getMaxScore() {
        return maxScore;
    }

    public void setMaxScore(int maxScore) {
        this.maxScore = maxScore;
    }

    /**
     * TextUtils.isEmpty treats both null and "" as empty. A truename of "" therefore yields
     * getUsername() from BmobUser, not an empty name.
     */
    public String getDisplayName() {
        return TextUtils.isEmpty(truename) ? getUsername() : truename;
    }

}
