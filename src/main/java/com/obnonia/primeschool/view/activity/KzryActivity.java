/*
 * Runs a pinyin-recognition exercise for one lesson, one question per page. initData turns each
 * word of the lesson into a PinyinQuestion, looked up by the word's first character. The adapter
 * receives both lists plus the lesson ids. The pager cannot be swiped; the two arrow buttons move
 * it one page at a time. Each page selection refreshes both page counters, disables the arrow at
 * either end and resets every page's view holder.
 */
package com.obnonia.primeschool.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.obnonia.primeschool.KsenseApp;
import com.obnonia.primeschool.R;
import com.obnonia.primeschool.database.DataHandle;
import com.obnonia.primeschool.model.PinyinQuestion;
import com.obnonia.primeschool.model.Word;
import com.obnonia.primeschool.view.adapter.DiscernPinyinAdapter;
import com.obnonia.primeschool.view.widget.ForbidSlideViewPage;

import java.util.ArrayList;
import java.util.List;

public class KzryActivity extends BaseActivity implements View.OnClickListener {

    public static final String EXTRA_BOOK_ID = "extraBookId";
    public static final String EXTRA_LESSON_INDEX = "extraLessonIndex";
    /**
     * The lesson's own ids, read from the extras; the adapter files its logs under them.
     */
    private int bookid;
    private int lessonid;
    private String bookName;
    private String lessonName;
    private List<Word> wordList;
    private List<PinyinQuestion> questionList;

    //标题页码
    private TextView titlePageCountTv;

    private ForbidSlideViewPage discernPinyinVp;
    private DiscernPinyinAdapter discernPinyinAdapter;

    //	底部页码
    private TextView bottomPageCountTv;

    //    上一页、下一页按钮
    private ImageButton pageLeftIb;
    private ImageButton pageRightIb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kzry);

        initData();

        // Both lists stay null only when initData saw a zero or missing book id or lesson index.
        if (wordList == null || questionList == null) {
            finish();
            return;
        }

        initView();

        setListener();

    }

    private void initData() {
        // 获取传过来的数据
        Intent intent = getIntent();
        int bookId = intent.getIntExtra(EXTRA_BOOK_ID, 0);
        int lessonIndex = intent.getIntExtra(EXTRA_LESSON_INDEX, 0);
        if (bookId != 0 && lessonIndex != 0) {
            bookid = bookId;
            lessonid = lessonIndex;
            DataHandle dataHandle = DataHandle.getInstance();
            bookName = dataHandle.getBook(bookId).getName();
            lessonName = dataHandle.getLesson(bookId, lessonIndex).getName();
            wordList = dataHandle.getWordList(bookId, lessonIndex);
            questionList = new ArrayList<>();
            for (Word word : wordList) {
                // Only the first character of each word is used as the key. A word with no
                // question is skipped, so questionList can be shorter than wordList, and the page
                // counts follow questionList.
                PinyinQuestion question = dataHandle.getPinyinQuestion(String.valueOf(word.getName().charAt(0)));
                if (question != null) {
                    questionList.add(question);
                }
            }
        }
    }

    private void initView() {
        ((TextView) findViewById(R.id.tv_title)).setTypeface(KsenseApp.katongTypeface);
        ((TextView) findViewById(R.id.tv_title)).setText(lessonName);

        // 页码
        titlePageCountTv = findViewById(R.id.tv_discern_pinyin_title_page_count);
        titlePageCountTv.setTypeface(KsenseApp.katongTypeface);
        bottomPageCountTv = findViewById(R.id.tv_discern_pinyin_bottom_page_count);
        bottomPageCountTv.setTypeface(KsenseApp.katongTypeface);
        // onPageSelected does not fire for the initial page, so the first counter is set here:
        // with 8 questions it reads "1/8".
        String pageString = "1" + "/" + questionList.size();
        titlePageCountTv.setText(pageString);
        bottomPageCountTv.setText(pageString);

        // 内容界面
        discernPinyinVp = findViewById(R.id.vp_discern_pinyin);
        // Swiping is disabled; onClick turns scrolling on for its own page change and off again.
        discernPinyinVp.setCanScroll(false);
        discernPinyinAdapter = new DiscernPinyinAdapter(this, wordList, questionList, bookid, lessonid);
        discernPinyinVp.setAdapter(discernPinyinAdapter);

        // 下一页，上一页
        pageLeftIb = findViewById(R.id.ib_discern_pinyin_page_left);
        pageRightIb = findViewById(R.id.ib_discern_pinyin_page_right);
    }

    private void setListener() {
        discernPinyinVp.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // 计算页码
                String pageCount = (position + 1) + "/" + questionList.size();
                titlePageCountTv.setText(pageCount);
                bottomPageCountTv.setText(pageCount);

                // Both arrows are re-enabled before the end checks, so leaving an end page makes
                // its arrow usable again.
                pageLeftIb.setClickable(true);
                pageRightIb.setClickable(true);
                if (position == 0) {
                    // 第一页
                    pageLeftIb.setClickable(false);
                } else if (position == questionList.size() - 1) {
                    // 最后一页
                    pageRightIb.setClickable(false);
                }

                // Every page's tag must hold a DiscernPinyinViewHolder, or this cast throws. All
                // pages are reset, not only the newly selected one.
                for (View view : discernPinyinAdapter.getPageList()) {
                    DiscernPinyinAdapter.DiscernPinyinViewHolder viewHolder = (DiscernPinyinAdapter.DiscernPinyinViewHolder) view.getTag();
                    viewHolder.reset();
                }
            }
        });
        pageLeftIb.setOnClickListener(this);
        pageRightIb.setOnClickListener(this);

        // This call must follow setOnClickListener, which makes a view clickable again. The pager
        // starts on page 0, where there is no earlier page to go back to.
        pageLeftIb.setClickable(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_discern_pinyin_page_left:
                // 上一页
                int curItem = discernPinyinVp.getCurrentItem();
                // Moves back one page with animation. The clickable guard set in onPageSelected
                // keeps this from running on the first page.
                curItem--;
                discernPinyinVp.setCanScroll(true);
                discernPinyinVp.setCurrentItem(curItem, true);
                discernPinyinVp.setCanScroll(false);
                break;
            case R.id.ib_discern_pinyin_page_right:
                // The same pattern moves one page forward, and the right arrow is disabled on the
                // last page.
                int prePage = discernPinyinVp.getCurrentItem();
                discernPinyinVp.setCanScroll(true);
                discernPinyinVp.setCurrentItem(prePage + 1, true);
                discernPinyinVp.setCanScroll(false);
                break;
        }
    }
}
