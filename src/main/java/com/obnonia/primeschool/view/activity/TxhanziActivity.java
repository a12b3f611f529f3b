/*
 * Runs a handwriting drill over the words of one lesson that are flagged for writing, showing one
 * word per page of a BookLayout beside a TxhanziRightPage writing pad. The book id and lesson
 * index arrive as intent extras and drive both the word list and every progress record. Page turns
 * come back through onPageChange, which keeps wordIndex and the page counters in step and plays
 * the word's audio. Pad results come back through onWriteOk and onWriteError. A correct write
 * stores progress and points, then turns to the next page. A wrong write logs a failed attempt
 * and, for a logged-in user, uploads a wrong-question record.
 */
package com.obnonia.primeschool.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obnonia.primeschool.KsenseApp;
import com.obnonia.primeschool.R;
import com.obnonia.primeschool.database.DataHandle;
import com.obnonia.primeschool.model.Lesson;
import com.obnonia.primeschool.model.StudyDetail;
import com.obnonia.primeschool.model.Word;
import com.obnonia.primeschool.model.WordStudyStatusUtil;
import com.obnonia.primeschool.model.WrongCollection;
import com.obnonia.primeschool.utils.BitmapUtil;
import com.obnonia.primeschool.utils.CharUtil;
import com.obnonia.primeschool.utils.JiFenUtil;
import com.obnonia.primeschool.utils.MusicUtils;
import com.obnonia.primeschool.utils.StudyLogUtil;
import com.obnonia.primeschool.utils.UserUtil;
import com.obnonia.primeschool.view.layout.BookLayout;
import com.obnonia.primeschool.view.layout.TxhanziRightPage;
import com.obnonia.primeschool.view.listener.IWriteOkListener;

import java.util.ArrayList;
import java.util.List;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;

/**
 * 写字练习Activity
 */
