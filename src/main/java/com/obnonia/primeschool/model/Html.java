/*
 * Only content has a getter; name cannot be read through this class and is the field a page is
 * looked up by.
 */
package com.obnonia.primeschool.model;

import cn.bmob.v3.BmobObject;

/**
 * Bmob row holding an HTML page by name, e.g. the help page "suggest_399_0203".
 */
public class Html extends BmobObject {
    private String name;
    private String content;

    public String getContent() {
        return content;
    }
}
