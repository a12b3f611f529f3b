/*
 * Runs a five-round idiom puzzle: a background thread picks a four-character idiom from the
 * selected book's words, mixes its characters with decoys into eight shuffled choices, and hands
 * them to the UI thread for display. The player taps choices to fill four answer slots, then
 * submits. A correct answer adds 20 points and a wrong one is saved to the server as a
 * wrong-answer record. The results dialog's buttons loop back into generateQuestion, reset or
 * finish. The fields nowQuestionCount, score, chooseList and answerList are shared across these
 * steps.
 */
package com.obnonia.primeschool.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;

import com.obnonia.primeschool.KsenseApp;
import com.obnonia.primeschool.R;
import com.obnonia.primeschool.database.DataHandle;
import com.obnonia.primeschool.model.KaixinUser;
import com.obnonia.primeschool.model.Word;
import com.obnonia.primeschool.model.WrongCollection;
import com.obnonia.primeschool.utils.CharUtil;
import com.obnonia.primeschool.utils.ToastUtil;
import com.obnonia.primeschool.utils.UserUtil;
import com.obnonia.primeschool.view.dialog.SearchIdiomDialog;

import java.util.ArrayList;
import java.util.List;

public class SearchIdiomActivity extends BaseActivity implements View.OnClickListener {

    private KaixinUser user;
    /**
     * Number of rounds per game; at 20 points per correct answer the highest score is 100.
     */
    private static final int MAX_QUESTION_COUNT = 5;
    private int nowQuestionCount;
    private int score;
    /**
     * Holds the generated idiom; after a correct answer it is replaced by the player's own answer,
     * and it feeds both the dictionary button and the wrong-answer record.
     */
    private String nowAnswerIdiom;
    private SearchIdiomDialog dialog;
    private int bookId;
    private TextView titleTv;
    private TextView scoreTv;
    private TextView generateQuestionTv;
    private TextView[] chooseItemTvs;
    private ImageView resetIv;
    private TextView[] answerItemTvs;
    private Button submitBtn;
    private List<String> chooseList;
    private List<String> answerList;

    /**
     * Default book 1; onCreate overwrites it from the "BOOKID" extra, which also falls back to 1.
     */
    public SearchIdiomActivity(){
        bookId = 1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_idiom);
        bookId = getIntent().getIntExtra("BOOKID", 1);

        initData();
        initView();
        setListener();

