/*
 * Lets the player pick one of three elimination-game modes. Any click closes this dialog first. A
 * mode button then hands the matching type constant to GameUtil, which shows the difficulty dialog
 * for that mode. The close button only dismisses.
 */
package com.obnonia.primeschool.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.obnonia.primeschool.R;
import com.obnonia.primeschool.utils.GameUtil;
import com.obnonia.primeschool.view.activity.DisappearGameActivity;

/**
 * 消消乐选模式：字与拼音、字与同音字、字与组词中的另一个字；选中后转到开始弹框选难度。
 */
public class DisappearGameChooseTypeDialog extends Dialog implements View.OnClickListener {

    /**
     * Kept because the next dialog is opened against the activity, not against this dialog.
     */
    private final Activity activity;

    public DisappearGameChooseTypeDialog(Activity activity, int themeResId) {
        super(activity, themeResId);
        this.activity = activity;
        setContentView(R.layout.dialog_disappear_choose_type);
        findViewById(R.id.btn_type_pinyin).setOnClickListener(this);
        findViewById(R.id.btn_type_tongyin).setOnClickListener(this);
        findViewById(R.id.btn_type_phrase).setOnClickListener(this);
        findViewById(R.id.dialog_close).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dismissed for every button, close included, so only one game dialog is visible at a
        // time.
        dismiss();
        switch (v.getId()) {
            case R.id.btn_type_pinyin:
                GameUtil.showStartDisappearGameDialog(activity, DisappearGameActivity.TYPE_PIN_YIN);
                break;
            case R.id.btn_type_tongyin:
                GameUtil.showStartDisappearGameDialog(activity, DisappearGameActivity.TYPE_TONG_YIN);
                break;
            case R.id.btn_type_phrase:
                GameUtil.showStartDisappearGameDialog(activity, DisappearGameActivity.TYPE_PHRASE);
                break;
            default:
                break;
        }
    }
}
