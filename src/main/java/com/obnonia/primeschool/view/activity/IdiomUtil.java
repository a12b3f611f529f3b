/*
 * Checks whether an idiom appears in the bundled asset text file idiom.all, which it reads line by
 * line as UTF-8.
 */
package com.obnonia.primeschool.view.activity;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

class IdiomUtil {

    public static boolean contains(Context context, String idiom) {

        try {
            InputStream inputStream = context.getAssets().open("idiom.all");
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream, StandardCharsets.UTF_8);
            BufferedReader br = new BufferedReader(inputStreamReader);
            String line;
            StringBuilder builder = new StringBuilder();
            while ((line = br.readLine()) != null) {
                Log.e("AAA", "line =  " + line);
                // A match inside a single line returns at once. Otherwise the line is kept so the
                // joined text can be searched after the loop.
                if (line.contains(idiom)) {
                    br.close();
                    inputStream.close();
                    return true;
                }
                builder.append(line);
            }
            // Lines are joined without separators, so an idiom whose characters are split across a
            // line break still matches here. A read failure is printed and the method returns
            // false.
            if (builder.toString().contains(idiom)) {
                br.close();
                inputStream.close();
                return true;
            }
            br.close();
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }
}
