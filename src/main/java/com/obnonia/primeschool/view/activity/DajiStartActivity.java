/*
 * Intro screen shared by several character games, where the intent's "type" extra chooses which
 * game. initViews must run before initData and initListener, since both use the views it looks up.
 * initData sets the titles, background and progress text for the chosen type, reading stored
 * counts from the "gameInfo" preferences. The start button opens the matching game activity,
 * passes the type on and then calls ChuangguanSpUtil.setHasChuangguan.
 */
package com.obnonia.primeschool.view.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.obnonia.primeschool.R;
import com.obnonia.primeschool.utils.ChuangguanSpUtil;

public class DajiStartActivity extends BaseActivity implements View.OnClickListener {

    private Button start;
    private TextView title;
    private TextView secondTitle;
    private TextView timu;
    private ConstraintLayout parent;
    private ImageView back;
    private String type;
    private TextView integral;
    private ConstraintLayout toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_start);

        initViews();
        initData();
        initListener();

    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

    }
    /**
     * 初始化参数
     */
    private void initData() {
        // type is compared by calling equals on the extra itself, so the caller must supply it. A
        // value matching none of the branches below keeps the layout's own texts and background.
        type = getIntent().getStringExtra("type");
        if(type.equals("打假")) {
            title.setText("汉字打假");
            secondTitle.setText("点击您认为正确的一项");
            // The 打假 mode hides the integral view and sets no timu text, so no progress count is
            // shown.
            integral.setVisibility(View.GONE);
            parent.setBackgroundResource(R.drawable.bg_hanzidajia);

        } else if(type.equals("同音") || type.equals("写汉字")) {
            SharedPreferences sp = getSharedPreferences("gameInfo", MODE_PRIVATE);
            if(type.equals("同音")) {

                // Each game keeps its own counter in gameInfo, and a key never stored reads as 0,
                // so a first visit shows "已通过0关".
                int level = sp.getInt("同音字大消除", 0);
                timu.setText("已通过" + level + "关");
                title.setText("同音字消消乐");
                secondTitle.setText("点击消除相同读音的文字");
            } else {

                int level = sp.getInt("写汉字", 0);
                timu.setText("已通过" + level + "关");
                title.setText("写汉字");
                secondTitle.setText("根据给出的读音写出正确的字符");
            }

            integral.setVisibility(View.GONE);
            parent.setBackgroundResource(R.drawable.bg_xiaoxiaole);
        } else if(type.equals("火眼金睛")) {
            // In this mode the titles and timu are cleared rather than hidden, and the integral
            // view shows the stored streak instead, 0 if absent.
            title.setText("");
            secondTitle.setText("");
            timu.setText("");
            start.setBackgroundResource(R.drawable.btn_01);
            parent.setBackgroundResource(R.drawable.bg_index);
            SharedPreferences sp = getSharedPreferences("gameInfo", MODE_PRIVATE);
            int success = sp.getInt("火眼金睛", 0);
            integral.setText("连续答对题数：" + success);


        }
    }

    /**
     * 设置监听
     */
    private void initListener() {
        start.setOnClickListener(this);
        back.setOnClickListener(this);
    }

    /**
     * 获取控件
     */
    private void initViews() {
        start = findViewById(R.id.start);
        title = findViewById(R.id.title);
        secondTitle = findViewById(R.id.second_title);
        timu = findViewById(R.id.timu);
        parent = findViewById(R.id.parent);
        back = findViewById(R.id.back);
        integral = findViewById(R.id.integral);
        toolbar = findViewById(R.id.toolbar);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.start:
                // Start opens a game only for 同音, 火眼金睛 and 写汉字; 同音 forwards the received type,
                // while the other two pass a literal equal to it. setHasChuangguan is called after
                // startActivity in each case, and this screen stays on the back stack under the
                // game.
                if(type.equals("同音")) {
                    Intent intent = new Intent(DajiStartActivity.this, XiaoYinGameActivity.class);
                    intent.putExtra("type", type);
                    startActivity(intent);
                    ChuangguanSpUtil.setHasChuangguan(DajiStartActivity.this);
                } else if(type.equals("火眼金睛")){
                    Intent intent = new Intent(DajiStartActivity.this, FireEyeGameActivity.class);
                    intent.putExtra("type", "火眼金睛");
                    startActivity(intent);
                    ChuangguanSpUtil.setHasChuangguan(DajiStartActivity.this);
                } else if(type.equals("写汉字")) {
                    Intent intent = new Intent(DajiStartActivity.this, WriteGameActivity.class);
                    intent.putExtra("type", "写汉字");
                    startActivity(intent);
                    ChuangguanSpUtil.setHasChuangguan(DajiStartActivity.this);
                }
                break;
            case R.id.back:
                finish();
                break;
        }
    }
}
