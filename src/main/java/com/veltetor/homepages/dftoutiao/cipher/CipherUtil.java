/*
 * Supplies the character-level arithmetic behind CipherCodec. toCodeList turns a control string
 * into small integers, and reverseTail and padToSameLength prepare the operand strings. Four
 * BigInteger builders turn the per-character sum, absolute difference, AND or XOR into a hex
 * number of at least sixteen digits. Four matching string helpers apply the same operations by
 * cycling the shorter string, writing uppercase hex pairs through toHexPair. No state is kept;
 * each method works only on its arguments.
 */
package com.veltetor.homepages.dftoutiao.cipher;

import android.text.TextUtils;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

public class CipherUtil {

    static List<Integer> toCodeList(String code){
        List<Integer> codes = new ArrayList<Integer>();
        if(!TextUtils.isEmpty(code)){
            char[] chars = code.toCharArray();
            for(int i = 0; i < chars.length; ++i){
                char c = chars[i];
                // The first two characters map to c % 8, raised to at least 3, giving 3 to 7; the
                // rest map to c % 4, giving 0 to 3. For example, 'a' (97) first gives 1, raised to
                // 3, and a later 'X' (88) gives 0.
                if(i < 2){
                    int j = c % 8;
                    if(j <= 3){
                        j = 3;
                    }
                    codes.add(j);
                }else{
                    codes.add(c % 4);
                }
            }
        }

        return codes;
    }

    static String reverseTail(String origin, int len){
        if(TextUtils.isEmpty(origin)){
            return "";
        }
        // len must not exceed the length of origin, or substring throws. For example, abcdefgh
        // with 3 gives hgf, and a len of 0 gives an empty string.
        String tail = origin.substring(origin.length() - len, origin.length());
        StringBuilder sb = new StringBuilder();
        for(int i = tail.length(); i > 0; --i){
            if(i > 0){
                String c = tail.substring(i - 1, i);
                sb.append(c);
            }
        }
        return sb.toString();
    }

    // Splits both strings into characters and pads the shorter one by repeating its own characters
    static List<List<String>> padToSameLength(String f, String s){
        List<List<String>> result = new ArrayList<List<String>>();
        // Either input empty gives an empty list, which each BigInteger builder turns into null.
        if(TextUtils.isEmpty(f) || TextUtils.isEmpty(s)){
            return result;
        }
        List<String> chars1 = new ArrayList<String>();
        List<String> chars2 = new ArrayList<String>();
        List<String> padding = new ArrayList<String>();
        for(int i = 0; i < f.length(); ++i){
            chars1.add(f.substring(i, i + 1));
        }
        for(int i = 0; i < s.length(); ++i){
            chars2.add(s.substring(i, i + 1));
        }

        // padding holds two copies of the shorter list, so the longer input may be at most three
        // times as long before get runs past it. For example, abcde with xy pads the second list
        // to xyxyx.
        int diff = chars1.size() - chars2.size();
        if(diff > 0){
            padding.addAll(chars2);
            padding.addAll(chars2);
            for (int i = 0; i < diff; ++i){
                chars2.add(padding.get(i));
            }
        }else if(diff < 0){
            padding.addAll(chars1);
            padding.addAll(chars1);
            diff = 0 - diff;
            for (int i = 0; i < diff; ++i){
                chars1.add(padding.get(i));
            }
        }

        result.add(chars1);
        result.add(chars2);
        return result;
    }

    static BigInteger addToBigInteger(String f, String s){
        BigInteger bi = null;
        List<List<String>> items = padToSameLength(f, s);
        if(items != null && items.size() != 0){
            List<String> first = items.get(0);
            List<String> second = items.get(1);
            StringBuilder sb = new StringBuilder();
            for(int i = 0; i < first.size(); ++i){
                char c1 = first.get(i).toCharArray()[0];
                char c2 = second.get(i).toCharArray()[0];
                // Each pair contributes its sum in hex, with a leading zero below 0x10; sums above
                // 0xff take three digits. For example, ab with ab gives c2c4, and the loop below
                // then appends six 00 pairs.
                String s1 = Integer.toHexString(c1 + c2);
                if(s1.length() < 2){
                    sb.append("0");
                }
                sb.append(Integer.toHexString(c2 + c1));
            }
            // Inputs under eight characters are right-padded with 00 pairs, which multiplies the
            // value by 256 for each missing character.
            if(first.size() < 8){
                for (int i = 0; i < 8 - first.size(); ++i){
                    sb.append("00");
                }
            }
            bi = new BigInteger(sb.toString(), 16);
        }

        return bi;
    }

