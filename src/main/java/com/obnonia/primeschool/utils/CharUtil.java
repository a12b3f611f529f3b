/*
 * Turns characters into hex code point strings and builds drawable field names and audio file
 * names from them. It also has a byte copy helper and a random index helper. getDrawableId and
 * getFileName both go through getUNICODEBytes(char), so resource names and audio names share one
 * unpadded lowercase hex form.
 */
package com.obnonia.primeschool.utils;

import android.text.TextUtils;

import java.lang.reflect.Field;

/**
 * Description: 字符与文件名工具类
 */
public class CharUtil {
    //把字符串逐个字符写入字节数组，末尾补 0，返回写入的字符数
    public static int convert2byte(String s, byte[] b) {
        // Each char is cast to byte, keeping only its low 8 bits. b needs room for s.length() + 1
        // entries or writing the terminating zero throws; for example, "ab" writes 97, 98, 0 and
        // returns 2.
        int i;
        for (i = 0; i < s.length(); i++) {
            b[i] = (byte) s.charAt(i);
        }
        b[s.length()] = '\0';
        return i;
    }

    /**
     * 获取白描图资源 id
     * @param character 肯定是单字
     */
    public static int getDrawableId(String character) {

        // Only the first character is used: for "A" the code is "41", and the field looked up is
        // tracing_picture_41 in R's nested drawable class.
        String   code     = CharUtil.getUNICODEBytes(character.charAt(0));
        Class    drawable = null;
        Class[]  classes  = null;
        Class    r        = null;
        Class    c        = null;
        int      id       = -1;

        try {
            r = Class.forName("com.obnonia.primeschool.R");
            classes = r.getDeclaredClasses();
            for (int i = 0; i < classes.length; i++) {
                c = classes[i];
                if (c.getSimpleName().equals("drawable")) {
                    drawable = c;
                    break;
                }
            }

            if (drawable == null) {//是否为 drawable 类
                return -1;
            }

            try {
                Field   f             = drawable.getField("tracing_picture_" + code);
                // The field is static, so the receiver is null; any reflection failure leaves id
                // at -1.
                id = f.getInt(null);   // 根据字段反射得到的数字
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        } catch (ClassNotFoundException e1) {
            e1.printStackTrace();
        }
        return id;  // 返回反射取得的id值
    }

    /**
     * 获取 0~len 中的一个随机数
     *
     * @param len 不包括 len
     */
    public static int getRandomInt(int len) {
        // Math.random is below 1, so for a positive len the result runs from 0 to len - 1; with
        // len 0 the offset 0 equals len and -1 is returned.
        int offset = (int) (Math.random() * len);
        return offset == len ? len - 1 : offset;
    }

    //获取文件名
    public static String getFileName(String character, String format) {
        // The last character picks the default suffix only when format is empty: "A1" gives
        // audio_41_one_1.mp3 and "A" gives audio_41_one.mp3, while a non-empty format x turns
        // either into audio_41_x.mp3.
        if (character.endsWith("1")) {
            StringBuilder stringBuilder = new StringBuilder("audio_");
            stringBuilder.append(getUNICODEBytes(character.charAt(0)));
            if (!TextUtils.isEmpty(format)) {
                stringBuilder.append("_").append(format);
            } else {
                stringBuilder.append("_one_1");
            }
            stringBuilder.append(".mp3");
            return stringBuilder.toString();
        } else if (character.endsWith("2")) {
            StringBuilder stringBuilder = new StringBuilder("audio_");
            stringBuilder.append(getUNICODEBytes(character.charAt(0)));
            if (!TextUtils.isEmpty(format)) {
                stringBuilder.append("_").append(format);
            } else {
                stringBuilder.append("_one_2");
            }
            stringBuilder.append(".mp3");
            return stringBuilder.toString();
        } else {
            StringBuilder stringBuilder = new StringBuilder("audio_");
            stringBuilder.append(getUNICODEBytes(character.charAt(0)));
            if (!TextUtils.isEmpty(format)) {
                stringBuilder.append("_").append(format);
            } else {
                stringBuilder.append("_one");
            }
            stringBuilder.append(".mp3");
            return stringBuilder.toString();
        }
    }

    public static String getUNICODEBytes(char ch) {
        // No zero padding is added, so 'A' gives "41" while a common CJK character gives four
        // digits.
        return Integer.toHexString(ch);
    }

    public static String getUNICODEBytes(String str) {
        // Codes are joined with no separator. Null or empty input returns null rather than an
        // empty string.
        if (str == null || str.length() == 0) {
            return null;
        }
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < str.length(); i++) {
            buffer.append(getUNICODEBytes(str.charAt(i)));
        }
        return buffer.toString();
    }
}
