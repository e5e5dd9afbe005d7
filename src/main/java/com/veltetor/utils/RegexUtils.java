/*
 * Regex helpers that pull a capture group out of text and strip punctuation and symbol characters
 * from search text.
 */
package com.veltetor.utils;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 正则表达式的工具类
 *
 */
public class RegexUtils {

    /**
     * 从原string中抽取出符合正则匹配的子串.
     * 
     * @param stringToSearch
     *            原string
     * @param pattern
     *            正则表达式
     * @return null表示匹配不成功
     */
    public static String extractRegexGroup(String stringToSearch, String pattern) {
        String result = null;

        // A null or empty text or pattern gives null without compiling anything.
        if (stringToSearch == null || pattern == null || stringToSearch.length() < 1 || pattern.length() < 1) {
            return null;
        }

        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(stringToSearch);

        // Each match overwrites result, so group 1 of the last match is returned. The pattern must
        // define group 1, or group(1) throws.
        while (m.find()) {
            result = m.group(1);
        }

        return result;
    }

    /**
     * 过滤搜索文字中标点符号
     */
    public static String stripPunctuation(String key) {
        try {
            if (TextUtils.isEmpty(key)) {
                return "";
            }
            // Removes Unicode punctuation plus the listed ASCII and full-width symbols; for
            // example, "a,b$c" becomes "abc".
            String pattern = "[\\p{P}+~$`^=|<>～｀＄＾＋＝｜＜＞￥×]";
            key = key.replaceAll(pattern, "");
            return key;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

}
