/*
 * Holds one word's text, symbol, positions, duration, score and its Syll list as plain public
 * fields.
 */
package com.obnonia.primeschool.ise.entity;

import java.util.ArrayList;

public class Word {
    public String content;
    public String symbol;
    public int beg_pos;
    public int end_pos;
    public int index;
    public int time_len;
    public int global_index;
    public int dp_message;
    public float total_score;
    public ArrayList<Syll> sylls;
}
