/*
 * Builds the hard-coded question lists for the second-grade character test. Every getter allocates
 * a new collection on each call, so a caller may shuffle or remove items without affecting later
 * calls. Parts one, two and five come as pairs of lists that must keep the same length and order.
 * Part six pairs getPartSix with getCizuData for answer checking.
 */
package com.obnonia.primeschool.data.test;

import com.obnonia.primeschool.model.PinyinQuestion;
import com.obnonia.primeschool.model.Word;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 二年级汉字水平测试的题目。顺序：一、二 给汉字选拼音（TestKzryActivity），三 看拼音写汉字、
 * 四 直接写汉字（TestTxhanziActivity），五 给词语选汉字（TestKzryActivity），六 给词语写汉字
 * （TestZuciActivity）。
 */
public class SecondGradeTestData {

    /**
     * 与 getPartOneQuestionList 按下标一一对应，第三个字段是含该字的词语。
     */
    public static List<Word> getPartOneWordList() {
        List<Word> list = new ArrayList<>();
        list.add(new Word("塘", "táng", "池塘"));
        list.add(new Word("顶", "dǐng", "山顶"));
        list.add(new Word("晨", "chén", "早晨"));
        list.add(new Word("操", "cāo", "做操"));
        list.add(new Word("湖", "hú", "湖水"));
        list.add(new Word("深", "shēn", "深秋"));
        list.add(new Word("枫", "fēng", "枫叶"));
        list.add(new Word("装", "zhuāng", "服装"));
        list.add(new Word("层", "céng", "楼层"));
        list.add(new Word("院", "yuàn", "院子"));
        return list;
    }

    /**
     * 最后一个参数为 1 或 2，表示哪个选项是正确的读音。
     */
    public static List<PinyinQuestion> getPartOneQuestionList() {
        List<PinyinQuestion> list = new ArrayList<>();
        // Worked check: answer 1 picks optionA "táng", which equals the pinyin of 塘 at index 0 of
        // getPartOneWordList. Every row keeps this match, so a change to one list needs the same
        // change at the same index in the other.
        list.add(new PinyinQuestion("塘", "池塘", "táng", "tán", 1));
        // The answer position varies between 1 and 2 across rows, so the correct reading is not
        // always the first option.
        list.add(new PinyinQuestion("顶", "山顶", "dǐn", "dǐng", 2));
        list.add(new PinyinQuestion("晨", "早晨", "chén", "chéng", 1));
        list.add(new PinyinQuestion("操", "做操", "cāo", "chāo", 1));
        list.add(new PinyinQuestion("湖", "湖水", "fú", "hú", 2));
        list.add(new PinyinQuestion("深", "深秋", "shēn", "shēng", 1));
        list.add(new PinyinQuestion("枫", "枫叶", "fēn", "fēng", 2));
        list.add(new PinyinQuestion("装", "服装", "zhuāng", "zuāng", 1));
        list.add(new PinyinQuestion("层", "楼层", "céng", "chéng", 1));
        list.add(new PinyinQuestion("院", "院子", "yàn", "yuàn", 2));
        return list;
    }

    /**
     * 与 getPartTwoQuestionList 按下标一一对应，第三个字段是含该字的句子。
     */
    public static List<Word> getPartTwoWordList() {
        List<Word> list = new ArrayList<>();
        list.add(new Word("洗", "xǐ", "我帮妈妈洗碗。"));
        list.add(new Word("晒", "shài", "太阳晒得暖洋洋的。"));
        list.add(new Word("坐", "zuò", "青蛙坐在井里。"));
        list.add(new Word("井", "jǐng", "小鸟落在井沿上。"));
        list.add(new Word("渴", "kě", "乌鸦口渴了，到处找水喝。"));
        list.add(new Word("沙", "shā", "海滩上有金色的沙子。"));
        list.add(new Word("蓝", "lán", "天空蓝蓝的。"));
        list.add(new Word("船", "chuán", "小船在河里漂。"));
        list.add(new Word("冰", "bīng", "河面结了一层冰。"));
        list.add(new Word("葡", "pú", "秋天到了，葡萄熟了。"));
        return list;
    }

