/*
 * Carries counts and results from a recognition pass as a plain object that does not extend
 * BmobObject. Counts and scores are primitive ints that default to 0, and hand_words is the only
 * field that can be null. toString lists every field in declaration order, which makes it useful
 * for logging.
 */
package com.obnonia.primeschool.model;

public class RecgResult {

    //总空格数
    private int recg_num;

    //3步空格数
    private int kc3j_num;

    //3步的成绩
    private int kc3j_score;

    //单笔空格数
    private int gpen_num;

    //0 笔番号
    private int gpen_0;
    //1笔番号
    private int gpen_1;
    //2笔以上番号
    private int gpen_2;

    //抄写空格数
    private int hand_num;

    //抄写结果
    private String hand_words;

    public int getRecg_num() {
        return recg_num;
    }

    public void setRecg_num(int recg_num) {
        this.recg_num = recg_num;
    }

    public int getKc3j_num() {
        return kc3j_num;
    }

    public void setKc3j_num(int kc3j_num) {
        this.kc3j_num = kc3j_num;
    }

    public int getKc3j_score() {
        return kc3j_score;
    }

    public void setKc3j_score(int kc3j_score) {
        this.kc3j_score = kc3j_score;
    }

    public int getGpen_num() {
        return gpen_num;
    }

    public void setGpen_num(int gpen_num) {
        this.gpen_num = gpen_num;
    }

    public int getGpen_0() {
        return gpen_0;
    }

    public void setGpen_0(int gpen_0) {
        this.gpen_0 = gpen_0;
    }

    public int getGpen_1() {
        return gpen_1;
    }

    public void setGpen_1(int gpen_1) {
        this.gpen_1 = gpen_1;
    }

    public int getGpen_2() {
        return gpen_2;
    }

    public void setGpen_2(int gpen_2) {
        this.gpen_2 = gpen_2;
    }

    public int getHand_num() {
        return hand_num;
    }

    public void setHand_num(int hand_num) {
        this.hand_num = hand_num;
    }

    public String getHand_words() {
        return hand_words;
    }

    public void setHand_words(String hand_words) {
        this.hand_words = hand_words;
    }

    @Override
    public String toString() {
        // hand_words is wrapped in single quotes, so an empty result still shows as '' rather than
        // vanishing from the output.
        return "RecgResult{" +
                "recg_num=" + recg_num +
                ", kc3j_num=" + kc3j_num +
                ", kc3j_score=" + kc3j_score +
                ", gpen_num=" + gpen_num +
                ", gpen_0=" + gpen_0 +
                ", gpen_1=" + gpen_1 +
                ", gpen_2=" + gpen_2 +
                ", hand_num=" + hand_num +
                ", hand_words='" + hand_words + '\'' +
                '}';
    }
}
