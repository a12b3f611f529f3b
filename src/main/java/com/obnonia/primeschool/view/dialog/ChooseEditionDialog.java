/*
 * Dialog offering three editions. The constructor inflates it, marks the entry matching the passed
 * edition as selected, and sends every view's click to onClick. Tapping an edition saves it
 * through SPUtil before notifying the listener, so the listener already reads the new value from
 * SPUtil. The close view only dismisses.
 */
package com.obnonia.primeschool.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.obnonia.primeschool.R;
import com.obnonia.primeschool.utils.SPUtil;
import com.obnonia.primeschool.view.activity.SettingActivity;

/**
 * 教材版本选择：点中一个版本即保存到 SPUtil（之后读到的课本、课文和生字都是该版本的），
 * 再通知调用方并关闭。
 */
public class ChooseEditionDialog extends Dialog implements View.OnClickListener {

    private final OnEditionChangeListener listener;

    public ChooseEditionDialog(Context context, int edition, OnEditionChangeListener listener) {
        super(context, R.style.kdialog);
        this.listener = listener;
        setContentView(R.layout.dialog_choose_edition);
        findViewById(R.id.tv_edition_rjb).setOnClickListener(this);
        findViewById(R.id.tv_edition_yws).setOnClickListener(this);
        findViewById(R.id.tv_edition_ccb).setOnClickListener(this);
        findViewById(R.id.dialog_close).setOnClickListener(this);
        // 当前版本显示为选中状态
        findViewById(R.id.tv_edition_rjb).setSelected(edition == SettingActivity.EDITION_RJB);
        findViewById(R.id.tv_edition_yws).setSelected(edition == SettingActivity.EDITION_YWS);
        findViewById(R.id.tv_edition_ccb).setSelected(edition == SettingActivity.EDITION_CCB);
    }

    @Override
    public void onClick(View v) {
        int nowEdition;
        switch (v.getId()) {
            case R.id.tv_edition_rjb:
                nowEdition = SettingActivity.EDITION_RJB;
                break;
            case R.id.tv_edition_yws:
                nowEdition = SettingActivity.EDITION_YWS;
                break;
            case R.id.tv_edition_ccb:
                nowEdition = SettingActivity.EDITION_CCB;
                break;
            // Any other id, which is the close view here, dismisses without saving or notifying.
            default:
                dismiss();
                return;
        }
        // Saved and reported even when the tapped edition equals the current one.
        SPUtil.setEdition(getContext(), nowEdition);
        // The listener may be null, in which case the choice is only saved.
        if (listener != null) {
            listener.OnEditionChange(nowEdition);
        }
        dismiss();
    }

    /**
     * The method name starts with an uppercase letter, and implementers must override
     * OnEditionChange exactly as spelled.
     */
    public interface OnEditionChangeListener {
        void OnEditionChange(int nowEdition);
    }
}
