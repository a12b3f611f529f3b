/*
 * Shows up to 28 words in fixed child slots and opens a detail screen for a word when its slot is
 * tapped. onFinishInflate binds the 28 BookWordView children by id and makes this layout the click
 * listener of each. setWordList fills the first slots with words, storing each Word as the view's
 * tag, and hides the unused slots. onClick reads the tag back and starts KtszActivity with the
 * word's book, lesson and word ids as extras.
 */
package com.obnonia.primeschool.view.layout;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.obnonia.primeschool.R;
import com.obnonia.primeschool.model.Word;
import com.obnonia.primeschool.view.activity.KtszActivity;
import com.obnonia.primeschool.view.widget.BookWordView;

import java.util.List;

public class HanziGroupLayout extends LinearLayout implements View.OnClickListener {

    /**
     * Slot i corresponds to the view with id book_group_word(i+1), and words past the 28th are
     * never shown.
     */
    private final BookWordView[] wordViews = new BookWordView[28];

    public HanziGroupLayout(Context context) {
        this(context, null);
    }

    public HanziGroupLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setWillNotDraw(false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Every one of the 28 ids must exist in the inflated layout, because each slot is
        // dereferenced when the listeners are set below.
        wordViews[0] = findViewById(R.id.book_group_word1);
        wordViews[1] = findViewById(R.id.book_group_word2);
        wordViews[2] = findViewById(R.id.book_group_word3);
        wordViews[3] = findViewById(R.id.book_group_word4);
        wordViews[4] = findViewById(R.id.book_group_word5);
        wordViews[5] = findViewById(R.id.book_group_word6);
        wordViews[6] = findViewById(R.id.book_group_word7);
        wordViews[7] = findViewById(R.id.book_group_word8);
        wordViews[8] = findViewById(R.id.book_group_word9);
        wordViews[9] = findViewById(R.id.book_group_word10);
        wordViews[10] = findViewById(R.id.book_group_word11);
        wordViews[11] = findViewById(R.id.book_group_word12);
        wordViews[12] = findViewById(R.id.book_group_word13);
        wordViews[13] = findViewById(R.id.book_group_word14);
        wordViews[14] = findViewById(R.id.book_group_word15);
        wordViews[15] = findViewById(R.id.book_group_word16);
        wordViews[16] = findViewById(R.id.book_group_word17);
        wordViews[17] = findViewById(R.id.book_group_word18);
        wordViews[18] = findViewById(R.id.book_group_word19);
        wordViews[19] = findViewById(R.id.book_group_word20);
        wordViews[20] = findViewById(R.id.book_group_word21);
        wordViews[21] = findViewById(R.id.book_group_word22);
        wordViews[22] = findViewById(R.id.book_group_word23);
        wordViews[23] = findViewById(R.id.book_group_word24);
        wordViews[24] = findViewById(R.id.book_group_word25);
        wordViews[25] = findViewById(R.id.book_group_word26);
        wordViews[26] = findViewById(R.id.book_group_word27);
        wordViews[27] = findViewById(R.id.book_group_word28);

        // All slots share one listener, and onClick tells them apart by their tag, not their id.
        wordViews[0].setOnClickListener(this);
        wordViews[1].setOnClickListener(this);
        wordViews[2].setOnClickListener(this);
        wordViews[3].setOnClickListener(this);
        wordViews[4].setOnClickListener(this);
        wordViews[5].setOnClickListener(this);
        wordViews[6].setOnClickListener(this);
        wordViews[7].setOnClickListener(this);
        wordViews[8].setOnClickListener(this);
        wordViews[9].setOnClickListener(this);
        wordViews[10].setOnClickListener(this);
        wordViews[11].setOnClickListener(this);
        wordViews[12].setOnClickListener(this);
        wordViews[13].setOnClickListener(this);
        wordViews[14].setOnClickListener(this);
        wordViews[15].setOnClickListener(this);
        wordViews[16].setOnClickListener(this);
        wordViews[17].setOnClickListener(this);
        wordViews[18].setOnClickListener(this);
        wordViews[19].setOnClickListener(this);
        wordViews[20].setOnClickListener(this);
        wordViews[21].setOnClickListener(this);
        wordViews[22].setOnClickListener(this);
        wordViews[23].setOnClickListener(this);
        wordViews[24].setOnClickListener(this);
        wordViews[25].setOnClickListener(this);
        wordViews[26].setOnClickListener(this);
        wordViews[27].setOnClickListener(this);
    }

    public void setWordList(List<Word> wordList) {
        // A null list returns early and leaves the slots showing whatever they held before.
        if (wordList == null) {
            return;
        }

        if (wordViews == null) {
            return;
        }

        // With 10 words, slots 0 to 9 are shown and slots 10 to 27 are hidden; with 30 words, the
        // last 2 are dropped. INVISIBLE keeps each hidden slot's space, so the filled slots do not
        // move.
        for (int i = 0; i < 28; i++) {
            if (i < wordList.size()) {
                wordViews[i].setVisibility(VISIBLE);
                wordViews[i].setTag(wordList.get(i));
                wordViews[i].setWord(wordList.get(i));
            } else {
                wordViews[i].setVisibility(INVISIBLE);
                // Hidden slots lose their tag but keep their old word, since setWord is not called
                // for them.
                wordViews[i].setTag(null);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The tag is the Word stored by setWordList; only visible slots carry one, and INVISIBLE
        // views get no touch clicks.
        Word word = (Word) v.getTag();

        // The lesson id is sent under the key "extraLessonIndex", so the receiving activity must
        // read it by that name.
        Intent intent = new Intent();
        intent.setClass(getContext(), KtszActivity.class);
        intent.putExtra("extraBookId", word.getBookId());
        intent.putExtra("extraLessonIndex", word.getLessonId());
        intent.putExtra("extraWordId", word.getWordId());

        getContext().startActivity(intent);
    }
}