    /**
     * Holds the same ten characters, in the same order, as getPartTwoWordList, and the second
     * field repeats that list's sentence. Example: index 1 has answer 2, which selects optionB
     * "shài", the pinyin stored for 晒.
     */
    public static List<PinyinQuestion> getPartTwoQuestionList() {
        List<PinyinQuestion> list = new ArrayList<>();
        list.add(new PinyinQuestion("洗", "我帮妈妈洗碗。", "xǐ", "sǐ", 1));
        list.add(new PinyinQuestion("晒", "太阳晒得暖洋洋的。", "sài", "shài", 2));
        list.add(new PinyinQuestion("坐", "青蛙坐在井里。", "zuò", "zhuò", 1));
        list.add(new PinyinQuestion("井", "小鸟落在井沿上。", "jǐn", "jǐng", 2));
        list.add(new PinyinQuestion("渴", "乌鸦口渴了，到处找水喝。", "kě", "gě", 1));
        list.add(new PinyinQuestion("沙", "海滩上有金色的沙子。", "shā", "sā", 1));
        list.add(new PinyinQuestion("蓝", "天空蓝蓝的。", "lán", "láng", 1));
        list.add(new PinyinQuestion("船", "小船在河里漂。", "cuán", "chuán", 2));
        list.add(new PinyinQuestion("冰", "河面结了一层冰。", "bīn", "bīng", 2));
        list.add(new PinyinQuestion("葡", "秋天到了，葡萄熟了。", "pú", "bú", 1));
        return list;
    }

    /**
     * 看拼音写汉字。多字时汉字与拼音都用逗号分隔、按在句中出现的先后排列，且每个字在句中只出现一次
     * （左页把这些字换成带拼音的空格）。
     */
    public static List<Word> getPartThree() {
        List<Word> list = new ArrayList<>();
        list.add(new Word("秋", "qiū", "秋天到了。"));
        list.add(new Word("叶", "yè", "树叶黄了。"));
        list.add(new Word("园", "yuán", "公园里的花开了。"));
        list.add(new Word("河", "hé", "小河流水哗哗响。"));
        list.add(new Word("江", "jiāng", "我家住在江边。"));
        // Two-character row: splitting both fields on the comma pairs 写 with xiě and 字 with zì by
        // position, so both fields must hold the same number of comma-separated items.
        list.add(new Word("写,字", "xiě,zì", "我会写字了。"));
        list.add(new Word("机,场", "jī,chǎng", "我们去机场接爸爸。"));
        list.add(new Word("朋,友", "péng,yǒu", "小熊是我的好朋友。"));
        return list;
    }

    /**
     * Ten characters to write, with no prompt beyond the character itself; because pinyin is null,
     * code using this part has no pinyin to show.
     */
    public static List<Word> getPartFour() {
        List<Word> list = new ArrayList<>();
        // 与一年级第四部分相同：拼音为 null，第三个字段就是这个字。
        list.add(new Word("江", null, "江"));
        list.add(new Word("岛", null, "岛"));
        list.add(new Word("苗", null, "苗"));
        list.add(new Word("灯", null, "灯"));
        list.add(new Word("笔", null, "笔"));
        list.add(new Word("竹", null, "竹"));
        list.add(new Word("桥", null, "桥"));
        list.add(new Word("沙", null, "沙"));
        list.add(new Word("坐", null, "坐"));
        list.add(new Word("井", null, "井"));
        return list;
    }

    /**
     * 给词语选汉字，与 getPartFiveQuestionList 按下标一一对应。第三个字段是留了空的词语，空处
     * “（ ）”填第一个字段的字，所以题面不会直接显示答案。
     */
    public static List<Word> getPartFiveWordList() {
        List<Word> list = new ArrayList<>();
        // The blank is the full-width bracket pair with a space inside, the same string used as
        // the second field in getPartFiveQuestionList.
        list.add(new Word("园", "yuán", "公（ ）"));
        list.add(new Word("晴", "qíng", "（ ）天"));
        list.add(new Word("睛", "jīng", "眼（ ）"));
        list.add(new Word("试", "shì", "考（ ）"));
        list.add(new Word("做", "zuò", "（ ）作业"));
        // 再 and 在 share the pinyin zài, so the word around the blank, not the sound, decides
        // between them.
        list.add(new Word("再", "zài", "（ ）见"));
        list.add(new Word("在", "zài", "（ ）家里"));
        // 们 is written "men" without a tone mark, unlike every other entry here.
        list.add(new Word("们", "men", "我（ ）"));
        list.add(new Word("门", "mén", "大（ ）"));
        list.add(new Word("清", "qīng", "（ ）水"));
        return list;
    }

