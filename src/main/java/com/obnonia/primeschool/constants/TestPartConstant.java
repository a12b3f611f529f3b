/*
 * Lists six test parts, each pairing a fixed numeric id from 1 to 6 with a display name, both
 * exposed through read-only getters.
 */
package com.obnonia.primeschool.constants;

public enum TestPartConstant {

    PART_ONE(1, "第一部分"),
    PART_TWO(2, "第二部分"),
    PART_THREE(3, "第三部分"),
    PART_FOUR(4, "第四部分"),
    PART_FIVE(5, "第五部分"),
    PART_SIX(6, "第六部分");

    private final int id;
    private final String name;

    TestPartConstant(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

}
