/*
 * Runs a word-building test: the words for the grade and part passed in the intent are shown one
 * per page, the child writes the missing character on a pad, and a broadcast carrying the
 * recognised text fills the blank on the left page. On submit, that text is joined to the prompt
 * and looked up in a word-group map, and a sound plays. After a delay the book turns to the next
 * word, or, on the last word, the score is written into the result object passed in and the app
 * returns to the main screen. The field result is shared: the receiver sets it, and submit and
 * page turning read it and reset it.
 */
package com.obnonia.primeschool.view.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.obnonia.primeschool.KsenseApp;
import com.obnonia.primeschool.R;
import com.obnonia.primeschool.constants.TestGradeConstant;
import com.obnonia.primeschool.constants.TestPartConstant;
import com.obnonia.primeschool.data.test.SecondGradeTestData;
import com.obnonia.primeschool.model.HanziLevelTestResult;
import com.obnonia.primeschool.model.Word;
import com.obnonia.primeschool.utils.BitmapUtil;
import com.obnonia.primeschool.utils.MusicUtils;
import com.obnonia.primeschool.view.layout.BookLayout;
import com.obnonia.primeschool.view.layout.TestTxhanziLeftPage;
import com.obnonia.primeschool.view.layout.TestZuciRightPage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 组词测试
 * */
