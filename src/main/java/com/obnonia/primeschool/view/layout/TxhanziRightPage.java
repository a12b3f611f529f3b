/*
 * A handwriting practice page. The word, book and lesson go to a HandwritingView, and the submit
 * button asks that view to judge the strokes. The view answers through showResult with a JSON
 * string, which is parsed into JudgeResult. The page then tells an optional IWriteOkListener and
 * plays a feedback sound chosen by error type and score. The clear button and reset both wipe the
 * canvas.
 */
package com.obnonia.primeschool.view.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import com.google.gson.Gson;
import com.obnonia.primeschool.R;
import com.obnonia.primeschool.model.Word;
import com.obnonia.primeschool.utils.MusicUtils;
import com.obnonia.primeschool.view.listener.IWriteOkListener;
import com.obnonia.primeschool.view.widget.HandwritingView;
import com.obnonia.primeschool.view.widget.IShowResultListener;
import com.obnonia.primeschool.view.widget.JudgeResult;

public class TxhanziRightPage extends PageLayout implements View.OnClickListener
        , IShowResultListener {

    ImageButton revocation;
    HandwritingView handwritingView;
    private IWriteOkListener writeOkListener;

    public TxhanziRightPage(Context context) {
        this(context, null);
    }

    public TxhanziRightPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void updateNextView(Word word, int bookId, int lessonId) {
        // bookId and lessonId are passed to handwritingView unchanged.
        handwritingView.setWordStr(word.getName(), bookId, lessonId);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        handwritingView = findViewById(R.id.handwriteview);
        // Registers this page to receive judging results; submit only gets feedback back through
        // this link.
        handwritingView.setShowResultListener(this);
        revocation = findViewById(R.id.txhanzi_clear);
        revocation.setOnClickListener(this);
        findViewById(R.id.txhanzi_submit).setOnClickListener(view -> {
            handwritingView.submit();
        });
    }

    @Override
    public void onClick(View view) {
        handwritingView.clearPaint();
    }

    @Override
    public void showResult(String result) {
        // The JSON must map to JudgeResult with a data object that carries wrongType and score.
        JudgeResult judgeResult = new Gson().fromJson(result, JudgeResult.class);
        Log.e("AAA", result);
        int wrongType = judgeResult.getData().getWrongType();
        // Any non-zero type goes to onWriteError before its sound plays; type 0 goes to onWriteOk
        // instead.
        if (wrongType != 0 && writeOkListener != null) writeOkListener.onWriteError(wrongType);
        switch (wrongType) {
            case 0:
                if (writeOkListener != null) writeOkListener.onWriteOk();
                // A score of 60 or more plays the right sound; for example, 59 plays the below-60
                // sound.
                if(judgeResult.getData().getScore() > 59) {
                    MusicUtils.getInstance().play(getContext(), R.raw.write_error_right);
                }else{
                    MusicUtils.getInstance().play(getContext(), R.raw.write_error_right_less60);
                }
                break;
            case 1:
                MusicUtils.getInstance().play(getContext(), R.raw.write_error_strokelocation);
                break;
            case 2:
                MusicUtils.getInstance().play(getContext(), R.raw.write_error_strokenum);
                break;
            case 3:
                MusicUtils.getInstance().play(getContext(), R.raw.write_error_strokeorder);
                break;
            case 4:
                MusicUtils.getInstance().play(getContext(), R.raw.write_error_stroke);
                break;
            // Types 4 and 5 share the stroke sound.
            case 5:
                MusicUtils.getInstance().play(getContext(), R.raw.write_error_stroke);
                break;
            // Types not listed above reuse the stroke-location sound.
            default:
                MusicUtils.getInstance().play(getContext(), R.raw.write_error_strokelocation);
                break;
        }
    }

    public void setWriteOkListener(IWriteOkListener listener) {
        writeOkListener = listener;
    }

    public void reset() {
        // The null check lets reset be called before inflation.
        if(handwritingView != null) handwritingView.clearPaint();
    }
}
