/*
 * Declares the two grade levels of the character test as an enum with no fields or methods.
 */
package com.obnonia.primeschool.constants;

/**
 * 汉字水平测试的年级，随 "EXTRA_GRADE" 在测试页面之间传递（枚举可直接序列化）。
 * 一年级从 TestXiaoxiaoleActivity 开始，题目取自 FirstGradeTestData；二年级从 TestKzryActivity
 * 开始，题目取自 SecondGradeTestData。
 */
public enum TestGradeConstant {

    FIRST_GRADE_TEST,
    SECOND_GRADE_TEST

}
