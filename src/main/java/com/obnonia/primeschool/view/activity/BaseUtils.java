/*
 * A single null-safe emptiness check. For example, null and "  " are empty, while the Integer 0 is
 * not, because its toString is "0".
 */
package com.obnonia.primeschool.view.activity;

/**
 * 通用的小工具方法
 */
public class BaseUtils {

    /**
     * null、空串或只有空白的字符串都算空；其它对象按 toString() 判断。
     */
    public static boolean isEmpty(Object value) {
        return value == null || value.toString().trim().length() == 0;
    }
}
