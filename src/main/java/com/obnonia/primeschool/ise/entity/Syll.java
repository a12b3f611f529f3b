package com.obnonia.primeschool.ise.entity;

/**
 * 评测结果中的一个音节，目前没有字段。
 */
public class Syll {
}
