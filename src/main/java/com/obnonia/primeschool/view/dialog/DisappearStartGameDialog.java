/*
 * Lets the player choose a difficulty before an elimination game starts, for a mode fixed when the
 * dialog was built. A difficulty button starts DisappearGameActivity with the mode and difficulty
 * as extras. "Change type" goes back to the mode chooser through GameUtil. The two dialogs send
 * the player back and forth until a game is launched.
 */
package com.obnonia.primeschool.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.obnonia.primeschool.R;
import com.obnonia.primeschool.utils.GameUtil;
import com.obnonia.primeschool.view.activity.DisappearGameActivity;

/**
 * 开始消消乐前的弹框：显示当前模式，选难度（简单、中等、困难）后以
 * extraType、extraDifficulty 打开 DisappearGameActivity；“换模式”转到选模式弹框。
 */
public class DisappearStartGameDialog extends Dialog implements View.OnClickListener {

    /**
     * Indexed directly by type, so the order must match the type values: pinyin, same-sound,
     * phrase.
     */
    private static final int[] TYPE_NAMES = {R.string.disappear_type_pinyin,
            R.string.disappear_type_tongyin, R.string.disappear_type_phrase};

    private final Activity activity;
    private final int type;

    public DisappearStartGameDialog(Activity activity, int themeResId, int type) {
        super(activity, themeResId);
        this.activity = activity;
        this.type = type;
        // The mode label is then set from TYPE_NAMES[type], so type must be 0, 1 or 2 or
        // construction throws.
        setContentView(R.layout.dialog_disappear_start_game);
        ((TextView) findViewById(R.id.tv_disappear_type)).setText(TYPE_NAMES[type]);
        findViewById(R.id.btn_difficulty_easy).setOnClickListener(this);
        findViewById(R.id.btn_difficulty_medium).setOnClickListener(this);
        findViewById(R.id.btn_difficulty_highly).setOnClickListener(this);
        findViewById(R.id.btn_disappear_change_type).setOnClickListener(this);
        findViewById(R.id.dialog_close).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Always dismissed first; every path below either starts a game, opens the mode chooser or
        // does nothing.
        dismiss();
        int difficulty;
        switch (v.getId()) {
            case R.id.btn_difficulty_easy:
                difficulty = DisappearGameActivity.DIFFICULTY_EASY;
                break;
            case R.id.btn_difficulty_medium:
                difficulty = DisappearGameActivity.DIFFICULTY_MEDIUM;
                break;
            case R.id.btn_difficulty_highly:
                difficulty = DisappearGameActivity.DIFFICULTY_HIGHLY;
                break;
            case R.id.btn_disappear_change_type:
                // Returns instead of breaking, so no game is started and no difficulty value is
                // needed.
                GameUtil.showDisappearGameChooseTypeDialog(activity);
                return;
            // The close button lands here and only dismisses.
            default:
                return;
        }
        // Reached only from the three difficulty cases, each of which has assigned difficulty.
        activity.startActivity(new Intent(activity, DisappearGameActivity.class)
                .putExtra(DisappearGameActivity.EXTRA_TYPE, type)
                .putExtra(DisappearGameActivity.EXTRA_DIFFICULTY, difficulty));
    }
}
