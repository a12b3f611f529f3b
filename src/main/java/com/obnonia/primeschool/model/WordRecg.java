/*
 * Stores one handwriting attempt as a BmobObject: when it was made, by which phone, the character
 * and its unicode, the stroke points as text, and the score and algorithm results. Per the field
 * comments, coordinates are held as space-separated strings rather than arrays, so callers must
 * split and parse them. Fields are package-visible, so classes in this package can read them
 * without the getters.
 */
package com.obnonia.primeschool.model;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.datatype.BmobDate;

public class WordRecg extends BmobObject {

    //生产时间
    BmobDate time;
    //分数
    int score;

    //电话号码
    String phone;
    //写的字
    String word;

    /**
     * This is kept as a String separate from word, and nothing here derives one from the other.
     */
    String unicode;
    //x分量 空格
    String xpoints;

    // y分量 空格
    String ypoints;

    //是否是笔画尾 最后的笔画也算尾
    String isLastArr;

    //真正的笔画位置  用来绘制笔画标注的点  0,1,4.
    int bihuaPointCount;

    //三步算法匹配结果
    int kc3jResult;

    /**
     * Like score, bihuaPointCount and kc3jResult, this primitive reads 0 until set, so an unset
     * result cannot be told apart from a stored 0.
     */
    int bihuaResult;

    public BmobDate getTime() {
        return time;
    }

    public void setTime(BmobDate time) {
        this.time = time;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public String getUnicode() {
        return unicode;
    }

    public void setUnicode(String unicode) {
        this.unicode = unicode;
    }

    public String getXpoints() {
        return xpoints;
    }

    public void setXpoints(String xpoints) {
        this.xpoints = xpoints;
    }

    public String getYpoints() {
        return ypoints;
    }

    public void setYpoints(String ypoints) {
        this.ypoints = ypoints;
    }

    public String getIsLastArr() {
        return isLastArr;
    }

    public void setIsLastArr(String isLastArr) {
        this.isLastArr = isLastArr;
    }

    public int getBihuaPointCount() {
        return bihuaPointCount;
    }

    public void setBihuaPointCount(int bihuaPointCount) {
        this.bihuaPointCount = bihuaPointCount;
    }

    public int getKc3jResult() {
        return kc3jResult;
    }

    public void setKc3jResult(int kc3jResult) {
        this.kc3jResult = kc3jResult;
    }

    public int getBihuaResult() {
        return bihuaResult;
    }

    public void setBihuaResult(int bihuaResult) {
        this.bihuaResult = bihuaResult;
    }
}
