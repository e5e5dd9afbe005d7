/*
 * String helpers: a random alphanumeric generator and a null-to-empty conversion.
 */
package com.veltetor.utils;

/**
 * 主要用于String(字符，字串)处理的工具类
 */
public class StringUtils {

    /**
     * 生成随机字符串
     */
    public static final String randomString(int length){
        // Zero or negative lengths give "" instead of failing when the array is allocated.
        if (length < 1) {
            return "";
        }
        char[] randBuffer = new char[length];
        for (int i=0; i<randBuffer.length; i++) {
            // Picks uppercase, lowercase or digit with 1/3 chance each, then a character in that
            // group, so each digit (1/30) is likelier than each letter (1/78).
            int randWhichUpperLower = (int) (3 * Math.random());
            if (randWhichUpperLower == 0) {
                randBuffer[i] = (char) (65 + (int) (Math.random() * 26));// A-Z
            } else if(randWhichUpperLower == 1){
                randBuffer[i] = (char) (97 + (int) (Math.random() * 26));// a-z
            } else {
                randBuffer[i] = (char) (48 + (int) (Math.random() * 10));// 0-9
            }
        }
        return new String(randBuffer);
    }

    /**
     * 判断一个字符串是否为null，是的话转换成空字符串
     */
    public static String nullToEmpty(String s){
        return s == null ? "" : s;
    }
}
