/*
 * Shows, for one class and one chosen book and lesson, how often each word of the lesson was
 * listened to and written correctly. The class code comes from the starting intent. Choosing a
 * book loads its lessons from DataHandle into the lesson spinner, and choosing a lesson sends a
 * Bmob query for matching StudyLog records. On success, generateWordRightStatic turns the records
 * into one WordRightStatic per word and hands them to ClassStudyEffortListAdapter. bookid,
 * lessonid and lessonList are shared between these steps: the query filters on the ids, and the
 * counting step indexes lessonList with lessonid.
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
import com.obnonia.primeschool.model.StudyLog;
import com.obnonia.primeschool.utils.SPUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ClassStudyEffortActivity extends AppCompatActivity {

    private ImageView iv_back;
    private String class_code;
    private ListView lv_word_study_effort;
    private ClassStudyEffortListAdapter adapter;
    private AppCompatSpinner book_spinner;
    private AppCompatSpinner lesson_spinner;
    /**
     * bookid and lessonid hold 1-based spinner positions. 0 means nothing is chosen yet, so the
     * first selection always differs from it and is acted on.
     */
    private int bookid = 0;
    private Book book;
    private int lessonid = 0;
    private List<Lesson> lessonList;
    /**
     * One list instance is shared with the adapter for the life of the activity; it is cleared and
     * refilled, never replaced.
     */
    private final List<WordRightStatic> wordRightStaticList = new ArrayList<>();
    private List<StudyLog> studyLogList = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_study_effort);

        //获取intenet中的class_code
        Intent intent = getIntent();
        class_code = intent.getStringExtra("CLASS_CODE");

        lv_word_study_effort = findViewById(R.id.lv_word_study_effort);
        adapter = new ClassStudyEffortListAdapter(ClassStudyEffortActivity.this, wordRightStaticList);
        lv_word_study_effort.setAdapter(adapter);

        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        lesson_spinner = findViewById(R.id.spiner_lesson);

        book_spinner = findViewById(R.id.spiner_book);
        book_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Spinner position p maps to book p+1. Choosing the current book again is ignored,
                // so the lesson spinner is not rebuilt.
                if(bookid != position+1) {
                    bookid = position + 1;
                    lessonid = 0; // 换书后第一课也要重新查询
                    book = DataHandle.getInstance().getBook(bookid);
                    lessonList = book.getLessonList();
                    // Lesson names keep the book's lesson order, so lesson spinner position i
                    // refers to lessonList.get(i) and to lessonid i+1.
                    List<String> lessonName = new ArrayList<>();
                    for(int i = 0; i < lessonList.size(); i++)
                        lessonName.add(lessonList.get(i).getName());

                    ArrayAdapter lessonAdapter = new ArrayAdapter(ClassStudyEffortActivity.this, android.R.layout.simple_list_item_1, lessonName);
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
                // Only a change of lesson starts a query. Because a book change resets lessonid to
                // 0, even position 0 counts as a change.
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
        BmobQuery<StudyLog> query = new BmobQuery<>();
        // A record must match all four filters: the edition saved in preferences, the chosen book,
        // this class and the chosen lesson.
        query.addWhereEqualTo("edition", SPUtil.getEdition(ClassStudyEffortActivity.this));
        query.addWhereEqualTo("bookid", bookid);
        query.addWhereEqualTo("class_code", class_code);
        query.addWhereEqualTo("lessonid", lessonid);

        query.findObjects(new FindListener<StudyLog>() {
            @Override
            public void done(List<StudyLog> list, BmobException e) {
                // On failure nothing changes, so the rows from the last successful query stay on
                // screen.
                if (e == null) {
                    studyLogList = list;
                    generateWordRightStatic();
                }
            }
        });
    }

    private void generateWordRightStatic() {
        // A null or empty result clears the rows shown and returns.
        if(studyLogList == null || studyLogList.size() == 0) {
            wordRightStaticList.clear();
            adapter.changeData(wordRightStaticList);
            return;
        }

        // lessonid is 1-based, hence the minus one. The lesson's words arrive as one
        // comma-separated string.
        String words = lessonList.get(lessonid-1).getWordListStr();
        String[] wordlist = words.split(",");
        Log.e("AAA", "wordListStr = " + Arrays.toString(wordlist));

        wordRightStaticList.clear();

        for(int i = 0; i < wordlist.length; i ++) {
            // Only the first character of each entry is used as the word; for example, "ab,c"
            // gives the words a and c.
            String word = String.valueOf(wordlist[i].charAt(0));
            int listenRight = 0;
            int listenErr = 0;
            int writeRight = 0;
            int writeErr = 0;
            // Every log for the word is scanned. Study types 3 and 6 count toward writing, type 5
            // counts toward listening, and any other type is left out. For example, logs (type 5,
            // right), (type 5, wrong) and (type 3, right) give the word listen 1 right and 1
            // wrong, and write 1 right and 0 wrong.
            for(StudyLog log : studyLogList) {
                if(log.getWrod().equals(word)) {
                    if(log.getStudyType() == 3 || log.getStudyType() == 6) {    //计入书写统计
                        if(log.isRight())
                            writeRight ++;
                        else
                            writeErr ++;
                    } else if(log.getStudyType() == 5) {    //听写
                        if(log.isRight())
                            listenRight ++;
                        else
                            listenErr ++;
                    }
                }
            }
            // A word with no logs still gets a row, with all four counts at zero.
            WordRightStatic wrs = new WordRightStatic(word, listenRight, listenErr, writeRight, writeErr);
            wordRightStaticList.add(wrs);
        }

        // The same shared list is passed back, so this call only triggers a redraw.
        adapter.changeData(wordRightStaticList);
    }
}