    static BigInteger diffToBigInteger(String f, String s){
        BigInteger bi = null;
        List<List<String>> items = padToSameLength(f, s);
        if(items != null && items.size() != 0){
            List<String> first = items.get(0);
            List<String> second = items.get(1);
            StringBuilder sb = new StringBuilder();
            for(int i = 0; i < first.size(); ++i){
                char c1 = first.get(i).toCharArray()[0];
                char c2 = second.get(i).toCharArray()[0];
                // Taking the absolute difference means swapping f and s gives the same number;
                // equal characters give 00.
                int c = c1 - c2;
                if(c < 0){
                    c = 0 - c;
                }
                String s1 = Integer.toHexString(c);
                if(s1.length() < 2){
                    sb.append("0");
                }
                sb.append(Integer.toHexString(c));
            }
            if(first.size() < 8){
                for (int i = 0; i < 8 - first.size(); ++i){
                    sb.append("00");
                }
            }
            bi = new BigInteger(sb.toString(), 16);
        }

        return bi;
    }

    static BigInteger andToBigInteger(String f, String s){
        BigInteger bi = null;
        List<List<String>> items = padToSameLength(f, s);
        if(items != null && items.size() != 0){
            List<String> first = items.get(0);
            List<String> second = items.get(1);
            StringBuilder sb = new StringBuilder();
            for(int i = 0; i < first.size(); ++i){
                char c1 = first.get(i).toCharArray()[0];
                char c2 = second.get(i).toCharArray()[0];
                // The bitwise AND of each pair, for example 'a' (0x61) and 'b' (0x62) give 60; the
                // hex is lowercase, which BigInteger parses the same way.
                String s1 = Integer.toHexString(c1 & c2);
                if(s1.length() < 2){
                    sb.append("0");
                }
                sb.append(Integer.toHexString(c2 & c1));
            }
            if(first.size() < 8){
                for (int i = 0; i < 8 - first.size(); ++i){
                    sb.append("00");
                }
            }
            bi = new BigInteger(sb.toString(), 16);
        }

        return bi;
    }

    static BigInteger xorToBigInteger(String f, String s){
        BigInteger bi = null;
        List<List<String>> items = padToSameLength(f, s);

        if(items != null && items.size() != 0){
            List<String> first = items.get(0);
            List<String> second = items.get(1);
            StringBuilder sb = new StringBuilder();
            for(int i = 0; i < first.size(); ++i){
                char c1 = first.get(i).toCharArray()[0];
                char c2 = second.get(i).toCharArray()[0];
                // Equal characters give 00; for example, 'a' XOR 'b' gives 03.
                char xor = (char)(c1 ^ c2);
                String s1 = Integer.toHexString(xor);
                if(s1.length() < 2){
                    sb.append("0");
                }
                sb.append(Integer.toHexString(c2 ^ c1));
            }
            if(first.size() < 8){
                for (int i = 0; i < 8 - first.size(); ++i){
                    sb.append("00");
                }
            }
            bi = new BigInteger(sb.toString(), 16);
        }

        return bi;
    }

