/*
 * A timed dictation round: it builds up to ten questions, each a phrase with one character blanked
 * out and its pinyin shown, plays the phrase audio, and checks what the user handwrites for the
 * missing character. onCreate runs initData, initView, setListener and then ready, which starts a
 * one-second Timer whose ticks run on the UI thread. The state shared by all of this is nowIndex,
 * the countdown value time, the canRun gate and the scores array. The submit button hands the
 * drawing to TxMatchWriteView, whose callbacks record the score and move on. Practice mode lets
 * the user step back and forth and watch the correct strokes, while match mode ends at the first
 * wrong answer or timeout.
 */
package com.obnonia.primeschool.view.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;

import com.obnonia.primeschool.KsenseApp;
import com.obnonia.primeschool.R;
import com.obnonia.primeschool.database.DataHandle;
import com.obnonia.primeschool.model.KaixinUser;
import com.obnonia.primeschool.model.TxTopic;
import com.obnonia.primeschool.model.Word;
import com.obnonia.primeschool.model.WrongCollection;
import com.obnonia.primeschool.utils.CharUtil;
import com.obnonia.primeschool.utils.JiFenUtil;
import com.obnonia.primeschool.utils.MatchUtil;
import com.obnonia.primeschool.utils.MusicUtils;
import com.obnonia.primeschool.utils.SPUtil;
import com.obnonia.primeschool.utils.StudyLogUtil;
import com.obnonia.primeschool.utils.TimeUtil;
import com.obnonia.primeschool.utils.UserUtil;
import com.obnonia.primeschool.view.dialog.DefaultDialog;
import com.obnonia.primeschool.view.listener.HandwritingListener;
import com.obnonia.primeschool.view.widget.HandwritingView;
import com.obnonia.primeschool.view.widget.TxMatchWriteView;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class TxMatchActivity extends Activity implements View.OnClickListener {
    TextView titleTv;
    TextView rankTv;
    private KaixinUser user;
    TextView backTv;
    TextView helpTv;
    TextView phrasePinyinTv;
    TextView phraseTv;
    /**
     * Seconds allowed per question; ready and changeDisplay reset the countdown to this value.
     */
    private final int maxTime = 60;
    TextView timeTv;
    /**
     * Counts down once per timer tick, and only while canRun is true.
     */
    private int time;
    private Timer timer;
    private TimerTask timerTask;
    protected boolean isTimeOut = false;
    TextView nextTv;
    TextView lastTv;
    TextView submitTv;
    TextView scoreTv;
    private final List<TxTopic> txList = new ArrayList<>();
    /**
     * Index into both txList and scores; nextQuestion and lastQuestion keep it within 0 and the
     * smaller of questionCount-1 and txList.size()-1.
     */
    private int nowIndex = 0;
    /**
     * Together with oneScore (10) this makes 100 the full mark, which showScoreDialog and finishTx
     * compare against.
     */
    private final int questionCount = 10;
    /**
     * Gate for the countdown: cleared on submit and in onPause, and set again when a question is
     * shown, in onResume, or when a practice demo ends.
     */
    private boolean canRun = true;
    /**
     * Loaded from SPUtil in initData; values above 20 select the second book of the grade and
     * lesson step-20.
     */
    private static int step = 1;
    private Dialog scoreDialog;
    private int bookId;
    private final int lessonid = 1;
    RelativeLayout wroteRl;
    private DefaultDialog answerDialog;
    private int mode;
    private static final int oneScore = 10;
    /**
     * Sized to questionCount even when txList holds fewer topics, so unused slots stay 0.
     */
    private int[] scores;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tx_match);
        initData();
        if (isFinishing()) return; // 未登录时已转去登录，或没有可出的题
        initView();
        setListener();
        ready();
    }

    private void initData() {
        if (!UserUtil.isLogin()) {
            UserUtil.login(TxMatchActivity.this);
            finish();
        }
        // The saved stage is read before bookId is worked out, because both the book choice and
        // the lesson depend on it.
        step = SPUtil.getTxStep(this);
        user = BmobUser.getCurrentUser(KaixinUser.class);
        Intent intent = getIntent();
        mode = intent.getIntExtra(MatchUtil.EXTRA_MATCH_MODE, MatchUtil.MODE_PRACTICE);
        bookId = intent.getIntExtra(MatchUtil.EXTRA_MATCH_BOOK_ID,0);
        // A logged-in user's enrollment grade overrides the book id from the intent. Example:
        // grade 3 gives bookId 5, and at step 25 it becomes 6 with lesson 5; grade 9 is capped at
        // 6, giving 11, then 12.
        if (user != null) {
            int grade = MatchUtil.getGrade(user.getEnrollmentDate(),
                    TimeUtil.getTime(TimeUtil.getBjTime()));
            bookId = grade > 6 ? 6 : grade;
            bookId = 2 * bookId - 1;
            if (step > 20) {
                bookId++;
                if (bookId >= 12) {
                    bookId = 12;
                }
            }
        }
        if (bookId == 0) {
            finish();
            return;
        }

        // Stages above 20 reuse lesson numbers 1 to 20 of the second book.
        List<Word> wordList = DataHandle.getInstance().getTxWordList(bookId, step > 20 ? step - 20 : step);
        // Practice removes each picked word, so no word repeats. Match keeps the word and removes
        // only the used phrase, so a word can come back with a different phrase. A word without
        // phrases does not count toward the ten (i-- retries the slot), and the loop stops early
        // once wordList runs out.
        for (int i = 0; i < questionCount; i++) {
            if (wordList.size() == 0) {
                break;
            }
            int wordIndex = CharUtil.getRandomInt(wordList.size());
            Word word = wordList.get(wordIndex);
            if (mode == MatchUtil.MODE_PRACTICE){
                wordList.remove(word);
            }
            if (word.getPhraseList() == null || word.getPhraseList().isEmpty()) {
                if (mode == MatchUtil.MODE_MATCH) {
                    wordList.remove(word);
                }
                i--;
                continue;
            }

            int phraseIndex = CharUtil.getRandomInt(word.getPhraseList().size());
            List<String> phraseList = word.getPhraseList();
            String phraseRelation = phraseList.get(phraseIndex);
            if (mode == MatchUtil.MODE_MATCH) {
                phraseList.remove(phraseRelation);
            }
            // Each phrase entry holds the phrase text and its pinyin separated by a literal pipe;
            // the pipe is escaped because split takes a regex.
            String[] split = phraseRelation.split("\\|");
            String phraseName = split[0];
            String phrasePinyin = split[1];
            TxTopic txTopic = new TxTopic(word, phraseName, phrasePinyin);
            txList.add(txTopic);
        }
        // A stage with no usable words has no question to show, and the screen closes.
        if (txList.isEmpty()) {
            finish();
            return;
        }
        // Allocated only after the early returns, so scores is null whenever the activity has
        // already finished.
        scores = new int[questionCount];
    }

    private void initView() {

        titleTv = findViewById(R.id.tv_title);
        titleTv.getPaint().setTypeface(KsenseApp.katongTypeface);
        // Shows the stage and a 1-based position; changeDisplay rebuilds this same text for each
        // question.
        titleTv.setText("听写比赛第" + step + "关(" + (nowIndex + 1) + "/" + questionCount + ")");
        phrasePinyinTv = findViewById(R.id.tv_tx_match_phrase_pinyin);
        phrasePinyinTv.setTypeface(KsenseApp.mPinyinTypeface);
        phraseTv = findViewById(R.id.tv_tx_match_phrase);
        phraseTv.setTypeface(KsenseApp.katongTypeface);
        rankTv = findViewById(R.id.tv_tx_match_rank);
        rankTv.setTypeface(KsenseApp.katongTypeface);
        if (mode == MatchUtil.MODE_PRACTICE){
            rankTv.setVisibility(View.INVISIBLE);
        }
        backTv = findViewById(R.id.tv_tx_match_back);
        backTv.setTypeface(KsenseApp.katongTypeface);
        helpTv = findViewById(R.id.tv_tx_match_help);
        helpTv.setTypeface(KsenseApp.katongTypeface);
        wroteRl = findViewById(R.id.rl_tx_match_write);
        timeTv = findViewById(R.id.tv_tx_match_time);
        timeTv.setTypeface(KsenseApp.katongTypeface);
        nextTv = findViewById(R.id.tv_tx_match_next);
        nextTv.setTypeface(KsenseApp.katongTypeface);
        lastTv = findViewById(R.id.tv_tx_match_last);
        lastTv.setTypeface(KsenseApp.katongTypeface);
        submitTv = findViewById(R.id.tv_tx_match_submit);
        submitTv.setTypeface(KsenseApp.katongTypeface);
        scoreTv = findViewById(R.id.tv_tx_match_score);
        scoreTv.setTypeface(KsenseApp.katongTypeface);
        // The holder is stored as the tag of the writing area, and onClick, showAnswerWrite and
        // initAnswerHsv read it back; it must be built after wroteRl is found.
        wroteRl.setTag(getViewHolder());
    }

    private void setListener() {
        rankTv.setOnClickListener(this);
        backTv.setOnClickListener(this);
        helpTv.setOnClickListener(this);
        phrasePinyinTv.setOnClickListener(this);
        phraseTv.setOnClickListener(this);
        // In match mode the two navigation buttons become labels: nextTv shows the stage with no
        // listener, and lastTv opens the ranking screen with type 1.
        if (mode == MatchUtil.MODE_PRACTICE) {
            nextTv.setOnClickListener(this);
            lastTv.setOnClickListener(this);
        } else {
            nextTv.setText("第" + step + "关");
            lastTv.setText("排行榜");
            lastTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(TxMatchActivity.this, MatchRankActivity.class)
                            .putExtra(MatchRankActivity.EXTRA_MATCH_TYPE, 1));
                }
            });
        }
        submitTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_tx_match_rank://排行榜
                startActivity(new Intent(this,MatchDetailActivity.class)
                        .putExtra(MatchDetailActivity.EXTRA_MATCH_TYPE, 1));
                break;
            case R.id.tv_tx_match_back://返回
                finish();
                break;
            case R.id.tv_tx_match_help://帮助
                MatchUtil.showMatchRuleDialog(this, MatchUtil.MatchType.WRITE, false, bookId);
                break;
            case R.id.tv_tx_match_phrase_pinyin://词语拼音
            case R.id.tv_tx_match_phrase://词语
                playSentence();
                break;
            case R.id.tv_tx_match_next://下一题
                nextQuestion();
                break;
            case R.id.tv_tx_match_last://上一题
                lastQuestion();
                break;
            case R.id.tv_tx_match_submit://提交答案
                // Stops the countdown and blocks a second submit while recognition runs.
                // onCorrect, onError, the practice branch of onWrong, or the end of a demo
                // re-enable the button.
                canRun = false;
                submitTv.setClickable(false);
                Log.i("txmatch","点击 submitTv.isClickable() = " +submitTv.isClickable());
                Log.i("txmatch","提交了");
                ((AnswerViewHolder)wroteRl.getTag()).answerWv.submit();
                break;
            default:
                break;
        }
    }

    public Object getViewHolder() {
        AnswerViewHolder vh = new AnswerViewHolder();
        vh.answerWv = wroteRl.findViewById(R.id.wv_tx_match);
        vh.answerMhv = wroteRl.findViewById(R.id.mhv_tx_match);
        vh.clearIv = wroteRl.findViewById(R.id.iv_tx_match_clear);
        vh.answerWv.setDiscernOrSubmitListener(new TxMatchWriteView.OnDiscernOrSubmitListener() {
            @Override
            public void onDiscern(String str) {
                // Only the first recognized character is used. An empty result restores a
                // full-width underscore; otherwise the target character in the phrase is replaced
                // by the answer and the first occurrence of the answer is underlined.
                String answer = TextUtils.isEmpty(str) ? "" : str.substring(0, 1);
                if (TextUtils.isEmpty(answer)) {
                    phraseTv.setText(txList.get(nowIndex).getPhraseName().replace(txList.get(nowIndex).getWord().getName(),"＿"));
                } else {
                    String phrase = txList.get(nowIndex).getPhraseName().replace(txList.get(nowIndex).getWord().getName(),answer);
                    SpannableString spannableString = new SpannableString(phrase);
                    if (phrase.indexOf(answer) != -1) {
                        spannableString.setSpan(new UnderlineSpan(), phrase.indexOf(answer), phrase.indexOf(answer) + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        phraseTv.setText(spannableString);
                    }
                }
            }

            @Override
            public void onCorrect() {
                MusicUtils.getInstance().play(TxMatchActivity.this, R.raw.write_error_right);
                Toasty.success(TxMatchActivity.this, "恭喜您写对了，+10分", Toast.LENGTH_SHORT).show();
                saveTingXieLog(true);
                JiFenUtil.addTingXieHanZiJifen(TxMatchActivity.this, txList.get(nowIndex).getWord().getName());
                scores[nowIndex] = oneScore;
                nextQuestion();
                submitTv.setClickable(true);
                Log.i("txmatch","正确 submitTv.isClickable() = " +submitTv.isClickable());
            }

            @Override
            public void onWrong() {
                saveTingXieLog(false);
                if (UserUtil.isLogin()) {
                    submitListenWriteWrongCollection();
                }
                scores[nowIndex] = 0;
                MusicUtils.getInstance().play(TxMatchActivity.this, R.raw.write_error_unknown);
                if (mode == MatchUtil.MODE_MATCH) {
                    finishTx();
                } else {
                    showAnswerDialog();
                    submitTv.setClickable(true);
                    Log.i("txmatch","错误 submitTv.isClickable() = " +submitTv.isClickable());
                }
            }

            @Override
            public void onError(int errorCode) {
                // Code 1001 is reported with the blank-canvas message; any other code gets the
                // unrecognized message.
                if (errorCode == 1001) {
                    Toasty.info(TxMatchActivity.this, "空白不可以提交哦", Toast.LENGTH_SHORT).show();
                } else {
                    Toasty.info(TxMatchActivity.this, "无法识别！", Toast.LENGTH_SHORT).show();
                }
                submitTv.setClickable(true);
                Log.i("txmatch","异常 submitTv.isClickable() = " +submitTv.isClickable());
            }
        });
        vh.answerMhv.setOnHandwritingEndListener(new HandwritingListener() {
            @Override
            public void onMiaoHongEnd() {
                // One second after the demo finishes, practice mode hides and clears it, ends the
                // round if this was the last question, and otherwise restarts the countdown. It
                // does not advance; the user moves on with the next button. In match mode nothing
                // is restored here.
                vh.answerMhv.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mode == MatchUtil.MODE_PRACTICE) {
                            vh.answerMhv.setVisibility(View.INVISIBLE);
                            vh.answerMhv.clearPaint();
                            if ((nowIndex + 1) == questionCount) {
                                finishTx();
                            } else {
                                canRun = true;
                            }
                            nextTv.setClickable(true);
                            lastTv.setClickable(true);
                            submitTv.setClickable(true);
                        }
                    }
                }, 1000);
            }
        });
        vh.answerMhv.setTouchable(false);
        vh.clearIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing also cancels a running demo and gives back the countdown and the
                // buttons that showAnswerWrite disabled.
                vh.answerWv.clean();
                phraseTv.setText(txList.get(nowIndex).getPhraseName().replace(txList.get(nowIndex).getWord().getName(), " __ "));
                if (vh.answerMhv.getVisibility() == View.VISIBLE) {
                    vh.answerMhv.setVisibility(View.INVISIBLE);
                    vh.answerMhv.clearPaint();
                    canRun = true;
                    nextTv.setClickable(true);
                    lastTv.setClickable(true);
                    submitTv.setClickable(true);
                }
            }
        });
        return vh;
    }
    /**
     * 听写记录记在这个字所在的课下（班级统计按课计数）；不在本版本课文里的字不记。
     */
    private void saveTingXieLog(boolean right) {
        Word word = DataHandle.getInstance().searchWord(txList.get(nowIndex).getWord().getName());
        if (word != null) {
            StudyLogUtil.saveTingXieHanZi(this, word.getName().charAt(0), right, word.getBookId(), word.getLessonId());
        }
    }

    private void submitListenWriteWrongCollection() {
        WrongCollection wrong = new WrongCollection();
        wrong.setUserId(UserUtil.getUserId());
        TxTopic txTopic = txList.get(nowIndex);
        // The saved question joins the character, the phrase and the pinyin with '#' separators.
        String question = txTopic.getWord().getName()+"#"+
                txTopic.getPhraseName()+"#"+
                txTopic.getPhrasePinyin();
        wrong.setQuestion(question);
        // Built on each wrong answer; the save runs asynchronously, and a failure is only logged
        // and does not affect the round.
        wrong.setWrongType(WrongCollection.TYPE_LISTEN_WRITE);//2 代表听写的错误题目
        wrong.save(new SaveListener<String>() {
            @Override
            public void done(String s, BmobException e) {
                if (e != null) {
                    Log.i("Bmob", "收集听写错题失败");
                }
            }
        });
    }
    private void ready() {
        phrasePinyinTv.setText(txList.get(nowIndex).getPhrasePinyin());
        phraseTv.setText(txList.get(nowIndex).getPhraseName().replace(txList.get(nowIndex).getWord().getName(),
                " __ "));
        initAnswerHsv();
        // The audio waits 2 seconds after the question first appears.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                playSentence();
            }
        }, 2000);
        time = maxTime;
        timer = new Timer();
        // The Timer runs on a background thread, so each tick hops to the UI thread before
        // touching views. A tick shows the value and then decrements it, so the display goes 60s,
        // 59s, … 0s, and the timeout fires on roughly the 61st tick.
        timerTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!canRun) {
                            return;
                        }
                        timeTv.setText(time + "s");
                        if (time == 0) {
                            // 超出时间
                            isTimeOut = true;
                            Toasty.info(TxMatchActivity.this, "时间到啦", Toast.LENGTH_SHORT).show();
                            // In practice, nextQuestion resets time to 60 and the timed-out
                            // question keeps its current score. Match mode cancels the timer
                            // through finishTx.
                            if (mode == MatchUtil.MODE_PRACTICE) {
                                nextQuestion();
                            } else {
                                finishTx();
                            }
                        } else {
                            time--;
                        }
                    }
                });
            }
        };
        beginTx();
    }
    /**
     * nowIndex is moved first so the clamps can test it. Example: with 7 topics at index 6, next
     * gives 7 ≥ 7, so nowIndex goes back to 6 and the round ends; with 10 topics the questionCount
     * check ends it after the tenth.
     */
    private void nextQuestion() {
        isTimeOut = false;
        nowIndex++;
        setScore();
        if (nowIndex >= questionCount) {
            nowIndex = questionCount - 1;
            finishTx();
            return;
        } else if (nowIndex >= txList.size()) {
            nowIndex = txList.size() - 1;
            finishTx();
            return;
        }
        changeDisplay();
    }

    /**
     * Going back zeroes that question's score, so answering it again cannot count twice; a correct
     * answer there drops the total by 10.
     */
    private void lastQuestion() {
        isTimeOut = false;
        nowIndex--;
        if (nowIndex < 0) {
            Toasty.info(this, "没有上一题了", Toast.LENGTH_SHORT).show();
            nowIndex = 0;
            return;
        }
        scores[nowIndex] = 0;
        setScore();
        changeDisplay();
    }

    private void setScore() {
        int sum = 0;
        for (int i:scores) {
            sum+=i;
        }
        scoreTv.setText(String.valueOf(sum));
    }

    /**
     * Resets the countdown and canRun for the new question, reloads the canvas and the demo
     * character, and queues the audio. The delayed playSentence reads nowIndex when it runs, so
     * after quick navigation it plays the then-current phrase.
     */
    private void changeDisplay() {
        titleTv.setText("听写比赛第" + step + "关(" + (nowIndex + 1) + "/" + questionCount + ")");
        phrasePinyinTv.setText(txList.get(nowIndex).getPhrasePinyin());
        phraseTv.setText(txList.get(nowIndex).getPhraseName().replace(txList.get(nowIndex).getWord().getName(), " __ "));
        canRun = true;
        time = maxTime;
        timeTv.setText(time + "s");
        initAnswerHsv();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                playSentence();
            }
        }, 2000);
    }

    /**
     * Built once and reused for every wrong answer. It cannot be cancelled, so the user must
     * either watch the demo or go to the next question.
     */
    private void showAnswerDialog() {
        if (answerDialog == null) {
            answerDialog = new DefaultDialog.Builder(this)
                    .setMessage("要看看这个字怎么写吗？")
                    .setPositiveButton("好的", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            answerDialog.dismiss();
                            showAnswerWrite();
                        }
                    })
                    .setNegativeButton("不用了，下一题", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            answerDialog.dismiss();
                            nextQuestion();
                        }
                    })
                    .create();
            answerDialog.setCancelable(false);
        }
        if (!isFinishing()) {
            answerDialog.show();
        }
    }

    /**
     * Built and filled on the first call only. Example: 90 gets the failure text and 100 the
     * success text. Close and OK finish the activity, while see-answer dismisses the dialog and
     * runs the stroke demo; practice hides that button.
     */
    private void showScoreDialog(int score) {
        if (scoreDialog == null) {
            scoreDialog = new Dialog(this, R.style.kdialog);
            scoreDialog.setContentView(R.layout.score_dialog);
            // 点击监听
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    scoreDialog.dismiss();
                    if (v.getId() == R.id.btn_see_answer) {
                        // 查看答案
                        showAnswerWrite();
                    } else {
                        // 点击x,和确定
                        finish();
                    }
                }
            };
            scoreDialog.findViewById(R.id.dialog_close).setOnClickListener(clickListener);
            scoreDialog.findViewById(R.id.btn_see_answer).setOnClickListener(clickListener);
            scoreDialog.findViewById(R.id.btn_ok).setOnClickListener(clickListener);
            if (mode == MatchUtil.MODE_PRACTICE) {
                scoreDialog.findViewById(R.id.btn_see_answer).setVisibility(View.GONE);
            }
            if (score < 100) {
                TextView contentTv = scoreDialog.findViewById(R.id.tv_content);
                contentTv.setText("您本次听写获得了" + score + "分，很遗憾闯关失败！继续努力吧");
            } else {
                TextView contentTv = scoreDialog.findViewById(R.id.tv_content);
                contentTv.setText("您本次听写获得了" + score + "分，恭喜您闯关成功！继续挑战吧");
            }
            scoreDialog.setCancelable(false);
        }
        if (!isFinishing()) {
            scoreDialog.show();
        }
    }

    /**
     * The buttons stay disabled until onMiaoHongEnd (practice only) or the clear button restores
     * them. In match mode the clear button is disabled too, so the demo cannot be cancelled.
     */
    private void showAnswerWrite() {
        MusicUtils.getInstance().play(this, R.raw.write_prompt);
        //演示期间禁用下一题等按钮点击
        nextTv.setClickable(false);
        lastTv.setClickable(false);
        submitTv.setClickable(false);
        AnswerViewHolder viewHolder = (AnswerViewHolder) wroteRl.getTag();
        viewHolder.answerMhv.clearPaint();
        viewHolder.answerMhv.setVisibility(View.VISIBLE);
        viewHolder.answerMhv.beginRunFlash();
        if (mode == MatchUtil.MODE_MATCH) {
            viewHolder.clearIv.setClickable(false);
        }
    }

    /**
     * Clears the canvas, gives the write view the expected word to check against, and gives the
     * demo view the same character with bookId and the fixed lesson id.
     */
    private void initAnswerHsv() {
        AnswerViewHolder viewHolder = (AnswerViewHolder) wroteRl.getTag();
        viewHolder.answerWv.clean();
        viewHolder.answerWv.setWord(txList.get(nowIndex).getWord());
        viewHolder
                .answerMhv
                .setWordStr(txList.get(nowIndex).getWord().getName(), bookId, lessonid);
    }

    /**
     * The audio file name is derived by CharUtil from the character and the Unicode bytes of the
     * whole phrase, so each phrase of a character has its own clip.
     */
    private void playSentence() {
        String wordName = txList.get(nowIndex).getWord().getName();
        MusicUtils.getInstance().play(this,CharUtil.getFileName(wordName,
                CharUtil.getUNICODEBytes(txList.get(nowIndex).getPhraseName())));
    }

    /**
     * The first tick comes 1 second after scheduling and then one every second; java.util.Timer
     * rejects scheduling the same task twice, so this runs once, from ready.
     */
    private void beginTx(){
        //开始
        timer.schedule(timerTask, 1000, 1000);
    }

    /**
     * Practice sums every slot, while match sums slots 0..nowIndex. Example: a match that fails on
     * the fourth question after three correct scores 30. Only a full 100 in match mode saves
     * step+1, which also raises the static step, and then the match score is submitted.
     */
    private void finishTx() {
        //总分
        int wholeScore = 0;
        timerTask.cancel();
        timer.cancel();
        if (mode == MatchUtil.MODE_PRACTICE) {
            for (int i:scores){
                wholeScore +=i;
            }
        } else {
            for (int i = 0; i <= nowIndex; i++){
                wholeScore += scores[i];
            }
        }
        showScoreDialog(wholeScore);
        if (mode == MatchUtil.MODE_MATCH) {
            if (wholeScore == 100) {
                SPUtil.saveTxStep(this, ++step);
            }
            MatchUtil.submitMatchScore(this,MatchUtil.MatchType.WRITE,wholeScore);
        }
    }

    /**
     * Restarts the countdown when the screen returns; onPause stops it, so time does not run while
     * the activity is in the background.
     */
    @Override
    protected void onResume() {
        canRun = true;
        super.onResume();
    }

    @Override
    protected void onPause() {
        canRun = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // timer is null when initData finished the activity before ready ran; cancelling stops the
        // timer's thread.
        if (timer != null) {
            timerTask.cancel();
            timer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Holds the write-area views: the canvas for the answer, the stroke-demo view and the clear
     * button.
     */
    private class AnswerViewHolder {
        TxMatchWriteView answerWv;
        HandwritingView answerMhv;
        ImageView clearIv;
    }
}
