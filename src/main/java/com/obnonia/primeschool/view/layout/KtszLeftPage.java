/*
 * Shows one character on the left page of a character-learning screen: its glyph, pinyin and
 * English, plus up to two same-sound, opposite and similar-shape entries, each a word with its
 * pinyin. onFinishInflate wires the views, typefaces and click listeners. updateNextView must run
 * before any click, since it stores the word, book id and lesson id that onClick and both dialogs
 * read. Each update fills the three groups and records score and study log for the first
 * character. unifyPinyinSize then lowers the pinyin size cap of all six related pinyin views to
 * the smallest size any of them reports, so the groups match.
 */
package com.obnonia.primeschool.view.layout;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnonia.primeschool.KsenseApp;
import com.obnonia.primeschool.R;
import com.obnonia.primeschool.model.Word;
import com.obnonia.primeschool.utils.CharUtil;
import com.obnonia.primeschool.utils.DrawUtil;
import com.obnonia.primeschool.utils.JiFenUtil;
import com.obnonia.primeschool.utils.MusicUtils;
import com.obnonia.primeschool.utils.StudyLogUtil;
import com.obnonia.primeschool.view.dialog.DictionaryDialog;
import com.obnonia.primeschool.view.dialog.WriteWordDialog;
import com.obnonia.primeschool.view.widget.NormalTextView;

import java.util.List;

/**
 * 本类用于 认识生字页面的 左页面
 */
public class KtszLeftPage extends PageLayout implements View.OnClickListener {

    private TextView wordView, pinyin, english;

    /**
     * Two fixed slots per group. Index i of each pinyin array pairs with index i of the matching
     * word array, and the update methods never fill more than these two slots.
     */
    private final NormalTextView[] tongYinPinYin = new NormalTextView[2];
    private final NormalTextView[] fanYiPinYin = new NormalTextView[2];
    private final NormalTextView[] xingJinPinYin = new NormalTextView[2];

    private final TextView[] tongYinWord = new TextView[2];
    private final TextView[] fanYiWord = new TextView[2];
    private final TextView[] xingJinWord = new TextView[2];

    /**
     * Each group has a pinyin row and a word row; both rows are hidden together when the group's
     * list is null or empty.
     */
    private LinearLayout tongYinPinYinLayout, fanYiPinYinLayout, xingJinPinYinLayout;
    private LinearLayout tongYinWordLayout, fanYiWordLayout, xingJinWordLayout;

    /**
     * Dimen value converted from pixels to dp once per instance. It is both the upper cap set on
     * every related pinyin view and the starting value that each "smallest" search compares
     * against.
     */
    private final int textSize = DrawUtil.px2dip(getResources().getDimension(R.dimen.ktsz_rightpage_phrase_textsize));

    private ImageButton ktsz_write;
    /**
     * Set by updateNextView. onClick and both dialogs read these, so a click before the first
     * update would dereference a null word.
     */
    private Word word;
    private int bookid;
    private int lessonid;

    public KtszLeftPage(Context context) {
        this(context, null);
    }

    public KtszLeftPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // In packages whose name ends with "yws" the dictionary button keeps its space but is
        // invisible and gets no listener; elsewhere a tap opens DictionaryDialog.
        if (getContext().getPackageName().endsWith("yws")) {
            ImageButton dictionaryBtn = findViewById(R.id.ktsz_dictionary);
            dictionaryBtn.setVisibility(View.INVISIBLE);
        } else {
            findViewById(R.id.ktsz_dictionary).setOnClickListener(this);
        }

        pinyin = findViewById(R.id.ktsz_pinyin);
        english = findViewById(R.id.ktsz_english);

        wordView = findViewById(R.id.ktsz_word);

        pinyin.setTypeface(KsenseApp.mPinyinTypeface);
        wordView.setTypeface(KsenseApp.mKaiTiTypeface);

        wordView.setOnClickListener(this);
        pinyin.setOnClickListener(this);
        english.setOnClickListener(this);

        ktsz_write = findViewById(R.id.ktsz_write);

