/*
 * A page with a drawing view and clear and submit buttons. Once inflated, the clear button wipes
 * the drawing and then tells an optional listener. The submit button only forwards to an optional
 * submit listener. updateNextView is empty, so the word, book and lesson passed in are ignored.
 * The host sets each listener through its setter, and either may stay null.
 */
package com.obnonia.primeschool.view.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import com.obnonia.primeschool.R;
import com.obnonia.primeschool.model.Word;
import com.kpen.MyView;

public class TestZuciRightPage extends PageLayout implements View.OnClickListener {

    private OnClearPaintListener clearPaintListener;
    private OnSubmitListener submitListener;

    MyView paintView;
    ImageButton revocation;

    public TestZuciRightPage(Context context) {
        this(context, null);
    }

    public TestZuciRightPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The views are looked up here, after inflation, so onClick and clearPaint can only be
        // used once this has run.
        paintView = findViewById(R.id.handwriteview);
        revocation = findViewById(R.id.txhanzi_clear);
        revocation.setOnClickListener(this);
        findViewById(R.id.txhanzi_submit).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (submitListener != null) {
                    submitListener.onSubmit();
                }
            }
        });
    }

    @Override
    public void updateNextView(Word word, int bookId, int lessonId) {
    }

    @Override
    public void onClick(View view) {
        // Only the clear button is registered with this listener, so there is no id check. The
        // canvas is cleaned before the listener is told, so the listener sees an empty drawing.
        paintView.clean();
        if(clearPaintListener != null) {
            clearPaintListener.onClearPaint();
        }
    }

    public void setOnClearPaintListener(OnClearPaintListener l) {
        this.clearPaintListener = l;
    }

    public void setOnSubmitListener(OnSubmitListener l) {
        this.submitListener = l;
    }

    /**
     * Wipes the drawing without calling the clear listener, unlike a tap on the clear button.
     */
    public void clearPaint(){
        paintView.clean();
    }

    public interface OnClearPaintListener {
        void onClearPaint();
    }

    public interface OnSubmitListener {
        void onSubmit();
    }
}
