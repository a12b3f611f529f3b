/*
 * Both fields have getters only, so instances carry values loaded from the server rather than
 * values set in code.
 */
package com.obnonia.primeschool.model;

import cn.bmob.v3.BmobObject;

/**
 * Bmob key/value row of settings read from the server, e.g. key "read_lesson_url".
 */
public class DataDictionary extends BmobObject {
    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
