/*
 * Runs a two-option pinyin quiz in a ViewPager, one page per question, with the target character
 * highlighted in its sentence. Three page views are inflated once and reused by position, and each
 * page's holder is rebound to its word and question when the pager instantiates it. A tap on an
 * option is checked against the question's answer, colored green or red with a sound, and logged
 * through StudyLogUtil. The listener set through setAnswerCompletedListener is then told. The
 * score changes only on wrong picks.
 */
package com.obnonia.primeschool.view.adapter;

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
import com.obnonia.primeschool.utils.MusicUtils;
import com.obnonia.primeschool.utils.StudyLogUtil;
import com.obnonia.primeschool.view.widget.NormalTextView;

import java.util.ArrayList;
import java.util.List;

public class TestDiscernPinyinAdapter extends PagerAdapter {
    private final Context context;
    private final List<Word> wordList;
    private final List<PinyinQuestion> questionList;
    private final List<View> pageList = new ArrayList<>();
    /**
     * Starts at zero and is only lowered, by two for each wrong pick.
     */
    private int score;

    private final int bookid;
    private final int lessonid;

    public TestDiscernPinyinAdapter(Context context, List<Word> wordList, List<PinyinQuestion> questionList, int bookid, int lessonid) {
        this.context = context;
        this.wordList = wordList;
        this.questionList = questionList;
        this.bookid = bookid;
        this.lessonid = lessonid;
        fillPageList();
    }

    /**
     * Inflates exactly three parentless pages that instantiateItem reuses by position modulo
     * three. This holds only while the pager keeps no more than one page attached on each side of
     * the current one.
     */
    private void fillPageList() {
        for (int i = 0; i < 3; i++) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_test_discern_pinyin_vp, null, false);
            view.setTag(new DiscernPinyinViewHolder(view));
            pageList.add(view);
        }
    }

    @Override
    public int getCount() {
        if (questionList == null) {
            return 0;
        } else {
            return questionList.size();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Pages are left attached here; instantiateItem detaches a reused page from its old parent
     * before adding it again.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (pageList == null || pageList.size() == 0) {
            return null;
        }
        // For example, position 4 takes page 4 % 3 = 1.
        View view = pageList.get(position % pageList.size());
        // addView throws on a view that already has a parent, so a reused page still attached for
        // an earlier position is removed first.
        if (view.getParent() != null) {
            container.removeView(view);
        }
        container.addView(view);
        DiscernPinyinViewHolder holder = (DiscernPinyinViewHolder) view.getTag();
        // Both lists are read with the same index, and only questionList sets getCount, so
        // wordList needs at least as many entries.
        holder.setData(wordList.get(position), questionList.get(position));
        return view;
    }

    public List<View> getPageList() {
        return pageList;
    }

    public int getScore() {
        return score;
    }

    private OnAnswerCompletedListener answerCompletedListener;

    public void setAnswerCompletedListener(OnAnswerCompletedListener answerCompletedListener) {
        this.answerCompletedListener = answerCompletedListener;
    }

    public interface OnAnswerCompletedListener {
        void complete();
    }

    public class DiscernPinyinViewHolder implements View.OnClickListener {
        private final NormalTextView questionSentenceTv;
        private final ImageView questionVoiceIv;
        private final TextView answerPinyinTvA;
        private final TextView answerPinyinTvB;

        private Word word;
        private PinyinQuestion question;

        DiscernPinyinViewHolder(View view) {
            questionSentenceTv = view.findViewById(R.id.tv_question_sentence);
            questionSentenceTv.setTypeface(KsenseApp.mKaiTiTypeface);
            questionVoiceIv = view.findViewById(R.id.iv_question_voice);
            answerPinyinTvA = view.findViewById(R.id.tv_answer_a);
            answerPinyinTvA.setTypeface(KsenseApp.mPinyinTypeface);
            answerPinyinTvB = view.findViewById(R.id.tv_answer_b);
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
         * Clickability and black text are restored so marks left by an earlier answer on this
         * reused page are cleared.
         */
        public void reset() {
            if (word == null) {
                return;
            }
            int begin = word.getSentence().indexOf(word.getName());
            // If the name is not in the sentence, the plain sentence is shown and the mismatch is
            // reported through ExcCollectUtil instead of failing.
            if (begin < 0) {
                questionSentenceTv.setText(word.getSentence());
                ExcCollectUtil.collect(context, TestDiscernPinyinAdapter.this.getClass(),
                        word.getName() + "的句子里没有这个字, 句子 = " + word.getSentence());
            } else {
                SpannableStringBuilder builder = new SpannableStringBuilder(word.getSentence());
                ForegroundColorSpan greenSpan = new ForegroundColorSpan(context.getResources().getColor(
                        android.R.color.holo_green_light));
                // Only one character from the match is colored; a name found at index 3 colors
                // index 3 alone, even if the name is longer.
                builder.setSpan(greenSpan, begin, begin + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                questionSentenceTv.setText(builder);
            }

            answerPinyinTvA.setClickable(true);
            answerPinyinTvA.setText(question.getOptionA());
            answerPinyinTvA.setTextColor(context.getResources().getColor(android.R.color.black));
            answerPinyinTvB.setClickable(true);
            answerPinyinTvB.setText(question.getOptionB());
            answerPinyinTvB.setTextColor(context.getResources().getColor(android.R.color.black));
        }

        @Override
        public void onClick(View v) {
            // Option A maps to 1 and option B to 2, the codes compared with question.getAnswer().
            // Taps on the sentence or voice icon leave -1 and are ignored.
            int pickedOption = -1;
            switch (v.getId()) {
                case R.id.tv_answer_a:
                    pickedOption = 1;
                    break;
                case R.id.tv_answer_b:
                    pickedOption = 2;
                    break;
                default:
                    break;
            }
            if (pickedOption == -1) {
                return;
            }

            if (pickedOption == question.getAnswer()) {
                ((TextView) v).setTextColor(context.getResources().getColor(android.R.color.holo_green_light));
                MusicUtils.getInstance().play(context, R.raw.listen_error_right);
                // 只有答对才不能按了
                answerPinyinTvA.setClickable(false);
                answerPinyinTvB.setClickable(false);

                // Logs against the first character of the word's name, using the adapter's book
                // and lesson ids.
                StudyLogUtil.saveKanZiRenYin(word.getName().charAt(0), true,
                        bookid, lessonid);
            } else {
                ((TextView) v).setTextColor(context.getResources().getColor(android.R.color.holo_red_light));
                MusicUtils.getInstance().play(context, R.raw.listen_error_wrong1);

                StudyLogUtil.saveKanZiRenYin(word.getName().charAt(0), false,
                        bookid, lessonid);
                // A wrong pick disables only the tapped option, leaving the other open for another
                // try.
                v.setClickable(false);
                score -= 2;
            }

            // This runs after every pick, right or wrong.
            if (answerCompletedListener != null) {
                answerCompletedListener.complete();
            }
        }
    }
}
