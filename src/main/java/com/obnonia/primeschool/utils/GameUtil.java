/*
 * Shows the two dialogs of the disappear game, the mode chooser and the start dialog, on a given
 * activity. Each dialog uses the kdialog style and gets a fullscreen window flag before it is
 * shown. Neither is shown when the activity is already finishing.
 */
package com.obnonia.primeschool.utils;

import android.app.Activity;
import android.app.Dialog;
import android.view.WindowManager;

import com.obnonia.primeschool.R;
import com.obnonia.primeschool.view.dialog.DisappearGameChooseTypeDialog;
import com.obnonia.primeschool.view.dialog.DisappearStartGameDialog;

public class GameUtil {

    /**
     * 玩消灭游戏前确定选择游戏模式对话框
     */
    public static void showDisappearGameChooseTypeDialog(final Activity activity) {
        final Dialog dialog = new DisappearGameChooseTypeDialog(activity, R.style.kdialog);
        // The window can be null, so the fullscreen flag is set only when one exists.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // When the activity is finishing the dialog is built but never shown.
        if (!activity.isFinishing()) {//Activity 未结束才显示
            dialog.show();
        }
    }

    /**
     * 开始消灭游戏前的对话框
     */
    public static void showStartDisappearGameDialog(final Activity activity, int type) {
        // type is passed to the start dialog unchanged; this helper does not read it.
        final Dialog dialog = new DisappearStartGameDialog(activity, R.style.kdialog, type);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        if (!activity.isFinishing()) {//Activity 未结束才显示
            dialog.show();
        }
    }
}
