/*
 * getArea returns the stored list itself, so changes a caller makes to it also change this City;
 * area has no setter.
 */
package com.obnonia.primeschool.model;

import java.util.List;

/**
 * assets/city.json 中的一个市，Gson 按字段名 name、area 读取；area 为区县名称。
 */
public class City {
    private String name;
    private List<String> area;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<String> getArea() {
        return area;
    }
}
