/*
 * Runs a timed handwriting quiz: questions of type "写汉字" for one level are fetched from Bmob,
 * shuffled and shown one at a time while a 20-second CountDownTimer runs. The recognized character
 * arrives by broadcast into the show TextView, and the confirm button compares it with the current
 * answer and passes the outcome to judgeCorrect. judgeCorrect moves the question counter
 * timuIndex, the unlocked level mission and the replayed level tempMission, and saves progress in
 * the "gameInfo" preferences. It then raises an alert whose next-button label decides what the
 * alert's fade-out does. Picking a level in the grid sets tempMission and reloads questions
 * through initData.
 */
package com.obnonia.primeschool.view.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.dynamicanimation.animation.SpringForce;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import com.obnonia.primeschool.R;
import com.obnonia.primeschool.model.GameQuestion;
import com.obnonia.primeschool.utils.RandomUtil;
import com.obnonia.primeschool.view.adapter.PointsItemAdapter;
import com.obnonia.primeschool.view.adapter.WriteGameAdapter;
import com.kpen.MyView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WriteGameActivity extends Activity implements View.OnClickListener,WriteGameAdapter.ClickSelect{
    private TextView question;
    private TextView point_title;
    private RecyclerView input;
    private Button points;
    private Button confirm;
    private Button clear;
    private MyView write_word;
    private ImageView back;
    private RecyclerView points_item;
    private ImageView close;
    private ConstraintLayout toolbar;
    private WriteGameAdapter inputAdapter;
    /**
     * Backs the horizontal input row; initView fills it with inputSize empty strings, one per
     * cell.
     */
    private final List<String> inputChar = new ArrayList<>();
    /**
     * Grid labels "0" through "9", one per level cell.
     */
    private final List<String> point = new ArrayList<>();
    private PointsItemAdapter levelAdapter;
    /**选中的character*/
    private int index = 0;

    private final int inputSize = 5;
    private TextView show;

    /**
     * Last recognized word from the broadcast, reset to "" when recognition returns nothing.
     */
    private String result;
    private String msg;

    private TextView title_time_up;
    private TextView message;
    private ImageView time_up_img;
    private ConstraintLayout alert;
    
    private LinearLayout cover;
    
    private Button exit;
    private Button next;

    /**
     * Highest unlocked level, read from the "写汉字" preference with 0 mapped to 1; initData queries
     * it whenever no level is picked.
     */
    private int mission = 1;

    /**
     * Level picked in the grid, or -1 when playing at mission; when set, initData queries it
     * instead of mission.
     */
    private int tempMission = -1;

    private TextView time;

    private CountDownTimer countDownTimer;
    
    private TextView point_num;
    
    private List<GameQuestion> gameQuestions = new ArrayList<>();

    /**
     * Index of the current question in gameQuestions, and also the count of correct answers in a
     * row on this level, since a wrong answer resets it to 0.
     */
    private int timuIndex = 0;

    private WriteResultReceiver writeResultReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write_game);
        initView();
        initListener();
        initData();
    }

    private void initView() {
        question = findViewById(R.id.question);
        point_title = findViewById(R.id.point_title);
        input = findViewById(R.id.input);
        points = findViewById(R.id.points);
        confirm = findViewById(R.id.confirm);
        clear = findViewById(R.id.clear);
        write_word = findViewById(R.id.write_word);
        back = findViewById(R.id.back);
        points_item = findViewById(R.id.points_item);
        close = findViewById(R.id.close);
        toolbar = findViewById(R.id.toolbar);
        show = findViewById(R.id.show);
        points_item = findViewById(R.id.points_item);
        title_time_up = findViewById(R.id.title_time_up);
        message = findViewById(R.id.message);
        time_up_img = findViewById(R.id.time_up_img);
        alert = findViewById(R.id.alert);
        cover = findViewById(R.id.cover);
        exit = findViewById(R.id.exit);
        next = findViewById(R.id.next);
        time = findViewById(R.id.time);
        point_num = findViewById(R.id.point_num);
        // One empty slot per input cell, so the adapter starts with inputSize blank cells.
        for (int i = 0; i < inputSize; i++) {
            inputChar.add("");
        }

        inputAdapter = new WriteGameAdapter(inputChar,index,this);
        input.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false));
        input.setAdapter(inputAdapter);
        for (int i = 0; i < 10; i++) {
            point.add("" + i);
        }

        SharedPreferences sp = getSharedPreferences("gameInfo", MODE_PRIVATE);
        mission = sp.getInt("写汉字",1);
        // A stored 0 is treated as level 1 so that mission-1 below is never negative.
        if (mission == 0) {
            mission = 1;
        }
        // The adapter gets the zero-based grid position of the unlocked level, e.g. stored level 3
        // gives position 2.
        levelAdapter = new PointsItemAdapter(point,mission-1,getApplicationContext());

        levelAdapter.setClick(new PointsItemAdapter.Click() {
            @Override
            public void click(int position) {
                // Resets to the first question and empties gameQuestions so initData takes its
                // query branch; grid position 0 becomes level 1.
                timuIndex = 0;
                gameQuestions.clear();
                tempMission = position+1;
                points_item.setVisibility(View.GONE);
                cover.setVisibility(View.GONE);
                point_num.setText("第" + tempMission + "关 " + (timuIndex+1) + "/" + 10);
                initData();
            }
        });
        points_item.setLayoutManager(new GridLayoutManager(this,3));
        points_item.setAdapter(levelAdapter);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.obnonia.primeschool.broadcast.WRITE_DONE_BROADCAST");
        writeResultReceiver = new WriteResultReceiver();
        // Registered here and unregistered in onDestroy; recognition results reach the screen only
        // through this action.
        registerReceiver(writeResultReceiver,intentFilter);
        point_num.setText("第" + mission + "关 " + (timuIndex+1) + "/" + 10);
    }

    private void initListener() {
        points.setOnClickListener(this);
        confirm.setOnClickListener(this);
        clear.setOnClickListener(this);
        back.setOnClickListener(this);
        close.setOnClickListener(this);
        exit.setOnClickListener(this);
        next.setOnClickListener(this);
    }

    private void initData() {
        // An empty list triggers a server query; a non-empty one is only reordered and reused, so
        // callers wanting another level must clear gameQuestions first, as the picker and the
        // "下一关" branch do.
        if (gameQuestions.size() == 0) {
            BmobQuery<GameQuestion> gameQuestionBmobQuery = new BmobQuery<>();
            gameQuestionBmobQuery.addWhereEqualTo("type","写汉字");
            if (tempMission != -1) {
                gameQuestionBmobQuery.addWhereEqualTo("mission",""+tempMission);
            }else {
                gameQuestionBmobQuery.addWhereEqualTo("mission",""+mission);
            }
            gameQuestionBmobQuery.findObjects(new FindListener<GameQuestion>() {
                @Override
                public void done(List<GameQuestion> list, BmobException e) {
                    if (e == null) {
                        // An empty result starts no timer and shows no question, so confirm later
                        // shows the load-failure toast.
                        if (list.size() == 0) {
                            return;
                        }
                        gameQuestions = list;
                        //打乱数组
                        Collections.shuffle(gameQuestions);
                        //开始
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                        }
                        setCounter();
                        setQuestion();
                    }else {
                        e.printStackTrace();
                    }
                }
            });
        }else {
            // Builds a new order from the indices RandomUtil.getRandom returns, shuffles it again,
            // and shows the question at the current timuIndex without starting a timer.
            List<Integer> random = RandomUtil.getRandom(gameQuestions.size());
            List<GameQuestion> reordered = new ArrayList<>();
            for (Integer integer : random) {
                reordered.add(gameQuestions.get(integer));
            }
            gameQuestions = reordered;
            Collections.shuffle(gameQuestions);
            setQuestion();
        }
    }

    /**
     * 20000 ms with 1000 ms ticks, so the label counts down whole seconds from about 20; expiry is
     * judged as a wrong answer. The field keeps only the newest timer, so any earlier one must
     * already be cancelled.
     */
    public void setCounter() {
        countDownTimer =new CountDownTimer(20000,1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                time.setText("剩余时间：" + millisUntilFinished/1000 + "s");
            }

            @Override
            public void onFinish() {
                judgeCorrect(false);
            }
        }.start();
    }
    
    /**
     * Requires gameQuestions to hold an entry at timuIndex.
     */
    public void setQuestion() {
        question.setText(gameQuestions.get(timuIndex).getTitle());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.points:
                points_item.setVisibility(View.VISIBLE);
                break;
            case R.id.confirm:
                // The canvas is wiped before judging, so each answer needs fresh handwriting.
                write_word.clean();
                // Covers a query that has not returned yet, came back empty or failed.
                if (gameQuestions.size() == 0 || timuIndex >= gameQuestions.size()) {
                    Toast.makeText(this, "题目加载失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Exact string match between the recognized text and the stored answer.
                if (show.getText().toString().equals(gameQuestions.get(timuIndex).getAnswer())) {
                    Log.e("question", gameQuestions.get(timuIndex).getAnswer());
                    judgeCorrect(true);
                }else {
                    judgeCorrect(false);
                }
                break;
            case R.id.clear:
                write_word.clean();
                show.setText("");
                break;
            case R.id.back:
                finish();
                break;
            case R.id.close:
                points_item.setVisibility(View.GONE);
                break;
            case R.id.exit:
                finish();
                break;
            // The fade-out runs on both the alert and the cover; all follow-up work waits for the
            // animation to end.
            case R.id.next:
                write_word.clean();
                Animation alpha = AnimationUtils.loadAnimation(this, R.anim.alpha);
                alert.startAnimation(alpha);
                cover.startAnimation(alpha);
                alpha.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Branches on the label judgeCorrect set: "重来" reshuffles the loaded list
                        // from question 0, "下一题" shows the advanced timuIndex, and "下一关" clears
                        // the list so the new level is queried. "排行榜" matches no branch, so no
                        // question or timer is set.
                        if (next.getText().equals("重来")) {
                            initData();
                            setCounter();
                        }else if (next.getText().equals("下一题")){
                            setQuestion();
                            setCounter();
                        }
                        else if (next.getText().equals("下一关")){
                            gameQuestions.clear();
                            initData();
                            setCounter();
                        }

                        // The label shows the picked level only while it is below mission;
                        // otherwise it shows mission.
                        if (tempMission != -1 && tempMission < mission) {
                            point_num.setText("第" + tempMission + "关 " + (timuIndex + 1) + "/" + 10);
                        } else {
                            point_num.setText("第" + mission + "关 " + (timuIndex + 1) + "/" + 10);
                        }
                        show.setText("");
                        alert.setVisibility(View.GONE);
                        cover.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                break;
        }
    }

    /**
     * 判断答案是否正确
     * @param correct
     */
    private void judgeCorrect(boolean correct) {
        if (correct) {
            // Incremented before the check, so the ninth correct answer in a row brings it to 9
            // and ends the level.
            timuIndex++;
            time_up_img.setImageResource(R.drawable.bg_datiwancheng);
            title_time_up.setText("答对了");
            if (timuIndex == 9) {
                // Clearing level 10 finishes the game and labels the button "排行榜".
                if (timuIndex == 9 && mission == 10) {
                    msg = "恭喜您已通关";
                    next.setText("排行榜");
                }else {
                    next.setText("下一关");
                    msg = "已解锁下一关";
                }
                // Replaying a lower level advances the picked level; otherwise the highest level
                // advances and the pick is dropped.
                if (tempMission != -1 && tempMission < mission) {
                    // For example, replaying level 2 with mission 4 moves the pick to 3 and leaves
                    // the stored level at 4.
                    tempMission++;
                }else {
                    // For example, clearing level 3 with no pick makes mission 4, and commit
                    // writes it synchronously before the alert appears.
                    mission++;
                    tempMission = -1;
                    getSharedPreferences("gameInfo", MODE_PRIVATE).edit().putInt("写汉字", mission).commit();
                }
                // The next level starts from its first question.
                timuIndex = 0;
            }else {
                // An HTML string, so Html.fromHtml below renders the 100 points in green.
                msg = "获得游戏积分<font color='#3DD8A6'>" +100 + "</font>";
                next.setText("下一题");
            }
            message.setText(Html.fromHtml(msg));
            alert.setVisibility(View.VISIBLE);
            cover.setVisibility(View.VISIBLE);
            animateAlert();
        }else {
            // Progress is also written on this path, only when the stored level is below
            // mission. The larger of tempMission and mission is stored.
            SharedPreferences sp = getSharedPreferences("gameInfo", MODE_PRIVATE);
            // For example, stored 2, mission 3 and no pick writes 3; stored 3 and mission 3 writes
            // nothing.
            int storedMission = sp.getInt("写汉字",1);
            if (storedMission < mission) {
                SharedPreferences.Editor edit = sp.edit();
                if (tempMission > mission) {
                    edit.putInt("写汉字",tempMission);
                }else {
                    edit.putInt("写汉字",mission);
                }
                edit.commit();
            }
            // A wrong answer or a timeout restarts the level from its first question.
            timuIndex = 0;
            time_up_img.setImageResource(R.drawable.bg_shijiandao);
            title_time_up.setText("答错了");
            msg = "请重新开始挑战";
            message.setText(Html.fromHtml("请重新开始挑战"));
            alert.setVisibility(View.VISIBLE);
            cover.setVisibility(View.VISIBLE);
            animateAlert();
            next.setText("重来");
        }
        // Runs on both paths; when onFinish made the call, cancelling the finished timer has no
        // effect.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * Springs the alert's translationY back to 0 after a 5000 px/s start push; the low stiffness
     * of 50 and the low-bounce damping give a slow, slightly bouncing settle.
     */
    public void animateAlert() {
        SpringAnimation springAnimation = new SpringAnimation(alert,SpringAnimation.TRANSLATION_Y, 0);
        SpringForce springForce = springAnimation.getSpring();
        springForce.setStiffness(50f);
        springForce.setDampingRatio(SpringForce.DAMPING_RATIO_LOW_BOUNCY);

        springAnimation.setStartVelocity(5000);
        springAnimation.start();
    }

    /**
     * 选择的character
     * @param newCell
     * @param oldCell
     * @param position
     */
    @Override
    public void clickItem(ConstraintLayout newCell, ConstraintLayout oldCell, int position) {
        // oldCell is the previously selected cell and newCell the new one; their backgrounds are swapped.
        oldCell.setBackgroundResource(R.drawable.input_bg);
        newCell.setBackgroundResource(R.drawable.input_select_bg);
        // Records the selected slot; the adapter received only the initial 0 at construction.
        index = position;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initView; cancelling the timer keeps onFinish from
        // running after the screen is gone.
        unregisterReceiver(writeResultReceiver);
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    class WriteResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // An empty word shows a toast and clears result but leaves the shown text as it was.
            if ("".equals(intent.getStringExtra("word"))) {
                Toast.makeText(WriteGameActivity.this, "抱歉，为识别到相应的字符", Toast.LENGTH_SHORT).show();
                result = "";
                return;
            }
            result = intent.getStringExtra("word");
            // The shown text is what confirm compares with the answer.
            show.setText(result);
        }
    }
}
