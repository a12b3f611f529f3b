/*
 * Bean for one idiom row, filled field by field through setters; nothing is validated. cy, bushou,
 * head, ciyujs and tongyi can be set but have no getter, so they cannot be read back through this
 * class. The remaining fields have both accessors.
 */
package com.obnonia.primeschool.model;

/**
 * 成语词典的一条，对应内容库 Chengyu 表的一行。空的例句、语法可能是文字 "null"。
 */
public class Idiom {
    private String cy;//成语
    private String bushou;//部首
    private String head;
    private String pinyin;
    private String chengyujs;//词义
    private String cyfrom;//出处
    private String example;//例句
    private String yufa;//语法
    private String ciyujs;
    private String yinzhengjs;//引用
    private String tongyi;//同义
    private String fanyi;//反义

    public void setCy(String cy) {
        this.cy = cy;
    }

    public void setBushou(String bushou) {
        this.bushou = bushou;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public String getChengyujs() {
        return chengyujs;
    }

    public void setChengyujs(String chengyujs) {
        this.chengyujs = chengyujs;
    }

    public String getCyfrom() {
        return cyfrom;
    }

    public void setCyfrom(String cyfrom) {
        this.cyfrom = cyfrom;
    }

    /**
     * Returns the stored string unchanged. Code that shows it has to treat both Java null and the
     * four-letter text "null" as no example, and the same holds for getYufa.
     */
    public String getExample() {
        return example;
    }

    public void setExample(String example) {
        this.example = example;
    }

    public String getYufa() {
        return yufa;
    }

    public void setYufa(String yufa) {
        this.yufa = yufa;
    }

    public void setCiyujs(String ciyujs) {
        this.ciyujs = ciyujs;
    }

    public String getYinzhengjs() {
        return yinzhengjs;
    }

    public void setYinzhengjs(String yinzhengjs) {
        this.yinzhengjs = yinzhengjs;
    }

    public void setTongyi(String tongyi) {
        this.tongyi = tongyi;
    }

    public String getFanyi() {
        return fanyi;
    }

    public void setFanyi(String fanyi) {
        this.fanyi = fanyi;
    }
}
