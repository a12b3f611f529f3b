/*
 * Dialog base whose subclasses assign contentView after construction. The first show installs it,
 * pins the window to the bottom edge and stretches it to full width. Later shows skip that setup.
 */
package com.obnonia.primeschool.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.obnonia.primeschool.R;

/**
 * 从底部弹出、占满宽度的弹框。子类在构造后给 contentView 赋值，第一次 show 时装上
 */
public class BottomDialog extends Dialog {

    protected Context context;
    protected View contentView;
    private boolean contentSet = false;

    public BottomDialog(Context context) {
        super(context, R.style.kdialog);
        this.context = context;
    }

    @Override
    public void show() {
        // If contentView is still null, the dialog shows with no content and the setup is tried
        // again on the next show.
        if (!contentSet && contentView != null) {
            setContentView(contentView);
            contentSet = true;
            // Gravity and size are applied after setContentView has attached the content.
            Window window = getWindow();
            if (window != null) {
                window.setGravity(Gravity.BOTTOM);
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
        super.show();
    }
}
