/*
 * Handwriting test page: paintView takes the user's writing of the current word, and mhView, a
 * HandwritingView, serves only as a prompt. updateNextView passes the word to both views and hides
 * mhView. When paintView calls onWriteErrorTwice, mhView is shown and started after a delay; when
 * it calls onMiaoHongEnd, mhView is hidden again. The delegating methods use views bound in
 * onFinishInflate, so they must not be called before inflation finishes.
 */
package com.obnonia.primeschool.view.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import com.obnonia.primeschool.R;
import com.obnonia.primeschool.model.Word;
import com.obnonia.primeschool.utils.MusicUtils;
import com.obnonia.primeschool.view.listener.HandwritingListener;
import com.obnonia.primeschool.view.listener.IWriteErrorTwiceListener;
import com.obnonia.primeschool.view.listener.IWriteOkListener;
import com.obnonia.primeschool.view.widget.HandwritingView;
import com.obnonia.primeschool.view.widget.TestPaintView;

public class TestTxhanziRightPage extends PageLayout implements View.OnClickListener, IWriteErrorTwiceListener, HandwritingListener {

    TestPaintView paintView;
    ImageButton revocation;
    private HandwritingView mhView;

    public TestTxhanziRightPage(Context context) {
        this(context, null);
    }

    public TestTxhanziRightPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setWordIndex(int index) {
        paintView.setWordIndex(index);
    }

    @Override
    public void updateNextView(Word word, int bookId, int lessonId) {
        paintView.setWord(word, bookId, lessonId);
        mhView.setWordStr(word.getName(), bookId, lessonId);
        mhView.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mhView = findViewById(R.id.txhanzi_miaohong);
        // The prompt view is display-only, so touches do not draw on it.
        mhView.setTouchable(false);
        mhView.setOnHandwritingEndListener(this);

        paintView = findViewById(R.id.handwriteview);
        paintView.setOnWriteErrorTwice(this);
        revocation = findViewById(R.id.txhanzi_clear);
        revocation.setOnClickListener(this);

        findViewById(R.id.txhanzi_submit).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                paintView.submit();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the clear button is registered with this listener; the submit button has its own.
        paintView.clearPaint();
    }

    public void setWriteOkListener(IWriteOkListener listener) {
        paintView.setWriteOkListener(listener);
    }

    @Override
    public void onWriteErrorTwice() {
        // After 2.5 s the prompt sound plays, mhView is shown from a blank state and started, and
        // the user's strokes are wiped for a fresh attempt.
        mhView.postDelayed(new Runnable() {

            @Override
            public void run() {
                MusicUtils.getInstance().play(getContext(), R.raw.write_prompt);
                mhView.setVisibility(View.VISIBLE);
                mhView.clearPaint();
                mhView.beginRunFlash();
                paintView.clearPaint();
            }
        }, 2500);
    }

    @Override
    public void onMiaoHongEnd() {
        // mhView stays visible for 2 s after it ends, then is hidden and cleared for the next
        // time.
        mhView.postDelayed(new Runnable() {

            @Override
            public void run() {
                mhView.setVisibility(View.INVISIBLE);
                mhView.clearPaint();
            }
        }, 2000);
    }

    public void clearPaint() {
        paintView.clearPaint();
    }
}
