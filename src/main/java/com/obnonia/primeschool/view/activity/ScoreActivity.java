/*
 * Shows the user's study scores in a screen with a close button and a button that opens
 * BindActivity. On each start the per-book study counts are computed on a new thread and handed to
 * the ScoreView. On each resume the tip line shows the last sync time stored for the current user
 * id, or stays empty when none is stored.
 */
package com.obnonia.primeschool.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.Time;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obnonia.primeschool.KsenseApp;
import com.obnonia.primeschool.R;
import com.obnonia.primeschool.model.WordStudyStatusUtil;
import com.obnonia.primeschool.utils.KSyncStudyDetailUtil;
import com.obnonia.primeschool.utils.UserUtil;
import com.obnonia.primeschool.view.widget.ScoreView;

public class ScoreActivity extends Activity implements View.OnClickListener{
    private ScoreView scoreView;

    private TextView bindTip;

    private ImageButton mDialogClose;
    private ImageButton bindBtn;

    private TextView titleView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.activity_score);

    	UserUtil.login(getApplicationContext());
        mDialogClose = findViewById(R.id.dialog_close);
        mDialogClose.setOnClickListener(this);

        scoreView = findViewById(R.id.myscore);
        bindBtn = findViewById(R.id.bind_btn);
        bindBtn.setOnClickListener(this);

        bindTip = findViewById(R.id.bind_tip);

        titleView = findViewById(R.id.score_title_view);
        titleView.setTypeface(KsenseApp.katongTypeface);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A fresh thread is started on every onStart, so coming back to this screen recomputes the
        // counts; setScores is called from that same worker thread.
        new Thread(){
            @Override
            public void run() {
                int [] score = WordStudyStatusUtil.getAllBookStudyCount();
            	scoreView.setScores(score);
            }
        }.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_close:
                finish();
                break;
            case R.id.bind_btn:
                Intent i = new Intent();
                i.setClass(this, BindActivity.class);
                // Launches BindActivity with FLAG_ACTIVITY_NEW_TASK, so the task it opens in
                // follows that flag's rules rather than plainly stacking onto this activity.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        System.gc();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A stored time of 0 means no sync has been recorded; the tip starts red and switches to
        // green only when a time exists.
        long time = KSyncStudyDetailUtil.getSyncTime(this, UserUtil.getUserId());
        bindTip.setTextColor(0xFFCC0000);

        if (time != 0) {
            Time t = new Time();
            t.set(time);
            // Formats the time as year/month/day hour:minute in the default time zone and appends
            // it to the sync_tip text.
            String timeStr = t.format("%Y/%m/%d %H:%M");

            String tipTemplate = getResources().getString(R.string.sync_tip);
            bindTip.setText(tipTemplate + timeStr);
            bindTip.setTextColor(0xFF008000);
        } else {
            bindTip.setText("");
        }
    }

}
