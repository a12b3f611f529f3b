/*
 * Runs one pinyin-recognition test part as a paged quiz, with the grade and part taken from the
 * intent. initData loads that part's words and questions from the static test data, and initView
 * gives them to a TestDiscernPinyinAdapter inside the pager. When the adapter reports an answered
 * question, setListener waits three seconds and then clicks the right-page button in code. The
 * page-change listener keeps the page counters and buttons up to date. On the last page it swaps
 * the right button's listener for one that turns the adapter's score into a part score, stores it
 * in the HanziLevelTestResult and starts the next part's activity.
 */
package com.obnonia.primeschool.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.obnonia.primeschool.KsenseApp;
import com.obnonia.primeschool.R;
import com.obnonia.primeschool.constants.TestGradeConstant;
import com.obnonia.primeschool.constants.TestPartConstant;
import com.obnonia.primeschool.data.test.FirstGradeTestData;
import com.obnonia.primeschool.data.test.SecondGradeTestData;
import com.obnonia.primeschool.model.HanziLevelTestResult;
import com.obnonia.primeschool.model.PinyinQuestion;
import com.obnonia.primeschool.model.Word;
import com.obnonia.primeschool.utils.UserUtil;
import com.obnonia.primeschool.view.adapter.TestDiscernPinyinAdapter;
import com.obnonia.primeschool.view.widget.ForbidSlideViewPage;

import java.util.List;

/**
 * 认识汉字拼音
 */
public class TestKzryActivity extends BaseActivity implements View.OnClickListener{

    public static final String EXTRA_BOOK_ID = "extraBookId";
    public static final String EXTRA_LESSON_INDEX = "extraLessonIndex";
    private int bookid;
    private int lessonid;
    private int preScore;
    /**
     * Result passed in from the previous part. The last page writes this part's score into it and
     * forwards it to the next activity, except second-grade part one, which builds a new result.
     */
    private HanziLevelTestResult testResult;

    private ForbidSlideViewPage discernPinyinVp;
    private ImageButton pageLeftIb;
    private ImageButton pageRightIb;
    private TextView titlePageCountTv;
    private TextView bottomPageCountTv;

    private TestDiscernPinyinAdapter discernPinyinAdapter;

    /**
     * Grade and part pick both the data set loaded in initData and the activity the last page
     * opens next.
     */
    private TestGradeConstant testGrade;
    private TestPartConstant testPart;
    private int titleId;
    private List<Word> wordList;
    private List<PinyinQuestion> questionList;

