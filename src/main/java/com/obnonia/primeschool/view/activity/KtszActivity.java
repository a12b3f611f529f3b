/*
 * Presents one lesson's characters as book pages, one character per page, opening at the character
 * whose id was passed in. onCreate reads the book and lesson from the extras and loads the lesson
 * name and word list through DataHandle. It then builds the views, wires the listeners and runs
 * onNewPage for the first page. Every page change, whether a swipe reported by BookLayout or an
 * arrow button, goes through onNewPage. That method updates both page counters, plays the
 * character's audio and records that the character has been seen.
 */
package com.obnonia.primeschool.view.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.obnonia.primeschool.KsenseApp;
import com.obnonia.primeschool.R;
import com.obnonia.primeschool.database.DataHandle;
import com.obnonia.primeschool.model.StudyDetail;
import com.obnonia.primeschool.model.Word;
import com.obnonia.primeschool.model.WordStudyStatusUtil;
import com.obnonia.primeschool.utils.BitmapUtil;
import com.obnonia.primeschool.utils.CharUtil;
import com.obnonia.primeschool.utils.MusicUtils;
import com.obnonia.primeschool.view.layout.BookLayout;

import es.dmoral.toasty.Toasty;

import java.util.List;

public class KtszActivity extends Activity implements View.OnClickListener {

    private static final String[] PERMISSIONS_STORAGE = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"};
    /**
     * onRequestPermissionsResult handles only code 123, so the answer to this entry-time request
     * produces no toast.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * A zero or missing book id or lesson index closes the screen in initData. A word id that
     * matches no word opens the first page.
     */
    public static final String EXTRA_BOOK_ID = "extraBookId";
    public static final String EXTRA_LESSON_INDEX = "extraLessonIndex";
    public static final String EXTRA_WORD_ID = "extraWordId";
    public static final String EXTRA_WORD_INDEX = "extraWordIndex";