        findViewById(R.id.ktsz_voice).setOnClickListener(this);

        ktsz_write.setOnClickListener(this);

        tongYinPinYinLayout = findViewById(R.id.tong_yin_pinyin_layout);
        tongYinWordLayout = findViewById(R.id.tong_yin_word_layout);
        fanYiPinYinLayout = findViewById(R.id.fan_yi_pinyin_layout);
        fanYiWordLayout = findViewById(R.id.fan_yi_word_layout);

        xingJinPinYinLayout = findViewById(R.id.xing_jin_pinyin_layout);
        xingJinWordLayout = findViewById(R.id.xing_jin_word_layout);

        // Slot 1 and slot 2 of each group; onClick maps each of these ids back to the same array
        // index.
        tongYinPinYin[0] = findViewById(R.id.tong_yin_pinyin1);
        tongYinPinYin[1] = findViewById(R.id.tong_yin_pinyin2);
        fanYiPinYin[0] = findViewById(R.id.fan_yi_pinyin1);
        fanYiPinYin[1] = findViewById(R.id.fan_yi_pinyin2);
        xingJinPinYin[0] = findViewById(R.id.xing_jin_pinyin1);
        xingJinPinYin[1] = findViewById(R.id.xing_jin_pinyin2);

        // Add onClickListener for pinyin textview
        tongYinPinYin[0].setOnClickListener(this);
        tongYinPinYin[1].setOnClickListener(this);
        fanYiPinYin[0].setOnClickListener(this);
        fanYiPinYin[1].setOnClickListener(this);
        xingJinPinYin[0].setOnClickListener(this);
        xingJinPinYin[1].setOnClickListener(this);

        tongYinPinYin[0].setTypeface(KsenseApp.mPinyinTypeface);
        tongYinPinYin[1].setTypeface(KsenseApp.mPinyinTypeface);
        fanYiPinYin[0].setTypeface(KsenseApp.mPinyinTypeface);
        fanYiPinYin[1].setTypeface(KsenseApp.mPinyinTypeface);
        xingJinPinYin[0].setTypeface(KsenseApp.mPinyinTypeface);
        xingJinPinYin[1].setTypeface(KsenseApp.mPinyinTypeface);

        tongYinWord[0] = findViewById(R.id.tong_yin_word1);
        tongYinWord[1] = findViewById(R.id.tong_yin_word2);
        fanYiWord[0] = findViewById(R.id.fan_yi_word1);
        fanYiWord[1] = findViewById(R.id.fan_yi_word2);
        xingJinWord[0] = findViewById(R.id.xing_jin_word1);
        xingJinWord[1] = findViewById(R.id.xing_jin_word2);

        tongYinWord[0].setTypeface(KsenseApp.mKaiTiTypeface);
        tongYinWord[1].setTypeface(KsenseApp.mKaiTiTypeface);
        fanYiWord[0].setTypeface(KsenseApp.mKaiTiTypeface);
        fanYiWord[1].setTypeface(KsenseApp.mKaiTiTypeface);
        xingJinWord[0].setTypeface(KsenseApp.mKaiTiTypeface);
        xingJinWord[1].setTypeface(KsenseApp.mKaiTiTypeface);

        tongYinWord[0].setOnClickListener(this);
        tongYinWord[1].setOnClickListener(this);
        fanYiWord[0].setOnClickListener(this);
        fanYiWord[1].setOnClickListener(this);
        xingJinWord[0].setOnClickListener(this);
        xingJinWord[1].setOnClickListener(this);

