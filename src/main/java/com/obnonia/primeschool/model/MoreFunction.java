/*
 * Immutable value object: all three fields are final and set once by the constructor. type is a
 * plain int with no range check, so any value is accepted.
 */
package com.obnonia.primeschool.model;

/**
 * “更多功能”页的一个格子：图标、标题，以及点击时分派用的类型。
 */
public class MoreFunction {
    private final int iconResId;
    private final String title;
    private final int type;

    public MoreFunction(int iconResId, String title, int type) {
        this.iconResId = iconResId;
        this.title = title;
        this.type = type;
    }

    public int getIconResId() {
        return iconResId;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }
}
