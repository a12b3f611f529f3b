/*
 * Receives HandwritingView grading results as a JSON string.
 */
package com.obnonia.primeschool.view.widget;

/**
 * 手写评判结果的回调，result 为 JSON：{"data":{"score":…,"wrongType":…}}，可解析为 JudgeResult
 */
public interface IShowResultListener {
    void showResult(String result);
}
