/*
 * Counts, for one class and one chosen book and lesson, how many students have seen, listened to
 * and written each word of the lesson. Choosing a book loads its lessons from DataHandle into the
 * lesson spinner, and choosing a lesson queries Bmob for the class's WordStudyStatus records.
 * generateWordStaticList then builds one WordCountStatic per lesson word for
 * WordStaticListAdapter. bookid, lessonid and lessonList are shared between these steps: the query
 * filters on the ids, and the counting indexes lessonList with lessonid.
 */
package com.obnonia.primeschool.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSpinner;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import com.obnonia.primeschool.R;
import com.obnonia.primeschool.database.DataHandle;
import com.obnonia.primeschool.model.Book;
import com.obnonia.primeschool.model.Lesson;
import com.obnonia.primeschool.model.WordStudyStatus;
import com.obnonia.primeschool.utils.SPUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ClassStudyStaticActivity extends AppCompatActivity {

    private WordStaticListAdapter adapter;
    private AppCompatSpinner lesson_spinner;
    private AppCompatSpinner book_spinner;
    /**
     * bookid and lessonid hold 1-based spinner positions and stay 0 until first chosen.
     */
    private int bookid = 0;
    private Book book;
    private int lessonid = 0;
    private String class_code;
    private ImageView iv_back;
    private List<Lesson> lessonList;
    private ListView lv_word_study_static;
    private List<WordStudyStatus> wordStudyStatusList = new ArrayList<>();
    /**
     * One list is shared with the adapter; it is cleared and refilled, never replaced.
     */
    private final List<WordCountStatic> wordStaticList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_study_static);

        //获取intenet中的class_code
        Intent intent = getIntent();
        class_code = intent.getStringExtra("CLASS_CODE");

        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        lesson_spinner = findViewById(R.id.spiner_lesson);
        book_spinner = findViewById(R.id.spiner_book);

        lv_word_study_static = findViewById(R.id.lv_word_study_static);
        adapter = new WordStaticListAdapter(ClassStudyStaticActivity.this, wordStaticList);
        lv_word_study_static.setAdapter(adapter);

        book_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Spinner position p maps to book p+1; choosing the current book again does
                // nothing.
                if(bookid != position + 1) {
                    bookid = position + 1;
                    lessonid = 0; // 换书后第一课也要重新查询
                    book = DataHandle.getInstance().getBook(bookid);
                    lessonList = book.getLessonList();
                    List<String> lessonName = new ArrayList<>();
                    // Lesson names follow lessonList order, so spinner position i is
                    // lessonList.get(i) and lessonid i+1.
                    for(int i = 0; i < lessonList.size(); i++)
                        lessonName.add(lessonList.get(i).getName());

                    ArrayAdapter lessonAdapter = new ArrayAdapter(ClassStudyStaticActivity.this, android.R.layout.simple_list_item_1, lessonName);
                    lesson_spinner.setAdapter(lessonAdapter);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        lesson_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only a changed lesson sends a query. A book change resets lessonid to 0, so the
                // new book's first lesson also counts as a change.
                if(lessonid != position + 1) {
                    lessonid = position + 1;
                    getDataFromBmob();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void getDataFromBmob() {
        //到bmob中查询数据
        BmobQuery<WordStudyStatus> query = new BmobQuery<>();
        // A record must match all four filters: this class, the edition saved in preferences, the
        // chosen book and the chosen lesson.
        query.addWhereEqualTo("class_code", class_code);
        query.addWhereEqualTo("edition", SPUtil.getEdition(ClassStudyStaticActivity.this));
        query.addWhereEqualTo("bookid", bookid);
        query.addWhereEqualTo("lessonid",lessonid);
        // include asks Bmob to fill in the kaixinUser pointer on each record.
        query.include("kaixinUser");

        query.findObjects(new FindListener<WordStudyStatus>() {
            @Override
            public void done(List<WordStudyStatus> list, BmobException e) {
                // If the query fails, the previous counts stay on screen.
                if (e == null) {
                    wordStudyStatusList = list;
                    generateWordStaticList();
                }
            }
        });
    }

    private void generateWordStaticList() {

        // A null or empty result clears the counts shown and returns.
        if(wordStudyStatusList == null || wordStudyStatusList.size() == 0) {
            wordStaticList.clear();
            adapter.changeData(wordStaticList);
            return;
        }

        // lessonid is 1-based, hence the minus one. The lesson's words arrive as one
        // comma-separated string.
        String words = lessonList.get(lessonid-1).getWordListStr();
        String[] wordlist = words.split(",");
        Log.e("AAA", "wordListStr = " + Arrays.toString(wordlist));

        wordStaticList.clear();

        for(int i = 0; i < wordlist.length; i ++) {
            // The word is the first character of each entry; for example, "ab,c" yields the words
            // a and c.
            String word = String.valueOf(wordlist[i].charAt(0));
            int seeCount = 0;
            int listenCount = 0;
            int writeCount = 0;
            // Each record adds at most one to each count for a word, so a count is the number of
            // matching records, not of occurrences. For example, seen strings "ab" and "b" give
            // word a a seen count of 1 and word b a seen count of 2.
            for(WordStudyStatus status : wordStudyStatusList) {
                String see = status.getHasSee();
                String listen = status.getHasListen();
                String write = status.getHasWrite();
                // contains is a substring test, and a null string counts as not done.
                if(see != null && see.contains(word))
                    seeCount ++;
                if(listen != null && listen .contains(word))
                    listenCount ++;
                if(write != null && write.contains(word))
                    writeCount ++;
            }

            // A word found in no record still gets a row of zeros.
            WordCountStatic wcs = new WordCountStatic(word, seeCount, listenCount, writeCount);
            wordStaticList.add(wcs);
        }

        // The same shared list is passed back, so this call only triggers a redraw.
        adapter.changeData(wordStaticList);
    }
}
