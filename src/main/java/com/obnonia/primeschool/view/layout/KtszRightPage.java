/*
 * Fills a page with a word's example sentence, up to three phrases and up to two idioms, each
 * shown as Chinese text with its pinyin, and plays audio or opens an idiom dictionary when one is
 * tapped. onFinishInflate binds the fixed view slots and their listeners. updateNextView then
 * rewrites the slots, hides the unused ones and evens out pinyin sizes. The word passed in is kept
 * in a field so later clicks can build audio file names from it. Pinyin sizing runs once before
 * the first frame and again after every update.
 */
package com.obnonia.primeschool.view.layout;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnonia.primeschool.KsenseApp;
import com.obnonia.primeschool.R;
import com.obnonia.primeschool.model.Word;
import com.obnonia.primeschool.utils.CharUtil;
import com.obnonia.primeschool.utils.DrawUtil;
import com.obnonia.primeschool.utils.MusicUtils;
import com.obnonia.primeschool.view.activity.IdiomDictionaryActivity;
import com.obnonia.primeschool.view.widget.NormalTextView;

import java.util.List;

public class KtszRightPage extends PageLayout implements View.OnClickListener {
    private TextView sentenceView;
    private final NormalTextView[] phrasePinyin = new NormalTextView[3];
    private final TextView[] phraseHanzi = new TextView[3];

    private LinearLayout chengYuLayout;
    private final LinearLayout[] chengYuLls = new LinearLayout[2];
    private final NormalTextView[] chengYuPinyinTvs = new NormalTextView[2];
    private final TextView[] chengYuWordTvs = new TextView[2];
    private final TextView[] chengYuChaTvs = new TextView[2];

    /**
     * Set by updatePhraseTextViews on each update; onClick reads it, so it is null until
     * updateNextView has run once.
     */
    private Word word;

    /**
     * Upper bound for pinyin size, converted from the dimension resource's pixels to dip; every
     * size comparison in the class is made in these dip units.
     */
    private final int textSize = DrawUtil.px2dip(getResources().getDimension(R.dimen.ktsz_rightpage_phrase_textsize));

    public KtszRightPage(Context context) {
        this(context, null);
    }

    public KtszRightPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        sentenceView = findViewById(R.id.sentence_view);
        sentenceView.setTypeface(KsenseApp.mKaiTiTypeface);
        sentenceView.setOnClickListener(this);

        phrasePinyin[0] = findViewById(R.id.phrase_pinyin1);
        phrasePinyin[1] = findViewById(R.id.phrase_pinyin2);
        phrasePinyin[2] = findViewById(R.id.phrase_pinyin3);
        phrasePinyin[0].setOnClickListener(this);
        phrasePinyin[1].setOnClickListener(this);
        phrasePinyin[2].setOnClickListener(this);
        phrasePinyin[0].setTypeface(KsenseApp.mPinyinTypeface);
        phrasePinyin[1].setTypeface(KsenseApp.mPinyinTypeface);
        phrasePinyin[2].setTypeface(KsenseApp.mPinyinTypeface);

        phraseHanzi[0] = findViewById(R.id.phrase_1);
        phraseHanzi[1] = findViewById(R.id.phrase_2);
        phraseHanzi[2] = findViewById(R.id.phrase_3);
        phraseHanzi[0].setTypeface(KsenseApp.mKaiTiTypeface);
        phraseHanzi[1].setTypeface(KsenseApp.mKaiTiTypeface);
        phraseHanzi[2].setTypeface(KsenseApp.mKaiTiTypeface);
        phraseHanzi[0].setOnClickListener(this);
        phraseHanzi[1].setOnClickListener(this);
        phraseHanzi[2].setOnClickListener(this);

        chengYuLayout = findViewById(R.id.chengYuLayout);

