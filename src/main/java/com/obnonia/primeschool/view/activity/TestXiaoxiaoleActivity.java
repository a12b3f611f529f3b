/*
 * Runs a timed tile-matching round as one part of a graded test: intent extras choose the grade
 * and part, which select the tile data and shuffle it into itemList, and the difficulty extra sets
 * the number of grid columns. The adapter reports each right pair, each wrong pair and the end of
 * the round through one OnGetResultListener, which changes the score and runs fade and bubble
 * animations. A java.util.Timer counts down from maxTime once per second, with every tick posted
 * to the UI thread and gated by canRun. When the first-grade part one ends, the score becomes a
 * mark from 0 to 20 that is passed on to TestKzryActivity.
 */
package com.obnonia.primeschool.view.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obnonia.primeschool.KsenseApp;
import com.obnonia.primeschool.R;
import com.obnonia.primeschool.constants.TestGradeConstant;
import com.obnonia.primeschool.constants.TestPartConstant;
import com.obnonia.primeschool.data.test.FirstGradeTestData;
import com.obnonia.primeschool.model.DisappearItem;
import com.obnonia.primeschool.model.HanziLevelTestResult;
import com.obnonia.primeschool.model.Word;
import com.obnonia.primeschool.utils.CharUtil;
import com.obnonia.primeschool.utils.MusicUtils;
import com.obnonia.primeschool.utils.SPUtil;
import com.obnonia.primeschool.utils.UserUtil;
import com.obnonia.primeschool.view.DisappearGameItemDecoration;
import com.obnonia.primeschool.view.adapter.DisappearGameAdapter;
import com.obnonia.primeschool.view.dialog.DisappearFinishGameDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements View.OnClickListener for the restart button; the dialog buttons use their own
 * listener.
 */
