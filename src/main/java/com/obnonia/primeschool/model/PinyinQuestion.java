/*
 * Plain two-option question bean, with a no-argument constructor for filling one field at a time
 * and a full constructor for hard-coded data. word and sentence can be set but have no getters
 * here.
 */
package com.obnonia.primeschool.model;

/**
 * 一道二选一的题：word 出现在 sentence 中，answer 为 1 表示 optionA 正确，2 表示 optionB 正确。
 * 对应内容库 PinyinQuestionBank 表的一行。
 */
public class PinyinQuestion {
    private String word;
    private String sentence;
    private String optionA;
    private String optionB;
    private int answer;

    public PinyinQuestion() {
    }

    public PinyinQuestion(String word, String sentence, String optionA, String optionB, int answer) {
        this.word = word;
        this.sentence = sentence;
        this.optionA = optionA;
        this.optionB = optionB;
        this.answer = answer;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public void setSentence(String sentence) {
        this.sentence = sentence;
    }

    public String getOptionA() {
        return optionA;
    }

    public void setOptionA(String optionA) {
        this.optionA = optionA;
    }

    public String getOptionB() {
        return optionB;
    }

    public void setOptionB(String optionB) {
        this.optionB = optionB;
    }

    /**
     * Returns the raw int; nothing here limits it to 1 or 2, and an instance built with the
     * no-argument constructor holds 0 until setAnswer is called. Example: answer 2 with optionB
     * "dǐng" means "dǐng" is the correct choice.
     */
    public int getAnswer() {
        return answer;
    }

    public void setAnswer(int answer) {
        this.answer = answer;
    }
}
