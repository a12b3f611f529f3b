/*
 * Computes the MD5 digest of a string and returns it as lowercase hex, two characters per byte, so
 * each result is 32 characters.
 */
package com.obnonia.primeschool.view.activity;

import java.security.MessageDigest;

public class Md5Util {

    private static final String[] hexDigIts = {"0", "1", "2", "3", "4", "5", "6",
            "7", "8", "9", "a", "b", "c", "d", "e", "f"};

    /**
     * A null or empty charset name encodes the text with the platform default charset; otherwise
     * the named charset is used. On an exception the method returns whatever resultString held at
     * that point.
     */
    public static String MD5Encode(String origin, String charsetname) {
        String resultString = null;
        try {
            resultString = new String(origin);
            MessageDigest md = MessageDigest.getInstance("MD5");
            if (charsetname == null || "".equals(charsetname))
                resultString = byteArrayToHexString(md.digest(resultString
                        .getBytes()));
            else
                resultString = byteArrayToHexString(md.digest(resultString
                        .getBytes(charsetname)));
        } catch (Exception exception) {
        }
        return resultString;
    }

    public static String byteArrayToHexString(byte[] b) {
        StringBuffer resultSb = new StringBuffer();
        for (int i = 0; i < b.length; i++) {
            resultSb.append(byteToHexString(b[i]));
        }
        return resultSb.toString();
    }

    public static String byteToHexString(byte b) {
        // Java bytes are signed. Adding 256 maps negative values into 0..255, so -1 becomes 255,
        // which gives "ff".
        int n = b;
        if (n < 0)
            n = 256 + n;
        // Splits the value into its high and low four bits; 10 gives 0 and 10, which prints as
        // "0a".
        int d1 = n / 16;
        int d2 = n % 16;
        return hexDigIts[d1] + hexDigIts[d2];
    }
}
