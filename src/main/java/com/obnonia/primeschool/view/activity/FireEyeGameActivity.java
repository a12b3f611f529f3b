/*
 * Runs a timed two-choice quiz. Questions of one type are fetched from Bmob, shuffled, and shown
 * one at a time, each with a ten-second CountDownTimer. Each question string is split on ':' into
 * two options, and their on-screen order depends on the parity of the current second. The tapped
 * button's text is compared with the answer held in map. A tap or a timeout hides the option views
 * and goes through judgeCorrect, which updates correctCount, shows the alert panel and stops the
 * timer. The next button then hides the alert and runs setBtnText and setCounter again. A wrong
 * answer or timeout saves a better streak to SharedPreferences, resets the streak and reshuffles
 * the cached list.
 */
package com.obnonia.primeschool.view.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.dynamicanimation.animation.SpringForce;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import com.obnonia.primeschool.R;
import com.obnonia.primeschool.model.GameQuestion;
import com.obnonia.primeschool.view.customview.AnswerProgress;
import com.obnonia.primeschool.view.customview.VerticalButton;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Timed two-choice quiz. Each question string holds both options separated by ':', and map gives
 * the correct one. correctCount is both the current streak and, modulo the list size, the index
 * of the question being asked.
 */
public class FireEyeGameActivity extends Activity implements View.OnClickListener {