public class TestXiaoxiaoleActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Keys for type and difficulty; grade and part are read under the literal keys "EXTRA_GRADE"
     * and "EXTRA_TEST_PART" instead.
     */
    public static final String EXTRA_TYPE = "extraType";
    public static final String EXTRA_DIFFICULTY = "extraDifficulty";

    public static final String GAME_NAME = "disappear";

    public static final int TYPE_PIN_YIN = 0;
    public static final int TYPE_TONG_YIN = 1;
    public static final int TYPE_PHRASE = 2;

    /**
     * Each difficulty is added to a base of 6 columns, giving 6, 7 or 8 columns for easy, medium
     * and highly.
     */
    public static final int DIFFICULTY_EASY = 0;
    public static final int DIFFICULTY_MEDIUM = 1;
    public static final int DIFFICULTY_HIGHLY = 2;

    /**
     * Overwritten in initData before initView reads it for the layout manager and the item
     * decoration.
     */
    private int column = 6;

    private TextView scoreTv;
    private TextView recordTv;
    private TextView timeTv;
    private TextView restartTv;

    private DisappearGameAdapter rcvAdapter;

    /**
     * The score has no lower bound, because each wrong pair subtracts 5. The record is read from
     * SPUtil under GAME_NAME with 0 as the default, and is only displayed here.
     */
    private int type, score, record;
    /**
     * Seconds left; it is changed only on the UI thread, by the timer callback and by reStart.
     */
    private int time;

    /** 游戏总时长(秒) */
    private static final int maxTime = 90;

    private Timer timer;
    private TimerTask timerTask;

    /** 题型列表 */
    private final List<DisappearItem> itemList = new ArrayList<>();
    /**
     * Read and written only on the main thread, since timer ticks reach it through runOnUiThread.
     */
    private boolean canRun = true;

    private DisappearFinishGameDialog finishGameDialog;

    private TextView addScoreTv;
    /**
     * Success animators still running; each one removes itself when it ends, and reStart cancels
     * whatever is left.
     */
    private final List<ValueAnimator> animatorList = new ArrayList<>();
    /** 配对结果的监听，倒计时到 0 时也由它结束本部分 */
    private DisappearGameAdapter.OnGetResultListener resultListener;

    /** 测京测评 题目年级 */
    private TestGradeConstant testGrade;
    /** 测京测评 单元部分 */
    private TestPartConstant testPart;
    /** 测京测评 题号 */
    private String testNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_xiaoxiaole);

        // The order matters: initData fills column and itemList for initView, and setListener
        // assigns resultListener before startGame's first tick can call it.
        initData();
        initView();
        setListener();
        startGame();
    }

    private void initData() {
        type = getIntent().getIntExtra(EXTRA_TYPE, TYPE_PIN_YIN);
        int difficulty = getIntent().getIntExtra(EXTRA_DIFFICULTY, DIFFICULTY_EASY);
        score = 0;
        record = SPUtil.getGameMaxScore(this, GAME_NAME, 0);
        // For example, DIFFICULTY_MEDIUM (1) gives 7 columns.
        column = 6 + difficulty;

        Intent intent = getIntent();
        // Null when the extra is absent; generateQuestion compares it with == and switches on
        // testPart.
        testGrade = (TestGradeConstant) intent.getSerializableExtra("EXTRA_GRADE");
        testPart = (TestPartConstant) intent.getSerializableExtra("EXTRA_TEST_PART");

        // Must run after testGrade and testPart are read, because the tile source depends on them.
        generateQuestion();
    }

    private void initView() {
        TextView titleTv = findViewById(R.id.tv_title);
        titleTv.setTypeface(KsenseApp.katongTypeface);

        RecyclerView rcv = findViewById(R.id.rcv_disappear_game);
        // Converts 10dp to pixels with rounding; at density 2.75 this gives 27.5 + 0.5 = 28.
        int space = (int) (getResources().getDisplayMetrics().density * 10 + 0.5f);
        rcv.addItemDecoration(new DisappearGameItemDecoration(space, column));
        rcv.setLayoutManager(new GridLayoutManager(this, column));
        // The adapter receives the final itemList object, which generateQuestion later refills in
        // place rather than replacing.
        rcv.setAdapter(rcvAdapter = new DisappearGameAdapter(this, itemList));

        // 当前分数
        scoreTv = findViewById(R.id.tv_game_score);
        scoreTv.setTypeface(KsenseApp.katongTypeface);
        scoreTv.setText(String.valueOf(score));
        // 历史记录
        recordTv = findViewById(R.id.tv_game_record);
        recordTv.setTypeface(KsenseApp.katongTypeface);
        recordTv.setText(getString(R.string.game_record) + record);
        // 剩余时长
        timeTv = findViewById(R.id.tv_game_time);
        timeTv.setTypeface(KsenseApp.katongTypeface);
        // 再来一局
        restartTv = findViewById(R.id.tv_game_restart);
        restartTv.setTypeface(KsenseApp.katongTypeface);

        addScoreTv = findViewById(R.id.tv_add_score);
        addScoreTv.setTypeface(KsenseApp.katongTypeface);
        // The bubble stays invisible until the first pair is answered.
        addScoreTv.setAlpha(0F);
    }

    private void setListener() {
        // The listener is also kept in resultListener, so the countdown can end the round through
        // the same onFinish.
        rcvAdapter.setGetResultListener(resultListener = new DisappearGameAdapter.OnGetResultListener() {
            @Override
            public void onSucceed(View firstView, View secondView) {
                MusicUtils.getInstance().play(TestXiaoxiaoleActivity.this, R.raw.success_sound);
                // Each matched pair adds 10; onFinish compares this total against 10 per pair.
                score += 10;
                scoreTv.setText(String.valueOf(score));

                // 分数的动画
                setAddScoreTvLocation("+10", secondView);

                final ValueAnimator animator = new ValueAnimator();
                animator.setDuration(1000);
                animator.setFloatValues(0F, 1F);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float fraction = animation.getAnimatedFraction();
                        // The tiles stay opaque for the first half, then fade linearly: at
                        // fraction 0.75, alpha = (1 - 0.75) * 2 = 0.5, and at 1 it is 0.
                        float alpha = fraction > 0.5F ? (1 - fraction) * 2F : 1F;

                        if (alpha >= 0F && alpha <= 1F) {
                            firstView.setAlpha(alpha);
                            secondView.setAlpha(alpha);
                        }

                        addScoreTv.setAlpha(1 - fraction);
                        // The bubble moves up 2px on every frame, so how far it travels depends on
                        // the frame rate, while its scale grows from 1 to 1.5.
                        addScoreTv.setY(addScoreTv.getY() - 2);
                        addScoreTv.setScaleX(1 + fraction * 0.5F);
                        addScoreTv.setScaleY(1 + fraction * 0.5F);
                    }
                });
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Keeps animatorList limited to animators that are still running.
                        animatorList.remove(animator);
                    }
                });
                animatorList.add(animator);
                animator.start();
            }

            @Override
            public void onFailure(View firstView, View secondView) {
                MusicUtils.getInstance().play(TestXiaoxiaoleActivity.this, R.raw.failure_sound);
                // Each wrong pair costs 5, so the score can go below zero.
                score -= 5;
                scoreTv.setText(String.valueOf(score));

                // The view's tag is expected to be the adapter's DisappearGameViewHolder, which
                // carries the error icon.
                final ImageView errorIv1 = ((DisappearGameAdapter.DisappearGameViewHolder) firstView.getTag()).errorIv;
                final ImageView errorIv2 = ((DisappearGameAdapter.DisappearGameViewHolder) secondView.getTag()).errorIv;

                // 分数的动画
                setAddScoreTvLocation("-5", secondView);

                // This animator is not added to animatorList, so reStart does not cancel it and it
                // plays out its full second.
                final ValueAnimator animator = new ValueAnimator();
                animator.setDuration(1000);
                animator.setFloatValues(0, 1);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float fraction = animation.getAnimatedFraction();
                        float alpha = 1 - fraction;

                        errorIv1.setAlpha(alpha);
                        errorIv2.setAlpha(alpha);
                        addScoreTv.setAlpha(alpha);
                        addScoreTv.setY(addScoreTv.getY() - 2);
                        addScoreTv.setScaleX(1 + fraction * 0.5F);
                        addScoreTv.setScaleY(1 + fraction * 0.5F);
                    }
                });
                animator.start();
            }

            @Override
            public void onFinish() {
                // Clearing canRun first makes later timer ticks return early, so the countdown
                // cannot call onFinish again.
                finishGame();
                if (testGrade == TestGradeConstant.FIRST_GRADE_TEST) {
                    switch (testPart) {
                        case PART_ONE:
                            // 开启第二部分测试
                            Intent intent = new Intent(TestXiaoxiaoleActivity.this, TestKzryActivity.class);
                            intent.putExtra("EXTRA_GRADE", TestGradeConstant.FIRST_GRADE_TEST);
                            intent.putExtra("EXTRA_TEST_PART", TestPartConstant.PART_TWO);

                            // step is the number of pairs, since each pair is two tiles. For 12
                            // tiles: step = 6 and the best score is 60. A score of 45 gives |60 -
                            // 45| / 5 = 3, so the mark is 17. A score of -10 gives 70 / 5 = 14, so
                            // the mark is 6. The mark is clamped at 0.
                            int step = itemList.size() / 2;
                            int error = Math.abs(step * 10 - score) / 5;
                            int totalScore = 20 - error < 0 ? 0 : 20 - error;
                            HanziLevelTestResult result = new HanziLevelTestResult();
                            result.setKaixinUser(UserUtil.getKUser());
                            result.setHanziPeiYinScore(totalScore);

                            intent.putExtra("EXTRA_TEST_RESULT", result);

                            startActivity(intent);
                            // Closes this activity so going back does not return to the finished
                            // round.
                            finish();
                            break;

                        default:
                            break;

                    }
                }
            }

            /**
             * 设置 "加减分" 的bubble 的 对齐方式
             *
             * @param content 加减的内容
             * @param itemView 参照之
             */
            private void setAddScoreTvLocation(String content, View itemView) {
                int[] location = new int[2];
                // Window coordinates of the tile that was tapped second; the bubble is placed at
                // that point.
                itemView.getLocationInWindow(location);
                addScoreTv.setText(content);
                // Offset by half the bubble's width, using integer division; the width is 0 until
                // the bubble has been laid out.
                addScoreTv.setX(location[0] + addScoreTv.getWidth() / 2);
                addScoreTv.setY(location[1]);
                addScoreTv.setAlpha(1F);
                // Scale starts at 0 here, but the first animation frame sets it to 1 + 0 * 0.5 =
                // 1.
                addScoreTv.setScaleX(0F);
                addScoreTv.setScaleY(0F);
            }
        });

        restartTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_game_restart:
                // Blocks repeated taps while restarting; reStart makes the button clickable again
                // as its last step.
                restartTv.setClickable(false);
                reStart();
                break;

            default:
                break;
        }
    }

    /**
     * 出题
     */
    private void generateQuestion() {
        int count = column * 4 / 2;

        // This local list stays empty for other grades; for first grade with a part other than
        // PART_ONE, finish() is called and the board stays empty.
        List<DisappearItem> itemList = new ArrayList<>();
        if (testGrade == TestGradeConstant.FIRST_GRADE_TEST) {
            switch (testPart) {
                case PART_ONE:
                    itemList = FirstGradeTestData.getPartOne();
                    break;

                default:
                    finish();
                    break;

            }
        }

        this.itemList.clear();
        // Shuffles by removing a random element until the source is empty, so each tile is moved
        // exactly once and the list returned by getPartOne ends up emptied.
        while (itemList.size() > 0) {
            int index = CharUtil.getRandomInt(itemList.size());
            this.itemList.add(itemList.remove(index));
        }
    }

    /**
     * 出拼音题目: 汉字 <-> 拼音
     */
    private void generatePinYinItem(int count, List<Word> words, List<DisappearItem> itemList) {
        // i counts accepted pairs. Every rejected word decrements i so it does not count, and the
        // loop stops after count pairs or when words runs out. Each word is removed as it is
        // tried, so none is drawn twice.
        for (int i = 0; i < count && words.size() != 0; i++) {
            int randomIndex = CharUtil.getRandomInt(words.size());
            Word word = words.remove(randomIndex);

            String pinyin = word.getPinyin();
            // 多音字取第一个非空拼音
            if (pinyin.contains(",")) {
                String[] pinyinArr = pinyin.split("#");
                if (!TextUtils.isEmpty(pinyinArr[0])) {
                    pinyin = pinyinArr[0];
                } else if (!TextUtils.isEmpty(pinyinArr[1])) {
                    pinyin = pinyinArr[1];
                } else {
                    // The word was already removed, so this retries with another word.
                    i--;
                    continue;
                }
            }
            // 查重,若存在重复的拼音
            boolean isRepeat = false;
            // Rejects a pinyin that already appears as the text of any tile on the board, so two
            // tiles cannot share a match.
            for (DisappearItem item : itemList) {
                if (item.getItemStr().equals(pinyin)) {
                    isRepeat = true;
                    break;
                }
            }
            if (!isRepeat) {
                // Each accepted word adds two tiles, each naming the other as its partner, so
                // itemList grows by 2.
                itemList.add(new DisappearItem(word.getName(), pinyin));
                itemList.add(new DisappearItem(pinyin, word.getName()));
            } else {
                i--;
            }
        }
    }

    /**
     * 出同音题目: 汉字 <-> 同音字
     */
    private void generateTongYinItem(int count, List<Word> words, List<DisappearItem> itemList) {
        for (int i = 0; i < count && words.size() != 0; i++) {
            int randomIndex = CharUtil.getRandomInt(words.size());
            Word word = words.remove(randomIndex);

            if (word.getTongYinList() != null && word.getTongYinList().size() > 0) {
                // Uses the part after the first '|' in the word's first homophone entry.
                String tongYinStr = word.getTongYinList().get(0).split("\\|")[1];
                // 查重,若存在重复的汉字
                boolean isRepeat = false;
                for (DisappearItem item : itemList) {
                    String itemStr = item.getItemStr();
                    // Rejects the word if either the character or its homophone is already on the
                    // board.
                    if (itemStr.equals(word.getName()) || itemStr.equals(tongYinStr)) {
                        isRepeat = true;
                        break;
                    }
                }
                if (!isRepeat) {
                    itemList.add(new DisappearItem(word.getName(), tongYinStr));
                    itemList.add(new DisappearItem(tongYinStr, word.getName()));
                } else {
                    i--;
                }
            } else {
                i--;
            }
        }
    }

    /**
     * 出词语题目: 汉字 <-> 词语中的另一个字
     */
    private void generatePhraseItem(int count, List<Word> words, List<DisappearItem> itemList) {
        for (int i = 0; i < count && words.size() != 0; i++) {
            int randomIndex = CharUtil.getRandomInt(words.size());
            // Uses get rather than remove, but every branch below removes the word, so each word
            // is still tried only once.
            Word word = words.get(randomIndex);

            if (word.getPhraseList() != null && word.getPhraseList().size() > 0) {
                // 获得第二个字
                String phraseStr = word.getPhraseList().get(0).split("\\|")[0];
                // Strips the character itself from the phrase, leaving the other character or
                // characters.
                phraseStr = phraseStr.replace(word.getName(), "");

                // 查重,若存在重复的汉字
                boolean isRepeat = false;
                // More than one character left after stripping is rejected in the same way as a
                // duplicate.
                if (phraseStr.length() > 1) {
                    isRepeat = true;
                } else {
                    for (DisappearItem item : itemList) {
                        String itemStr = item.getItemStr();
                        if (itemStr.equals(word.getName()) || itemStr.equals(phraseStr)) {
                            isRepeat = true;
                            break;
                        }
                    }
                }
                if (!isRepeat) {
                    words.remove(word);
                    itemList.add(new DisappearItem(word.getName(), phraseStr));
                    itemList.add(new DisappearItem(phraseStr, word.getName()));
                } else {
                    words.remove(word);
                    i--;
                }
            } else {
                words.remove(word);
                i--;
            }
        }
    }


    private void startGame() {
        // A new Timer is created only here, and startGame is called once from onCreate; reStart
        // reuses the same timer and only resets time and canRun.
        time = maxTime;
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!canRun) {
                            return;
                        }
                        // The time is shown before it is decremented, so the display runs from 90s
                        // down to 0s. The round ends on the tick that shows 0, about 91 seconds
                        // after start, the same way as clearing the board: unmatched pairs count
                        // as missed.
                        timeTv.setText(time + "s");
                        if (time == 0) {
                            resultListener.onFinish();
                        } else {
                            time--;
                        }
                    }
                });
            }
        };
        // The first tick comes after 1s, then one every 1s. Timer runs on its own thread, which is
        // why each tick is posted with runOnUiThread.
        timer.schedule(timerTask, 1000, 1000);
    }

    private void finishGame() {
        // Only clears the flag; the timer keeps firing until onDestroy, and its ticks do nothing.
        canRun = false;
    }

    private void showFinishGameDialog(boolean history) {
        // The dialog is built once with the current score; later calls dismiss it and pass the new
        // score and history flag instead of building it again.
        if (finishGameDialog == null) {
            finishGameDialog = new DisappearFinishGameDialog(this,
                    R.style.kdialog, score, history,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            switch (view.getId()) {
                                case R.id.btn_game_again:
                                    reStart();
                                    break;

                                case R.id.dialog_close:
                                case R.id.btn_game_leave:
                                    finish();
                                    break;

                                default:
                                    break;
                            }
                        }
                    });
            finishGameDialog.setCancelable(false);
        } else {
            finishGameDialog.dismiss();
            finishGameDialog.setNewScore(score, history);
        }

        // Skipped once the activity is finishing, for example after the leave or close button.
        if (!isFinishing()) {
            finishGameDialog.show();
        }
    }

    private void reStart() {
        // cancel runs onAnimationEnd, which removes the animator from animatorList, so a copy is
        // walked.
        for (ValueAnimator animator : new ArrayList<>(animatorList)) {
            animator.cancel();
        }
        // Hides the bubble, because cancelled animators leave it partly faded.
        addScoreTv.setAlpha(0F);
        animatorList.clear();

        // Reshuffles the same data source into the same list object that the adapter holds.
        generateQuestion();
        score = 0;
        scoreTv.setText(String.valueOf(0));
        // Resets the adapter's own state before the redraw, so the new order is shown on a fresh
        // board.
        rcvAdapter.reSet();
        rcvAdapter.notifyDataSetChanged();
        time = maxTime;
        timeTv.setText(time + "s");
        // Lets the next tick resume the countdown from maxTime.
        canRun = true;
        restartTv.setClickable(true);
    }

    @Override
    protected void onResume() {
        // Resumes the countdown; the timer never stopped, only the ticks were being skipped.
        canRun = true;
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Ticks are skipped while paused, so time does not drain while the activity is in the
        // background.
        canRun = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Stops the timer thread so no more ticks are posted to the UI thread after the activity
        // is destroyed.
        timerTask.cancel();
        timer.cancel();
        super.onDestroy();
    }
}
