// Stand-in for the COS XML SDK's StringUtils (com.tencent.cos.xml.utils), which no registry serves.
package com.tencent.cos.xml.utils;

public class StringUtils {
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
