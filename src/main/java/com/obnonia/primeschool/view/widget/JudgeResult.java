/*
 * Gson model for HandwritingView's JSON grade; fields are filled by reflection, so it has only
 * getters.
 */
package com.obnonia.primeschool.view.widget;

/**
 * 手写评判结果（Gson 模型），JSON：{"data":{"score":…,"wrongType":…}}
 */
public class JudgeResult {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        /** 0-100 */
        private int score;
        /** 0 写对；1 字形（笔画位置）不对；2 笔画数不对 */
        private int wrongType;

        public int getScore() {
            return score;
        }

        public int getWrongType() {
            return wrongType;
        }
    }
}
