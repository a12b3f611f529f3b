/*
 * Runs handwriting practice for one Word in a dialog. onCreate fills a header with the word's
 * radical, stroke count and structure, gives the word and its book and lesson ids to the
 * HandwritingView and the word to the RewardLionsView, and registers this dialog as the
 * handwriting view's result listener. showResult takes a JSON verdict, draws lions from its score
 * and plays a sound chosen by its wrong type. The play, clear, submit and close buttons all go
 * through onClick.
 */
package com.obnonia.primeschool.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obnonia.primeschool.R;
import com.obnonia.primeschool.model.Word;
import com.obnonia.primeschool.utils.MusicUtils;
import com.obnonia.primeschool.view.widget.HandwritingView;
import com.obnonia.primeschool.view.widget.IShowResultListener;
import com.obnonia.primeschool.view.widget.JudgeResult;
import com.obnonia.primeschool.view.widget.RewardLionsView;

/**
 * 写字练习的弹框
 */
public class WriteWordDialog extends Dialog implements View.OnClickListener, IShowResultListener {
    private HandwritingView handwritingView;
    private TextView mStyleView;
    private ImageButton mPlayBtn;
    private ImageButton mClearBtn;
    private TextView tvShow;
    private RewardLionsView rewardLionsView;
    private final Word word;
    private ImageButton submitBtn;
    private final int bookid;
    private final int lessonid;

    public WriteWordDialog(Context context, int themeResId, Word word, int bookId, int lessonId) {
        super(context, themeResId);
        this.word = word;
        this.bookid = bookId;
        this.lessonid = lessonId;
    }

    @Override
    public void showResult(String result) {
        // The verdict JSON becomes a JudgeResult; score and wrongType are read from its data part.
        JudgeResult judgeResult = new Gson().fromJson(result, JudgeResult.class);
        Log.e("AAA", result);
        rewardLionsView.drawLions(judgeResult.getData().getScore());
        // Each wrong type picks one sound: 0 depends on the score, 1 and any unlisted value share
        // the stroke-location sound, and 4 and 5 share the stroke sound.
        switch (judgeResult.getData().getWrongType()) {
            case 0:
                // 60 and up plays the right sound; 59 or lower plays the less-than-60 sound.
                if (judgeResult.getData().getScore() > 59) {
                    MusicUtils.getInstance().play(getContext(), R.raw.write_error_right);
                } else {
                    MusicUtils.getInstance().play(getContext(), R.raw.write_error_right_less60);
                }
                break;
            case 1:
                MusicUtils.getInstance().play(getContext(), R.raw.write_error_strokelocation);
                break;
            case 2:
                MusicUtils.getInstance().play(getContext(), R.raw.write_error_strokenum);
                break;
            case 3:
                MusicUtils.getInstance().play(getContext(), R.raw.write_error_strokeorder);
                break;
            case 4:
                MusicUtils.getInstance().play(getContext(), R.raw.write_error_stroke);
                break;
            case 5:
                MusicUtils.getInstance().play(getContext(), R.raw.write_error_stroke);
                break;
            default:
                MusicUtils.getInstance().play(getContext(), R.raw.write_error_strokelocation);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_write_word);
        tvShow = findViewById(R.id.tv_show);
        handwritingView = findViewById(R.id.txhanzi_tracingview);
        handwritingView.setShowResultListener(this);
        mPlayBtn = findViewById(R.id.txhanzi_play);
        mClearBtn = findViewById(R.id.txhanzi_clear);
        findViewById(R.id.dialog_close).setOnClickListener(this);
        rewardLionsView = findViewById(R.id.mh_rewardlion);
        mPlayBtn.setOnClickListener(this);
        mClearBtn.setOnClickListener(this);
        handwritingView.setWordStr(word.getName(), bookid, lessonid);
        handwritingView.setWord(word);
        rewardLionsView.setWord(word);
        mStyleView = findViewById(R.id.word_style);
        String strokeCount = word.getStrokeCount();
        String struct =word.getStruct();
        // With radical 木, stroke count 4 and structure 独体 this reads 【木部】【4画】【独体结构】.
        String text = "【" + word.getRadical() + "部】【" + strokeCount + "画】【" + struct + "结构】";
        mStyleView.setText(text);
        submitBtn = findViewById(R.id.txhanzi_submit);
        submitBtn.setOnClickListener(this);
        handwritingView.setTouchable(true);
        mClearBtn.setVisibility(View.VISIBLE);
        submitBtn.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txhanzi_play:
                MusicUtils.getInstance().play(getContext(), R.raw.write_prompt);
                // The pad is cleared first so the demonstration plays on empty paper.
                handwritingView.clearPaint();
                handwritingView.beginRunFlash();
                break;
            case R.id.txhanzi_clear:
                MusicUtils.getInstance().play(getContext(), R.raw.write_tryit);
                // Clearing resets the lions to zero and hides them, wipes the strokes and empties
                // the text view, so the next try starts fresh.
                rewardLionsView.rewardLion(0);
                rewardLionsView.setVisibility(View.INVISIBLE);
                handwritingView.clearPaint();
                tvShow.setText("");
                break;
            case R.id.txhanzi_submit:
                handwritingView.submit();
                // The lions view is shown again here because clear hides it.
                rewardLionsView.setVisibility(View.VISIBLE);
                break;
            case R.id.dialog_close:
                this.dismiss();
                break;
            default:
                break;
        }
    }
}