    /**
     * 两个选项是同音字或形近字，最后一个参数为正确选项 1 或 2。
     */
    public static List<PinyinQuestion> getPartFiveQuestionList() {
        List<PinyinQuestion> list = new ArrayList<>();
        // Every row keeps this rule: the option picked by answer equals the first field. Here
        // answer 2 picks optionB 园.
        list.add(new PinyinQuestion("园", "公（ ）", "元", "园", 2));
        list.add(new PinyinQuestion("晴", "（ ）天", "晴", "睛", 1));
        list.add(new PinyinQuestion("睛", "眼（ ）", "晴", "睛", 2));
        list.add(new PinyinQuestion("试", "考（ ）", "试", "式", 1));
        list.add(new PinyinQuestion("做", "（ ）作业", "作", "做", 2));
        // The rows for 再 and 在 use the same two characters in swapped order, both with answer 1,
        // so the correct position depends on the row and not on the character.
        list.add(new PinyinQuestion("再", "（ ）见", "再", "在", 1));
        list.add(new PinyinQuestion("在", "（ ）家里", "在", "再", 1));
        list.add(new PinyinQuestion("们", "我（ ）", "们", "门", 1));
        list.add(new PinyinQuestion("门", "大（ ）", "们", "门", 2));
        list.add(new PinyinQuestion("清", "（ ）水", "青", "清", 2));
        return list;
    }

    /**
     * 给词语写汉字：第三个字段是“字（ ）”，在空处写一个字组成词语。去掉“（ ）”后的字是
     * getCizuData 的键。
     */
    public static List<Word> getPartSix() {
        // The first field equals the text before "（ ）" in the third field, and it is the lookup
        // key into getCizuData.
        List<Word> list = new ArrayList<>();
        list.add(new Word("花", "huā", "花（ ）"));
        list.add(new Word("大", "dà", "大（ ）"));
        list.add(new Word("白", "bái", "白（ ）"));
        list.add(new Word("水", "shuǐ", "水（ ）"));
        list.add(new Word("山", "shān", "山（ ）"));
        list.add(new Word("学", "xué", "学（ ）"));
        list.add(new Word("天", "tiān", "天（ ）"));
        list.add(new Word("小", "xiǎo", "小（ ）"));
        list.add(new Word("火", "huǒ", "火（ ）"));
        list.add(new Word("木", "mù", "木（ ）"));
        return list;
    }

    /**
     * 第六部分可接受的两字词语：键是题目的字，值是以它开头的词语，用逗号连接。写出的字与键组成的
     * 词语包含在值中即为正确。
     */
    public static Map<String, String> getCizuData() {
        // A new HashMap is built on every call. Its keys match the ten first fields of getPartSix
        // exactly, so a lookup for any part-six character finds a list.
        Map<String, String> map = new HashMap<>();
        // Worked check: for 花, a written 朵 forms 花朵, which is in this list and so counts as
        // correct. A character whose pair with 花 is not listed here does not count, even if the
        // pair is a real word.
        map.put("花", "花朵,花园,花草,花瓣,花生,花开,花盆,花布,花灯,花纹,花香,花色,花样,花环,花边,花鸟");
        map.put("大", "大小,大人,大家,大地,大海,大米,大门,大山,大象,大风,大雨,大雪,大树,大学,大桥,大衣,大多,大声");
        map.put("白", "白云,白天,白色,白菜,白雪,白兔,白马,白米,白纸,白发,白鹅,白布");
        map.put("水", "水果,水田,水杯,水草,水面,水花,水牛,水鸟,水井,水池,水桶,水平,水泥,水手");
        map.put("山", "山羊,山水,山顶,山林,山洞,山坡,山谷,山村,山脚,山路,山河,山峰,山口");
        map.put("学", "学生,学习,学校,学会,学问,学字,学名,学期");
        map.put("天", "天空,天上,天气,天地,天下,天鹅,天真,天桥,天才,天天,天色,天明");
        map.put("小", "小鸟,小草,小河,小鱼,小心,小狗,小猫,小学,小路,小米,小时,小羊,小船,小兔,小树");
        map.put("火", "火车,火山,火花,火苗,火红,火光,火把,火箭,火柴,火星,火焰");
        map.put("木", "木头,木马,木板,木耳,木材,木工,木桥,木船,木瓜,木棍");
        return map;
    }
}
