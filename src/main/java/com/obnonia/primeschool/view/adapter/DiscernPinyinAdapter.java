/*
 * Shows a pinyin quiz page per question in a ViewPager: each page displays a word's example
 * sentence with the word highlighted and two pinyin options, plays the sentence audio on tap, and
 * grades a tapped option against the question's answer. wordList and questionList are paired by
 * index, so wordList needs at least getCount() entries too. instantiateItem picks one of the
 * prebuilt pages, attaches it and hands the pair to that page's holder, whose setData stores them
 * and calls reset to redraw. Grading results go to the study log and the points utility.
 */
package com.obnonia.primeschool.view.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.obnonia.primeschool.KsenseApp;
import com.obnonia.primeschool.R;
import com.obnonia.primeschool.exceptioncollect.ExcCollectUtil;
import com.obnonia.primeschool.model.PinyinQuestion;
import com.obnonia.primeschool.model.Word;
import com.obnonia.primeschool.utils.JiFenUtil;
import com.obnonia.primeschool.utils.MusicUtils;
import com.obnonia.primeschool.utils.StudyLogUtil;
import com.obnonia.primeschool.view.widget.NormalTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 缓存3个页面View循环复用, 每个View通过tag持有自己的DiscernPinyinViewHolder
 */
public class DiscernPinyinAdapter extends PagerAdapter {

    private final Context context;

    private final List<Word> wordList;

    private final List<PinyinQuestion> questionList;

    /**
     * Holds the three inflated pages, created once in the constructor; positions share them by
     * remainder.
     */
    private final List<View> pageList = new ArrayList<>();

    private final int bookid;

    private final int lessonid;

    public DiscernPinyinAdapter(Context context, List<Word> wordList, List<PinyinQuestion> questionList, int bookid, int lessonid) {
        this.context = context;
        this.wordList = wordList;
        this.questionList = questionList;
        this.bookid = bookid;
        this.lessonid = lessonid;

        fillPageList();
    }

    /**
     * Inflates with no parent, so the pages exist before any container does; each page gets its
     * holder as tag so instantiateItem can rebind it without looking views up again.
     */
    private void fillPageList() {
        for (int i = 0; i < 3; i++) {
            View pageView = LayoutInflater.from(context).inflate(R.layout.item_discern_pinyin_vp, null, false);
            pageView.setTag(new DiscernPinyinViewHolder(pageView));
            pageList.add(pageView);
        }
    }

    @Override
    public int getCount() {
        // The count follows questionList only; wordList is read at the same positions.
        return questionList == null ? 0 : questionList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (pageList == null || pageList.size() == 0) {
            return null;
        }

        // Position 4 maps to page 4 % 3 = 1, the same view that position 1 used.
        View pageView = pageList.get(position % pageList.size());

        // A reused page may still be attached from its earlier position, because destroyItem
        // leaves views in place; addView throws IllegalStateException for a view that already has
        // a parent.
        if (pageView.getParent() != null) {
            container.removeView(pageView);
        }

        container.addView(pageView);

        DiscernPinyinAdapter.DiscernPinyinViewHolder pageHolder = (DiscernPinyinAdapter.DiscernPinyinViewHolder) pageView.getTag();
        // Rebinding goes through reset, so a page reused for a new position shows black, clickable
        // options again.
        pageHolder.setData(wordList.get(position), questionList.get(position));

        return pageView;
    }

    /**
     * Leaves the page attached; the view is detached in instantiateItem when it is reused.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }

    /**
     * Returns the adapter's own list, so callers work with the same three page views the pager
     * shows.
     */
    public List<View> getPageList() {
        return pageList;
    }

    public class DiscernPinyinViewHolder implements View.OnClickListener {

        private final NormalTextView questionSentenceTv;

        private final ImageView questionVoiceIv;

        private final TextView answerPinyinTvA;

        private final TextView answerPinyinTvB;

        /**
         * word and question stay null until setData; reset returns early while word is null.
         */
        private Word word;

        private PinyinQuestion question;

