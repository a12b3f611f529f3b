/*
 * Lets the user pick characters for a dictation list in one of two modes. With nonzero book and
 * lesson extras, the grid is filled with the first character of each word in that lesson and the
 * text box is hidden. Otherwise each edit to the text box rebuilds the grid from the typed
 * characters, keeping only characters the local database knows. The begin button turns the chosen
 * characters into dictation entries only in the typed-input mode.
 */
package com.obnonia.primeschool.view.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.obnonia.primeschool.R;
import com.obnonia.primeschool.database.DataHandle;
import com.obnonia.primeschool.model.SelectWordTingXie;
import com.obnonia.primeschool.model.Word;
import com.obnonia.primeschool.view.adapter.SelectWordAdapter;

import java.util.ArrayList;
import java.util.List;

public class SelectWordActivity extends Activity {

    private ImageView back;
    private EditText editWord;
    private GridView wordGrid;
    private Button begin;
    private String content;
    /**
     * True only when both book and lesson extras are present; it disables the begin button's
     * conversion.
     */
    private Boolean isBook = false;
    private int bookid;
    private int lessonid;
    public static final String EXTRA_BOOK_ID = "extraBookId";
    public static final String EXTRA_LESSON_INDEX = "extraLessonIndex";
    private SelectWordAdapter adapter;
    private DataHandle dataHandle;   //数据处理，从数据库中查数据
    /**
     * wordList receives dictation entries built by the begin button; characters is the
     * single-character list shown in the grid.
     */
    private final List<SelectWordTingXie> wordList = new ArrayList<>();
    private final List<String> characters = new ArrayList<>();



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.word_select);
        init();
        initChange();
        initClick();
        // Assigned after the text watcher is registered; the watcher only runs on later edits, so
        // dataHandle is set before it is used.
        dataHandle = DataHandle.getInstance();
        bookid = getIntent().getIntExtra(EXTRA_BOOK_ID, 0);
        lessonid = getIntent().getIntExtra(EXTRA_LESSON_INDEX, 0);
        // Both extras default to 0, so 0 means "not supplied"; either one missing selects the
        // typed-input mode.
        if (bookid != 0 && lessonid != 0){
            isBook = true;
            editWord.setVisibility(View.INVISIBLE);
            List<Word> lessonWords = dataHandle.getWordList(bookid, lessonid);
            for (int i = 0; i < lessonWords.size(); i++){
                Word word = lessonWords.get(i);
                content = word.getName();
                // Only the first character of each word name is kept, so every grid cell holds one
                // character.
                if (content.length() > 1){
                    content = content.substring(0,1);
                }
                characters.add(content);
            }
            adapter = new SelectWordAdapter(this,characters);
            wordGrid.setAdapter(adapter);

        }else {
            editWord.setVisibility(View.VISIBLE);
        }



    }

    private void initClick() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        begin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only in typed-input mode does this append one entry per grid character; in book
                // mode the tap has no effect here.
                if (!isBook){
                    for (int i = 0; i < characters.size(); i++){
                        String word = characters.get(i);
                        wordList.add(new SelectWordTingXie(word));
                    }

                }
            }
        });

    }

    private void initChange() {
        editWord.addTextChangedListener(watcher);
    }

    private final TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Input over 20 characters shows a toast and leaves the grid as it was. Otherwise the
            // list is rebuilt: each character is looked up with searchWord, and unknown ones are
            // skipped with a toast. For example, three typed characters with an unknown middle one
            // leave two in the grid.
            if (editWord.getText() != null) {
                String word = String.valueOf(editWord.getText());
                if (word.length() > 20){
                    Toast.makeText(SelectWordActivity.this,"只能选择20个哦",Toast.LENGTH_SHORT).show();
                }else {
                    characters.clear();
                    for (int i = 0; i < word.length(); i++) {
                        content = word.substring(i,i+1);
                        if (dataHandle.searchWord(content) == null) {
                            Toast.makeText(SelectWordActivity.this,"暂无此字，换一个试试",Toast.LENGTH_SHORT).show();
                        }else {
                            characters.add(content);
                            Log.e("word","word " + word.charAt(i));
                        }
                    }
                    // A fresh adapter is set on every accepted edit so the grid reflects the
                    // rebuilt list.
                    adapter = new SelectWordAdapter(SelectWordActivity.this,characters);
                    wordGrid.setAdapter(adapter);
                }

            }

        }
    };

    private void init() {
        editWord = findViewById(R.id.edit_word);
        wordGrid = findViewById(R.id.list_view);
        begin = findViewById(R.id.begin);
        back = findViewById(R.id.iv_back);
    }
}
