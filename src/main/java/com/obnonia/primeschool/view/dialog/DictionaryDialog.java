/*
 * Shows a dictionary entry for one character in a dialog. When the dialog is created, it looks the
 * full word name up in the word store through DataHandle. Each non-empty field becomes one
 * labelled line of plain text. If the lookup finds nothing, a single not-found message is shown
 * instead.
 */
package com.obnonia.primeschool.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.obnonia.primeschool.KsenseApp;
import com.obnonia.primeschool.R;
import com.obnonia.primeschool.database.DataHandle;
import com.obnonia.primeschool.model.Word;

import java.util.List;

/**
 * 字典：一个字的拼音、部首、笔画、结构、英文、组词和成语，从字库里查
 */
public class DictionaryDialog extends Dialog {

    /**
     * Used whole for the lookup, but only its first character is displayed, so a numeric suffix
     * never appears on screen.
     */
    private final String wordName;

    /**
     * @param wordName 字名，多音字可能带数字后缀
     */
    public DictionaryDialog(Context context, int themeResId, String wordName) {
        super(context, themeResId);
        this.wordName = wordName;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_dictionary);
        findViewById(R.id.dialog_close).setOnClickListener(v -> dismiss());
        TextView wordView = findViewById(R.id.tv_dictionary_word);
        wordView.setTypeface(KsenseApp.mKaiTiTypeface);
        // Only the first character is shown, so a name such as a character plus a digit suffix
        // displays as the bare character.
        wordView.setText(String.valueOf(wordName.charAt(0)));

        TextView contentView = findViewById(R.id.tv_dictionary_content);
        // The lookup uses the full name, suffix included, so the right reading of a polyphonic
        // character is found.
        Word word = DataHandle.getInstance().searchWord(wordName);
        if (word == null) {
            contentView.setText("字库里没有这个字");
            return;
        }
        StringBuilder text = new StringBuilder();
        appendLine(text, "拼音：", word.getPinyin());
        appendLine(text, "部首：", word.getRadical());
        appendLine(text, "笔画：", word.getStrokeCount());
        appendLine(text, "结构：", word.getStruct());
        appendLine(text, "英文：", word.getEnglish());
        appendLine(text, "组词：", joinWords(word.getPhraseList()));
        appendLine(text, "成语：", joinWords(word.getChengYuList()));
        // Every appended line ends in a newline, so trim drops the trailing one after the last
        // line.
        contentView.setText(text.toString().trim());
    }

    /**
     * Skips null and empty values, so a word with no English or no phrases simply has no such
     * line, not an empty label.
     */
    private static void appendLine(StringBuilder text, String label, String value) {
        if (!TextUtils.isEmpty(value)) {
            text.append(label).append(value).append('\n');
        }
    }

    /**
     * 条目是“词|拼音”，只取词，用顿号隔开
     */
    private static String joinWords(List<String> list) {
        // Returning null here, or an empty string for an empty list, makes appendLine leave out
        // the whole line.
        if (list == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        for (String item : list) {
            if (builder.length() > 0) {
                builder.append('、');
            }
            // Keeps the text before the first '|', so ["大人|dà rén", "大小|dà xiǎo"] becomes "大人、大小";
            // an item without '|' is kept whole.
            builder.append(item.split("\\|")[0]);
        }
        return builder.toString();
    }
}
