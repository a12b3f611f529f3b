/*
 * Runs a timed matching game on a grid. Each round draws words from the shared word list and turns
 * every chosen word into two cards that point at each other. It shuffles the cards and hands them
 * to a grid adapter, which reports matched pairs, mismatched pairs and a cleared board back
 * through one listener. Matches add 10 points and fade both cards, and mismatches take 5 off, each
 * shown by a single reused floating label. A one-second timer counts down from 90 on the UI
 * thread, gated by a flag that pause, game end and restart switch. Restart cancels tracked
 * animations and rebuilds cards, score and clock in place.
 */
package com.obnonia.primeschool.view.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obnonia.primeschool.KsenseApp;
import com.obnonia.primeschool.R;
import com.obnonia.primeschool.database.DataHandle;
import com.obnonia.primeschool.model.DisappearItem;
import com.obnonia.primeschool.model.Word;
import com.obnonia.primeschool.utils.CharUtil;
import com.obnonia.primeschool.utils.MusicUtils;
import com.obnonia.primeschool.utils.SPUtil;
import com.obnonia.primeschool.view.DisappearGameItemDecoration;
import com.obnonia.primeschool.view.adapter.DisappearGameAdapter;
import com.obnonia.primeschool.view.dialog.DisappearFinishGameDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class DisappearGameActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent keys read in initData; a missing extra falls back to the pinyin type and easy
     * difficulty.
     */
    public static final String EXTRA_TYPE = "extraType";
    public static final String EXTRA_DIFFICULTY = "extraDifficulty";

    /**
     * Key under which SPUtil keeps this game's best score.
     */
    public static final String GAME_NAME = "disappear";

    /**
     * Question kinds switched on in generateQuestion; any other value generates no cards, leaving
     * the grid empty.
     */
    public static final int TYPE_PIN_YIN = 0;
    public static final int TYPE_TONG_YIN = 1;
    public static final int TYPE_PHRASE = 2;

    /**
     * Difficulty is added to a base of four grid columns, so easy, medium and hard give 4, 5 and 6
     * columns.
     */
    public static final int DIFFICULTY_EASY = 0;
    public static final int DIFFICULTY_MEDIUM = 1;
    public static final int DIFFICULTY_HIGHLY = 2;

    private int type;
    /**
     * Round length in seconds; the countdown starts here and ends the round on the tick that shows
     * 0.
     */
    private static final int maxTime = 90;

    private int score;
    private int time;
    /**
     * Best score loaded from preferences at start and raised by finishGame when a round beats it.
     */
    private int record;

    /**
     * Grid column count; it also fixes how many questions are generated, since the grid is sized
     * as column × 4 cards, two per question.
     */
    private int column = 4;

    //reset Button
    private TextView restartTv;
    //recyclerview
    private final List<DisappearItem> itemList = new ArrayList<>();
    private DisappearGameAdapter rcvAdapter;
    private TextView scoreTv, recordTv, timeTv;

    /**
     * One label reused for every +10 and -5 popup; it stays at alpha 0 until a result places and
     * animates it.
     */
    private TextView addScoreTv;

    private Timer timer;
    private TimerTask timerTask;

    /**
     * When false, the timer tick returns at once, which freezes the countdown while paused, after
     * the game ends and until a restart.
     */
    private boolean canRun = true;

    //动画集合，重新开始时取消所有动画
    private final List<ValueAnimator> animatorList = new ArrayList<>();

    /**
     * Built on the first finish and reused afterwards with the new score.
     */
    private DisappearFinishGameDialog finishGameDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_disappear_game);

        // The order matters: initData sets column and fills itemList, initView then builds the
        // grid and adapter from them, and setListener needs that adapter.
        initData();
        initView();
        setListener();
        startGame();
    }

    private void initData() {
        this.type = getIntent().getIntExtra(EXTRA_TYPE, TYPE_PIN_YIN);
        final int difficulty = getIntent().getIntExtra(EXTRA_DIFFICULTY, DIFFICULTY_EASY);
        this.score = 0;
        this.record = SPUtil.getGameMaxScore(this, GAME_NAME, 0);
        // For example medium (1) gives 5 columns, so generateQuestion asks for (5 × 4) / 2 = 10
        // questions, or 20 cards.
        this.column = 4 + difficulty;
        generateQuestion();
    }

    private void initView() {
        TextView titleTv = findViewById(R.id.tv_title);
        titleTv.setTypeface(KsenseApp.katongTypeface);

        RecyclerView disappearRcv = findViewById(R.id.rcv_disappear_game);
        // Converts 10dp to pixels, rounded to the nearest whole pixel; at density 3.0 this is
        // 30.5, truncated to 30.
        final int space = (int) ((10 * getResources().getDisplayMetrics().density) + 0.5f);
        disappearRcv.addItemDecoration(new DisappearGameItemDecoration(space, column));
        disappearRcv.setLayoutManager(new GridLayoutManager(this, column));
        this.rcvAdapter = new DisappearGameAdapter(this, itemList);
        disappearRcv.setAdapter(rcvAdapter);

        this.scoreTv = findViewById(R.id.tv_game_score);
        scoreTv.setTypeface(KsenseApp.katongTypeface);
        scoreTv.setText(String.valueOf(score));

        this.recordTv = findViewById(R.id.tv_game_record);
        recordTv.setTypeface(KsenseApp.katongTypeface);
        recordTv.setText(this.getString(R.string.game_record) + record);

        this.timeTv = findViewById(R.id.tv_game_time);
        timeTv.setTypeface(KsenseApp.katongTypeface);

        this.restartTv = findViewById(R.id.tv_game_restart);
        restartTv.setTypeface(KsenseApp.katongTypeface);

        this.addScoreTv = findViewById(R.id.tv_add_score);
        addScoreTv.setTypeface(KsenseApp.katongTypeface);
        // Hidden until the first match or mismatch moves it into place.
        addScoreTv.setAlpha(0f);
    }

    private void setListener() {
        rcvAdapter.setGetResultListener(new DisappearGameAdapter.OnGetResultListener() {
            @Override
            public void onSucceed(final View firstView, final View secondView) {
                MusicUtils.getInstance().play(DisappearGameActivity.this, R.raw.success_sound);
                // Matches always add exactly 10, and mismatches remove 5, so the score stays a
                // multiple of 5.
                score += 10;
                DisappearGameActivity.this.scoreTv.setText(String.valueOf(score));

                //加10分的动画
                setAddScoreTvLocation("+10", secondView);
                final ValueAnimator animator = new ValueAnimator();
                animator.setDuration(1000);
                animator.setFloatValues(0f, 1f);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // The fraction runs from 0 to 1 over the 1000 ms duration and drives both
                        // the card fade and the label popup.
                        final float valueAni = animation.getAnimatedFraction();
                        float alphaAni = 1;
                        // Cards stay fully opaque for the first half and then fade linearly; at
                        // fraction 0.75 alpha is (1 - 0.75) × 2 = 0.5, and it reaches 0 at the
                        // end.
                        if (valueAni > 0.5) {
                            alphaAni = (1 - valueAni) * 2;
                        }
                        if (alphaAni >= 0 && alphaAni <= 1) {
                            firstView.setAlpha(alphaAni);
                            secondView.setAlpha(alphaAni);
                        }

                        addScoreTv.setAlpha(1 - valueAni);
                        // The label rises 2 pixels per frame, so its total travel depends on the
                        // frame rate rather than the duration.
                        addScoreTv.setY(addScoreTv.getY() - 2);
                        addScoreTv.setScaleX(1 + valueAni * 0.5f);
                        addScoreTv.setScaleY(1 + valueAni * 0.5f);
                    }
                });
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Runs on both normal end and cancel, so animatorList only ever holds
                        // animations still running.
                        animatorList.remove(animator);
                    }
                });
                animatorList.add(animator);
                animator.start();
            }

            @Override
            public void onFailure(View firstView, final View secondView) {
                MusicUtils.getInstance().play(DisappearGameActivity.this, R.raw.failure_sound);
                // Since the score starts at 0 and moves in steps of 10 and 5, this check keeps it
                // from going below zero; at 0 a mismatch leaves it at 0.
                if (score > 0)
                    score -= 5;
                DisappearGameActivity.this.scoreTv.setText(String.valueOf(score));

                // The card views carry the adapter's view holders as tags; their error icons are
                // faded out here over one second.
                final ImageView errorIv = ((DisappearGameAdapter.DisappearGameViewHolder) firstView.getTag()).errorIv;
                final ImageView errorIv2 = ((DisappearGameAdapter.DisappearGameViewHolder) secondView.getTag()).errorIv;

                //减5分的动画
                setAddScoreTvLocation("-5", secondView);
                final ValueAnimator animator = new ValueAnimator();
                animator.setDuration(1000);
                animator.setFloatValues(0f, 1f);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        final float valueAni = animation.getAnimatedFraction();

                        errorIv.setAlpha(1 - valueAni);
                        errorIv2.setAlpha(1 - valueAni);

                        addScoreTv.setAlpha(1 - valueAni);
                        addScoreTv.setY(addScoreTv.getY() - 2);
                        addScoreTv.setScaleX(1 + valueAni * 0.5f);
                        addScoreTv.setScaleY(1 + valueAni * 0.5f);
                    }
                });
                animator.start();
            }

            @Override
            public void onFinish() {
                // The adapter reports that the board is cleared; the round ends early through the
                // same path the timer uses at 0.
                finishGame();
            }

            // Places the label at the given view's window position, shifted right by half its own
            // width, and sets it fully opaque at zero scale so the animation grows it from
            // nothing.
            private void setAddScoreTvLocation(String text, View view) {
                final int[] location = new int[2];
                view.getLocationInWindow(location);
                addScoreTv.setText(text);
                addScoreTv.setX(location[0] + addScoreTv.getWidth() / 2);
                addScoreTv.setY(location[1]);
                addScoreTv.setAlpha(1);
                addScoreTv.setScaleX(0);
                addScoreTv.setScaleY(0);
            }
        });
        restartTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_game_restart:
                // Blocks repeated taps while reStart runs; reStart makes the button clickable
                // again as its last step.
                restartTv.setClickable(false);
                reStart();
                break;
            default:
                break;
        }
    }

    //生成题目
    private void generateQuestion() {
        // Two cards per question across four rows; for example 4 columns gives (4 × 4) / 2 = 8
        // questions and 16 cards.
        final int questionCount = (column * 4) / 2;
        final List<Word> wordList = DataHandle.getInstance().getWordList();
        // Each generator appends cards here in pairs, and the loop below moves them into itemList
        // in random order.
        final List<DisappearItem> itemStrList = new ArrayList<>();
        switch (type) {
            case TYPE_PIN_YIN:
                generatePinYinItem(questionCount, wordList, itemStrList);
                break;
            case TYPE_TONG_YIN:
                generateTongYinItem(questionCount, wordList, itemStrList);
                break;
            case TYPE_PHRASE:
                generatePhraseItem(questionCount, wordList, itemStrList);
                break;
        }

        //乱序
        itemList.clear();
        // Repeatedly removes a card at a random index from itemStrList, so every generated card
        // lands in itemList exactly once and itemStrList ends empty.
        while (itemStrList.size() > 0) {
            final int num = CharUtil.getRandomInt(itemStrList.size());
            itemList.add(itemStrList.remove(num));
        }
    }

    /**
     * Pairs a character with its pinyin as two mirrored cards. A rejected word decrements i, so
     * the loop keeps going until questionCount pairs are made or the word list runs out.
     */
    private void generatePinYinItem(int questionCount, List<Word> wordList, List<DisappearItem> itemStrList) {
        //生成字与拼音
        for (int i = 0; i < questionCount; i++) {
            if (wordList.size() == 0) break;
            final Word word = wordList.remove(CharUtil.getRandomInt(wordList.size()));
            String pinYin = word.getPinyin();
            // When the pinyin contains a comma, it is split on "#" and the first non-empty part is
            // used; a word where both parts are empty is skipped.
            if (pinYin.contains(",")) {
                final String[] pinYinList = pinYin.split("#");
                if (!TextUtils.isEmpty(pinYinList[0])) {
                    pinYin = pinYinList[0];
                } else if (!TextUtils.isEmpty(pinYinList[1])) {
                    pinYin = pinYinList[1];
                } else {
                    i--;
                    continue;
                }
            }

            final String finalPinYin = pinYin;

            boolean canBreak = false;
            // Rejects a word whose pinyin already appears on a card, so no two cards show the same
            // pinyin text.
            for (DisappearItem itemStr : itemStrList) {
                if (itemStr.getItemStr().equals(finalPinYin)) {
                    canBreak = true;
                    break;
                }
            }
            if (canBreak) {
                i--;
                continue;
            }

            itemStrList.add(new DisappearItem(word.getName(), pinYin));
            itemStrList.add(new DisappearItem(pinYin, word.getName()));
        }
    }

    /**
     * Pairs a character with the homophone found after the first "|" in its first tongyin entry;
     * words without entries are skipped and retried.
     */
    private void generateTongYinItem(int questionCount, List<Word> wordList, List<DisappearItem> itemStrList) {
        //生成字与同音字
        for (int i = 0; i < questionCount; i++) {
            if (wordList.size() == 0) break;
            final Word word = wordList.remove(CharUtil.getRandomInt(wordList.size()));

            String tongYin;
            if (word.getTongYinList() == null || word.getTongYinList().size() <= 0) {
                i--;
                continue;
            }
            tongYin = word.getTongYinList().get(0).split("\\|")[1];

            boolean canBreak = false;
            // A word is rejected if either its own character or its homophone is already on a
            // card, so every card text is unique.
            for (DisappearItem itemStr : itemStrList) {
                if (itemStr.getItemStr().equals(word.getName()) || itemStr.getItemStr().equals(tongYin)) {
                    canBreak = true;
                    break;
                }
            }
            if (canBreak) {
                i--;
                continue;
            }

            itemStrList.add(new DisappearItem(word.getName(), tongYin));
            itemStrList.add(new DisappearItem(tongYin, word.getName()));
        }
    }

    private void generatePhraseItem(int questionCount, List<Word> wordList, List<DisappearItem> itemStrList) {
        //生成字与词组中的另一个字
        for (int i = 0; i < questionCount; i++) {
            if (wordList.size() == 0) break;
            // Unlike the other generators, this picks without removing. The word is removed once
            // it is used or rejected, so each word is tried at most once.
            final Word word = wordList.get(CharUtil.getRandomInt(wordList.size()));

            String phrase;
            if (word.getPhraseList() == null || word.getPhraseList().size() <= 0) {
                wordList.remove(word);
                i--;
                continue;
            }
            // Takes the text before "|" in the first phrase and deletes the word's own character,
            // leaving the other character of a two-character phrase.
            phrase = word.getPhraseList().get(0).split("\\|")[0].replace(word.getName(), "");

            // Only a remainder of length 0 or 1 is kept; longer phrases leave more than one
            // character and the word is skipped.
            if (phrase.length() > 1) {
                wordList.remove(word);
                i--;
                continue;
            }

            boolean canBreak = false;
            for (DisappearItem itemStr : itemStrList) {
                if (itemStr.getItemStr().equals(word.getName()) || itemStr.getItemStr().equals(phrase)) {
                    canBreak = true;
                    break;
                }
            }
            if (canBreak) {
                wordList.remove(word);
                i--;
                continue;
            }

            itemStrList.add(new DisappearItem(word.getName(), phrase));
            itemStrList.add(new DisappearItem(phrase, word.getName()));
            wordList.remove(word);
        }
    }

    private void startGame() {

        time = maxTime;

        // The first tick fires after one second and then every second. Each tick shows the time
        // and then decrements it, so the display reads 90, 89 … 0.
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the timer's own thread, so the countdown and any finishGame
                // call are posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!canRun) return;
                        timeTv.setText(time + "s");
                        if (time == 0) {
                            // canRun becomes false here, so later ticks do nothing until reStart
                            // resets time and the flag; the timer itself keeps running.
                            finishGame();
                        } else {
                            time--;
                        }
                    }
                });
            }
        };
        timer.schedule(timerTask, 1000, 1000);
    }

    private void finishGame() {
        canRun = false;

        // The stored best score is written only when this round beats the best so far.
        final boolean breakScore = score > record;
        if (breakScore) {
            SPUtil.setGameMaxScore(this, GAME_NAME, score);
            recordTv.setText(this.getString(R.string.game_record) + score);
            record = score;
        }
        showFinishGameDialog(breakScore);
    }

    private void showFinishGameDialog(boolean breakScore) {
        // The first finish builds the dialog and its button handler; later finishes dismiss it and
        // update its score before showing it again.
        if (finishGameDialog == null) {
            finishGameDialog = new DisappearFinishGameDialog(this, R.style.kdialog, score, breakScore, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.dialog_close:
                        case R.id.btn_game_leave:
                            DisappearGameActivity.this.finish();
                            break;
                        case R.id.btn_game_again:
                            DisappearGameActivity.this.reStart();
                            break;
                        default:
                            break;
                    }
                }
            });
            // Back cannot dismiss the dialog, so the player has to close, leave or play again.
            finishGameDialog.setCancelable(false);
        } else {
            finishGameDialog.dismiss();
            finishGameDialog.setNewScore(score, breakScore);
        }
        // No dialog is shown once the activity is finishing.
        if (!isFinishing())
            finishGameDialog.show();
    }

    private void reStart() {
        for (ValueAnimator animator : new ArrayList<>(animatorList)) { // cancel 时 onAnimationEnd 会从列表中移除
            animator.cancel();
        }
        // A cancelled animation can leave the label part-visible, so it is hidden explicitly.
        addScoreTv.setAlpha(0f);
        animatorList.clear();

        // generateQuestion refills itemList in place, the same list the adapter holds, so
        // notifyDataSetChanged shows the new cards.
        generateQuestion();
        score = 0;
        scoreTv.setText(String.valueOf(0));
        rcvAdapter.reSet();
        rcvAdapter.notifyDataSetChanged();
        // Resetting time and canRun lets the still-scheduled timer carry on with the new round at
        // its next tick.
        time = maxTime;
        timeTv.setText(time + "s");
        canRun = true;
        restartTv.setClickable(true);
    }

    @Override
    protected void onResume() {
        canRun = true;
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Stops the countdown while the activity is in the background; onResume sets the flag
        // again.
        canRun = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Both were created in startGame during onCreate, so they exist here; cancelling stops the
        // timer thread.
        timerTask.cancel();
        timer.cancel();
        super.onDestroy();
    }
}
