/*
 * Carries one character's recorded strokes as a plain object: the character, its position, three
 * int arrays and a stroke-point count. The constructor and setters keep the caller's array
 * references, so later changes to those arrays show through this object. toString prints each
 * array with Arrays.toString.
 */
package com.obnonia.primeschool.model;

import java.util.Arrays;

public class WordJson {

    String word;
    int position;
    int[] xArr;
    int[] yArr;
    int[] lastArr;
    int biHuaPoint;

    /**
     * All six values are required at construction, and no check ties the three arrays to the same
     * length.
     */
    public WordJson(String word, int position, int[] xArr, int[] yArr, int[] lastArr, int biHuaPoint) {
        this.word = word;
        this.position = position;
        this.xArr = xArr;
        this.yArr = yArr;
        this.lastArr = lastArr;
        this.biHuaPoint = biHuaPoint;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int[] getxArr() {
        return xArr;
    }

    public void setxArr(int[] xArr) {
        this.xArr = xArr;
    }

    public int[] getyArr() {
        return yArr;
    }

    public void setyArr(int[] yArr) {
        this.yArr = yArr;
    }

    public int[] getLastArr() {
        return lastArr;
    }

    public void setLastArr(int[] lastArr) {
        this.lastArr = lastArr;
    }

    public int getBiHuaPoint() {
        return biHuaPoint;
    }

    public void setBiHuaPoint(int biHuaPoint) {
        this.biHuaPoint = biHuaPoint;
    }

    @Override
    public String toString() {
        // Arrays.toString prints a null array as null instead of throwing, so partly filled
        // objects can still be logged.
        return "WordJson{" +
                "word='" + word + '\'' +
                ", position=" + position +
                ", xArr=" + Arrays.toString(xArr) +
                ", yArr=" + Arrays.toString(yArr) +
                ", lastArr=" + Arrays.toString(lastArr) +
                ", biHuaPoint=" + biHuaPoint +
                '}';
    }
}
