/*
 * Pairs an item string with a matches string. Both are set at construction and can be replaced by
 * setters. The class does no checking or parsing of either value.
 */
package com.obnonia.primeschool.model;

public class DisappearItem {
    private String itemStr;
    private String matchesStr;

    public DisappearItem(String itemStr, String matchesStr) {
        this.itemStr = itemStr;
        this.matchesStr = matchesStr;
    }


    public String getItemStr() {
        return itemStr;
    }

    public void setItemStr(String itemStr) {
        this.itemStr = itemStr;
    }

    public String getMatchesStr() {
        return matchesStr;
    }

    public void setMatchesStr(String matchesStr) {
        this.matchesStr = matchesStr;
    }
}
