/*
 * Runs a listen-and-pick quiz over a lesson's words in groups of up to five. nextGroup draws the
 * untested words of a group at random and previews them after a 500 ms delay. The begin button
 * opens the quiz layout, and produceOneTest sets up each question: the sentence with the character
 * blanked out, its audio, the answer in a random slot and other lesson characters as distractors.
 * chooseAnswer grades taps. A right answer saves progress, animates the option away and moves to
 * the next question; a wrong one leaves the tapped option disabled. When a group ends,
 * testingWordList is added to testedWordList and a result dialog offers the next group while the
 * lesson has more words than have been tested. testingIndex, testCount, rightIndex, clickCount and
 * firstTryRight carry state between these steps.
 */
package com.obnonia.primeschool.view.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnonia.primeschool.KsenseApp;
import com.obnonia.primeschool.R;
import com.obnonia.primeschool.database.DataHandle;
import com.obnonia.primeschool.model.Lesson;
import com.obnonia.primeschool.model.StudyDetail;
import com.obnonia.primeschool.model.Word;
import com.obnonia.primeschool.model.WordStudyStatusUtil;
import com.obnonia.primeschool.utils.CharUtil;
import com.obnonia.primeschool.utils.JiFenUtil;
import com.obnonia.primeschool.utils.MusicUtils;
import com.obnonia.primeschool.utils.StudyLogUtil;
import com.obnonia.primeschool.view.widget.TestResultView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 听音认字界面
 */
public class TyrzActivity extends Activity implements View.OnClickListener {

    /**
     * Callers must use these extra keys, which differ from the ones TxhanziActivity reads.
     */
    public static final String EXTRA_BOOK_ID = "extraBookId";
    public static final String EXTRA_LESSON_INDEX = "extraLessonIndex";
    private int bookid;
    private int lessonid;
    private DataHandle dataHandle;
    private View producingLayout;
    private TextView producingHint, holdingHint;
    private Button beginTest, nextGroupBtn;
    private String bookName;
    private Lesson lesson;
    private TextView phraseTextView;
    /**
     * Options go back to this list whenever they are reset or re-enabled, which undoes the green
     * or red set after a tap.
     */
    ColorStateList optionTextColors = null;
    /**
     * Built with the looper of the thread that constructs the activity, so its delayed tasks run
     * there and may touch views.
     */
    Handler handler = new Handler();

    /**
     * wordTestViews are the five preview slots of a group; testingViews are the five answer
     * options, filled only once the quiz layout has been inflated.
     */
    private final TextView[] wordTestViews = new TextView[5], testingViews = new TextView[5];

    /**
     * Counts wrong taps on the current question and is reset to 0 by a right answer.
     */
    private int clickCount = 0;
    private int testCount = 5;// 每一次测几个字
    /**
     * Slot in testingViews that holds the correct character for the current question.
     */
    private int rightIndex;

    /**
     * testedWordList grows by one whole group each time a group ends; testingWordList holds the
     * words of the group being asked.
     */
    private final List<Word> testedWordList = new ArrayList<>(), testingWordList = new ArrayList<>();
    // 当前正在测第testingIndex个字
    private int testingIndex = 0;
    // 记录用户是否一次答题正确
    private final boolean[] firstTryRight = new boolean[5];