        chengYuLls[0] = findViewById(R.id.ll_cheng_yu1);
        chengYuLls[1] = findViewById(R.id.ll_cheng_yu2);
        chengYuPinyinTvs[0] = findViewById(R.id.cheng_yu_pinyin1);
        chengYuPinyinTvs[1] = findViewById(R.id.cheng_yu_pinyin2);
        chengYuWordTvs[0] = findViewById(R.id.cheng_yu_word1);
        chengYuWordTvs[1] = findViewById(R.id.cheng_yu_word2);
        chengYuChaTvs[0] = findViewById(R.id.tv_cheng_yu_dictionary1);
        chengYuChaTvs[1] = findViewById(R.id.tv_cheng_yu_dictionary2);
        chengYuPinyinTvs[0].setOnClickListener(this);
        chengYuPinyinTvs[1].setOnClickListener(this);
        chengYuWordTvs[0].setOnClickListener(this);
        chengYuWordTvs[1].setOnClickListener(this);
        chengYuChaTvs[0].setOnClickListener(this);
        chengYuChaTvs[1].setOnClickListener(this);
        chengYuWordTvs[0].setTypeface(KsenseApp.mKaiTiTypeface);
        chengYuWordTvs[1].setTypeface(KsenseApp.mKaiTiTypeface);
        chengYuPinyinTvs[0].setTypeface(KsenseApp.mPinyinTypeface);
        chengYuPinyinTvs[1].setTypeface(KsenseApp.mPinyinTypeface);

