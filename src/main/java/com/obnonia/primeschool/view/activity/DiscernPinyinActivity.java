/*
 * Shows one pinyin-recognition page per lesson question in a pager that ignores swipes, so pages
 * change only through the left and right buttons. initData loads the book and lesson names, the
 * lesson's words and a question for each word's first character from DataHandle. If either extra
 * is missing or zero, the lists stay null and onCreate finishes the activity without building any
 * views. Each page change updates two "n/total" counters, disables the button at the matching end
 * and resets every page the adapter holds.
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

public class DiscernPinyinActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Both extras must be non-zero; 0 is treated as absent and ends the activity.
     */
    public static final String EXTRA_BOOK_ID = "extraBookId";
    public static final String EXTRA_LESSON_INDEX = "extraLessonIndex";

    /**
     * The two lists can differ in length, since words without a question are skipped; page counts
     * use questionList.
     */
    private List<Word> wordList;
    private List<PinyinQuestion> questionList;

    private int bookid;
    private int lessonid;

    private String bookName;
    private String lessonName;

    private ForbidSlideViewPage discernPinyinVp;
    private DiscernPinyinAdapter discernPinyinAdapter;

    private TextView titlePageCountTv;
    private TextView bottomPageCountTv;

    private ImageButton pageLeftIb;
    private ImageButton pageRightIb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_discern_pinyin);

        initData();

        if (wordList != null && questionList != null) {
            initView();
            setListener();
        } else {
            finish();
        }
    }

    private void initData() {
        final Intent intent = getIntent();
        final int bookId = intent.getIntExtra(EXTRA_BOOK_ID, 0);
        final int lessonIndex = intent.getIntExtra(EXTRA_LESSON_INDEX, 0);
        if (bookId != 0 && lessonIndex != 0) {
            this.bookid = bookId;
            this.lessonid = lessonIndex;
            final DataHandle dbHandle = DataHandle.getInstance();
            this.bookName = dbHandle.getBook(bookId).getName();
            this.lessonName = dbHandle.getLesson(bookId, lessonIndex).getName();
            this.wordList = dbHandle.getWordList(bookId, lessonIndex);

            this.questionList = new ArrayList<>();
            for (Word word : wordList) {
                // Questions are looked up by the first character of the word's name; a null result
                // adds nothing for that word.
                PinyinQuestion question = dbHandle.getPinyinQuestion(String.valueOf(word.getName().charAt(0)));
                if(question!=null)
                    questionList.add(question);
            }
        }
    }

    private void initView() {
        final TextView titleTv = findViewById(R.id.tv_title);
        titleTv.setTypeface(KsenseApp.katongTypeface);
        titleTv.setText(bookName + "──" + lessonName);

        titlePageCountTv = findViewById(R.id.tv_discern_pinyin_title_page_count);
        titlePageCountTv.setTypeface(KsenseApp.katongTypeface);

        bottomPageCountTv = findViewById(R.id.tv_discern_pinyin_bottom_page_count);
        bottomPageCountTv.setTypeface(KsenseApp.katongTypeface);

        // The pager opens on page 0, so the counter starts at 1, as in "1/12".
        final String countText = "1/" + questionList.size();
        titlePageCountTv.setText(countText);
        bottomPageCountTv.setText(countText);

        discernPinyinVp = findViewById(R.id.vp_discern_pinyin);
        discernPinyinVp.setCanScroll(false);
        discernPinyinAdapter = new DiscernPinyinAdapter(this, wordList, questionList,bookid,lessonid);
        discernPinyinVp.setAdapter(discernPinyinAdapter);

        pageLeftIb = this.findViewById(R.id.ib_discern_pinyin_page_left);
        pageRightIb = this.findViewById(R.id.ib_discern_pinyin_page_right);
    }

    private void setListener() {
        discernPinyinVp.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                final String countText = (position + 1) + "/" + questionList.size();
                titlePageCountTv.setText(countText);
                bottomPageCountTv.setText(countText);
                // Both buttons are re-enabled first and then the one at the reached end is
                // disabled; with a single question only the left button is disabled at position 0.
                pageLeftIb.setClickable(true);
                pageRightIb.setClickable(true);
                if (position == 0) {
                    pageLeftIb.setClickable(false);
                } else if (position == questionList.size() - 1) {
                    pageRightIb.setClickable(false);
                }
                // Resets every page view the adapter keeps, not only the page that was left, so
                // returning to a page shows it fresh.
                final List<View> pageList = discernPinyinAdapter.getPageList();
                for (View view : pageList) {
                    ((DiscernPinyinAdapter.DiscernPinyinViewHolder) view.getTag()).reset();
                }
            }
        });

        pageLeftIb.setOnClickListener(this);
        pageRightIb.setOnClickListener(this);
        // The left button starts disabled because the pager opens on the first page, before any
        // page-change callback.
        pageLeftIb.setClickable(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_discern_pinyin_page_left:
                int curItem = discernPinyinVp.getCurrentItem();
                curItem--;
                // Scrolling is enabled for the programmatic page change and disabled again after it.
                discernPinyinVp.setCanScroll(true);
                discernPinyinVp.setCurrentItem(curItem,true);
                discernPinyinVp.setCanScroll(false);
                break;
            case R.id.ib_discern_pinyin_page_right:
                // Same as the left button, moving one page forward.
                curItem = discernPinyinVp.getCurrentItem();
                curItem++;
                discernPinyinVp.setCanScroll(true);
                discernPinyinVp.setCurrentItem(curItem,true);
                discernPinyinVp.setCanScroll(false);
                break;
        }
    }
}
