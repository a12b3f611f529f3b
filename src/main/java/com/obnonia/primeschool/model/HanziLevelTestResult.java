/*
 * Bmob record, also Serializable, holding one level test's results: user, phone, grade, seven
 * per-section scores and a stored total. The constructor stamps time with the current date and
 * time, so each object carries its creation moment unless setTime replaces it. countTotalScore
 * sums the seven section scores but does not write totalScore. A caller must pass its result to
 * setTotalScore for the stored total to match.
 */
package com.obnonia.primeschool.model;

import cn.bmob.v3.BmobObject;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class HanziLevelTestResult extends BmobObject implements Serializable {
    private KaixinUser kaixinUser;
    private String phone;
    private String time;

    private Integer grade;//年级
    private Integer totalScore;//总分

    private Integer hanziPeiYinScore;//会认会读题得分
    private Integer selectPinyinScore;//给汉字选拼音题得分
    private Integer writeHzWithPyScore;//看拼音写汉字题得分
    private Integer writeHzNoHintScore;//直接写汉字题得分
    private Integer writeHzFanyiScore;//看翻译写汉字题得分
    private Integer selectHzZuciScore;//给词语选汉字题得分
    private Integer writeHzZuciScore;//给词语写汉字题得分

    public HanziLevelTestResult() {
        // A new SimpleDateFormat for each object avoids sharing it, since the class is not
        // thread-safe. The pattern uses the device's default time zone, so the text has no zone
        // marker.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        setTime(format.format(new Date()));
    }

    public void setTime(String time) {
        this.time = time;
    }

    /**
     * Unset sections count as 0 rather than throwing on unboxing. Example: peiyin 10, pinyin 20
     * and the other five null give 30. The result depends only on the section fields, never on
     * totalScore.
     */
    public int countTotalScore() {
        return ((hanziPeiYinScore == null ? 0 : hanziPeiYinScore)
                + (selectPinyinScore == null ? 0 : selectPinyinScore)
                + (writeHzWithPyScore == null ? 0 : writeHzWithPyScore)
                + (writeHzNoHintScore == null ? 0 : writeHzNoHintScore)
                + (writeHzFanyiScore == null ? 0 : writeHzFanyiScore)
                + (selectHzZuciScore == null ? 0 : selectHzZuciScore)
                + (writeHzZuciScore == null ? 0 : writeHzZuciScore));
    }

    public KaixinUser getKaixinUser() {
        return kaixinUser;
    }

    public void setKaixinUser(KaixinUser kaixinUser) {
        this.kaixinUser = kaixinUser;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getTime() {
        return time;
    }

    public Integer getGrade() {
        return grade;
    }

    public void setGrade(Integer grade) {
        this.grade = grade;
    }

    /**
     * Returns only what was last set, which may be null or differ from countTotalScore().
     */
    public Integer getTotalScore() {
        return totalScore;
    }

    public void setTotalScore(Integer totalScore) {
        this.totalScore = totalScore;
    }

    /**
     * The section getters return null for unset scores, whereas countTotalScore treats those as 0.
     */
    public Integer getHanziPeiYinScore() {
        return hanziPeiYinScore;
    }

    public void setHanziPeiYinScore(Integer hanziPeiYinScore) {
        this.hanziPeiYinScore = hanziPeiYinScore;
    }

    public Integer getSelectPinyinScore() {
        return selectPinyinScore;
    }

    public void setSelectPinyinScore(Integer selectPinyinScore) {
        this.selectPinyinScore = selectPinyinScore;
    }

    public Integer getWriteHzWithPyScore() {
        return writeHzWithPyScore;
    }

    /**
     * The parameter name differs from the field, but it sets writeHzWithPyScore.
     */
    public void setWriteHzWithPyScore(Integer writeHzWithScore) {
        this.writeHzWithPyScore = writeHzWithScore;
    }

    public Integer getWriteHzNoHintScore() {
        return writeHzNoHintScore;
    }

    public void setWriteHzNoHintScore(Integer writeHzNoHintScore) {
        this.writeHzNoHintScore = writeHzNoHintScore;
    }

    public Integer getWriteHzFanyiScore() {
        return writeHzFanyiScore;
    }

    public void setWriteHzFanyiScore(Integer writeHzFanyiScore) {
        this.writeHzFanyiScore = writeHzFanyiScore;
    }

    public Integer getSelectHzZuciScore() {
        return selectHzZuciScore;
    }

    public void setSelectHzZuciScore(Integer selectHzZuciScore) {
        this.selectHzZuciScore = selectHzZuciScore;
    }

    public Integer getWriteHzZuciScore() {
        return writeHzZuciScore;
    }

    public void setWriteHzZuciScore(Integer writeHzZuciScore) {
        this.writeHzZuciScore = writeHzZuciScore;
    }

}
