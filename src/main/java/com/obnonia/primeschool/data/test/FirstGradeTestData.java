/*
 * Supplies hard-coded first-grade test content as static lists, one method per test part. Each
 * call builds and returns a fresh ArrayList, so a caller may modify its copy without affecting
 * later calls. Parts one to five hold DisappearItem pairs, Word entries and PinyinQuestion
 * choices, and part two comes as two parallel lists that cover the same ten characters in the same
 * order.
 */
package com.obnonia.primeschool.data.test;

import com.obnonia.primeschool.model.DisappearItem;
import com.obnonia.primeschool.model.PinyinQuestion;
import com.obnonia.primeschool.model.Word;

import java.util.ArrayList;
import java.util.List;

public class FirstGradeTestData {

    /**
     * Returns 24 items: twelve pinyin-to-character pairs, then the same twelve pairs reversed and
     * in the same order, so each character appears in both directions.
     */
    public static List<DisappearItem> getPartOne() {
        List<DisappearItem> list = new ArrayList<>();
        list.add(new DisappearItem("yǐng", "影"));
        list.add(new DisappearItem("sǎn", "伞"));
        list.add(new DisappearItem("huáng", "黄"));
        list.add(new DisappearItem("wān", "弯"));
        list.add(new DisappearItem("lín", "林"));
        list.add(new DisappearItem("chūn", "春"));
        list.add(new DisappearItem("mèi", "妹"));
        list.add(new DisappearItem("liǎng", "两"));
        list.add(new DisappearItem("chén", "尘"));
        list.add(new DisappearItem("wěi", "尾"));
        list.add(new DisappearItem("tiáo", "条"));
        list.add(new DisappearItem("gōng", "公"));

        list.add(new DisappearItem("影", "yǐng"));
        list.add(new DisappearItem("伞", "sǎn"));
        list.add(new DisappearItem("黄", "huáng"));
        list.add(new DisappearItem("弯", "wān"));
        list.add(new DisappearItem("林", "lín"));
        list.add(new DisappearItem("春", "chūn"));
        list.add(new DisappearItem("妹", "mèi"));
        list.add(new DisappearItem("两", "liǎng"));
        list.add(new DisappearItem("尘", "chén"));
        list.add(new DisappearItem("尾", "wěi"));
        list.add(new DisappearItem("条", "tiáo"));
        list.add(new DisappearItem("公", "gōng"));

        return list;
    }

    /**
     * Each Word holds a character, its pinyin and a phrase containing it; the last two entries
     * share one sentence, which contains both of their characters.
     */
    public static List<Word> getPartTwoWordList() {
        List<Word> list = new ArrayList<>();
        list.add(new Word("果", "ɡuǒ", "苹果"));
        list.add(new Word("桌", "zhuō", "桌子"));
        list.add(new Word("风", "fēng", "风雨"));
        list.add(new Word("纸", "zhǐ", "白纸"));
        list.add(new Word("人", "rén", "人们"));

        list.add(new Word("青", "qīng", "青蛙"));
        list.add(new Word("昨", "zuó", "昨晚"));
        list.add(new Word("升", "shēng", "升旗"));
        list.add(new Word("影", "yǐng", "影子是我的好朋友"));
        list.add(new Word("朋", "péng", "影子是我的好朋友"));

        return list;
    }

    /**
     * Entries line up one-to-one with getPartTwoWordList by position, so index i in both lists
     * refers to the same character.
     */
    public static List<PinyinQuestion> getPartTwoQuestionList() {
        List<PinyinQuestion> list = new ArrayList<>();
        // The final 1 or 2 names which of the two spellings equals the pinyin in the matching
        // Word: for 桌 the Word has zhuō and the options are zuō and zhuō, hence 2.
        list.add(new PinyinQuestion("果", "苹果", "ɡuǒ", "ɡǔ", 1));
        list.add(new PinyinQuestion("桌", "桌子", "zuō", "zhuō", 2));
        list.add(new PinyinQuestion("风", "风雨", "fēng", "fēn", 1));
        list.add(new PinyinQuestion("纸", "白纸", "zhǐ", "zǐ", 1));
        list.add(new PinyinQuestion("人", "人们", "rén", "lén", 1));

        list.add(new PinyinQuestion("青", "青蛙", "qīng", "qīn", 1));
        list.add(new PinyinQuestion("昨", "昨晚", "zhuó", "zuó", 2));
        list.add(new PinyinQuestion("升", "升旗", "shēng", "shēn", 1));
        list.add(new PinyinQuestion("影", "影子是我的好朋友", "yǐng", "yǐn", 1));
        list.add(new PinyinQuestion("朋", "影子是我的好朋友", "péng", "pén", 1));

        return list;
    }

    /**
     * Most entries hold one character; the last two pack several comma-separated characters, with
     * their pinyin in the same order, plus the full sentence they come from.
     */
    public static List<Word> getPartThree() {
        List<Word> list = new ArrayList<>();
        list.add(new Word("手", "shǒu", "手足"));
        list.add(new Word("头", "tóu", "两头"));
        list.add(new Word("我", "wǒ", "我们"));
        list.add(new Word("少", " shǎo", "多少"));
        list.add(new Word("林", "lín", "森林"));
        list.add(new Word("是,天", "Shì,tiān", "他顽皮地说：我就是冬天。"));
        list.add(new Word("书,尺,本", "shū,chǐ,běn", "我的小书包里有尺子，有作业本。"));
        return list;
    }

    public static List<Word> getPartFour() {
        List<Word> list = new ArrayList<>();
        // Pinyin is null here, and the third field repeats the character itself.
        list.add(new Word("火", null, "火"));
        list.add(new Word("禾", null, "禾"));
        list.add(new Word("心", null, "心"));
        list.add(new Word("力", null, "力"));
        list.add(new Word("果", null, "果"));
        list.add(new Word("鸟", null, "鸟"));
        list.add(new Word("水", null, "水"));
        list.add(new Word("头", null, "头"));
        list.add(new Word("牛", null, "牛"));
        list.add(new Word("虫", null, "虫"));
        return list;
    }

    public static List<Word> getPartFive() {
        List<Word> list = new ArrayList<>();
        // Pinyin is null; the third field is a different character followed by a dash, and the
        // first field holds the character paired with that prompt.
        list.add(new Word("小", null, "大——"));
        list.add(new Word("少", null, "多——"));
        list.add(new Word("去", null, "来——"));
        list.add(new Word("女", null, "男——"));
        list.add(new Word("后", null, "前——"));
        list.add(new Word("西", null, "东——"));
        list.add(new Word("开", null, "关——"));
        list.add(new Word("早", null, "晚——"));
        list.add(new Word("右", null, "左——"));
        list.add(new Word("上", null, "下——"));

        return list;
    }

}