public class TxhanziActivity extends Activity implements BookLayout.OnBookPageChangeListener, View.OnClickListener,
        IWriteOkListener {

    /** EXTRA标签，课本id */
    public static final String EXTRA_BOOK_ID = "EXTRA_BOOK_ID";
    /** EXTRA标签，课程index */
    public static final String EXTRA_LESSON_INDEX = "EXTRA_LESSON_INDEX";
    /** 课本左边的翻页 */
    private ImageButton bottomBtnLeft;
    /** 课本右边的翻页 */
    private ImageButton bottomPageRight;
    /** 左边的返回键 */
    private ImageButton backBtn;
    /** 课本模拟布局 */
    private BookLayout bookLayout;
    /** 练习右边一页 */
    private TxhanziRightPage rightPage;
    /** 课本名 */
    private String bookName;
    /** 课程名 */
    private String lessonName;
    /** 需要练习的字列表 */
    private final List<Word> needWriteWordList = new ArrayList<>();
    /** 页码布局(下) */
    private TextView bottomYeshuView;
    /** 页码布局(上) */
    private TextView topYeshuView;
    /** 当前字的索引 */
    private int wordIndex = 0;
    /** 课本id */
    private int bookid = 1;
    /** 课程索引 */
    private int lessonid = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_txhanzi);
        initData();
        // Nothing to write: an extra is missing (initData has finished the screen) or no word of
        // the lesson is flagged for writing.
        if (needWriteWordList.isEmpty()) {
            finish();
            return;
        }
        // initView must run before setListener, which uses the buttons and pages it looks up. Both
        // must run before onPageChange(0), which writes to the page counters.
        initView();
        setListener();

        MusicUtils.getInstance().play(this, R.raw.write_welcome);
        onPageChange(0);
    }

    /**
     * 初始化数据
     *
     */
    private void initData() {
        DataHandle dataHandle = DataHandle.getInstance();
        Intent intent = getIntent();
        // A missing extra comes back as 0, which the check below treats as "no book" or "no
        // lesson".
        bookid = intent.getIntExtra(EXTRA_BOOK_ID, 0);
        lessonid = intent.getIntExtra(EXTRA_LESSON_INDEX, 0);

        // finish() only schedules the close, so onCreate keeps running afterwards. The empty-list
        // check there stops it before any view is touched.
        if (0 != bookid && 0 != lessonid) {
            bookName = dataHandle.getBook(bookid).getName();
            Lesson lesson = dataHandle.getLesson(bookid, lessonid);
            lessonName = lesson.getName();

            List<Word> wordList = dataHandle.getWordList(bookid, lessonid);
            for (Word word : wordList) {
                // Words are kept in the order getWordList returns them, so page index i always
                // maps to needWriteWordList.get(i).
                if (word.isNeedWrite()) {
                    needWriteWordList.add(word);
                }
            }
        } else {
            finish();
        }
    }

    /**
     * 查找布局中的控件
     *
     */
    private void initView() {
        TextView titleView = findViewById(R.id.tv_title);
        bookLayout = findViewById(R.id.txhanzi_booklayout);
        rightPage = findViewById(R.id.rightview);
        backBtn = findViewById(R.id.txhanzi_back);
        topYeshuView = findViewById(R.id.txhanzi_yeshu);
        bottomYeshuView = findViewById(R.id.bottom_yeshu);
        titleView.setTypeface(KsenseApp.katongTypeface);
        topYeshuView.setTypeface(KsenseApp.katongTypeface);
        bottomYeshuView.setTypeface(KsenseApp.katongTypeface);

        // 获取翻页按钮
        bottomBtnLeft = findViewById(R.id.page_left);
        bottomPageRight = findViewById(R.id.page_right);
        titleView.setText(lessonName);
    }

    /**
     * 设置监听器
     *
     */
    private void setListener() {
        bottomBtnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turning a page also clears the pad, so strokes drawn for the previous word do
                // not carry over.
                bookLayout.btnPageDown(BookLayout.LEFT_TO_RIGHT);
                rightPage.reset();
            }

        });
        bottomPageRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bookLayout.btnPageDown(BookLayout.RIGHT_TO_LEFT);
                rightPage.reset();
            }
        });
        rightPage.setWriteOkListener(this);
        // The book gets the same list and the start index, so the indexes it reports to
        // onPageChange point into needWriteWordList.
        bookLayout.setContentWordList(needWriteWordList, wordIndex, bookid, lessonid);
        bookLayout.setOnBookPageChangeListener(this);
        backBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.txhanzi_back) {
            finish();
        }
    }

    @Override
    public void onPageChange(int idx) {
        wordIndex = idx;
        // The counter is 1-based over the filtered list: index 2 of 7 words shows "3/7".
        String pageNumber = (wordIndex + 1) + "/" + needWriteWordList.size();
        topYeshuView.setText(pageNumber);
        bottomYeshuView.setText(pageNumber);

        final Word word = needWriteWordList.get(wordIndex);
        // The word's own audio plays at once and its sentence 2000 ms later. word is captured as
        // final, so the delayed task plays the sentence of this page even if wordIndex has changed
        // since.
        MusicUtils.getInstance().play(this, CharUtil.getFileName(word.getName(), null));
        topYeshuView.postDelayed(new Runnable() {

            @Override
            public void run() {
                MusicUtils.getInstance().playSentenceAudio(TxhanziActivity.this, word.getName());
            }

        }, 2000);
    }

    @Override
    public void onWriteOk() {
        // 保存进数据库
        Word word = needWriteWordList.get(wordIndex);
        // Only the first character of the word's name is logged, together with the current book
        // and lesson.
        StudyLogUtil.saveShuXiePingPan(this, word.getName().charAt(0), true, bookid, lessonid);
        StudyDetail detail = DataHandle.getInstance().getStudyDetail(word.getBookId(), word.getLessonId(), word.getWordId());
        // The stored detail is only rewritten when its write flag is still false, so repeat
        // successes cause no update.
        if (!detail.isWriteStatus()) {
            detail.setWriteStatus(true);
            DataHandle.getInstance().updateStudyDetail(detail);
        }
        // WordStudyStatusUtil keeps a second, separate "has written" record, checked and saved on
        // its own.
        if (!WordStudyStatusUtil.getWriteStatus(word.getBookId(), word.getLessonId(), word.getName())) {
            WordStudyStatusUtil.saveHasWrite(this, word.getBookId(), word.getLessonId(), word.getName());
        }
        JiFenUtil.addShuXiePingPanJifen(this, word.getName());
        // Waits 2500 ms after a correct write, then turns forward and clears the pad as the
        // right-hand button does.
        bookLayout.postDelayed(() -> {
            bookLayout.btnPageDown(BookLayout.RIGHT_TO_LEFT);
            rightPage.reset();
        }, 2500);
    }

    @Override
    protected void onDestroy() {
        // Audio is stopped and bitmaps recycled before super.onDestroy(), while the activity is
        // still valid as a context.
        MusicUtils.getInstance().stop();
        BitmapUtil.recycleBitmaps();
        super.onDestroy();
    }

    @Override
    public void onWriteCompeted() {

    }


    @Override
    public void onWriteError(int count) {
        Word word = needWriteWordList.get(wordIndex);
        // Every wrong write is logged locally as a failed attempt, whether or not a user is logged
        // in.
        StudyLogUtil.saveShuXiePingPan(this, word.getName().charAt(0), false, bookid, lessonid);
        if (UserUtil.isLogin()) {
            // Stored as the character itself with type 1, which WrongWriteWordActivity looks up.
            WrongCollection wrong = new WrongCollection();
            wrong.setUserId(UserUtil.getUserId());
            wrong.setQuestion(word.getName());
            wrong.setWrongType(WrongCollection.TYPE_WRITE_WORD);//1 代表写汉字的错误题目
            // The upload is asynchronous. A failure is only written to the log, and the drill
            // carries on either way.
            wrong.save(new SaveListener<String>() {
                @Override
                public void done(String s, BmobException e) {
                    if (e != null) {
                        Log.i("Bmob", "收集写汉字错题失败");
                    }
                }
            });
        }
    }

}
