/*
 * getCity returns the stored list itself. If a JSON entry has no city field, Gson leaves it null.
 */
package com.obnonia.primeschool.model;

import java.util.List;

/**
 * assets/city.json 中的一个省，Gson 按字段名 name、city 读取。
 */
public class Province {
    private String name;
    private List<City> city;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<City> getCity() {
        return city;
    }
}
