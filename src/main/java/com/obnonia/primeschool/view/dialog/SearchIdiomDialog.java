/*
 * Shows the result of an idiom question in one reusable, non-cancelable dialog whose layout has a
 * right-or-wrong section and a finish section. showRight, showWrong and showFinish each open it
 * and switch which parts are visible, the text and the sound. Every button goes through onClick,
 * which closes the dialog except for the dictionary button and then passes the view on to the
 * caller's listener, which tells the buttons apart by id.
 */
package com.obnonia.primeschool.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnonia.primeschool.R;
import com.obnonia.primeschool.utils.MusicUtils;

/**
 * 成语题目的结果弹框（正确、错误、完成）
 */
public class SearchIdiomDialog extends Dialog implements View.OnClickListener {

    private LinearLayout rightOrWrongLl; // 包含正确或错误的布局
    private TextView msgTv; // 回答正确或错误的提示
    private Button dictionaryBtn; // 查看字典按钮（正确或错误都有此按钮）
    private Button wrongTryBtn; // 再试一试按钮（仅错误时显示此按钮）
    private Button nextBtn; // 下一道按钮
    private LinearLayout finishLl; // 完成时显示的布局
    private TextView scoreTv; // 得分
    private Button leaveBtn; // 离开按钮
    private Button againBtn; // 再做一次按钮
    private final View.OnClickListener btnClickListener;

    public SearchIdiomDialog(Context context, View.OnClickListener onClickListener) {
        super(context, R.style.kdialog);
        this.btnClickListener = onClickListener;
        // Back and outside taps cannot close it, so the user leaves through a button.
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Dialog runs onCreate on the first show, so the views exist only after that; each show
        // method calls super.show before touching them.
        setContentView(R.layout.dialog_search_idiom);
        initView();
        setListener();
    }

    private void initView() {
        rightOrWrongLl = findViewById(R.id.ll_search_idiom_right_or_wrong);
        msgTv = findViewById(R.id.tv_search_idiom_right_or_wrong_msg);
        dictionaryBtn = findViewById(R.id.btn_search_idiom_dictionary);
        wrongTryBtn = findViewById(R.id.btn_search_idiom_wrong_try);
        nextBtn = findViewById(R.id.btn_search_idiom_next);
        finishLl = findViewById(R.id.ll_search_idiom_finish);
        scoreTv = findViewById(R.id.tv_search_idiom_finish_score);
        leaveBtn = findViewById(R.id.btn_search_idiom_finish_leave);
        againBtn = findViewById(R.id.btn_search_idiom_finish_again);
    }

    private void setListener() {
        dictionaryBtn.setOnClickListener(this);
        wrongTryBtn.setOnClickListener(this);
        nextBtn.setOnClickListener(this);
        leaveBtn.setOnClickListener(this);
        againBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The dictionary button keeps the result on screen while the caller handles it; every
        // other button closes the dialog first.
        if (v.getId() != R.id.btn_search_idiom_dictionary) {
            dismiss();
        }
        btnClickListener.onClick(v);
    }

    public void showRight() {
        super.show();
        rightOrWrongLl.setVisibility(View.VISIBLE);
        finishLl.setVisibility(View.GONE);
        // Try-again appears only for a wrong answer; the next button stays visible in both cases
        // and only the dictionary text differs.
        wrongTryBtn.setVisibility(View.GONE);
        msgTv.setText(getContext().getString(R.string.search_idiom_dialog_right));
        dictionaryBtn.setText(getContext().getString(R.string.search_idiom_dialog_right_dictionary));
        MusicUtils.getInstance().play(getContext(), R.raw.listen_error_right);
    }

    public void showWrong() {
        super.show();
        rightOrWrongLl.setVisibility(View.VISIBLE);
        finishLl.setVisibility(View.GONE);
        wrongTryBtn.setVisibility(View.VISIBLE);
        msgTv.setText(getContext().getString(R.string.search_idiom_dialog_wrong));
        dictionaryBtn.setText(getContext().getString(R.string.search_idiom_dialog_wrong_dictionary));
        MusicUtils.getInstance().play(getContext(), R.raw.write_result_someright);
    }

    public void showFinish(int score) {
        super.show();
        rightOrWrongLl.setVisibility(View.GONE);
        finishLl.setVisibility(View.VISIBLE);
        scoreTv.setText(String.valueOf(score));
        // Only a score of exactly 100 plays the all-right sound; any other score, such as 90,
        // plays the some-right sound.
        MusicUtils.getInstance().play(getContext(), score == 100 ? R.raw.listen_result_allright : R.raw.listen_result_someright);
    }
}