    private View testingLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tyrenzi);
        // initData must come first because initView sets the title from lesson. nextGroup needs
        // the views found by initView.
        initData();
        initView();
        setListener();
        MusicUtils.getInstance().play(this, R.raw.listen_welcome);
        nextGroup();
    }

    private void initData() {
        dataHandle = DataHandle.getInstance();
        Intent intent = getIntent();
        bookid = intent.getIntExtra(EXTRA_BOOK_ID, 0);
        lessonid = intent.getIntExtra(EXTRA_LESSON_INDEX, 0);

        bookName = dataHandle.getBook(bookid).getName();
        lesson = dataHandle.getLesson(bookid, lessonid);
        // Capped at 5 because the option views, the preview views and firstTryRight all hold exactly
        // five slots. A 3-word lesson gives 3.
        testCount = lesson.getWordList().size() <= 5 ? lesson.getWordList().size() : 5;
    }

    private void initView() {
        producingLayout = findViewById(R.id.tyrenzi_produce_layout);
        producingHint = producingLayout.findViewById(R.id.tyrenzi_producing);
        producingHint.setTypeface(KsenseApp.katongTypeface);
        holdingHint = findViewById(R.id.tyrenzi_holding);
        holdingHint.setTypeface(KsenseApp.katongTypeface);
        TextView titleView = findViewById(R.id.tv_title);
        titleView.setTypeface(KsenseApp.katongTypeface);
        wordTestViews[0] = findViewById(R.id.tyrenzi_test_zi1);
        wordTestViews[1] = findViewById(R.id.tyrenzi_test_zi2);
        wordTestViews[2] = findViewById(R.id.tyrenzi_test_zi3);
        wordTestViews[3] = findViewById(R.id.tyrenzi_test_zi4);
        wordTestViews[4] = findViewById(R.id.tyrenzi_test_zi5);
        for (TextView textView : wordTestViews) {
            textView.setTypeface(KsenseApp.mKaiTiTypeface);
            textView.setText("?");
        }
        beginTest = findViewById(R.id.tyrenzi_begin_test);
        nextGroupBtn = findViewById(R.id.tyrenzi_next_group);
        titleView.setText(lesson.getName());
        optionTextColors = createColorStateList(Color.BLACK, 0xFF666666);
    }

    private void setListener() {
        findViewById(R.id.tyrenzi_back).setOnClickListener(this);
        beginTest.setOnClickListener(this);
        nextGroupBtn.setOnClickListener(this);

    }

    /**
     * States are matched in order and the first match wins. The empty set matches any state, so it
     * has to come last: a pressed option shows pressedColor, and any other option shows
     * normalColor.
     */
    private ColorStateList createColorStateList(int pressedColor, int normalColor) {
        int[] colors = new int[] { pressedColor, normalColor };
        int[][] states = new int[2][];
        states[0] = new int[] { android.R.attr.state_pressed };
        states[1] = new int[] {};
        return new ColorStateList(states, colors);
    }

    @Override
    protected void onDestroy() {
        MusicUtils.getInstance().stop();
        System.gc();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tyrenzi_back:
                finish();
                break;

            case R.id.tyrenzi_begin_test:
                producingLayout.setVisibility(View.GONE);
                // A ViewStub can only inflate once, so later groups just show the layout again.
                // produceOneTest(true) asks the question at the current testingIndex, which is 0
                // both after inflating and after a group ends.
                if (testingLayout == null) {
                    inflateTestLayout();
                } else {
                    testingLayout.setVisibility(View.VISIBLE);
                }
                produceOneTest(true);
                break;
            case R.id.tyrenzi_next_group:
                nextGroup();
                break;
            case R.id.tyrenzi_test1:
            case R.id.tyrenzi_test2:
            case R.id.tyrenzi_test3:
            case R.id.tyrenzi_test4:
            case R.id.tyrenzi_test5:
                chooseAnswer(v);
                break;
            case R.id.tyrenzi_voice:
                // Replays the sentence audio of the question currently shown.
                Word word = testingWordList.get(testingIndex);
                MusicUtils.getInstance().playSentenceAudio(this, word.getName());
                break;

            default:
                break;
        }

    }

    private void chooseAnswer(final View v) {
        final Word word = testingWordList.get(testingIndex);
        // Every option is disabled first, so no second tap can land while the feedback sound or
        // the animation runs.
        for (TextView textView : testingViews) {
            textView.setEnabled(false);
        }
        // The tag marks an option as tapped. The re-enable task below skips tagged options, so a
        // wrong choice stays disabled until produceOneTest clears the tags.
        v.setTag(true);
        int clickIndex = 0;
        // The tapped view is found by comparing it with each option; if none matches, clickIndex
        // stays 0.
        for (int i = 0; i < testingViews.length; i++) {
            if (testingViews[i].equals(v)) {
                clickIndex = i;
            }
        }
        if (clickIndex == rightIndex) {
            ((TextView) v).setTextColor(0xFF00CC00);
            // Only a right answer with no earlier wrong tap counts as right. Wrong then right
            // leaves clickCount at 1, so the result dialog marks that word wrong.
            if (clickCount == 0) {
                firstTryRight[testingIndex] = true;
            }
            clickCount = 0;
            MusicUtils.getInstance().play(this, R.raw.listen_error_right);
            // 保存进数据库
            StudyLogUtil.saveTingYinRenZi(this, word.getName().charAt(0), true, bookid, lessonid);
            StudyDetail detail = dataHandle.getStudyDetail(word.getBookId(), word.getLessonId(), word.getWordId());
            if (!detail.isListenStatus()) {
                detail.setListenStatus(true);
                dataHandle.updateStudyDetail(detail);
            }

            if (!WordStudyStatusUtil.getListenStatus(word.getBookId(), word.getLessonId(), word.getName())) {
                WordStudyStatusUtil.saveHasListen(this, word.getBookId(), word.getLessonId(), word.getName());
            }
            JiFenUtil.addTingYinRenZiJifen(this, word.getName());

            float x = v.getX();
            float y = v.getY();
            float moveX = 0f;
            // Each slot has its own horizontal offset, while the vertical offset is shared, so the
            // movement depends on which slot held the answer.
            if (v.getId() == R.id.tyrenzi_test1) {
                moveX = getResources().getDimension(R.dimen.tyrenzi_move_1);
            } else if (v.getId() == R.id.tyrenzi_test2) {
                moveX = getResources().getDimension(R.dimen.tyrenzi_move_2);
            } else if (v.getId() == R.id.tyrenzi_test3) {
                moveX = getResources().getDimension(R.dimen.tyrenzi_move_3);
            } else if (v.getId() == R.id.tyrenzi_test4) {
                moveX = getResources().getDimension(R.dimen.tyrenzi_move_4);
            } else if (v.getId() == R.id.tyrenzi_test5) {
                moveX = getResources().getDimension(R.dimen.tyrenzi_move_5);
            }
            float moveY = getResources().getDimension(R.dimen.tyrenzi_move_y);
            // Over 2000 ms the option moves by the offsets and shrinks to 60%, sharing one linear
            // interpolator.
            AnimationSet aSet = new AnimationSet(true);
            aSet.setDuration(2000);
            aSet.setInterpolator(new LinearInterpolator());
            aSet.addAnimation(new TranslateAnimation(0, moveX, 0, moveY));
            aSet.addAnimation(new ScaleAnimation(1, 0.6f, 1, 0.6f));

            aSet.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    v.setVisibility(View.INVISIBLE);
                    phraseTextView.setText(word.getSentence());
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            produceOneTest(false);
                        }
                    }, 500);

                }
            });
            v.startAnimation(aSet);

        } else {
            ((TextView) v).setTextColor(0xFFF35A5A);

            // The wrong-answer sound alternates with the count: the first miss (1, odd) plays
            // wrong2, the second plays wrong1, and so on.
            clickCount++;
            MusicUtils.getInstance().play(this,
                    clickCount % 2 == 0 ? R.raw.listen_error_wrong1 : R.raw.listen_error_wrong2);
            // 保存进数据库
            StudyLogUtil.saveTingYinRenZi(this, word.getName().charAt(0), false, bookid, lessonid);
            // After 500 ms the untapped options become tappable again and get their normal colours
            // back. Tapped ones stay red and disabled.
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    for (TextView textView : testingViews) {
                        // 已点击过的选项保持不可用
                        if (textView.getTag() != null) {
                            continue;
                        } else {
                            textView.setEnabled(true);
                            textView.setTextColor(optionTextColors);
                        }
                    }
                }
            }, 500);

        }
    }

    private void inflateTestLayout() {
        ViewStub viewStub = findViewById(R.id.tyrenzi_test_dialog);
        // Inflating replaces the stub in the hierarchy, so this runs only while testingLayout is
        // null.
        testingLayout = viewStub.inflate();
        phraseTextView = testingLayout.findViewById(R.id.tyrenzi_phrase);
        phraseTextView.setTypeface(KsenseApp.katongTypeface);
        testingLayout.findViewById(R.id.tyrenzi_voice).setOnClickListener(this);
        testingViews[0] = testingLayout.findViewById(R.id.tyrenzi_test1);
        testingViews[1] = testingLayout.findViewById(R.id.tyrenzi_test2);
        testingViews[2] = testingLayout.findViewById(R.id.tyrenzi_test3);
        testingViews[3] = testingLayout.findViewById(R.id.tyrenzi_test4);
        testingViews[4] = testingLayout.findViewById(R.id.tyrenzi_test5);
        for (TextView textView : testingViews) {
            textView.setTypeface(KsenseApp.mKaiTiTypeface);
            textView.setOnClickListener(this);
        }
        testingIndex = 0;
    }

    /**
     * 下一个字去测试
     *
     * @param first 是否是第一次开始，如果不是第一次，在这里需要将测试序号自增1
     */
    private synchronized void produceOneTest(boolean first) {
        // Only a follow-up call advances the index. Once it reaches testCount the group is over:
        // the layout is hidden, the index is reset, the group is added to the tested words and the
        // results are shown.
        if (!first) {
            testingIndex++;
        }
        if (testingIndex >= testCount) {
            testingLayout.setVisibility(View.GONE);
            testingIndex = 0;
            testedWordList.addAll(testingWordList);
            // 显示dialog
            showResultDialog();
            return;
        }
        // All five options are reset, including the correct one hidden at the end of the last
        // animation, and any tag is cleared.
        for (TextView textView : testingViews) {
            textView.setEnabled(true);
            textView.setVisibility(View.VISIBLE);
            textView.setTag(null);
            textView.setText("");
            textView.setTextColor(optionTextColors);
        }
        // The slot is drawn with testCount as the bound rather than the five options.
        rightIndex = CharUtil.getRandomInt(testCount);
        // 正确答案
        Word ansWord = testingWordList.get(testingIndex);
        String phrase = ansWord.getSentence();
        // If the word has no sentence, the phrase view keeps what it showed before.
        if (phrase != null) {
            // 句中的该字替换为下划线
            phrase = phrase.replace(String.valueOf(ansWord.getName().charAt(0)), "＿");
            phraseTextView.setText(phrase);
        }
        // 播放句子语音
        MusicUtils.getInstance().playSentenceAudio(this, ansWord.getName());
        testingViews[rightIndex].setText(String.valueOf(ansWord.getName().charAt(0)));

        // The answer's word is dropped by name (the first match only) before shuffling, so it is
        // never offered twice. Slot i takes list entry i, skipping the answer slot, and stops when
        // the list runs out. With 4 lesson words and rightIndex 1, 3 remain: slots 0 and 2 get
        // entries 0 and 2, while slots 3 and 4 stay blank.
        List<Word> lessonWords = lesson.getWordList();
        for (Word word : lessonWords) {
            if (word.getName().equals(ansWord.getName())) {
                lessonWords.remove(word);
                break;
            }
        }
        Collections.shuffle(lessonWords);

        for (int i = 0; i < 5; i++) {
            if (i >= lessonWords.size()) {
                break;
            }
            if (rightIndex == i) {
                continue;
            } else {
                String name = String.valueOf(lessonWords.get(i).getName().charAt(0));
                testingViews[i].setText(name);
            }
        }
    }

    private void showResultDialog() {
        // The dialog cannot be cancelled with back, so the only way out is one of its two buttons.
        final Dialog dialog = new Dialog(this, R.style.kdialog);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.result_dialog);
        TestResultView[] testResultViews = new TestResultView[5];
        testResultViews[0] = dialog.findViewById(R.id.reslut_test1);
        testResultViews[1] = dialog.findViewById(R.id.reslut_test2);
        testResultViews[2] = dialog.findViewById(R.id.reslut_test3);
        testResultViews[3] = dialog.findViewById(R.id.reslut_test4);
        testResultViews[4] = dialog.findViewById(R.id.reslut_test5);
        // 显示一次性答对答错的，并播放声音
        int correctCount = 0;
        // One result cell is filled per word of the group. A word not answered right on the first
        // try is marked wrong.
        for (int i = 0; i < testingWordList.size(); i++) {
            testResultViews[i].setText(String.valueOf(testingWordList.get(i).getName().charAt(0)));
            if (!firstTryRight[i]) {
                testResultViews[i].setWrong(true);
            } else {
                correctCount++;
            }
        }
        if (correctCount == testCount) {
            MusicUtils.getInstance().play(getApplicationContext(), R.raw.audio_win);
        }
        // The percentage is truncated: 4 of 5 gives 80 and 2 of 3 gives 66.
        String percent = getString(R.string.my_score_mark, (int) (correctCount * 100.0f / testCount));

        TextView scoreTxtView = dialog.findViewById(R.id.result_score);
        scoreTxtView.setText(percent);
        ImageView scoreImageView = dialog.findViewById(R.id.result_score_show);
        // Both thresholds are truncated to int. For 5 words, good means 4 or more, general means 3
        // and bad means fewer. For 3 words, good means 2 or more, general means 1 and bad means 0.
        if (correctCount >= (int) (testCount * 0.8f)) {
            scoreImageView.setImageResource(R.drawable.result_score_good);
        } else if (correctCount >= (int) (testCount * 0.6f)) {
            scoreImageView.setImageResource(R.drawable.result_score_general);
        } else {
            scoreImageView.setImageResource(R.drawable.result_score_bad);
        }
        View.OnClickListener dialogClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.dialog_ok:
                        dialog.dismiss();
                        // Continues while the lesson has more words than have been tested; this
                        // compares sizes, not contents.
                        if (lesson.getWordList().size() > testedWordList.size()) {
                            nextGroup();
                        } else {
                            finish();
                        }
                        break;
                    case R.id.dialog_close:
                        dialog.dismiss();
                        finish();
                        break;
                    default:
                        break;
                }
            }

        };
        Button okBtn = dialog.findViewById(R.id.dialog_ok);
        // The label matches what the OK handler does: next group while words remain, otherwise
        // close.
        if (lesson.getWordList().size() > testedWordList.size()) {
            okBtn.setText("下一组");
        } else {
            okBtn.setText("确定");
        }
        okBtn.setOnClickListener(dialogClickListener);
        dialog.findViewById(R.id.dialog_close).setOnClickListener(dialogClickListener);
        // The dialog is shown and its closing sound played only while the activity is not
        // finishing.
        if (!isFinishing()) {
            dialog.show();
            MusicUtils.getInstance().play(this,
                    correctCount == testCount ? R.raw.listen_result_allright : R.raw.listen_result_someright);
        }
    }

    private void nextGroup() {
        // The preview first shows "?" in every slot with both buttons hidden. The real group is
        // drawn 500 ms later.
        producingLayout.setVisibility(View.VISIBLE);
        producingHint.setText(R.string.produce_timu);
        for (TextView textView : wordTestViews) {
            textView.setText("?");
        }
        beginTest.setVisibility(View.GONE);
        nextGroupBtn.setVisibility(View.GONE);
        holdingHint.setVisibility(View.VISIBLE);

        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                producingHint.setText(R.string.producedtimu);
                beginTest.setVisibility(View.VISIBLE);
                holdingHint.setVisibility(View.GONE);
                // The "next group" button only appears when the lesson has more words than fit in
                // one group.
                if (lesson.getWordList().size() > 5) {
                    nextGroupBtn.setVisibility(View.VISIBLE);
                } else {
                    nextGroupBtn.setVisibility(View.GONE);
                }
                testingWordList.clear();
                // 新的一组重新记录答题结果
                Arrays.fill(firstTryRight, false);

                // The group size is the number of untested words, capped at 5: with 12 words in
                // the lesson and 10 tested, it is 2.
                testCount = lesson.getWordList().size() - testedWordList.size();
                testCount = testCount <= 5 ? testCount : 5;
                List<Word> lessonWords = new ArrayList<>();
                lessonWords.addAll(lesson.getWordList());
                // The candidates are the lesson's words minus those already tested, with removeAll
                // comparing entries by Word.equals.
                lessonWords.removeAll(testedWordList);
                // Each drawn word is removed from the candidates, so no entry is drawn twice
                // within a group.
                for (int i = 0; i < testCount; i++) {
                    int randomInt = CharUtil.getRandomInt(lessonWords.size());
                    Word nextWord = lessonWords.get(randomInt);
                    wordTestViews[i].setText(String.valueOf(nextWord.getName().charAt(0)));
                    testingWordList.add(nextWord);
                    lessonWords.remove(randomInt);
                }
            }
        }, 500);

    }

}
