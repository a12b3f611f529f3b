/*
 * Builds a random ordering of 0 to totalCount - 1 by drawing at random and redrawing any value
 * already taken; a totalCount of 0 or less gives an empty list.
 */
package com.obnonia.primeschool.utils;

import java.util.ArrayList;
import java.util.List;

public class RandomUtil {
    public static List<Integer> getRandom(int totalCount) {
        List<Integer> list = new ArrayList<Integer>();
        for (int i = 0; i < totalCount; i++) {
            // A repeated value decrements i so the draw is retried. A value is appended only once
            // the scan reaches the last element with no match, e.g. with [2, 0] a draw of 0 is
            // retried and a draw of 1 gives [2, 0, 1].
            int a = (int) (Math.random() * totalCount);
            if (list.size() != 0) {
                for(int j=0;j<list.size();j++){
                    // 已存在则重新取值
                    if(list.get(j)==a){
                        i--;
                        break;
                    }
                    if(j==(list.size()-1)){
                        list.add(a);
                        System.out.println("2获取的值为"+list.get(j+1));
                        break;
                    }
                }
            } else {
                list.add(a);
                System.out.println("1获取的值为" + a);
            }

        }
        return list;
    }
}
