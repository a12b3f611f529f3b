/*
 * Shows the dictionary entry for one idiom passed in by intent. The word and pinyin from the
 * extras are shown first. A local IdiomReader lookup then fills in the meaning, example, grammar,
 * provenance, quote and antonym from the first matching entry. When the lookup fails, the waiting
 * label turns into a not-found message and only the passed-in word and pinyin stay on screen.
 */
package com.obnonia.primeschool.view.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.obnonia.primeschool.KsenseApp;
import com.obnonia.primeschool.R;
import com.obnonia.primeschool.database.v2characters.reader.IdiomReader;
import com.obnonia.primeschool.model.Idiom;

import java.util.List;

public class IdiomDictionaryActivity extends BaseActivity {

    /**
     * Callers put the idiom text under EXTRA_IDIOM and its pinyin under EXTRA_IDIOM_PINYIN. Both
     * are shown exactly as given before the lookup runs.
     */
    public static final String EXTRA_IDIOM = "extraIdiom";
    public static final String EXTRA_IDIOM_PINYIN = "extraIdiomPinyin";
    private String idiomStr;
    private String idiomPinyin;
    private TextView pinyinTv;
    private TextView wordTv;

    private TextView meaningTv;
    private TextView exampleTv;
    private TextView grammarTv;
    private TextView provenanceTv;
    private TextView quoteTv;
    private TextView antonymTv;

    private TextView waitTv;


    private Idiom idiom;
    private List<Idiom> idiomList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_idiom_dictionary);

        idiomStr = getIntent().getStringExtra(EXTRA_IDIOM);
        idiomPinyin = getIntent().getStringExtra(EXTRA_IDIOM_PINYIN);




        // findView must come first, because it assigns every TextView that requestDictionary
        // writes to.
        findView();
        requestDictionary();
}


    private void findView(){

        ((TextView)findViewById(R.id.tv_title)).setTypeface(KsenseApp.katongTypeface);

        pinyinTv = findViewById(R.id.tv_idiom_pinyin);
        wordTv = findViewById(R.id.tv_idiom_word);
        wordTv.setTypeface(KsenseApp.mKaiTiTypeface);

        meaningTv = findViewById(R.id.tv_idiom_meaning);
        meaningTv.setTypeface(KsenseApp.mKaiTiTypeface);
        exampleTv = findViewById(R.id.tv_idiom_example);
        exampleTv.setTypeface(KsenseApp.mKaiTiTypeface);
        grammarTv = findViewById(R.id.tv_idiom_grammar);
        grammarTv.setTypeface(KsenseApp.mKaiTiTypeface);
        provenanceTv = findViewById(R.id.tv_idiom_provenance);
        provenanceTv.setTypeface(KsenseApp.mKaiTiTypeface);
        quoteTv = findViewById(R.id.tv_idiom_quote);
        quoteTv.setTypeface(KsenseApp.mKaiTiTypeface);
        antonymTv = findViewById(R.id.tv_idiom_antonym);
        antonymTv.setTypeface(KsenseApp.mKaiTiTypeface);

        waitTv = findViewById(R.id.tv_idiom_wait);

        pinyinTv.setText(idiomPinyin);
        wordTv.setText(idiomStr);

    }

    private void requestDictionary(){

        /*获取成语字典*/

        IdiomReader idiomReader = new IdiomReader();

        // Any exception lands in the catch, including an empty result list, where get(0) throws.
        // So "no such idiom" and a reader error look the same on screen.
        try {
            idiomList = idiomReader.getIdiomList(idiomStr);
            idiom = idiomList.get(0);
        }catch (Exception e){
            waitTv.setVisibility(View.VISIBLE);
            waitTv.setText("未找到该成语的解释");
            return;
        }

        // The dictionary's pinyin overwrites the one that came with the intent.
        pinyinTv.setText(idiom.getPinyin());


        meaningTv.setText("词义:\n\t"+String.valueOf(idiom.getChengyujs()));


        // An entry may hold the literal text "null" instead of a real null, so both count as
        // having no example. The row then reads "例句：无" instead of being hidden.
        if (TextUtils.isEmpty(idiom.getExample())|| idiom.getExample().equals( "null")) {

            exampleTv.setText("例句：无");

        } else {
            exampleTv.setText("例句:\n\t"+idiom.getExample());
        }

        // Unlike the example row, the grammar and antonym rows are hidden entirely when they are
        // empty.
        if (TextUtils.isEmpty(idiom.getYufa())||idiom.getYufa().equals( "null")) {

            grammarTv.setVisibility(View.GONE);
        } else {
            grammarTv.setText("语法:\n\t"+idiom.getYufa());
        }
        provenanceTv.setText("出处:\n\t"+idiom.getCyfrom());
        quoteTv.setText("引用:\n\t"+idiom.getYinzhengjs());
        if (TextUtils.isEmpty(idiom.getFanyi())||idiom.getFanyi()==null) {


            antonymTv.setVisibility(View.GONE);

        } else {
            antonymTv.setText("反义:\n\t"+idiom.getFanyi());
        }



        // This line is reached only after a successful lookup, so the waiting label goes away once
        // every row is filled.
        waitTv.setVisibility(View.GONE);


    }



}