        @SuppressLint("ClickableViewAccessibility")
        DiscernPinyinViewHolder(View parentView) {
            questionSentenceTv = parentView.findViewById(R.id.tv_question_sentence);
            questionSentenceTv.setTypeface(KsenseApp.mKaiTiTypeface);
            questionVoiceIv = parentView.findViewById(R.id.iv_question_voice);
            answerPinyinTvA = parentView.findViewById(R.id.tv_answer_a);
            answerPinyinTvA.setTypeface(KsenseApp.mPinyinTypeface);
            answerPinyinTvB = parentView.findViewById(R.id.tv_answer_b);
            answerPinyinTvB.setTypeface(KsenseApp.mPinyinTypeface);

            questionSentenceTv.setOnClickListener(this);
            questionVoiceIv.setOnClickListener(this);
            answerPinyinTvA.setOnClickListener(this);
            answerPinyinTvB.setOnClickListener(this);
        }

        void setData(Word word, PinyinQuestion question) {
            this.word = word;
            this.question = question;

            reset();
        }

        /**
         * Restores a page to its unanswered state: sentence highlight, option texts, black colour
         * and clickable options.
         */
        public void reset() {
            if (word == null) {
                return;
            }

            // indexOf finds the first occurrence, so if the name appears more than once only the
            // first is highlighted.
            int wordPosition = word.getSentence().indexOf(word.getName());
            if (wordPosition < 0) {
                questionSentenceTv.setText(word.getSentence());
                // A missing word is reported with the word and the sentence, and the plain
                // sentence is still shown.
                ExcCollectUtil.collect(context, DiscernPinyinAdapter.this.getClass(), word.getName() + "的句子里没有这个字, 句子 = " + word.getSentence());
            } else {
                SpannableStringBuilder spannableBuilder = new SpannableStringBuilder(word.getSentence());
                // Only one character is coloured: with the word at index 2 the span covers [2, 3),
                // even if the name is longer.
                spannableBuilder.setSpan(new ForegroundColorSpan(context.getResources().getColor(android.R.color.holo_green_light)), wordPosition, wordPosition + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                questionSentenceTv.setText(spannableBuilder);
            }

            // Clickable is restored here because a correct answer turns both options off.
            answerPinyinTvA.setClickable(true);
            answerPinyinTvA.setText(question.getOptionA());
            answerPinyinTvA.setTextColor(context.getResources().getColor(android.R.color.black));

            answerPinyinTvB.setClickable(true);
            answerPinyinTvB.setText(question.getOptionB());
            answerPinyinTvB.setTextColor(context.getResources().getColor(android.R.color.black));
        }

        @SuppressLint("NonConstantResourceId")
        @Override
        public void onClick(View v) {
            // -1 marks taps that are not an answer, such as the sentence or the voice icon.
            int answer = -1;
            switch (v.getId()) {
                case R.id.tv_question_sentence:
                case R.id.iv_question_voice:
                    MusicUtils.getInstance().playSentenceAudio(context, word.getName());
                    break;
                case R.id.tv_answer_a:
                    // Options are numbered 1 for A and 2 for B to match question.getAnswer().
                    answer = 1;
                    break;
                case R.id.tv_answer_b:
                    answer = 2;
            }

            if (answer != -1) {
                // A correct pick turns the tapped option green and locks both options, so the
                // right answer is logged and scored once per reset.
                if (answer == question.getAnswer()) {
                    ((TextView) v).setTextColor(context.getResources().getColor(android.R.color.holo_green_light));
                    MusicUtils.getInstance().play(context, R.raw.listen_error_right);
                    answerPinyinTvA.setClickable(false);
                    answerPinyinTvB.setClickable(false);
                    // The log entry is keyed by the first character of the word name plus the book
                    // and lesson ids.
                    StudyLogUtil.saveKanZiRenYin(word.getName().charAt(0), true,bookid, lessonid);
                    JiFenUtil.addKanZiRenYinJifen(context, word.getName());
                } else {
                    ((TextView) v).setTextColor(context.getResources().getColor(android.R.color.holo_red_light));
                    // A wrong pick turns red but leaves both options clickable, so the child can
                    // try again; each wrong tap logs another false entry.
                    MusicUtils.getInstance().play(context, R.raw.listen_error_wrong1);
                    StudyLogUtil.saveKanZiRenYin(word.getName().charAt(0), false,bookid, lessonid);
                }
            }
        }
    }

}