    // The shorter string is cycled over the longer one; each result is written as hex
    public static String xorStrings(String f, String s){
        String result = "";
        // Either input empty returns an empty string.
        if(!TextUtils.isEmpty(f) && !TextUtils.isEmpty(s)){
            char[] cf = f.toCharArray();
            char[] cs = s.toCharArray();
            int f_size = cf.length;
            int s_size = cs.length;
            StringBuilder sb = new StringBuilder();
            // The loop walks the longer f while j wraps over s, so for values under 0x100 the
            // output has two hex digits per character of the longer input. For example, ab with a
            // gives 0003.
            if(f_size >= s_size){
                for(int i = 0, j = 0; i < f_size; ++i, ++j){
                    if(j == s_size){
                        j = 0;
                    }
                    char c = (char)(cf[i] ^ cs[j]);
                    sb.append(toHexPair(c));
                }
            }else{
                // This is the mirror case: j walks the longer s while i wraps back to 0 at the end
                // of f.
                for(int i = 0, j = 0; j < s_size; ++i, ++j){
                    if(i == f_size){
                        i = 0;
                    }
                    char c = (char)(cf[i] ^ cs[j]);
                    sb.append(toHexPair(c));
                }
            }
            result = sb.toString();
        }
        return result;
    }

    public static String addStrings(String f, String s){
        String result = "";
        if(!TextUtils.isEmpty(f) && !TextUtils.isEmpty(s)){
            char[] cf = f.toCharArray();
            char[] cs = s.toCharArray();
            int f_size = cf.length;
            int s_size = cs.length;
            StringBuilder sb = new StringBuilder();
            if(f_size >= s_size){
                for(int i = 0, j = 0; i < f_size; ++i, ++j){
                    if(j == s_size){
                        j = 0;
                    }
                    // Sums are kept as int, so ab with a gives C2C3, and a sum above 0xff writes
                    // three digits.
                    int c = cf[i] + cs[j];
                    sb.append(toHexPair(c));
                }
            }else{
                for(int i = 0, j = 0; j < s_size; ++i, ++j){
                    if(i == f_size){
                        i = 0;
                    }
                    int c = cf[i] + cs[j];
                    sb.append(toHexPair(c));
                }
            }
            result = sb.toString();
        }
        return result;
    }

    public static String diffStrings(String f, String s){
        String result = "";
        if(!TextUtils.isEmpty(f) && !TextUtils.isEmpty(s)){
            char[] cf = f.toCharArray();
            char[] cs = s.toCharArray();
            int f_size = cf.length;
            int s_size = cs.length;
            StringBuilder sb = new StringBuilder();
            if(f_size >= s_size){
                for(int i = 0, j = 0; i < f_size; ++i, ++j){
                    if(j == s_size){
                        j = 0;
                    }
                    int c = cf[i] - cs[j];
                    // Taking the absolute difference means b with a gives 01 in either order.
                    if(c < 0){
                        c = 0 - c;
                    }
                    sb.append(toHexPair(c));
                }
            }else{
                for(int i = 0, j = 0; j < s_size; ++i, ++j){
                    if(i == f_size){
                        i = 0;
                    }
                    int c = cf[i] - cs[j];
                    if(c < 0){
                        c = 0 - c;
                    }
                    sb.append(toHexPair(c));
                }
            }
            result = sb.toString();
        }
        return result;
    }

    public static String andStrings(String f, String s){
        String result = "";
        if(!TextUtils.isEmpty(f) && !TextUtils.isEmpty(s)){
            char[] cf = f.toCharArray();
            char[] cs = s.toCharArray();
            int f_size = cf.length;
            int s_size = cs.length;
            StringBuilder sb = new StringBuilder();
            if(f_size >= s_size){
                for(int i = 0, j = 0; i < f_size; ++i, ++j){
                    if(j == s_size){
                        j = 0;
                    }
                    // For example, 'a' (0x61) AND 'b' (0x62) gives 0x60, written 60.
                    char c = (char)(cf[i] & cs[j]);
                    sb.append(toHexPair(c));
                }
            }else{
                for(int i = 0, j = 0; j < s_size; ++i, ++j){
                    if(i == f_size){
                        i = 0;
                    }
                    char c = (char)(cf[i] & cs[j]);
                    sb.append(toHexPair(c));
                }
            }
            result = sb.toString();
        }
        return result;
    }

    public static String toHexPair(int b){
        String s = Integer.toHexString(b);
        // Single digits are padded to two and the result is uppercased, so 10 gives 0A; values of
        // 0x100 or more keep three or more digits.
        if(s.length() == 1){
            s = "0" + s;
        }
        return s.toUpperCase();
    }
}