        // A question is only generated when a Bmob user session exists.
        if (BmobUser.getCurrentUser()!=null) {
            generateQuestion();
        }

    }

    private void initData() {
        if (!UserUtil.isLogin()) {
            UserUtil.login(this);
            finish();
        }
        chooseList = new ArrayList<>();
        answerList = new ArrayList<>();

        nowQuestionCount = 0;

    }

    private void initView() {

        titleTv = findViewById(R.id.tv_title);
        titleTv.setTypeface(KsenseApp.katongTypeface);

        scoreTv = findViewById(R.id.tv_search_idiom_score);
        scoreTv.setTypeface(KsenseApp.katongTypeface);

        generateQuestionTv = findViewById(R.id.tv_generate_question);
        generateQuestionTv.setTypeface(KsenseApp.katongTypeface);


        // Sized 16 but filled only from two rows; the second row's views are stored from index 4,
        // so the first row is expected to hold four views, and null slots are skipped by later
        // loops.
        chooseItemTvs = new TextView[16];
        LinearLayout chooseItem1 = findViewById(R.id.ll_choose_item1);
        for (int i = 0; i < chooseItem1.getChildCount(); i++) {
            chooseItemTvs[i] = (TextView) chooseItem1.getChildAt(i);
            chooseItemTvs[i].setTypeface(KsenseApp.mKaiTiTypeface);
        }
        LinearLayout chooseItem2 = findViewById(R.id.ll_choose_item2);
        for (int i = 0; i < chooseItem2.getChildCount(); i++) {
            chooseItemTvs[4 + i] = (TextView) chooseItem2.getChildAt(i);
            chooseItemTvs[4 + i].setTypeface(KsenseApp.mKaiTiTypeface);
        }

        answerItemTvs = new TextView[4];
        answerItemTvs[0] = findViewById(R.id.tv_search_idiom_answer1);
        answerItemTvs[1] = findViewById(R.id.tv_search_idiom_answer2);
        answerItemTvs[2] = findViewById(R.id.tv_search_idiom_answer3);
        answerItemTvs[3] = findViewById(R.id.tv_search_idiom_answer4);
        for (TextView itemTv : answerItemTvs) {
            itemTv.setTypeface(KsenseApp.mKaiTiTypeface);
        }

        resetIv = findViewById(R.id.iv_search_idiom_reset);

        submitBtn = findViewById(R.id.btn_search_idiom_submit);
        submitBtn.setTypeface(KsenseApp.katongTypeface);

        // Routes the result dialog's buttons: "try again" redraws the same choices, "next" loads a
        // new question, "finish" closes, "again" restarts the game, "dictionary" opens the current
        // idiom.
        dialog = new SearchIdiomDialog(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_search_idiom_wrong_try:
                        reset();
                        break;
                    case R.id.btn_search_idiom_next:
                        generateQuestion();
                        break;
                    case R.id.btn_search_idiom_finish_leave:
                        finish();
                        break;
                    // Count and score are cleared before generating, so the restarted game shows
                    // 1/5 and a score of 0.
                    case R.id.btn_search_idiom_finish_again:
                        nowQuestionCount = 0;
                        score = 0;
                        scoreTv.setText(String.valueOf(score));
                        generateQuestion();
                        break;
                    case R.id.btn_search_idiom_dictionary:
                        startActivity(new Intent(SearchIdiomActivity.this, IdiomDictionaryActivity.class).putExtra(IdiomDictionaryActivity.EXTRA_IDIOM, nowAnswerIdiom));
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void setListener() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Taps are ignored once four characters are picked. Each pick turns red and
                // becomes unclickable until reset, and its first character goes into the first
                // empty answer slot, so answerList order matches the slot order.
                if (answerList.size() < 4) {
                    final TextView tv = (TextView) v;
                    tv.setTextColor(getResources().getColor(android.R.color.holo_red_light));
                    tv.setClickable(false);

                    String word = String.valueOf(tv.getText().toString().trim().charAt(0));
                    answerList.add(word);
                    for (TextView itemTv : answerItemTvs) {
                        if (TextUtils.isEmpty(itemTv.getText())) {
                            itemTv.setText(word);
                            break;
                        }
                    }
                }
            }
        };
        for (TextView itemTv : chooseItemTvs) {
            if (itemTv != null) itemTv.setOnClickListener(listener);
        }

        resetIv.setOnClickListener(this);

        submitBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // While the loading text is visible, reset and submit are ignored, so they cannot act on a
        // question that is still being built.
        if (generateQuestionTv.getVisibility() == View.VISIBLE) return;

        switch (view.getId()) {
            case R.id.iv_search_idiom_reset:
                reset();
                break;
            case R.id.btn_search_idiom_submit:
                if ( answerList.size() < 4){
                   ToastUtil.show(this,getString(R.string.search_idiom_submit_fail));
                }else {
                    checkAnswer();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 载入或重置下一题
     */
    private void generateQuestion() {
        // 设置提交按钮不可用
        submitBtn.setClickable(false);

        // 到达最大题目数
        if (nowQuestionCount >= MAX_QUESTION_COUNT) {
            // 结束答题
            finishGame();
            return;
        }

        // 显示Loading
        generateQuestionTv.setVisibility(View.VISIBLE);
        // Choices are hidden and the old answer cleared while the next question loads on the
        // background thread.
        for (TextView itemTv : chooseItemTvs) {
            if (itemTv != null) itemTv.setVisibility(View.GONE);
        }
        // 清空之前的选项
        answerList.clear();
        for (TextView itemTv : answerItemTvs) {
            if (itemTv != null) itemTv.setText("");
        }

        // Word lookup and idiom selection run off the UI thread; only the final display is posted
        // back.
        new Thread(new Runnable() {
            @Override
            public void run() {
                user = BmobUser.getCurrentUser(KaixinUser.class);
                DataHandle dataHandle = DataHandle.getInstance();
                dataHandle.getWordList();
                List<Word> wordList = dataHandle.getWordList(bookId);
                // A random word is drawn first; if it yields no four-character idiom, another is
                // drawn and the loop repeats until one is found.
                Word word = wordList.get(CharUtil.getRandomInt(wordList.size()));
                String nowIdiom = "";
                // 随机取字，直到找到一个四字成语
                while (nowIdiom.length() != 4) {
                    // Each idiom entry keeps only the text before the first '|', and scanning
                    // stops at the first one with exactly four characters.
                    List<String> chengyuList = word.getChengYuList();
                    if (chengyuList != null) {
                        for (String str : chengyuList) {
                            nowIdiom = str.split("\\|")[0].trim();
                            if (nowIdiom.length() == 4) {
                                break;
                            }
                        }
                    }
                    if (nowIdiom.length() != 4) word = wordList.get(CharUtil.getRandomInt(wordList.size()));
                }
                nowAnswerIdiom = nowIdiom;
                Log.i("cwz", "idiom = " + nowIdiom);
                // 创建一个idiom字符数组
                List<String> idiom = new ArrayList<>();
                // split("") gives one string per character; the empty check drops any empty
                // entries, leaving four.
                String[] wordArr = nowAnswerIdiom.split("");
                for (String str : wordArr) {
                    if (!TextUtils.isEmpty(str)) idiom.add(str);
                }

                // Decoys come first from the word's similar-character entries (text before '|'),
                // stopping once there are eight options.
                List<String> xingjinList = word.getXingJinList();
                if (xingjinList != null && xingjinList.size() > 0) {
                    for (String str : xingjinList) {
                        if (idiom.size() >= 8) break;
                        idiom.add(str.split("\\|")[0]);
                    }
                }

                // Any shortfall is filled with random word names removed from wordList, so no word
                // is drawn twice here; for example 4 idiom characters + 2 similar + 2 random = 8.
                while (idiom.size() < 8) {
                    int random = CharUtil.getRandomInt(wordList.size());
                    Word randomWord = wordList.remove(random);
                    idiom.add(randomWord.getName());
                }

                // 随机打乱idiom顺序并写入chooseList
                chooseList.clear();
                // Shuffles by repeatedly removing a random element; only each option's first
                // character is kept, giving eight single-character choices.
                while (idiom.size() > 0) {
                    int position = CharUtil.getRandomInt(idiom.size());
                    String word1 = idiom.remove(position);
                    chooseList.add(String.valueOf(word1.charAt(0)));
                }

                // 显示信息在界面上
                nowQuestionCount++;
                // View updates must run on the main thread, so showQuestion is posted there after
                // nowQuestionCount has been incremented.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showQuestion();
                    }
                });
            }
        }).start();
    }

    /**
     * 显示当前问题，重置选项并隐藏LoadingText
     */
    private void showQuestion() {
        // reset fills the choice views from the new chooseList and re-enables submit, which
        // generateQuestion had disabled.
        reset();
        // The title shows progress, e.g. "(3/5)" on the third question.
        titleTv.setText(getString(R.string.search_idiom) + "(" + nowQuestionCount + "/" + MAX_QUESTION_COUNT + ")");
        generateQuestionTv.setVisibility(View.GONE);

        for (TextView itemTv : chooseItemTvs) {
            if (itemTv != null) itemTv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 重置选项取值，
     */
    private void reset() {
        // Only the first eight choice views are refilled. "Try again" also calls this, and since
        // chooseList is unchanged the same question reappears with all choices restored.
        for (int i = 0; i < 8; i++) {
            if (i < chooseList.size()) {
                chooseItemTvs[i].setText(chooseList.get(i));
                chooseItemTvs[i].setTextColor(getResources().getColor(android.R.color.black));
                chooseItemTvs[i].setClickable(true);
            }
        }
        answerList.clear();
        for (TextView itemTv : answerItemTvs) {
            itemTv.setText("");
        }

        // 开启提交按钮
        submitBtn.setClickable(true);
    }

    /**
     * 检查答案
     */
    private void checkAnswer() {
        // Joins the picked characters in tap order.
        String myAnswer = "";
        for (String str : answerList) {
            myAnswer += str;
        }

        // The answer counts as right when IdiomUtil.contains accepts the joined string; it is not
        // compared with the generated idiom, so another valid arrangement can also score.
        if (IdiomUtil.contains(this, myAnswer)) {
            Log.e("AAA", "答对了 ");
            score += 20;
            scoreTv.setText(String.valueOf(score));
            // Stores the player's accepted idiom so the dictionary button opens that one.
            nowAnswerIdiom = myAnswer;
            if (!isFinishing()) dialog.showRight();
        } else {
            Log.e("AAA", "答错了 ");
            if (!isFinishing()) dialog.showWrong();
            // Wrong answers are only recorded for a logged-in user, and the record holds the
            // generated idiom, not the player's attempt.
            if (UserUtil.isLogin()) {
                submitSearchIdiomWrongCollection();
            }
        }

    }

    /**
     * 提交成语错题
     */
    private void submitSearchIdiomWrongCollection() {
        WrongCollection wrongCollection = new WrongCollection();
        wrongCollection.setUserId(UserUtil.getUserId());
        wrongCollection.setQuestion(nowAnswerIdiom);
        wrongCollection.setWrongType(WrongCollection.TYPE_SEARCH_IDIOM);
        // The save is asynchronous; a failure is only logged and does not affect the game.
        wrongCollection.save(new SaveListener<String>() {
            @Override
            public void done(String s, BmobException e) {
                if (e != null)
                    Log.i("Bmob", "收集读字错题失败");
            }
        });
    }

    /**
     * Reached from generateQuestion once five questions have been played; shows the final score
     * unless the activity is closing.
     */
    private void finishGame() {
        if (!isFinishing()) dialog.showFinish(score);
    }
}