        // Runs unifyPinyinSize once, on the first pre-draw after inflation, when the views have
        // sizes to compare.
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The listener removes itself first so later frames do not run it again. Returning
                // false cancels this drawing pass, so the first frame is not drawn with the
                // unadjusted sizes.
                getViewTreeObserver().removeOnPreDrawListener(this);
                unifyPinyinSize();
                return false;
            }
        });
    }

    @Override
    public void updateNextView(Word word, int bookid, int lessonid) {
        this.word = word;
        this.bookid = bookid;
        this.lessonid = lessonid;
        // Only the first char of the name is displayed and used for score and study log; an empty
        // name would throw here.
        String wordStr = String.valueOf(word.getName().charAt(0));
        wordView.setText(wordStr);
        // A trailing 1, 2 or 3 in the name colours glyph and pinyin 0xff009cdd. Any other ending
        // resets both to opaque black, which is needed because the same views are reused for every
        // word.
        if (word.getName().endsWith("1") || word.getName().endsWith("2") || word.getName().endsWith("3")) {
            wordView.setTextColor(0xff009cdd);
            pinyin.setTextColor(0xff009cdd);
        } else {
            wordView.setTextColor(0xff000000);
            pinyin.setTextColor(0xff000000);
        }
        // 这些字不显示书写按钮
        if ("\u6445\u864e\u6ee4\u865a\u8650\u864f\u8651\u8665\u8663\u8655\u8660\u865e\u8657\u8652\u865d\u8659\u866a\u8658\u8666\u865f\u8656\u8668\u865c\u865b\u8667\u864d\u8653\u8662\u8669\u8661\u8664\u8654\u71d5".contains(wordStr)) {
            // Only the first character is tested against the listed characters. On a match the
            // write button becomes INVISIBLE, keeping its space so the layout does not shift.
            ktsz_write.setVisibility(View.INVISIBLE);
        } else {
            ktsz_write.setVisibility(View.VISIBLE);
        }

        // 加入到积分
        JiFenUtil.addShengZiXueXiJifen(getContext(), String.valueOf(word.getName().charAt(0)));
        // 加入到学习记录
        StudyLogUtil.saveShengZiXueXi(word.getName().charAt(0));

        pinyin.setText(word.getPinyin());
        english.setText(word.getEnglish());

        // 更新同音等控件
        updateTongYinTextViews(word);
        updateFanYiTextViews(word);
        updateXingJinTextViews(word);

        // 统一拼音字体大小
        unifyPinyinSize();
    }

    /**
     * Fills the same-sound group from entries of the form word|pinyin, split on a literal pipe;
     * for example, "A|b" puts A in tongYinWord and b in tongYinPinYin. Each shown entry must
     * contain a pipe, because arr[1] is read without a length check. Entries past the second are
     * ignored, and with one entry the second slot is GONE.
     */
    private void updateTongYinTextViews(Word word) {
        List<String> tongYinList = word.getTongYinList();
        if (tongYinList == null || tongYinList.isEmpty()) {
            tongYinPinYinLayout.setVisibility(INVISIBLE);
            tongYinWordLayout.setVisibility(INVISIBLE);
            return;
        }
        tongYinPinYinLayout.setVisibility(VISIBLE);
        tongYinWordLayout.setVisibility(VISIBLE);

        int count = tongYinList.size();

        float smallest = textSize;
        for (int i = 0; i < tongYinWord.length; i++) {
            if (i < count) {
                tongYinPinYin[i].setVisibility(View.VISIBLE);
                tongYinWord[i].setVisibility(View.VISIBLE);
                // 设置最大为dimen里的大小
                tongYinPinYin[i].setMaxTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
                String text = tongYinList.get(i);
                String[] arr = text.split("\\|");

                tongYinPinYin[i].setText(arr[1]);
                tongYinWord[i].setText(arr[0]);

                // Tracks the smallest size, in dp, that the filled pinyin views report after their
                // new text is set, starting from textSize.
                if (DrawUtil.px2dip(tongYinPinYin[i].getTextSize()) < smallest) {
                    smallest = DrawUtil.px2dip(tongYinPinYin[i].getTextSize());
                }
            } else {
                tongYinPinYin[i].setVisibility(GONE);
                tongYinWord[i].setVisibility(GONE);
            }
        }

        // Applies that smallest size to the filled slots only; the i < 2 bound keeps the index
        // inside the two-slot arrays.
        for (int i = 0; i < count && i < 2; i++) {
            tongYinPinYin[i].setTextSize(smallest);
        }
    }

    /**
     * Same flow as updateTongYinTextViews for the opposite group, with the same word|pinyin format
     * and the same unchecked read of arr[1].
     */
    private void updateFanYiTextViews(Word word) {
        List<String> fanYiList = word.getFanYiList();
        if (fanYiList == null || fanYiList.isEmpty()) {
            fanYiPinYinLayout.setVisibility(INVISIBLE);
            fanYiWordLayout.setVisibility(INVISIBLE);
            return;
        }

        fanYiPinYinLayout.setVisibility(VISIBLE);
        fanYiWordLayout.setVisibility(VISIBLE);

        int count = fanYiList.size();

        float smallest = textSize;

        for (int i = 0; i < fanYiWord.length; i++) {
            if (i < count) {
                fanYiPinYin[i].setVisibility(View.VISIBLE);
                fanYiWord[i].setVisibility(View.VISIBLE);
                // 设置最大为dimen里的大小
                fanYiPinYin[i].setMaxTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);

                String text = fanYiList.get(i);
                String[] arr = text.split("\\|");

                fanYiPinYin[i].setText(arr[1]);
                fanYiWord[i].setText(arr[0]);

                if (DrawUtil.px2dip(fanYiPinYin[i].getTextSize()) < smallest) {
                    smallest = DrawUtil.px2dip(fanYiPinYin[i].getTextSize());
                }
            } else {
                fanYiPinYin[i].setVisibility(GONE);
                fanYiWord[i].setVisibility(GONE);
            }
        }

        for (int i = 0; i < count && i < 2; i++) {
            fanYiPinYin[i].setTextSize(smallest);
        }
    }

    /**
     * Same flow again for the similar-shape group, except an entry may lack a pipe. "A" splits to
     * a one-element array, so the word view shows A and the pinyin text is emptied.
     */
    private void updateXingJinTextViews(Word word) {
        List<String> xingJinList = word.getXingJinList();
        if (xingJinList == null || xingJinList.isEmpty()) {
            xingJinPinYinLayout.setVisibility(INVISIBLE);
            xingJinWordLayout.setVisibility(INVISIBLE);
            return;
        }

        xingJinPinYinLayout.setVisibility(VISIBLE);
        xingJinWordLayout.setVisibility(VISIBLE);

        int count = xingJinList.size();
        float smallest = textSize;

        for (int i = 0; i < xingJinWord.length; i++) {
            if (i < count) {
                xingJinPinYin[i].setVisibility(View.VISIBLE);
                xingJinWord[i].setVisibility(View.VISIBLE);
                xingJinPinYin[i].setMaxTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);

                String text = xingJinList.get(i);
                String[] arr = text.split("\\|");

                // An entry without "|" has no pinyin, so this pinyin view is emptied.
                if (arr.length > 1) {
                    xingJinPinYin[i].setText(arr[1]);
                } else {
                    xingJinPinYin[i].setText("");
                }
                xingJinWord[i].setText(arr[0]);

                if (DrawUtil.px2dip(xingJinPinYin[i].getTextSize()) < smallest) {
                    smallest = DrawUtil.px2dip(xingJinPinYin[i].getTextSize());
                }

            } else {
                xingJinPinYin[i].setVisibility(GONE);
                xingJinWord[i].setVisibility(GONE);
            }

        }

        for (int i = 0; i < count && i < 2; i++) {
            xingJinPinYin[i].setTextSize(smallest);
        }
    }

    /**
     * 统一同音、反义、形近拼音字体大小
     */
    private void unifyPinyinSize() {
        // Scans all six pinyin views, including hidden or GONE ones, and keeps the smallest
        // reported size in dp. For example, textSize 20 with views reporting 20, 18 and 16 gives
        // 16, and every view is then capped at 16. If none reports less than 20, the caps are left
        // unchanged.
        float smallest = textSize;
        for (TextView tv : tongYinPinYin) {
            if (DrawUtil.px2dip(tv.getTextSize()) < smallest) {
                smallest = DrawUtil.px2dip(tv.getTextSize());
            }
        }

        for (TextView tv : fanYiPinYin) {
            if (DrawUtil.px2dip(tv.getTextSize()) < smallest) {
                smallest = DrawUtil.px2dip(tv.getTextSize());
            }
        }

        for (TextView tv : xingJinPinYin) {
            if (DrawUtil.px2dip(tv.getTextSize()) < smallest) {
                smallest = DrawUtil.px2dip(tv.getTextSize());
            }
        }

        // Early exit when nothing is smaller than the dimen size. Exact float equality works here
        // because smallest is only ever replaced by strictly smaller values.
        if (smallest == textSize) {
            return;
        }

        // Caps are lowered on all six views, filled or not. Until an update method resets a cap,
        // the next text set on any of them is held to the shared size.
        for (NormalTextView tv : tongYinPinYin) {
            tv.setMaxTextSize(smallest);
        }

        for (NormalTextView tv : fanYiPinYin) {
            tv.setMaxTextSize(smallest);
        }

        for (NormalTextView tv : xingJinPinYin) {
            tv.setMaxTextSize(smallest);
        }
    }


    @Override
    public void onClick(View v) {
        // The main glyph, pinyin and voice button all play the same audio for the current word.
        // The English label passes "english" to the file name lookup instead of null.
        switch (v.getId()) {
            case R.id.ktsz_voice:
            case R.id.ktsz_word:
            case R.id.ktsz_pinyin:
                MusicUtils.getInstance().play(getContext(), CharUtil.getFileName(word.getName(), null));
                break;
            case R.id.ktsz_english:
                MusicUtils.getInstance().play(getContext(), CharUtil.getFileName(word.getName(), "english"));
                break;
            case R.id.ktsz_write:
                showWriteWordDialog();
                break;
            // For related entries the audio name comes from the text in the word view of the same
            // slot, so tapping either the pinyin or the word plays the same clip.
            case R.id.tong_yin_pinyin1:
            case R.id.tong_yin_word1:
                MusicUtils.getInstance().play(getContext(), CharUtil.getFileName(tongYinWord[0].getText().toString(), null));
                break;
            case R.id.tong_yin_pinyin2:
            case R.id.tong_yin_word2:
                MusicUtils.getInstance().play(getContext(), CharUtil.getFileName(tongYinWord[1].getText().toString(), null));
                break;
            case R.id.fan_yi_pinyin1:
            case R.id.fan_yi_word1:
                MusicUtils.getInstance().play(getContext(), CharUtil.getFileName(fanYiWord[0].getText().toString(), null));
                break;
            case R.id.fan_yi_pinyin2:
            case R.id.fan_yi_word2:
                MusicUtils.getInstance().play(getContext(), CharUtil.getFileName(fanYiWord[1].getText().toString(), null));
                break;
            case R.id.xing_jin_pinyin1:
            case R.id.xing_jin_word1:
                MusicUtils.getInstance().play(getContext(), CharUtil.getFileName(xingJinWord[0].getText().toString(), null));
                break;
            case R.id.xing_jin_pinyin2:
            case R.id.xing_jin_word2:
                MusicUtils.getInstance().play(getContext(), CharUtil.getFileName(xingJinWord[1].getText().toString(), null));
                break;

            case R.id.ktsz_dictionary:
                showDictionaryDialog();
                break;

            default:
                break;
        }
    }

    private void showWriteWordDialog() {
        // The dialog gets the current word plus the stored book and lesson ids.
        Dialog writeWordDialog = new WriteWordDialog(getContext(), R.style.kdialog, word, bookid, lessonid);
        // 隐藏状态栏
        if (writeWordDialog.getWindow() != null) {
            // FLAG_FULLSCREEN is set on the dialog window before show, so the status bar is hidden
            // while the dialog is open. The window is null-checked because getWindow can return
            // null.
            writeWordDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        writeWordDialog.show();
    }

    private void showDictionaryDialog() {
        // The lookup uses the full word name, not just the first character shown on the page.
        Dialog dictionaryDialog = new DictionaryDialog(getContext(), R.style.kdialog, word.getName());
        if (dictionaryDialog.getWindow() != null) {
            dictionaryDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        dictionaryDialog.show();
    }

}
