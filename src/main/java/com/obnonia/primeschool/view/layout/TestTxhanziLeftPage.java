/*
 * Shows a word's example sentence with the word hidden, either as a blank or as its pinyin, and
 * fills the answer back in as the user gives it. updateNextView picks the mode from the hosting
 * Activity's intent and resets the shared state. changePinyinToHanzi, changeSpaceToHanzi and
 * deleteWord then rebuild the sentence view from afterReplaceSentence and filledCount. All of them
 * read word, so updateNextView must run first. Words and their pinyin are comma-separated lists
 * paired by position.
 */
package com.obnonia.primeschool.view.layout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import com.obnonia.primeschool.KsenseApp;
import com.obnonia.primeschool.R;
import com.obnonia.primeschool.model.Word;
import com.obnonia.primeschool.utils.MusicUtils;
import com.obnonia.primeschool.view.widget.PinyinTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TestTxhanziLeftPage extends PageLayout implements View.OnClickListener {
    private PinyinTextView sentenceView;
    ImageButton voiceBtn;
    private Word word;
    /**
     * The sentence as currently shown in blank mode, including answers filled so far;
     * changePinyinToHanzi edits it in place.
     */
    private String afterReplaceSentence;
    private int filledCount;

    public TestTxhanziLeftPage(Context context) {
        this(context, null);
    }

    public TestTxhanziLeftPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void updateNextView(Word word, int bookId, int lessonId) {
        // filledCount counts the blanks filled so far for this word.
        filledCount = 0;
        this.word = word;
        String sentence = word.getSentence();

        // The context must be an Activity, since the mode flags are read from the intent that
        // launched it.
        Activity activity = (Activity) getContext();
        Intent intent = activity.getIntent();

        //已经给出汉字,显示正常文字
        if (!intent.getBooleanExtra("EXTRA_NEED_HIDE_WORD", true)) {
            sentenceView.setPinyinText(Arrays.asList(Pair.create(sentence, "")), 2);
            // A synthetic up event at (0,0) is fed straight to the view's own onTouchEvent,
            // bypassing normal touch dispatch.
            sentenceView.onTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis() + 100L, MotionEvent.ACTION_UP, 0, 0, 0));
            return;
        }

        // In pinyin mode each occurrence of each word becomes a blank marker, and the pinyin is
        // attached to the space inside it.
        if (intent.getBooleanExtra("EXTRA_IS_PINYIN", false)) {
            List<Pair<String, String>> list = new ArrayList<>();
            String[] words = word.getName().split(",");
            String[] pinyin = word.getPinyin().split(",");

            for (int i = 0; i < words.length; i++) {
                // replaceAll reads the word as a regular expression and replaces every occurrence,
                // not just the first.
                sentence = sentence.replaceAll(words[i], "（ ）");
            }

            afterReplaceSentence = sentence;

            int i = 0;
            // Each space takes the next pinyin entry in order, so there must be no more spaces
            // than pinyin entries; e.g. 我爱你 with word 爱 becomes 我（ ）你, and that space carries
            // pinyin[0].
            for (int k = 0; k < sentence.length(); k++) {
                if (sentence.charAt(k) == ' ') {
                    list.add(Pair.create(String.valueOf(sentence.charAt(k)), pinyin[i]));
                    i++;
                } else {
                    list.add(Pair.create(String.valueOf(sentence.charAt(k)), ""));
                }
            }

            sentenceView.setPinyinText(list, 2);
            sentenceView.onTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis() + 100L, MotionEvent.ACTION_UP, 0, 0, 0));
        } else {
            // Otherwise each word is written in place as its own pinyin, so pinyin needs at least
            // as many entries as words.
            String[] words = word.getName().split(",");
            String[] pinyin = word.getPinyin().split(",");

            for (int i = 0; i < words.length; i++) {
                sentence = sentence.replaceAll(words[i], pinyin[i]);
            }

            sentenceView.setPinyinText(Arrays.asList(Pair.create(sentence, "")), 2);
        }
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        sentenceView = findViewById(R.id.txhanzi_sentence);
        voiceBtn = findViewById(R.id.txhanzi_voice);
        voiceBtn.setOnClickListener(this);
        sentenceView.setOnClickListener(this);
        sentenceView.setTypeface(KsenseApp.mKaiTiTypeface);
    }

    @Override
    public void onClick(View v) {
        if (word == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.txhanzi_sentence:
            case R.id.txhanzi_voice:
                MusicUtils.getInstance().playSentenceAudio(getContext(), word.getName());
                break;
        }
    }

    public void changePinyinToHanzi(String keyword) {
        String sentence = word.getSentence();
        StringBuilder builder = new StringBuilder(afterReplaceSentence);
        if (filledCount == 0) {
            // The marker is one character wider on each side than a one-character word, so its
            // space sits one past the word's index in the original sentence; e.g. in 我爱你, 爱 is at
            // index 1, so index 2 of 我（ ）你 is replaced, giving 我（爱）你.
            builder.replace(sentence.indexOf(keyword) + 1, sentence.indexOf(keyword) + 2, keyword);
        } else {
            // Each blank filled earlier lengthened the text by two characters, so the offset grows
            // by filledCount * 2; the range check skips the replacement when it would land at or
            // past the end.
            int start = sentence.indexOf(keyword) + 1 + filledCount * 2;
            int end = sentence.indexOf(keyword) + 2 + filledCount * 2;
            if (start < builder.length() && end < builder.length())
                builder.replace(start, end, keyword);
        }

        //set its pinyin
        String[] words = word.getName().split(",");
        String[] pinyin = word.getPinyin().split(",");
        int index = 0;
        List<Pair<String, String>> pinyins = new ArrayList<>();
        for (int k = 0; k < builder.length(); k++) {
            // Spaces still blank, and characters equal to one of the words, take pinyin entries in
            // order; once the list runs out, the rest get empty pinyin.
            if (Character.isWhitespace(builder.charAt(k))
                    || containsString(words, String.valueOf(builder.charAt(k)))) {
                if (index < pinyin.length) {
                    pinyins.add(Pair.create(String.valueOf(builder.charAt(k)), pinyin[index]));
                    index++;
                } else {
                    pinyins.add(Pair.create(String.valueOf(builder.charAt(k)), ""));
                }
            } else {
                pinyins.add(Pair.create(String.valueOf(builder.charAt(k)), ""));
            }
        }
        afterReplaceSentence = builder.toString();
        filledCount++;

        sentenceView.setPinyinText(pinyins, 2);
    }

    private boolean containsString(String[] words, String s) {
        for (String word : words) {
            if (word.equals(s)) return true;
        }
        return false;
    }

    /**
     * Fills the first space of the original sentence with keyword and shows the result without
     * pinyin; the sentence must contain a space, because indexOf returning -1 would make replace
     * throw.
     */
    public void changeSpaceToHanzi(String keyword) {
        String sentence = word.getSentence();
        StringBuilder builder = new StringBuilder(sentence);
        builder.replace(sentence.indexOf(" "), sentence.indexOf(" ") + 1, keyword);
        List<Pair<String, String>> pinyins = new ArrayList<>();
        for (int k = 0; k < builder.length(); k++) {
            pinyins.add(Pair.create(String.valueOf(builder.charAt(k)), ""));
        }
        afterReplaceSentence = builder.toString();
        filledCount++;

        sentenceView.setPinyinText(pinyins, 2);
    }

    /**
     * Shows the original sentence without pinyin and steps filledCount back by one.
     */
    public void deleteWord() {
        String sentence = word.getSentence();
        List<Pair<String, String>> pinyins = new ArrayList<>();
        for (int k = 0; k < sentence.length(); k++) {
            pinyins.add(Pair.create(String.valueOf(sentence.charAt(k)), ""));
        }
        // Later fills start again from the unmodified sentence.
        afterReplaceSentence = sentence;
        sentenceView.setPinyinText(pinyins, 2);
        filledCount--;
    }
}
