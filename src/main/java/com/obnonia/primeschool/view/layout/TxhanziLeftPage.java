/*
 * Shows a word's example sentence with the word blanked out, and plays the sentence audio when the
 * sentence or the voice button is tapped. updateNextView keeps the word that onClick later needs.
 * onFinishInflate binds the text view, sets its typeface and registers both click targets.
 */
package com.obnonia.primeschool.view.layout;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obnonia.primeschool.KsenseApp;
import com.obnonia.primeschool.R;
import com.obnonia.primeschool.model.Word;
import com.obnonia.primeschool.utils.MusicUtils;

public class TxhanziLeftPage extends PageLayout implements View.OnClickListener {

    TextView sentenceView;
    ImageButton voiceBtn;
    private Word word;

    public TxhanziLeftPage(Context context) {
        this(context, null);
    }

    public TxhanziLeftPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void updateNextView(Word word, int bookId, int lessonId) {
        this.word = word;
        String sentence = word.getSentence();
        // A null or empty sentence leaves the previous text on screen.
        if(!TextUtils.isEmpty(sentence)) {
            // replaceAll treats the word name as a regular expression and turns every match into
            // one full-width underscore; for example, with the name "中国", "我爱中国" becomes "我爱＿".
            sentence = sentence.replaceAll(word.getName(), "＿");
            sentenceView.setText(sentence);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        sentenceView = findViewById(R.id.txhanzi_sentence);
        sentenceView.setTypeface(KsenseApp.mKaiTiTypeface);
        voiceBtn = findViewById(R.id.txhanzi_voice);
        voiceBtn.setOnClickListener(this);
        sentenceView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Taps before the first updateNextView do nothing.
        if(word == null) return;
        switch (view.getId()) {
            // Both ids fall through to the same playback, keyed by the word name.
            case R.id.txhanzi_sentence:
            case R.id.txhanzi_voice:
                MusicUtils.getInstance().playSentenceAudio(getContext(), word.getName());
        }
    }
}
