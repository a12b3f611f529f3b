package com.obnonia.primeschool.view.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obnonia.primeschool.KsenseApp;
import com.obnonia.primeschool.R;
import com.obnonia.primeschool.model.Word;
import com.obnonia.primeschool.model.WrongCollection;
import com.obnonia.primeschool.utils.MusicUtils;
import com.obnonia.primeschool.utils.ToastUtil;
import com.obnonia.primeschool.view.widget.TxMatchWriteView;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.List;

/**
 * 听写错题重做界面
 */
public class WrongListenWriteDetailActivity extends BaseActivity implements View.OnClickListener {

    private ImageView lastIv, nextIv, clearIv, submitIv;
    private TextView titleTv, pinyinTv, questionTv;
    private TxMatchWriteView writeView;
    /**
     * Index of the record on screen; it starts from the intent extra and is kept within 0 to
     * size-1 by lastQuestion and nextQuestion.
     */
    private int nowPosition;
    private final List<WrongCollection> wrongListenWriteList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wrong_listen_write_detail);
        // initData runs before initView because initView reads nowPosition and the list to fill in
        // the title and the first question.
        initData();
        initView();
        setListener();
    }

    private void initData() {
        Intent intent = getIntent();
        List<WrongCollection> list = intent.getParcelableArrayListExtra("extraWrongCollectionList");
        if (list != null) {
            wrongListenWriteList.addAll(list);
        }
        // Defaults to 0 when no position was passed, which opens the first record.
        nowPosition = intent.getIntExtra("extraWrongCollectionPosition", 0);
    }

    private void initView() {
        titleTv = findViewById(R.id.tv_title);
        titleTv.setTypeface(KsenseApp.katongTypeface);
        lastIv = findViewById(R.id.iv_wrong_left);
        nextIv = findViewById(R.id.iv_wrong_right);
        //问题
        pinyinTv = findViewById(R.id.tv_wrong_question_pinyin);
        pinyinTv.setTypeface(KsenseApp.mPinyinTypeface);
        questionTv = findViewById(R.id.tv_wrong_question);
        questionTv.setTypeface(KsenseApp.mKaiTiTypeface);
        //写字view
        writeView = findViewById(R.id.wv_wrong_listen_write);
        clearIv = findViewById(R.id.iv_wrong_listen_write_clear);
        submitIv = findViewById(R.id.iv_wrong_listen_write_submit);
        // Shows a 1-based counter: nowPosition 2 in a list of 5 gives "(3/5)".
        titleTv.setText(getString(R.string.wrong_collection_listen_write_detail) + "(" + (nowPosition + 1) + "/" + wrongListenWriteList.size() + ")");
        //设置拼音
        pinyinTv.setText(getPinYinStr());
        questionTv.setText(getQuestionStr());
        // The writing view is given only the answer (field 0) as the word to match against; the
        // other two Word arguments are null.
        writeView.setWord(new Word(wrongListenWriteList.get(nowPosition).getQuestion().split("#")[0], null, null));

    }

    private void setListener() {
        writeView.setDiscernOrSubmitListener(new TxMatchWriteView.OnDiscernOrSubmitListener() {
            @Override
            public void onDiscern(String result) {
                //设置选择的字
                String question = getQuestionStr();
                // An empty result puts the blank back.
                if (TextUtils.isEmpty(result)) {
                    questionTv.setText(question);
                } else {
                    //处理下划线
                    String showText = question.replace("\uff3f", result);
                    SpannableString spannableString = new SpannableString(showText);
                    spannableString.setSpan(new UnderlineSpan(), showText.indexOf(result), showText.indexOf(result) + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    questionTv.setText(spannableString);
                }
            }

            @Override
            public void onCorrect() {
                MusicUtils.getInstance().play(WrongListenWriteDetailActivity.this, R.raw.write_error_right);
                ToastUtil.show(WrongListenWriteDetailActivity.this, R.string.wrong_collection_listen_write_right);
            }

            @Override
            public void onWrong() {
                MusicUtils.getInstance().play(WrongListenWriteDetailActivity.this, R.raw.write_error_unknown);
                ToastUtil.show(WrongListenWriteDetailActivity.this, R.string.wrong_collection_listen_write_wrong);
                // Makes submit tappable again so the learner can send another attempt.
                submitIv.setClickable(true);
            }

            @Override
            public void onError(int error) {
                //1001：没有书写就提交
                if (error == 1001) {
                    // Error 1001 gets a blank-submit notice; every other code gets a generic
                    // "cannot recognise" notice, and both re-enable submit.
                    Toasty.info(WrongListenWriteDetailActivity.this, "空白不可以提交哦", Toast.LENGTH_SHORT).show();
                } else {
                    Toasty.info(WrongListenWriteDetailActivity.this, "无法识别！", Toast.LENGTH_SHORT).show();
                }
                submitIv.setClickable(true);
            }
        });
        lastIv.setOnClickListener(this);
        nextIv.setOnClickListener(this);
        clearIv.setOnClickListener(this);
        submitIv.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_wrong_left:
                lastQuestion();
                break;
            case R.id.iv_wrong_right:
                nextQuestion();
                break;
            case R.id.iv_wrong_listen_write_clear:
                // Clears the strokes on the writing view without changing the question.
                writeView.clean();
                break;
            case R.id.iv_wrong_listen_write_submit:
                // No result is handled here; the outcome is delivered to the listener set in
                // setListener.
                writeView.submit();
                break;
            default:
                break;
        }
    }

    /**
     * 获取拼音
     */
    public String getPinYinStr() {
        // Returns field 2 of the current record; this needs at least three "#"-separated fields.
        return wrongListenWriteList.get(nowPosition).getQuestion().split("#")[2];
    }

    /**
     * 获取题干
     */
    public String getQuestionStr() {
        String[] fields = wrongListenWriteList.get(nowPosition).getQuestion().split("#");
        // String.replace swaps every occurrence of the answer in the sentence, so an answer that
        // appears twice yields two blanks.
        return fields[1].replace(fields[0], "\uff3f");
    }

    /**
     * 上一个问题
     */
    private void lastQuestion() {
        // On the first record the tap does nothing; there is no wrap-around.
        if (nowPosition - 1 < 0) {
            return;
        }
        nowPosition--;
        changeQuestion();

    }

    /**
     * 下一个问题
     */
    private void nextQuestion() {
        // On the last record the tap does nothing, so nowPosition never passes size-1.
        if (nowPosition + 1 >= wrongListenWriteList.size()) {
            return;
        }
        nowPosition++;
        changeQuestion();
    }

    /**
     * 改变题目
     */
    private void changeQuestion() {
        // The fields are parsed once here and captured by the animator callback, so each frame
        // reuses them instead of splitting again.
        String[] fields = wrongListenWriteList.get(nowPosition).getQuestion().split("#");
        final String question = fields[1].replace(fields[0], "\uff3f");
        //设置范围
        Word word = new Word();
        // Only the name is set here, matching the answer-only Word built in initView.
        word.setName(fields[0]);
        writeView.setWord(word);
        //清除字
        writeView.clean();
        //动画
        ValueAnimator changeQuestionAnimator = new ValueAnimator();
        // Over 1000 ms the value runs from 0 to 1. The first half fades the old text out with
        // alpha 1-2v, and the second half swaps in the new text and fades it in with alpha
        // 2(v-0.5). At v=0.25 the old text is at 0.5, and at v=0.75 the new text is at 0.5.
        changeQuestionAnimator.setFloatValues(0, 1);
        changeQuestionAnimator.setDuration(1000);
        changeQuestionAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float now = (float) animation.getAnimatedValue();
                //处理动画和文字出现的时机
                if (now < 0.5) {
                    pinyinTv.setAlpha(1.0f - now * 2);
                    questionTv.setAlpha(1.0f - now * 2);
                } else {
                    // Skips setText when the view already shows the new value, so later frames do
                    // not keep setting the same text.
                    if (!pinyinTv.getText().equals(fields[2])) {
                        pinyinTv.setText(fields[2]);
                    }
                    if (!questionTv.getText().equals(question)) {
                        questionTv.setText(question);
                    }
                    pinyinTv.setAlpha((now - 0.5f) * 2);
                    questionTv.setAlpha((now - 0.5f) * 2);
                }
            }
        });
        changeQuestionAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Submit is blocked while the text is switching, so nothing is submitted halfway
                // between two questions.
                submitIv.setClickable(false);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The counter in the title updates only when the fade ends, so it shows the old
                // number for the animation's duration.
                submitIv.setClickable(true);
                //更新题号
                titleTv.setText(getString(R.string.wrong_collection_listen_write_detail)
                        + "(" + (nowPosition + 1) + "/" + wrongListenWriteList.size() + ")");
            }
        });
        changeQuestionAnimator.start();

    }
}
