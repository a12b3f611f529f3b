/*
 * Splash screen that plays a welcome sound, starts the database and asset copies, and loads the
 * user's study status. It opens MainActivity once both a 4-second timer and the database copy have
 * reported in. Both signals arrive as messages on the same handler, which sets one flag per
 * message.
 */
package com.obnonia.primeschool.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;

import com.obnonia.primeschool.R;
import com.obnonia.primeschool.model.WordStudyStatusUtil;
import com.obnonia.primeschool.utils.DeviceUtil;
import com.obnonia.primeschool.utils.MusicUtils;

public class LoadingActivity extends Activity{
    private boolean isTimeUp = false;
    private boolean isCopyDBFinish = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);

        copyData();
        // 已登录的用户在启动时载入学习状态，首页的进度条才有数
        WordStudyStatusUtil.getWordStudyStatusFromBmob(this);

        MusicUtils.getInstance().play(this, R.raw.welcome);

        // 延迟4秒跳页
        handler.sendEmptyMessageDelayed(1, 4000);
    }

    private void copyData() {
        // The handler is passed along so the copy can report back; message 2 is the only path that
        // sets isCopyDBFinish. The handler field is assigned when the activity is constructed, so
        // it is already set here even though it is declared further down.
        DeviceUtil.copyDataBase(this, handler);

        DeviceUtil.copyAssetFile(this);
    }

    // 计时结束且数据库复制完成后进入主页
    private final Handler handler = new Handler(){
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what){
                case 1:
                    isTimeUp = true;
                    break;
                case 2:
                    isCopyDBFinish = true;
                    break;
            }
            // The two messages may arrive in either order; whichever comes second triggers the
            // move. isTimeUp is set by the 4000 ms message.
            if(isTimeUp && isCopyDBFinish){
                Intent intent = new Intent(LoadingActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Dropping pending messages stops the delayed timer message from opening MainActivity
        // after the splash screen is gone.
        handler.removeCallbacksAndMessages(null);
        MusicUtils.getInstance().stop();
        super.onDestroy();
    }
}