        // Sizes only mean something once layout has run, so the first unification waits for the
        // pre-draw pass. The listener removes itself so it runs a single time, and returning false
        // cancels that one frame, so the first frame actually drawn already shows the unified
        // sizes.
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                getViewTreeObserver().removeOnPreDrawListener(this);
                unifyPinyinSize();
                return false;
            }
        });
    }

    @Override
    public void updateNextView(Word word, int bookId, int lessonId) {
        // Text is set before unifyPinyinSize runs so that the size scan sees the new content.
        sentenceView.setText(word.getSentence());

        updatePhraseTextViews(word);

        updateChengYuTextViews(word);

        unifyPinyinSize();
    }

    private void updatePhraseTextViews(Word word) {
        // The word is stored here rather than in updateNextView, so the click handlers' word comes
        // from this call.
        this.word = word;

        // Entries are "hanzi|pinyin" strings; a null list is treated like an empty one and hides
        // all three rows.
        List<String> phraseList = word.getPhraseList();
        int length = 0;
        if (phraseList != null)
            length = phraseList.size();
        float minTextSize = textSize;
        for (int i = 0; i < phrasePinyin.length; i++) {
            if (i < length) {
                phrasePinyin[i].setVisibility(VISIBLE);
                phraseHanzi[i].setVisibility(VISIBLE);
                // Each visible row's cap is reset to textSize first, so a size shrunk for a
                // previous word does not carry over.
                phrasePinyin[i].setMaxTextSize(TypedValue.COMPLEX_UNIT_DIP,textSize);
                // split takes a regular expression, so the pipe is escaped; an entry without a
                // pipe yields one element and leaves the row's previous text in place.
                String[] strings = phraseList.get(i).split("\\|");
                if (strings.length > 1) {
                    phrasePinyin[i].setText(strings[1]);
                    phraseHanzi[i].setText(strings[0]);
                }

                // Tracks the smallest pinyin size, in dip, among the visible rows; e.g. with
                // textSize 20 and rows at 20 and 17, minTextSize ends at 17.
                if (DrawUtil.px2dip(phrasePinyin[i].getTextSize()) < minTextSize) {
                    minTextSize = DrawUtil.px2dip(phrasePinyin[i].getTextSize());
                }

            } else {
                phrasePinyin[i].setVisibility(GONE);
                phraseHanzi[i].setVisibility(GONE);
            }
        }
        // Applies that minimum to the visible rows only; the bound check keeps a list longer than
        // three from indexing past the arrays.
        for (int i = 0; i < length; i++) {
            if (i < phrasePinyin.length) {
                phrasePinyin[i].setTextSize(minTextSize);
            }
        }
    }

    private void updateChengYuTextViews(Word word) {
        List<String> chengYuList = word.getChengYuList();
        // A null or empty idiom list hides the whole idiom block; otherwise at most two entries
        // are shown and any extra are ignored.
        if (chengYuList != null && !chengYuList.isEmpty()) {
            chengYuLayout.setVisibility(VISIBLE);
            int length = chengYuList.size();
            for (int i = 0; i < chengYuLls.length; i++) {
                if (i < length) {
                    chengYuLls[i].setVisibility(VISIBLE);

                    chengYuPinyinTvs[i].setMaxTextSize(TypedValue.COMPLEX_UNIT_DIP,textSize);
                    // Entries use the same "idiom|pinyin" form, and strings[1] is read directly,
                    // so every shown entry must contain a pipe.
                    String[] strings = chengYuList.get(i).split("\\|");
                    chengYuPinyinTvs[i].setText(strings[1]);
                    chengYuWordTvs[i].setText(strings[0]);
                } else {
                    chengYuLls[i].setVisibility(GONE);
                }

            }
        } else {
            chengYuLayout.setVisibility(GONE);
        }
    }

    /**
     * Gives each group (phrases, then idioms) the smallest size found in that group, so the pinyin
     * within a group matches. For example, with textSize 20 and views at 20, 16 and 18, all three
     * are capped at 16. Hidden phrase rows are left out of the scan, since they keep the size of
     * an earlier word's text.
     */
    private void unifyPinyinSize() {
        float minTextSize = textSize;
        //process phrase pinyin size
        for (NormalTextView view : phrasePinyin) {
            if (view.getVisibility() == VISIBLE && DrawUtil.px2dip(view.getTextSize()) < minTextSize) {
                minTextSize = DrawUtil.px2dip(view.getTextSize());
            }
        }
        for (int i = 0; i < phrasePinyin.length; i++) {
            // Caps are applied only when something smaller than textSize was found, so a group
            // already at full size is left untouched.
            if (minTextSize < textSize) {
                phrasePinyin[i].setMaxTextSize(minTextSize);
            }
        }

         // The idiom scan starts again from textSize and, unlike the phrase scan, includes idiom
         // views whether or not they are visible.
         minTextSize = textSize;
        //process idiom pinyin size
        for (NormalTextView view : chengYuPinyinTvs) {
            if (DrawUtil.px2dip(view.getTextSize()) < minTextSize) {
                minTextSize = DrawUtil.px2dip(view.getTextSize());
            }
        }
        for (int i = 0; i < chengYuPinyinTvs.length; i++) {
            if (minTextSize < textSize) {
                chengYuPinyinTvs[i].setMaxTextSize(minTextSize);
            }
        }
    }


    @Override
    public void onClick(View v) {
        // A row's pinyin view and its Chinese view play the same audio. The file name is built by
        // CharUtil from the word's name and the Unicode bytes of the text shown at click time, so
        // the sound follows the row's current content.
        switch (v.getId()) {
            case R.id.sentence_view:
                // Sentence audio is keyed by the word's name, which relies on updateNextView
                // having set word.
                MusicUtils.getInstance().playSentenceAudio(getContext(), word.getName());
                break;
            case R.id.phrase_pinyin1:
            case R.id.phrase_1:
                MusicUtils.getInstance().play(getContext(), CharUtil.getFileName(word.getName(), CharUtil.getUNICODEBytes(phraseHanzi[0].getText().toString())));
                break;
            case R.id.phrase_pinyin2:
            case R.id.phrase_2:
                MusicUtils.getInstance().play(getContext(), CharUtil.getFileName(word.getName(), CharUtil.getUNICODEBytes(phraseHanzi[1].getText().toString())));
                break;
            case R.id.phrase_pinyin3:
            case R.id.phrase_3:
                MusicUtils.getInstance().play(getContext(), CharUtil.getFileName(word.getName(), CharUtil.getUNICODEBytes(phraseHanzi[2].getText().toString())));
                break;
            case R.id.cheng_yu_pinyin1:
            case R.id.cheng_yu_word1:
                MusicUtils.getInstance().play(getContext(), CharUtil.getFileName(word.getName(), CharUtil.getUNICODEBytes(chengYuWordTvs[0].getText().toString())));
                break;
            case R.id.cheng_yu_pinyin2:
            case R.id.cheng_yu_word2:
                MusicUtils.getInstance().play(getContext(), CharUtil.getFileName(word.getName(), CharUtil.getUNICODEBytes(chengYuWordTvs[1].getText().toString())));
                break;
            // The idiom and its pinyin are read from the views at click time, so the dictionary
            // opens on whatever the current word shows.
            case R.id.tv_cheng_yu_dictionary1:
                getContext().startActivity(new Intent(getContext(), IdiomDictionaryActivity.class).putExtra("extraIdiom", chengYuWordTvs[0].getText().toString()).putExtra("extraIdiomPinyin", chengYuPinyinTvs[0].getText().toString()));
                break;
            case R.id.tv_cheng_yu_dictionary2:
                getContext().startActivity(new Intent(getContext(), IdiomDictionaryActivity.class).putExtra("extraIdiom", chengYuWordTvs[1].getText().toString()).putExtra("extraIdiomPinyin", chengYuPinyinTvs[1].getText().toString()));
                break;
        }
    }
}
