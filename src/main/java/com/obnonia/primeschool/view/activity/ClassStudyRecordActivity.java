/*
 * Lists, for one class and one chosen book and lesson, each student's record of which words were
 * seen, listened to or written. Choosing a book fills the lesson spinner from DataHandle, and
 * choosing a lesson queries Bmob for WordStudyStatus records. The type spinner picks which of the
 * three word strings ClassStudyRecordAdapter shows. Only a lesson change goes to the network; a
 * type change re-renders the records already held. type and wordStudyStatusList are both kept
 * here, so whichever event comes last can pass both to the adapter.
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
import java.util.List;

public class ClassStudyRecordActivity extends AppCompatActivity {

    private ImageView iv_back;
    private String class_code;
    private ListView lv_word_study_list;
    private ClassStudyRecordAdapter adapter;
    private AppCompatSpinner type_spinner;
    private AppCompatSpinner lesson_spinner;
    private AppCompatSpinner book_spinner;
    /**
     * bookid, lessonid and type hold 1-based spinner positions; 0 means none is chosen yet.
     */
    private int bookid = 0;
    private int lessonid = 0;
    /**
     * Until the type spinner reports a selection, type stays 0, and that is the value
     * getDataFromBmob hands to the adapter. 0 matches none of the adapter's cases.
     */
    private int type = 0;
    private List<WordStudyStatus> wordStudyStatusList = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_study_record);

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

        lv_word_study_list = findViewById(R.id.lv_word_study_list);
        type_spinner = findViewById(R.id.spiner_type);
        lesson_spinner = findViewById(R.id.spiner_lesson);
        book_spinner = findViewById(R.id.spiner_book);
        adapter = new ClassStudyRecordAdapter(ClassStudyRecordActivity.this, wordStudyStatusList);
        lv_word_study_list.setAdapter(adapter);

        book_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Spinner position p maps to book p+1; choosing the current book again is ignored.
                if(bookid != position+1) {
                    bookid = position + 1;
                    lessonid = 0; // 换书后第一课也要重新查询
                    Book book = DataHandle.getInstance().getBook(bookid);
                    // Only the lesson names are needed here, since nothing later in this activity
                    // indexes the lesson list.
                    List<Lesson> lessonList = book.getLessonList();
                    List<String> lessonName = new ArrayList<>();
                    for(int i = 0; i < lessonList.size(); i++)
                        lessonName.add(lessonList.get(i).getName());

                    ArrayAdapter lessonAdapter = new ArrayAdapter(ClassStudyRecordActivity.this, android.R.layout.simple_list_item_1, lessonName);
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
                // A book change resets lessonid to 0, so the first lesson of a new book still
                // counts as a change and is queried.
                if(lessonid != position + 1) {
                    lessonid = position + 1;
                    getDataFromBmob();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        type_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A type change redraws the cached records without a new query.
                if(type != position + 1) {
                    type = position + 1;
                    adapter.changeData(wordStudyStatusList, type);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void getDataFromBmob() {
        Log.e("AAA", "getDataFromBmob class_code = " + class_code);

        //到bmob中查询数据
        BmobQuery<WordStudyStatus> query = new BmobQuery<>();
        query.addWhereEqualTo("class_code", class_code);
        query.addWhereEqualTo("edition", SPUtil.getEdition(ClassStudyRecordActivity.this));
        query.addWhereEqualTo("bookid", bookid);
        query.addWhereEqualTo("lessonid",lessonid);
        // include asks Bmob to fill in the kaixinUser pointer, so the adapter can read each
        // student's display name.
        query.include("kaixinUser");

        query.findObjects(new FindListener<WordStudyStatus>() {
            @Override
            public void done(List<WordStudyStatus> list, BmobException e) {
                // A failed query leaves the previous records and rows in place.
                if (e == null) {
                    wordStudyStatusList = list;
                    adapter.changeData(wordStudyStatusList, type);
                }
            }
        });
    }
}
