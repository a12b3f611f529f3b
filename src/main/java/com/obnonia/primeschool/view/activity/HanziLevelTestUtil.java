/*
 * Shows a grade-choice dialog for the character level test and sends the child to the matching
 * test screen. One click listener serves all four controls and branches on the clicked view's id.
 * Close and cancel only dismiss the dialog. Each grade button first requires a signed-in Bmob
 * user, then picks a target activity and grade, and falls through to a shared launch block. The
 * dialog is dismissed only after the launch, so a login redirect leaves it open.
 */
package com.obnonia.primeschool.view.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import cn.bmob.v3.BmobUser;

import com.obnonia.primeschool.KsenseApp;
import com.obnonia.primeschool.R;
import com.obnonia.primeschool.constants.TestGradeConstant;
import com.obnonia.primeschool.constants.TestPartConstant;
import com.obnonia.primeschool.utils.UserUtil;

class HanziLevelTestUtil {

    public static void showTestDialog(final Context context) {
        final Dialog testDialog = new Dialog(context, R.style.kdialog);
        testDialog.setContentView(R.layout.dialog_test);

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                Class gotoClass = null;
                TestGradeConstant testGrade = null;
                switch (v.getId()) {
                    // Close and cancel share one branch, and returning here skips the launch block
                    // below, which would otherwise run with gotoClass still unset.
                    case R.id.dialog_close:
                    case R.id.btn_cancel:
                        testDialog.dismiss();
                        return;
                    case R.id.btn_first_grade:
                        // 点击“检测”按钮时，先检查是否已登录，如果没有登录，则先登录
                        if (BmobUser.getCurrentUser() == null) {
                            // 没有登录
                            UserUtil.login(context);
                            // Returning before dismiss keeps the dialog on screen while the login
                            // flow runs, so a grade can be picked again once signed in.
                            return;
                        }

                        gotoClass = TestXiaoxiaoleActivity.class;
                        testGrade = TestGradeConstant.FIRST_GRADE_TEST;
                        break;
                    case R.id.btn_second_grade:
                        // 点击“检测”按钮时，先检查是否已登录，如果没有登录，则先登录
                        if (BmobUser.getCurrentUser() == null) {
                            // 没有登录
                            UserUtil.login(context);
                            return;
                        }

                        gotoClass = TestKzryActivity.class;
                        testGrade = TestGradeConstant.SECOND_GRADE_TEST;
                        break;
                }

                // Both grade branches reach here with a class and a grade set. Every test starts
                // at part one, and the dialog closes only after the new screen has been requested.
                intent.setClass(context, gotoClass);
                intent.putExtra("EXTRA_GRADE", testGrade);
                intent.putExtra("EXTRA_TEST_PART", TestPartConstant.PART_ONE);
                context.startActivity(intent);
                testDialog.dismiss();
            }
        };

        // Each button's typeface is set through its Paint. The same listener is attached to all
        // four views, so the id switch above decides what each one does.
        Button firstGradeBtn = testDialog.findViewById(R.id.btn_first_grade);
        // 设置字体
        firstGradeBtn.getPaint().setTypeface(KsenseApp.katongTypeface);
        firstGradeBtn.setOnClickListener(onClickListener);

        Button secondGradeBtn = testDialog.findViewById(R.id.btn_second_grade);
        // 设置字体
        secondGradeBtn.getPaint().setTypeface(KsenseApp.katongTypeface);
        secondGradeBtn.setOnClickListener(onClickListener);

        Button cancelBtn = testDialog.findViewById(R.id.btn_cancel);
        // 设置字体
        cancelBtn.getPaint().setTypeface(KsenseApp.katongTypeface);
        cancelBtn.setOnClickListener(onClickListener);

        View closeDialogBtn = testDialog.findViewById(R.id.dialog_close);
        closeDialogBtn.setOnClickListener(onClickListener);

        //显示
        testDialog.show();
    }
}