public class TestZuciActivity extends Activity implements BookLayout.OnBookPageChangeListener, View.OnClickListener,
        TestZuciRightPage.OnClearPaintListener, TestZuciRightPage.OnSubmitListener {

    public static final String EXTRA_BOOK_ID = "EXTRA_BOOK_ID";
    public static final String EXTRA_LESSON_INDEX = "EXTRA_LESSON_INDEX";

    // 页面UI控件
    private BookLayout bookLayout;
    private TestZuciRightPage rightPage;
    private ImageButton backBtn;

    private TextView topYeshuView;
    private TextView bottomYeshuView;
    private ImageButton bottomBtnLeft;
    private ImageButton bottomPageRight;
    private TestTxhanziLeftPage leftPage;

    // 页面数据
    private TestGradeConstant testGrade;
    private TestPartConstant testPart;
    /**
     * Last recognised text from the broadcast; null until a write-done broadcast arrives, and
     * reset to null after each page turn.
     */
    private String result;
    private List<Word> needWriteWordList = new ArrayList<Word>();
    /**
     * Zero-based index of the word on the current page, kept in step by onPageChange and used by
     * onSubmit to pick the prompt.
     */
    private int wordIndex = 0;
    private int wIndex = 0;

    /**
     * Starts at zero and drops by two for each wrong answer; it becomes a score out of 20 on the
     * last word.
     */
    private int score;
    private int preScore;
    private int titleId;

    /**
     * Fixed book and lesson ids handed to the book layout along with the word list.
     */
    private final int bookid = 1;
    private final int lessonid = 1;

    /**
     * Result object carried in from the earlier test parts; this screen adds its own score and the
     * new total to it.
     */
    private HanziLevelTestResult testResult;

    // 定义一个接收广播的对象
    private WriteResultReceiver writeResultReceiver;
    // 定义IntentFilter
    private IntentFilter intentFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_zuci);

        initData();
        // The receiver is registered before the empty-list check, so the unregister in onDestroy
        // has a registration to undo even when the screen closes at once.
        initReceiver();
        // Only second grade part six has words to write: for any other grade or part the screen
        // closes here.
        if (needWriteWordList.isEmpty()) {
            finish();
            return;
        }
        initView();
        setListener();

        // Shows the counter for the first word, e.g. 1/N.
        onPageChange(0);
    }

    /** 初始化页面数据 */
    private void initData() {
        Intent intent = getIntent();
        testGrade = (TestGradeConstant) intent.getSerializableExtra("EXTRA_GRADE");
        testPart = (TestPartConstant) intent.getSerializableExtra("EXTRA_TEST_PART");

        preScore = intent.getIntExtra("EXTRA_SCORE", 0);
        testResult = (HanziLevelTestResult) intent.getSerializableExtra("EXTRA_TEST_RESULT");

        // Any grade other than second leaves the list empty, and that empty list makes onCreate
        // close the screen.
        if (testGrade == TestGradeConstant.SECOND_GRADE_TEST) {
            switch (testPart) {
            case PART_SIX:
                titleId = R.string.test_second_grade__part6;
                needWriteWordList = SecondGradeTestData.getPartSix();
                break;
            default:
                // finish only marks the activity to close; onCreate still runs on and returns at
                // its empty-list check, because the list stays empty here.
                finish();
                break;
            }
        }
    }

    /** 初始化页面UI控件 */
    private void initView() {
        TextView titleTextView = findViewById(R.id.tv_title);
        bookLayout = findViewById(R.id.txhanzi_booklayout);
        rightPage = findViewById(R.id.rightview);
        backBtn = findViewById(R.id.txhanzi_back);

        topYeshuView = findViewById(R.id.txhanzi_yeshu);
        bottomYeshuView = findViewById(R.id.bottom_yeshu);

        titleTextView.setTypeface(KsenseApp.katongTypeface);
        topYeshuView.setTypeface(KsenseApp.katongTypeface);
        bottomYeshuView.setTypeface(KsenseApp.katongTypeface);

        bottomBtnLeft = findViewById(R.id.page_left);
        bottomPageRight = findViewById(R.id.page_right);

        leftPage = findViewById(R.id.leftview);

        titleTextView.setText(titleId);

        bottomBtnLeft.setEnabled(false);
        bottomPageRight.setEnabled(false);
        bottomBtnLeft.setClickable(false);
        bottomBtnLeft.setClickable(true);

        rightPage.setOnClearPaintListener(this);
    }

    /** 设置页面UI监听器 */
    private void setListener() {
        // The left button passes 1 and the right button passes 2 to the book layout; onSubmit also
        // passes 2 to move on to the next word.
        bottomBtnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bookLayout.btnPageDown(1);
            }
        });
        bottomPageRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bookLayout.btnPageDown(2);
            }
        });

        // Gives the book the full word list, starting at wordIndex, which is 0 at this point.
        bookLayout.setContentWordList(needWriteWordList, wordIndex, bookid, lessonid);
        bookLayout.setOnBookPageChangeListener(this);
        backBtn.setOnClickListener(this);
        rightPage.setOnSubmitListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.txhanzi_back:
            finish();
            break;

        default:
            break;
        }
    }

    @Override
    public void onPageChange(int index) {
        wIndex = 0;
        wordIndex = index;
        // The page index is zero-based and the counter is one-based: index 0 of 5 words shows 1/5.
        String pageCountStr = (index + 1) + "/" + needWriteWordList.size();
        topYeshuView.setText(pageCountStr);
        bottomYeshuView.setText(pageCountStr);

    }

    @Override
    public void onSubmit() {
        Map<String, String> cizuData = SecondGradeTestData.getCizuData();
        // Removing the blank marker leaves the key. The answer is right when that key's map entry
        // contains the key plus the recognised text, e.g. the prompt "A（ ）" with result "B" is
        // right when the entry for "A" contains "AB".
        String key = needWriteWordList.get(wordIndex).getSentence().replaceAll("（ ）", "");
        String value = key + result;
        if (cizuData.get(key).contains(value)) {
            MusicUtils.getInstance().play(this, R.raw.write_error_right);

        } else {
            // Each wrong answer subtracts 2; right answers leave score unchanged.
            score -= 2;
            MusicUtils.getInstance().play(this, R.raw.write_error_unknown);
        }

        // The next step runs 2500 ms later on the view's thread, after the sound has been started.
        bookLayout.postDelayed(new Runnable() {

            @Override
            public void run() {
                // Every word except the last turns to the next page, the same as the right button,
                // and clears the writing pad and its recognised text.
                if (wordIndex != needWriteWordList.size() - 1) {
                    bookLayout.btnPageDown(2);
                    rightPage.clearPaint();
                    result = null;

                } else {
                    if (testGrade == TestGradeConstant.SECOND_GRADE_TEST) {
                        switch (testPart) {
                        case PART_SIX:
                            int totalScore = 0;
                            // Because score only falls in steps of 2, abs(score)/2 is the number
                            // of wrong answers, and each costs one point of 20: three wrong
                            // answers give -6 and 20 - 3 = 17. The zero branch gives the same 20
                            // the formula would.
                            if (score != 0) {
                                totalScore = 20 - Math.abs(score) / 2;
                            } else {
                                totalScore = 20;
                            }
                            // 写入当前分数
                            testResult.setWriteHzZuciScore(totalScore);
                            // 计算总分数
                            testResult.setTotalScore(testResult.countTotalScore());
                            // 设置等级为2年级
                            testResult.setGrade(2);

                            // The result is saved only when it has a user attached, and that
                            // user's phone number is copied onto it first.
                            if (testResult.getKaixinUser() != null) {
                                // 保存用户的手机号
                                testResult.setPhone(testResult.getKaixinUser().getMobilePhoneNumber());
                                // 更新相应的汉字测试对象
                                testResult.save(null);
                            }

                            // 完成并返回主页
                            Toast.makeText(TestZuciActivity.this,
                                    "恭喜你，回答完啦！共获得分数：" + testResult.getTotalScore(), Toast.LENGTH_LONG)
                                    .show();
                            // Returns to the main screen whether or not the result was saved.
                            Intent intent = new Intent(TestZuciActivity.this, MainActivity.class);
                            startActivity(intent);
                            finish();
                            break;

                        default:
                            break;
                        }
                    }
                }

            }
        }, 2500);

    }

    @Override
    protected void onDestroy() {
        // Undoes the registration made in initReceiver, then stops any playing sound and frees
        // bitmaps before the base teardown.
        unregisterReceiver(writeResultReceiver);
        MusicUtils.getInstance().stop();
        BitmapUtil.recycleBitmaps();
        super.onDestroy();
    }

    /** 初始化广播 */
    private void initReceiver() {
        // 新建一个广播接收器
        writeResultReceiver = new WriteResultReceiver();
        intentFilter = new IntentFilter();
        // Only this action is received; the recognised text arrives in the extra "word".
        intentFilter.addAction("com.obnonia.primeschool.broadcast.WRITE_DONE_BROADCAST");
        // 注册广播
        registerReceiver(writeResultReceiver, intentFilter);

    }

    /** 广播接收器 */
    class WriteResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            result = intent.getStringExtra("word");
            Log.e("result", "结果:" + result);
            // Empty or missing text shows a toast and leaves the blank unchanged, though result
            // still holds that value.
            if ("".equals(result) || result == null) {
                Toast.makeText(TestZuciActivity.this, "未识别到响应的字符", Toast.LENGTH_SHORT).show();
            } else {
                // An out-of-bounds index while filling the left page is logged and swallowed
                // instead of ending the receiver call with an exception.
                try {
                    setTextResult();
                } catch (ArrayIndexOutOfBoundsException e) {
                    Log.e("result", "错误日志:" + e.getMessage());
                }
            }
        }
    }

    @Override
    public void onClearPaint() {
        // Called when the writing pad is cleared; it tells the left page to delete its word as
        // well.
        leftPage.deleteWord();
    }

    // 显示识别结果
    private void setTextResult() {
        // Puts the recognised text into the blank shown on the left page.
        leftPage.changeSpaceToHanzi(result);
    }
}
