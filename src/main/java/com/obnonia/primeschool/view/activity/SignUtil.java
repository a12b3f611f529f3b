/*
 * Builds a request signature by sorting parameters by key, joining each non-empty one except
 * "sign" as key=value with '&', appending appKey, and MD5-hashing the result with the utf8
 * charset.
 */
package com.obnonia.primeschool.view.activity;

import java.util.Map;
import java.util.TreeMap;

public class SignUtil {

    private static String charset = "utf8";

    public static String getSign(Map<String, Object> paramMap, String appKey) {
        if (paramMap == null) {
            return null;
        }
        // 按键名排序，拼接非空参数（跳过sign）
        Map<String, Object> map = new TreeMap<>(paramMap);
        StringBuilder sb = new StringBuilder();
        map.forEach((k, v) -> {
                    if (!"sign".equals(k) &&
                            !BaseUtils.isEmpty(v)) {
                        sb.append(String.format("%s=%s&",k,v));
                    }
                }
        );
        // 去掉末尾的&后拼接appKey
        String signData = (sb.length() > 0 ? sb.substring(0, sb.length() - 1) : "") + appKey;
        return Md5Util.MD5Encode(signData, charset);
    }

}