    /**
     * Created during field initialisation on the UI thread, so delayed advances run on that thread
     * and can touch the views.
     */
    private final Handler toNextPageHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_kzry);

        initData();
        // Any other grade or part has no questions, and the screen closes here.
        if (questionList == null) {
            finish();
            return;
        }
        initView();
        setListener();
    }

    private void initData(){
        Intent intent = getIntent();
        // These string keys must match the ones the previous part puts; the next-part intents
        // below use the same keys.
        testGrade = (TestGradeConstant) intent.getSerializableExtra("EXTRA_GRADE");
        testPart = (TestPartConstant) intent.getSerializableExtra("EXTRA_TEST_PART");
        preScore = intent.getIntExtra("EXTRA_SCORE", 0);
        testResult = (HanziLevelTestResult) intent.getSerializableExtra("EXTRA_TEST_RESULT");

        // For a grade that is neither first nor second, no branch runs and titleId, wordList and
        // questionList keep their defaults.
        if (testGrade == TestGradeConstant.FIRST_GRADE_TEST) {
            switch (testPart) {
                case PART_TWO:
                    titleId = R.string.test_first_grade__part2;
                    wordList = FirstGradeTestData.getPartTwoWordList();
                    questionList = FirstGradeTestData.getPartTwoQuestionList();
                    break;
                default:
                    // finish() only asks for the activity to close and this method returns
                    // normally, so onCreate relies on questionList still being null to skip
                    // initView.
                    finish();
                    break;
            }
        } else if (testGrade == TestGradeConstant.SECOND_GRADE_TEST) {
            switch (testPart) {
                case PART_ONE:
                    titleId = R.string.test_second_grade__part1;
                    wordList = SecondGradeTestData.getPartOneWordList();
                    questionList = SecondGradeTestData.getPartOneQuestionList();
                    break;
                case PART_TWO:
                    titleId = R.string.test_second_grade__part2;
                    wordList = SecondGradeTestData.getPartTwoWordList();
                    questionList = SecondGradeTestData.getPartTwoQuestionList();
                    break;
                case PART_FIVE:
                    titleId = R.string.test_second_grade__part5;
                    wordList = SecondGradeTestData.getPartFiveWordList();
                    questionList = SecondGradeTestData.getPartFiveQuestionList();
                    break;
                default:
                    finish();
                    break;
            }
        }
    }

    private void initView(){
        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setTypeface(KsenseApp.katongTypeface);
        tv_title.setText(titleId);

        titlePageCountTv = findViewById(R.id.tv_discern_pinyin_title_page_count);
        titlePageCountTv.setTypeface(KsenseApp.katongTypeface);
        bottomPageCountTv = findViewById(R.id.tv_discern_pinyin_bottom_page_count);
        bottomPageCountTv.setTypeface(KsenseApp.katongTypeface);

        // Pages start at the first question, so with 10 questions both counters read "1/10".
        String pageCountStr = "1/" + questionList.size();
        titlePageCountTv.setText(pageCountStr);
        bottomPageCountTv.setText(pageCountStr);

        discernPinyinVp = findViewById(R.id.vp_discern_pinyin);
        // Scrolling is turned off here; onClick sets it to true before each programmatic move.
        discernPinyinVp.setCanScroll(false);
        discernPinyinAdapter = new TestDiscernPinyinAdapter(this, wordList, questionList, bookid, lessonid);
        discernPinyinVp.setAdapter(discernPinyinAdapter);

        pageLeftIb = findViewById(R.id.ib_discern_pinyin_page_left);
        pageRightIb = findViewById(R.id.ib_discern_pinyin_page_right);
        // Both buttons start disabled and not clickable for the user. The automatic advance still
        // works, because callOnClick invokes the attached listener directly without checking these
        // flags.
        pageLeftIb.setClickable(false);
        pageRightIb.setClickable(false);
        pageLeftIb.setEnabled(false);
        pageRightIb.setEnabled(false);
    }

    private void setListener(){
        // The adapter calls complete() once a question is answered, which is the only place a page
        // advance is scheduled.
        discernPinyinAdapter.setAnswerCompletedListener(new TestDiscernPinyinAdapter.OnAnswerCompletedListener() {
            @Override
            public void complete() {
                toNextPageHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Runs whichever listener the right button holds at that moment: the
                        // activity's onClick on ordinary pages, or the next-part listener set for
                        // the last page.
                        pageRightIb.callOnClick();
                    }
                }, 3000);
            }
        });
        discernPinyinVp.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // position is zero-based, so selecting index 4 of 10 shows "5/10".
                String pageCountStr = (position + 1) + "/" + questionList.size();
                titlePageCountTv.setText(pageCountStr);
                bottomPageCountTv.setText(pageCountStr);

                // Both buttons are made clickable and the right button gets back the plain advance
                // listener, replacing any last-page listener. The checks below then narrow this
                // again for the first or last page.
                pageLeftIb.setClickable(true);
                pageRightIb.setClickable(true);
                pageRightIb.setOnClickListener(TestKzryActivity.this);

                // The starting state for page one is set in initView and setListener, not here.
                if (position == 0) {
                    pageLeftIb.setClickable(false);
                } else if (position == questionList.size() - 1) {
                    pageRightIb.setClickable(false);
                    // On the last page the right button moves on to the next test part
                    pageRightIb.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            int score = 0;
                            Intent intent;
                            if (testGrade == TestGradeConstant.FIRST_GRADE_TEST) {
                                switch (testPart) {
                                    case PART_TWO:
                                        intent = new Intent(TestKzryActivity.this, TestTxhanziActivity.class);
                                        intent.putExtra("EXTRA_GRADE", TestGradeConstant.FIRST_GRADE_TEST);
                                        intent.putExtra("EXTRA_TEST_PART", TestPartConstant.PART_THREE);
                                        intent.putExtra("EXTRA_IS_PINYIN", true);

                                        // Example: getScore() of -6 gives a sum of 6 and 3 faults,
                                        // so score = 20 - 3*2 = 14. Integer division means -7 also
                                        // gives 3 faults.
                                        int discernPinyinAnswerSum = Math.abs(discernPinyinAdapter.getScore());
                                        int discernPinyinAnswerFault = discernPinyinAnswerSum / 2;
                                        score = 20 - discernPinyinAnswerFault * 2;

                                        // The score is floored at 0, so 11 or more faults store 0
                                        // rather than a negative value.
                                        testResult.setSelectPinyinScore(score >= 0 ? score : 0);
                                        intent.putExtra("EXTRA_TEST_RESULT", testResult);
                                        startActivity(intent);
                                        finish();
                                        break;
                                    default:
                                        finish();
                                        break;
                                }
                            } else if (testGrade == TestGradeConstant.SECOND_GRADE_TEST) {
                                // The fault count is worked out once here and shared by the
                                // branches below; getScore() of -8 gives 4 faults.
                                score = discernPinyinAdapter.getScore();
                                int discernPinyinAnswerSum = Math.abs(score);
                                int discernPinyinAnswerFault = discernPinyinAnswerSum / 2;

                                switch (testPart) {
                                    case PART_ONE:
                                        intent = new Intent(TestKzryActivity.this, TestKzryActivity.class);
                                        intent.putExtra("EXTRA_GRADE", TestGradeConstant.SECOND_GRADE_TEST);
                                        intent.putExtra("EXTRA_TEST_PART", TestPartConstant.PART_TWO);

                                        // Part one starts a fresh result for the current user and
                                        // does not carry forward the incoming testResult.
                                        HanziLevelTestResult updatedTestResult = new HanziLevelTestResult();
                                        updatedTestResult.setKaixinUser(UserUtil.getKUser());
                                        // Each fault costs one point from 10, floored at 0: 4
                                        // faults store 6. This value is then read back by part
                                        // two.
                                        updatedTestResult.setSelectPinyinScore(10-discernPinyinAnswerFault >= 0 ? 10-discernPinyinAnswerFault : 0);

                                        intent.putExtra("EXTRA_TEST_RESULT", updatedTestResult);
                                        startActivity(intent);
                                        finish();
                                        break;
                                    case PART_TWO:
                                        intent = new Intent(TestKzryActivity.this, TestTxhanziActivity.class);
                                        intent.putExtra("EXTRA_GRADE", TestGradeConstant.SECOND_GRADE_TEST);
                                        intent.putExtra("EXTRA_TEST_PART", TestPartConstant.PART_THREE);
                                        intent.putExtra("EXTRA_IS_PINYIN", true);

                                        // Part two adds its own 10 minus faults to part one's
                                        // score. For example, 6 + 10 - 3 = 13, and the total is
                                        // floored at 0.
                                        int totalPinyinScore = testResult.getSelectPinyinScore() + 10-discernPinyinAnswerFault;
                                        testResult.setSelectPinyinScore(totalPinyinScore >= 0 ? totalPinyinScore : 0);
                                        intent.putExtra("EXTRA_TEST_RESULT", testResult);
                                        startActivity(intent);
                                        finish();
                                        break;
                                    case PART_FIVE:
                                        intent = new Intent(TestKzryActivity.this, TestZuciActivity.class);
                                        intent.putExtra("EXTRA_GRADE", TestGradeConstant.SECOND_GRADE_TEST);
                                        intent.putExtra("EXTRA_TEST_PART", TestPartConstant.PART_SIX);
                                        intent.putExtra("EXTRA_NEED_HIDE_WORD", false);
                                        // This part has its own 20-point scale, minus half the
                                        // absolute adapter score: getScore() of -6 stores 20 - 3 =
                                        // 17, and 0 leaves 20.
                                        int hzZucidiTestScore = 20;
                                        if (score != 0) {
                                            hzZucidiTestScore -= Math.abs(score) / 2;
                                        }
                                        testResult.setSelectHzZuciScore(hzZucidiTestScore);
                                        intent.putExtra("EXTRA_TEST_RESULT", testResult);
                                        startActivity(intent);
                                        finish();
                                        break;
                                    default:
                                        finish();
                                        break;
                                }
                            }
                        }
                    });
                }

                // Every page's holder is reset on each page change. This relies on each page
                // view's tag being a DiscernPinyinViewHolder; any other tag would make the cast
                // throw.
                for (View page : discernPinyinAdapter.getPageList()) {
                    TestDiscernPinyinAdapter.DiscernPinyinViewHolder viewHolder = (TestDiscernPinyinAdapter.DiscernPinyinViewHolder) page.getTag();
                    viewHolder.reset();
                }
            }
        });
        // Initial listeners for page one; the left button stays unclickable because there is no
        // earlier page.
        pageLeftIb.setOnClickListener(this);
        pageRightIb.setOnClickListener(this);
        pageLeftIb.setClickable(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_discern_pinyin_page_left:
                // On the first page this asks for position -1, which ViewPager clamps to 0.
                int prePosition = discernPinyinVp.getCurrentItem() - 1;
                // Scrolling is switched on before each move, and nothing in this activity sets it
                // back to false.
                discernPinyinVp.setCanScroll(true);
                discernPinyinVp.setCurrentItem(prePosition, true);
                break;
            case R.id.ib_discern_pinyin_page_right:
                int nextPosition = discernPinyinVp.getCurrentItem() + 1;
                discernPinyinVp.setCanScroll(true);
                discernPinyinVp.setCurrentItem(nextPosition, true);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // A page's delayed advance must not run, and start the next part, once the screen is left.
        toNextPageHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