    private BookLayout bookLayout;
    private TextView topYeshuView;
    private TextView bottomYeshuView;
    private ImageButton pageLeft;
    private ImageButton pageRight;
    private ImageButton share;
    private DataHandle dataHandle;
    private int bookId;
    private int lessonIndex;
    /**
     * Index into wordList of the page on screen. The page-change callback keeps it in step with
     * BookLayout, and onNewPage reads it.
     */
    private int wordIndex = 0;
    private List<Word> wordList;
    private String lessonName;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ktsz);

        // The permission prompt is asynchronous, so loading continues whether or not access is
        // granted.
        verifyStoragePermissions(this);

        initData();
        // initData has already finished the screen when an extra is missing.
        if (wordList == null) {
            return;
        }

        initView();

        setListener();

        onNewPage();
    }

    /**
     * Only write access is checked, but read and write are requested together under code 1. Any
     * exception is printed and swallowed.
     */
    public static void verifyStoragePermissions(Activity activity) {
        try {
            //检测是否有写的权限
            int permission = ActivityCompat.checkSelfPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE");
            Log.e("KtszActivity", "permission= " + permission);
            if (permission != PackageManager.PERMISSION_GRANTED) {
                // 没有写的权限，去申请写的权限，会弹出对话框
                ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE,REQUEST_EXTERNAL_STORAGE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initData() {
        // 获取传过来的数据
        Intent intent = getIntent();
        bookId = intent.getIntExtra(EXTRA_BOOK_ID, 0);
        lessonIndex = intent.getIntExtra(EXTRA_LESSON_INDEX, 0);
        int wordId = intent.getIntExtra(EXTRA_WORD_ID, 0);

        // A missing extra reads as zero, so either value absent or zero sends the screen to
        // finish() with wordList left null.
        if (bookId != 0 && lessonIndex != 0) {
            dataHandle = DataHandle.getInstance();

            // 获取一课名字，用于toolbar的标题
            lessonName = dataHandle.getLesson(bookId, lessonIndex).getName();

            // 获取每个单词的信息，用于显示每一页的内容
            wordList = dataHandle.getWordList(bookId, lessonIndex);

            // 第一次翻开界面，呈现wordId对应的元素
            for (int i = 0; i < wordList.size(); i++) {
                // Linear search for the starting page. With word ids 11, 12 and 13 and a wordId of
                // 13, the loop stops at i = 2. No match leaves wordIndex at 0.
                if (wordList.get(i).getWordId() == wordId) {
                    wordIndex = i;
                    break;
                }
            }
        } else {
            finish();
        }
    }

    private void initView() {
        findViewById(R.id.ktsz_back).setOnClickListener(this);    // 返回
        TextView titleTv = findViewById(R.id.tv_title);
        titleTv.setTypeface(KsenseApp.katongTypeface);
        titleTv.setText(lessonName);

        topYeshuView = findViewById(R.id.ktsz_yeshu);
        topYeshuView.setTypeface(KsenseApp.katongTypeface);
        bottomYeshuView = findViewById(R.id.bottom_yeshu);
        bottomYeshuView.setTypeface(KsenseApp.katongTypeface);
        bookLayout = findViewById(R.id.booklayout);
        // BookLayout receives the list and the starting index. From here on it turns the pages and
        // reports each new index back through the listener set in setListener.
        bookLayout.setContentWordList(wordList, wordIndex, bookId, lessonIndex);

        pageLeft = findViewById(R.id.page_left);
        pageRight = findViewById(R.id.page_right);
        share = findViewById(R.id.ktsz_share);
    }

    private void setListener() {
        bookLayout.setOnBookPageChangeListener(new BookLayout.OnBookPageChangeListener() {
            @Override
            public void onPageChange(int index) {
                // The swiped-to index becomes the current page before onNewPage reads it.
                wordIndex = index;
                onNewPage();
            }
        });
        pageLeft.setOnClickListener(this);
        pageRight.setOnClickListener(this);
        share.setOnClickListener(this);
    }

    private void onNewPage() {
        // Both counters are one-based and show the same text: wordIndex 0 in a 12-word lesson
        // shows "1/12".
        topYeshuView.setText((wordIndex + 1) + "/" + wordList.size());
        bottomYeshuView.setText((wordIndex + 1) + "/" + wordList.size());

        // 播放该字的音频
        Word word = wordList.get(wordIndex);
        MusicUtils.getInstance().play(this, CharUtil.getFileName(word.getName(), null));

        // 修改条目所对应的“是否见过”的状态
        StudyDetail studyDetail = dataHandle.getStudyDetail(word.getBookId(), word.getLessonId(), word.getWordId());
        // The database is written only the first time a word is seen, so revisiting a page
        // triggers no update.
        if (!studyDetail.isSeeStatus()) {
            studyDetail.setSeeStatus(true);
            dataHandle.updateStudyDetail(studyDetail);
        }

        // 修改是否见过的状态
        if (!WordStudyStatusUtil.getSeeStatus(bookId, lessonIndex, word.getName())) {
            // This second record is keyed by the activity's book id and lesson index plus the
            // word's name, while the database record above uses the word's own ids.
            WordStudyStatusUtil.saveHasSee(KtszActivity.this, bookId, lessonIndex, word.getName());
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ktsz_back:
                finish();
                break;
            case R.id.page_left:
                // BookLayout is passed 1 for the left arrow and 2 for the right.
                bookLayout.btnPageDown(1);
                break;
            case R.id.page_right:
                bookLayout.btnPageDown(2);
                break;
            case R.id.ktsz_share:
                // Runtime permissions exist only from Android 6.0 (API 23), so older devices skip
                // the check.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    //检测是否有写的权限
                    String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.CALL_PHONE,
                            Manifest.permission.READ_LOGS,
                            Manifest.permission.READ_PHONE_STATE,Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.SET_DEBUG_APP, Manifest.permission.SYSTEM_ALERT_WINDOW,
                            Manifest.permission.GET_ACCOUNTS, Manifest.permission.WRITE_APN_SETTINGS};
                    // Only write storage is checked, but the whole perms array is requested under
                    // code 123, and onRequestPermissionsResult answers that code.
                    int permission = ContextCompat.checkSelfPermission(KtszActivity.this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (permission != PackageManager.PERMISSION_GRANTED) {
                        // 没有写的权限，去申请写的权限，会弹出对话框
                        ActivityCompat.requestPermissions(KtszActivity.this, perms, 123);
                    }
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults){

        switch (requestCode) {
            case 123:
                // Only the first result is examined, which is write storage because it leads the
                // perms array. An empty result array, as when the request is interrupted, counts
                // as a failure.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toasty.info(KtszActivity.this, "授权允许", Toast.LENGTH_SHORT).show();
                } else {
                    Toasty.warning(KtszActivity.this, "授权失败", Toast.LENGTH_SHORT).show();
                }
                break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    protected void onDestroy() {
        // Audio is stopped and cached bitmaps are recycled before super.onDestroy, so nothing
        // keeps playing or holds those images after the screen leaves.
        MusicUtils.getInstance().stop();
        // 释放图片资源
        BitmapUtil.recycleBitmaps();
        super.onDestroy();
    }
}
