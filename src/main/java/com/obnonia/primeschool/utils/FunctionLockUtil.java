/*
 * Tracks a use count per learning function for each day through SPUtil, keyed by function type and
 * the yyyy-MM-dd date. It also shows a dialog telling the user a function has run out. A day with
 * no stored count starts at 10, and addToDayCount reads that value, adds to it and stores the
 * result. One FunctionType is also held in a static field shared by all callers.
 */
package com.obnonia.primeschool.utils;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.obnonia.primeschool.R;
import com.obnonia.primeschool.view.dialog.DefaultDialog;

import java.text.SimpleDateFormat;

public class FunctionLockUtil {
    public static int getToDayCount(Context context, FunctionType type){
        // The date string is part of the key, so a new day reads -1 and starts over at 10 whatever
        // was left the day before.
        int count = SPUtil.getFunctionLockCount(context, type,
                new SimpleDateFormat("yyyy-MM-dd").format(System.currentTimeMillis()));
        if(count == -1){//今天还没有记录，初始化为 10 次
            count = 10;
            setToDayCount(context, type, count);
        }
        return count;
    }

    public static void addToDayCount(Context context, FunctionType type, int add){
        // No bounds are applied, so the stored count can fall below zero or rise above 10.
        int count = getToDayCount(context, type) + add;
        setToDayCount(context, type, count);
    }

    private static void setToDayCount(Context context, FunctionType type, int count){
        SPUtil.setFunctionLockCount(context, type,
                new SimpleDateFormat("yyyy-MM-dd").format(System.currentTimeMillis()), count);
    }

    public enum FunctionType{
        KZRY, TYRZ, TXHZ, READ, WRITE
    }

    /**
     * Shared across every caller until setType runs again; it is null before the first call.
     */
    private static FunctionType type;

    public static FunctionType getType() {
        return type;
    }

    public static void setType(FunctionType type) {
        FunctionLockUtil.type = type;
    }

    /**
     * 判断是否是会员，目前总是返回 true
     */
    public static boolean isVip(Context context) {
        return true;
    }


    /**
     * 显示功能次数不足的弹窗
     */
    public static void showShareGetCountDialog(final Context context, FunctionType type) {

        String function = "";
        // A type with no case leaves the label empty, so the message shows nothing where the
        // asterisk was.
        switch (type) {
            case KZRY:
                function = "看字认音";
                break;
            case TYRZ:
                function = "听音认字";
                break;
            case TXHZ:
                function = "听写汉字";
                break;
            case READ:
                function = "读音评测";
                break;
            case WRITE:
                function = "书写评测";
                break;
            default:
                break;
        }

        // The button bar is inflated without a parent so the dialog's setView can place it.
        View btnBar = LayoutInflater.from(context).inflate(R.layout.dialog_function_nulock_btn_bar, null, false);
        Button   btn_share  = ((Button) btnBar.findViewById(R.id.btn_share));
        Button   btn_vip    = ((Button) btnBar.findViewById(R.id.btn_vip));

        final DefaultDialog dialog = new DefaultDialog.Builder(context)
                .setTitle(R.string.function_lock_dialog_title)
                .setMessage(context.getResources().getString(R.string.function_lock_dialog_message)
                        .replace("*", function))
                .setView(btnBar)
                .create();

        // Both buttons only dismiss the dialog.
        btn_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btn_vip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // The context is cast to Activity, so passing any other Context throws ClassCastException
        // before the finishing check.
        if (!((Activity) context).isFinishing()) {//Activity 未结束才显示
            dialog.show();

        }
    }


}
