/*
 * A button whose text doubles as its download state. setText recolors the text and background for
 * each known state string. The click listener given by callers is stored and only called when the
 * text does not end in "中...", so clicks during downloading or unzipping are ignored. Each
 * constructor calls init, which installs the real listener on the superclass.
 */
package com.obnonia.primeschool.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obnonia.primeschool.R;

/**
 * 声音资源下载按钮
 */

public class AudioDownButton extends Button {

    /**
     * setText matches these strings exactly; any other text keeps the current colors.
     */
    public static final String STATE_TEXT_RE_DOWNLOAD = "重新下载";
    public static final String STATE_TEXT_NO_DOWNLOAD = "未下载";
    public static final String STATE_TEXT_UNCOM = "解压";
    public static final String STATE_TEXT_DOWNLOAD_ING = "下载中...";
    public static final String STATE_TEXT_UNCOM_ING = "解压中...";
    public static final String STATE_TEXT_DOWNLOAD_ED = "已下载";

    private OnClickListener clickListener;

    public AudioDownButton(Context context) {
        super(context);
        init();
    }

    public AudioDownButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AudioDownButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Goes to the superclass because this class's setOnClickListener only stores the listener.
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Matches STATE_TEXT_DOWNLOAD_ING and STATE_TEXT_UNCOM_ING, the two in-progress
                // states.
                if (getText().toString().endsWith("中...")) {
                } else {
                    if (clickListener != null) clickListener.onClick(v);
                }
            }
        });
    }

    /**
     * 设置文字的美化
     */
    @Override
    public void setText(CharSequence text, BufferType type) {
        String stateName = text.toString();
        //如果无变化，结束
        if (getText().toString().equals(stateName)) return;
        // Because of the early return, setting the same text again does not restyle the button.
        super.setText(text, type);

        // Text outside the known states falls to default and keeps the previous color and
        // background.
        switch (stateName) {
            case STATE_TEXT_RE_DOWNLOAD:
                setTextColor(getResources().getColor(android.R.color.holo_orange_dark));
                setBackgroundResource(R.drawable.shape_audio_down_btn_o);
                break;
            case STATE_TEXT_NO_DOWNLOAD:
                setTextColor(getResources().getColor(android.R.color.holo_red_light));
                setBackgroundResource(R.drawable.shape_audio_down_btn_r);
                break;
            case STATE_TEXT_DOWNLOAD_ING:
            // Both in-progress states share the gray style.
            case STATE_TEXT_UNCOM_ING:
                setTextColor(getResources().getColor(android.R.color.darker_gray));
                setBackgroundResource(R.drawable.shape_audio_down_btn_e);
                break;
            case STATE_TEXT_UNCOM:
                setTextColor(getResources().getColor(android.R.color.holo_blue_dark));
                setBackgroundResource(R.drawable.shape_audio_down_btn_b);
                break;
            case STATE_TEXT_DOWNLOAD_ED:
                setTextColor(getResources().getColor(android.R.color.holo_green_light));
                setBackgroundResource(R.drawable.shape_audio_down_btn_g);
                break;
            default:
                break;
        }
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // Stored rather than passed on, so the wrapper from init stays in place; with null, clicks
        // are still taken but nothing is called.
        this.clickListener = l;
    }
}
