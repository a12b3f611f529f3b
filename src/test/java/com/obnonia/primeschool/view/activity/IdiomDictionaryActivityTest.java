/*
 * Opens the idiom dictionary directly with intent extras and checks what it renders. When the
 * idiom has a row, each field is shown under its heading followed by a newline and a tab, and the
 * waiting notice is hidden. When the idiom has no row, the notice shows the not-found text, and
 * pinyin passed in the intent is still displayed. The content database is copied before each test
 * so the lookup has rows to read.
 */
package com.obnonia.primeschool.view.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.obnonia.primeschool.R;
import com.obnonia.primeschool.utils.DeviceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/** 成语词典：内容库 Chengyu 表里的解释，查不到时的提示。 */
@RunWith(RobolectricTestRunner.class)
public class IdiomDictionaryActivityTest {

    @Before
    public void copyContentDatabase() {
        // Without the copied content database, the lookup would find no rows and every idiom would
        // take the not-found path.
        DeviceUtil.copyDataBase(RuntimeEnvironment.getApplication());
    }

    @Test
    public void showsTheIdiomsEntryFromTheChengyuTable() {
        // 找成语结果弹框的“查词典”只带成语本身
        IdiomDictionaryActivity dictionary = Robolectric.buildActivity(IdiomDictionaryActivity.class,
                new Intent().putExtra("extraIdiom", "垂头丧气")).setup().get();
        assertEquals("垂头丧气", text(dictionary, R.id.tv_idiom_word));
        // No pinyin extra is passed here, so this pinyin comes from the idiom's row.
        assertEquals("chuí tóu sàng qì", text(dictionary, R.id.tv_idiom_pinyin));
        assertEquals("词义:\n\t低着头，没有精神。形容因失败或不顺利而情绪低落。", text(dictionary, R.id.tv_idiom_meaning));
        assertEquals("例句:\n\t比赛输了，队员们垂头丧气地走出球场。", text(dictionary, R.id.tv_idiom_example));
        assertEquals("语法:\n\t作谓语、状语、定语；含贬义", text(dictionary, R.id.tv_idiom_grammar));
        assertEquals("出处:\n\t唐·韩愈《送穷文》", text(dictionary, R.id.tv_idiom_provenance));
        assertEquals("引用:\n\t主人于是垂头丧气，上手称谢。", text(dictionary, R.id.tv_idiom_quote));
        assertEquals("反义:\n\t意气风发", text(dictionary, R.id.tv_idiom_antonym));
        assertEquals(View.GONE, dictionary.findViewById(R.id.tv_idiom_wait).getVisibility());
    }

    @Test
    public void anIdiomWithoutARowSaysNoExplanationWasFound() {
        // 课文页的成语带着自己的拼音来
        IdiomDictionaryActivity dictionary = Robolectric.buildActivity(IdiomDictionaryActivity.class,
                new Intent().putExtra("extraIdiom", "一马当先").putExtra("extraIdiomPinyin", "yī mǎ dāng xiān")).setup().get();
        // The pinyin is taken from the extraIdiomPinyin extra, and it is shown even though no row
        // exists.
        assertEquals("yī mǎ dāng xiān", text(dictionary, R.id.tv_idiom_pinyin));
        assertEquals(View.VISIBLE, dictionary.findViewById(R.id.tv_idiom_wait).getVisibility());
        assertEquals("未找到该成语的解释", text(dictionary, R.id.tv_idiom_wait));
    }

    private static String text(IdiomDictionaryActivity dictionary, int id) {
        return ((TextView) dictionary.findViewById(id)).getText().toString();
    }
}
