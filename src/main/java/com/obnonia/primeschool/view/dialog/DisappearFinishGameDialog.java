/*
 * Shows the end-of-game result for the elimination game. It displays the score and a "new record"
 * hint. The layout is built in the constructor rather than in onCreate, so setNewScore can be
 * called as soon as the dialog exists, even before it is shown. Every button closes the dialog and
 * then passes the clicked view to the caller's listener, which tells the buttons apart by id.
 */
package com.obnonia.primeschool.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.obnonia.primeschool.R;

/**
 * 消消乐结束弹框：显示本局得分（打破纪录时另有提示），提供再来一局、离开和关闭。
 * 点任一按钮先关闭弹框，再把点击交给调用方（按 id 区分）。
 */
public class DisappearFinishGameDialog extends Dialog implements View.OnClickListener {

    private final TextView scoreTv;
    private final TextView breakScoreTv;
    /**
     * May be null; clicks then only dismiss the dialog.
     */
    private final View.OnClickListener btnClickListener;

    public DisappearFinishGameDialog(Context context, int themeResId, int score, boolean breakScore,
                                     View.OnClickListener onClickListener) {
        super(context, themeResId);
        this.btnClickListener = onClickListener;
        setContentView(R.layout.dialog_disappear_finish_game);
        scoreTv = findViewById(R.id.tv_game_finish_score);
        breakScoreTv = findViewById(R.id.tv_game_finish_break_score);
        findViewById(R.id.dialog_close).setOnClickListener(this);
        findViewById(R.id.btn_game_leave).setOnClickListener(this);
        findViewById(R.id.btn_game_again).setOnClickListener(this);
        // Applies the initial score through the same path a later update uses, so the hint
        // visibility is always set explicitly.
        setNewScore(score, breakScore);
    }

    /**
     * 更新得分；breakScore 为 true 时显示“新纪录”提示
     */
    public void setNewScore(int score, boolean breakScore) {
        scoreTv.setText(String.valueOf(score));
        breakScoreTv.setVisibility(breakScore ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Dismissed before forwarding, so a listener that opens another dialog or a new screen
        // does not have this one left on top; the close button is forwarded too.
        dismiss();
        if (btnClickListener != null) {
            btnClickListener.onClick(v);
        }
    }
}
