/*
 * Only title and answer have getters; type and mission, the fields rows are queried by, have no
 * accessors here. The class does no parsing, so each game must split title by its own format.
 */
package com.obnonia.primeschool.model;

import cn.bmob.v3.BmobObject;

/**
 * Bmob row of a game question. The games query it by type ("同音字大消除", "火眼金睛", "写汉字")
 * and mission (the level as text, e.g. "2"). Title format per type: 同音字大消除 "字(pinyin):…"
 * boxes in homophone pairs; 火眼金睛 "optionA:optionB" with answer the right option; 写汉字 the
 * prompt, with answer the one character to write.
 */
public class GameQuestion extends BmobObject {
    private String type;
    private String mission;
    private String title;
    private String answer;

    public String getTitle() {
        return title;
    }

    public String getAnswer() {
        return answer;
    }
}