    private ImageView option_left, option_right, back;
    private AnswerProgress time_progress;
    private TextView lessTime, correct_count, message, title_time_up;
    private ConstraintLayout alert, toolbar;
    private Button exit, next;
    private VerticalButton option_one, option_two;
    private ImageView time_up_img;
    private final Handler handler = new Handler();
    /**
     * Question titles in shuffled order, indexed by correctCount modulo the list size, so the list
     * must be non-empty before setBtnText runs.
     */
    private final List<String> question = new ArrayList<>();
    /**
     * Title currently on screen, kept so the click handlers can look up its answer in map.
     */
    private String tempQuestion;
    private CountDownTimer countDownTimer;
    /**
     * Current streak of correct answers, reset to 0 on a miss; it also picks the question being
     * asked.
     */
    private int correctCount = 0;
    private String msg;
    /**
     * Maps each title to its answer; if two fetched rows share a title, the later row's answer
     * overwrites the earlier one.
     */
    private final HashMap<String, String> map = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fire_eye_game);
        initView();
        initListener();
        initData();
    }

    private void initView() {
        option_left = findViewById(R.id.option_left);
        option_right = findViewById(R.id.option_right);
        time_progress = findViewById(R.id.time_progress);
        lessTime = findViewById(R.id.less_time);
        alert = findViewById(R.id.alert);
        exit = findViewById(R.id.exit);
        next = findViewById(R.id.next);
        option_one = findViewById(R.id.option_one);
        option_two = findViewById(R.id.option_two);
        toolbar = findViewById(R.id.toolbar);
        title_time_up = findViewById(R.id.title_time_up);
        message = findViewById(R.id.message);
        time_up_img = findViewById(R.id.time_up_img);
        correct_count = findViewById(R.id.correct_count);
        back = findViewById(R.id.back);
        time_progress.setColor(Color.parseColor("#3DDBAC"));
    }

    private void initListener() {
        exit.setOnClickListener(this);
        next.setOnClickListener(this);
        option_left.setOnClickListener(this);
        option_right.setOnClickListener(this);
        option_one.setOnClickListener(this);
        option_two.setOnClickListener(this);
        back.setOnClickListener(this);
    }

    /**
     * Only the first call, with an empty list, fetches from Bmob; later calls after a miss just
     * reshuffle the cached titles, and because correctCount was reset the next round starts again
     * at index 0.
     */
    private void initData() {
        if (question.size() == 0) {
            BmobQuery<GameQuestion> query = new BmobQuery<>();
            // Fetches at most 500 rows; on an even second the first 500 are skipped, so which
            // block of rows is loaded varies from launch to launch.
            query.setLimit(500);
            Calendar calendar = Calendar.getInstance();
            if (calendar.get(Calendar.SECOND) % 2 == 0) {
                query.setSkip(500);
            }
            query.addWhereEqualTo("type", "火眼金睛");
            query.findObjects(new FindListener<GameQuestion>() {
                @Override
                public void done(List<GameQuestion> list, BmobException e) {
                    // On a query error nothing is loaded and no timer starts, so the option taps
                    // only show the fetch-failed toast.
                    if (e == null) {
                        for (GameQuestion gameQuestion : list) {
                            question.add(gameQuestion.getTitle());
                            map.put(gameQuestion.getTitle(), gameQuestion.getAnswer());
                        }
                        Collections.shuffle(question);
                        // The first timer is started together with the first question; setBtnText
                        // is posted to the main-thread handler so the views are updated on the UI
                        // thread.
                        setCounter();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                setBtnText();
                            }
                        });
                    }
                }
            });
        } else {
            Collections.shuffle(question);
        }
    }

    /**
     * Builds a new 10-second timer ticking once per second and replaces the field; the previous
     * timer has to be cancelled first, which judgeCorrect does.
     */
    private void setCounter() {
        countDownTimer = new CountDownTimer(10000, 1000) {
            @Override
            public void onTick(final long millisUntilFinished) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Integer division truncates, so 7400 ms left shows as "7s".
                        lessTime.setText(millisUntilFinished / 1000 + "s");
                        time_progress.setInfo(millisUntilFinished, 10000f);
                    }
                });

            }

            @Override
            public void onFinish() {
                option_left.setVisibility(View.GONE);
                option_right.setVisibility(View.GONE);
                option_two.setVisibility(View.GONE);
                option_one.setVisibility(View.GONE);
                judgeCorrect(false);
            }
        }.start();
    }

    public void setBtnText() {
        // Every title must contain a ':', because options[1] is read without checking the array
        // length.
        String[] options = question.get(correctCount % question.size()).split(":");
        Calendar calendar = Calendar.getInstance();
        // An even second keeps the stored order and an odd second swaps it, so the correct option
        // does not always sit on the same button.
        if (calendar.get(Calendar.SECOND) % 2 == 0) {
            option_one.setText(options[0]);
            option_two.setText(options[1]);
        } else {
            option_one.setText(options[1]);
            option_two.setText(options[0]);
        }
        // Example: with 30 titles and correctCount 32, index 32 % 30 = 2 is shown.
        tempQuestion = question.get(correctCount % question.size());
        // Shows correctCount + 1, the streak that answering this question correctly would reach.
        correct_count.setText("连答对" + (correctCount + 1) + "题  共1000题");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.exit:
            case R.id.back:
                finish();
                break;
            case R.id.next:
                // The alert fades out. When the fade ends, the options reappear, the progress bar
                // is refilled, and the next question and a fresh timer start.
                Animation animation = AnimationUtils.loadAnimation(this, R.anim.alpha);
                alert.startAnimation(animation);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        alert.setVisibility(View.GONE);
                        option_left.setVisibility(View.VISIBLE);
                        option_right.setVisibility(View.VISIBLE);
                        option_two.setVisibility(View.VISIBLE);
                        option_one.setVisibility(View.VISIBLE);
                        time_progress.setInfo(10000f, 10000f);
                        setBtnText();
                        setCounter();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                break;
            case R.id.option_one:
            case R.id.option_left:
                // Blocks judging while no questions are loaded, because tempQuestion is only set
                // once setBtnText has run.
                if (question.size() == 0) {
                    Toast.makeText(this, "题目获取失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                option_left.setVisibility(View.GONE);
                option_right.setVisibility(View.GONE);
                option_two.setVisibility(View.GONE);
                option_one.setVisibility(View.GONE);
                // The answer is correct only if map has an answer for the current title and it
                // equals this button's text; a title missing from map counts as wrong.
                judgeCorrect(map.get(tempQuestion) != null && map.get(tempQuestion).equals(option_one.getText().toString()));
                break;
            case R.id.option_two:
            case R.id.option_right:
                if (question.size() == 0) {
                    Toast.makeText(this, "题目获取失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                option_left.setVisibility(View.GONE);
                option_right.setVisibility(View.GONE);
                option_two.setVisibility(View.GONE);
                option_one.setVisibility(View.GONE);
                judgeCorrect(map.get(tempQuestion) != null && map.get(tempQuestion).equals(option_two.getText().toString()));
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer stops onFinish from later running judgeCorrect on a finished
        // activity.
        map.clear();
        if (countDownTimer != null)
            countDownTimer.cancel();
    }

    /**
     * judgeCorrect fills in and springs in the alert for both outcomes, sets the next button's
     * label, and stops the running timer at the end.
     */
    public void judgeCorrect(boolean judge) {
        if (judge) {
            correctCount++;
            time_up_img.setImageResource(R.drawable.bg_datiwancheng);
            title_time_up.setText("答对了");
            String text = "获得游戏积分<font color='#3DD8A6'>" + 100 + "</font>";
            msg = text;
            message.setText(Html.fromHtml(text));
            alert.setVisibility(View.VISIBLE);
            animateAlert();
            // Example: with 10 questions, the ninth correct answer makes correctCount 9 = size -
            // 1, so the button reads the ranking label; pressing it still runs the same
            // next-question path.
            if (correctCount == question.size() - 1)
                next.setText("排行榜");
            else
                next.setText("下一题");
        } else {
            SharedPreferences preferences = getSharedPreferences("gameInfo", MODE_PRIVATE);
            // Defaults to 1 when nothing is stored yet, so a streak of 0 or 1 is never saved; only
            // a streak above the stored best overwrites it.
            int bestStreak = preferences.getInt("火眼金睛", 1);
            if (bestStreak < correctCount) {
                SharedPreferences.Editor editor = preferences.edit();//获取编辑器
                editor.putInt("火眼金睛", correctCount);
                // commit writes synchronously on the UI thread and returns whether the write
                // succeeded.
                editor.commit();//提交修改
            }
            correctCount = 0;
            time_up_img.setImageResource(R.drawable.bg_shijiandao);
            title_time_up.setText("答错了");
            String text = "挑战失败";
            msg = text;
            message.setText(Html.fromHtml(text));
            alert.setVisibility(View.VISIBLE);
            animateAlert();
            next.setText("重来");
            // Reshuffles the cached titles (or refetches if the list is empty) so the restarted
            // round gets a new order.
            initData();
        }
        // Runs for both outcomes; after a timeout the timer has already finished and cancelling it
        // again has no effect.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * Springs the alert's translationY toward 0. It starts with a velocity of 5000 px/s along
     * positive Y, uses a soft stiffness of 50 and low-bouncy damping, so the panel overshoots and
     * settles.
     */
    public void animateAlert() {
        SpringAnimation springAnim = new SpringAnimation(alert, SpringAnimation.TRANSLATION_Y, 0);
        SpringForce springForceY = springAnim.getSpring();
        springForceY.setStiffness(50f);
        springForceY.setDampingRatio(SpringForce.DAMPING_RATIO_LOW_BOUNCY);
        springAnim.setStartVelocity(5000f);
        springAnim.start();
    }
}
