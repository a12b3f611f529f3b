/*
 * Holds one sentence's position, duration, score and per-word results as plain public fields.
 */
package com.obnonia.primeschool.ise.entity;

import java.util.ArrayList;

public class Sentence {
    public int index;
    public int time_len;
    public int beg_pos;
    public int end_pos;
    public float total_score;
    public int word_count;
    public String content;
    public ArrayList<Word> words;
}
