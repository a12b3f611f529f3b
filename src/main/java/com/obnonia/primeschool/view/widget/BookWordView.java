/*
 * Draws one new character on a textbook page as a single centered TextView. The pinyin sits on a
 * small first line and the character, in the KaiTi typeface when loaded, sits below. Both lines
 * are one SpannableString, so the view's own text layout stacks them.
 */
package com.obnonia.primeschool.view.widget;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.obnonia.primeschool.KsenseApp;
import com.obnonia.primeschool.model.Word;

/**
 * 课本页上的一个生字：上面一行小字是拼音，下面是楷体的字
 */
public class BookWordView extends TextView {

    public BookWordView(Context context) {
        this(context, null);
    }

    public BookWordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    /**
     * With pinyin "shān" the text is "shān\n山" and the 0.45 size span covers indices 0 to 4,
     * leaving the character full size; with no pinyin only the character is set and no span is
     * added.
     */
    public void setWord(Word word) {
        String pinyin = word.getPinyin() == null ? "" : word.getPinyin();
        String text = String.valueOf(word.getName().charAt(0));
        SpannableString span = new SpannableString(TextUtils.isEmpty(pinyin) ? text : pinyin + "\n" + text);
        if (!TextUtils.isEmpty(pinyin)) {
            span.setSpan(new RelativeSizeSpan(0.45f), 0, pinyin.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // The shared typeface may not be loaded; the view then keeps its current typeface.
        if (KsenseApp.mKaiTiTypeface != null) {
            setTypeface(KsenseApp.mKaiTiTypeface);
        }
        setText(span);
    }
}
