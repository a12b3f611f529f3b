/*
 * Static input checks for sign-up and login fields. Each returns false for null instead of
 * throwing, and the two patterns are compiled once and reused.
 */
package com.obnonia.primeschool.utils;

import java.util.regex.Pattern;

/**
 * 输入校验。
 */
public class StringUtil {
    /** 中国大陆手机号：1 开头，第二位 3-9，共 11 位数字 */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    /** 用户名：字母开头，仅字母或数字，不少于 5 位 */
    private static final Pattern USER_NAME = Pattern.compile("^[a-zA-Z][a-zA-Z0-9]{4,}$");
    /**
     * Measured with length(), so any five chars pass. No other content rules are applied.
     */
    private static final int PASSWORD_MIN_LENGTH = 5;

    public static boolean isMobileNO(String number) {
        return number != null && MOBILE.matcher(number).matches();
    }

    public static boolean isValidUserName(String userName) {
        return userName != null && USER_NAME.matcher(userName).matches();
    }

    public static boolean isValidPassword(String password) {
        return password != null && password.length() >= PASSWORD_MIN_LENGTH;
    }
}
