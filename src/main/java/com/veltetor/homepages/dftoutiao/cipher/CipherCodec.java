/*
 * Derives a short MD5 key from a code string and uses it to fold several string parts into one
 * hashed value. decodeCipher reads an eight-character field and a control tail from the code and
 * turns the tail into small integers with CipherUtil.toCodeList. It then combines two slices of
 * the field into a BigInteger with one of four character operations, and hashes a salted string
 * built from that number and the code. encodeParts decodes the same tail to pick the matching
 * operation, calls decodeCipher once for the key, and chains the parts through CipherUtil string
 * operations and Md5Utils.
 */
package com.veltetor.homepages.dftoutiao.cipher;

import android.text.TextUtils;

import com.veltetor.utils.Md5Utils;

import java.math.BigInteger;
import java.util.List;

public class CipherCodec {

    // Derives a salted MD5 key from the code; its tail chooses the lengths and the operation
    public static String decodeCipher(String code) {
        // The code needs at least 13 characters, or the substring or get calls below throw.
        // Indexes 0 and 9 are skipped, 1 to 8 form kf, and the tail from index 10 must yield three
        // entries.
        if (TextUtils.isEmpty(code)) return "";
        BigInteger r = new BigInteger("0");
        String kf = code.substring(1, 9);
        String kc = code.substring(10);

        List<Integer> codes = CipherUtil.toCodeList(kc);
        if (codes != null && codes.size() != 0) {

            // toCodeList keeps the first two values within 3 to 7, so both slices stay inside the
            // eight-character kf. For example, tail aeX gives [3, 5, 0]: v is the first three
            // characters, w is the last five reversed, and they are combined with AND.
            String v = kf.substring(0, codes.get(0));
            String w = CipherUtil.reverseTail(kf, codes.get(1));

            if(TextUtils.isEmpty(w)) return "";
            // The third value is a char modulo 4, so exactly one of the four cases runs and
            // replaces r.
            switch (codes.get(2)) {
                case 0:
                    r = CipherUtil.andToBigInteger(v, w);
                    break;
                case 1:
                    r = CipherUtil.addToBigInteger(v, w);
                    break;
                case 2:
                    r = CipherUtil.xorToBigInteger(v, w);
                    break;
                case 3:
                    r = CipherUtil.diffToBigInteger(v, w);
                    break;
            }
            if (r == null) {
                return "";
            }

            // r is appended in decimal, followed by the whole original code.
            String c = "SALT_PLACEHOLDER" + r + code;
            return Md5Utils.md5Short(c);
        } else {
            return "";
        }
    }

    // Folds the parts together with the operation chosen by the code, hashing after each step
    public static String encodeParts(String code, String... ps) {
        String v = "";
        if (TextUtils.isEmpty(code)) return v;
        String kc = code.substring(10);
        List<Integer> codes = CipherUtil.toCodeList(kc);
        if (codes != null && codes.size() != 0) {
            // This index matches the operation that decodeCipher picks from the same tail.
            int n = codes.get(2);
            String origin = decodeCipher(code);
            switch (n) {
                case 0: {
                    // The first non-empty part is taken as it is. Each later part is combined with
                    // the running value, that result is combined with the key, and the whole is
                    // hashed, so parts p1 and p2 give md5Short(op(op(p1, p2), key)). A single part
                    // comes back unchanged, and no parts give an empty string.
                    for (String s : ps) {
                        if (v.length() > 0) {
                            String xN = CipherUtil.andStrings(v, s);
                            v = Md5Utils.md5Short(CipherUtil.andStrings(xN, origin));
                        } else {
                            v = v + s;
                        }
                    }
                    break;
                }
                case 1: {
                    for (String s : ps) {
                        if (v.length() > 0) {
                            String xN = CipherUtil.addStrings(v, s);
                            v = Md5Utils.md5Short(CipherUtil.addStrings(xN, origin));
                        } else {
                            v = v + s;
                        }
                    }
                    break;
                }
                case 2: {
                    for (String s : ps) {
                        // This case tests for emptiness the other way round but keeps the same
                        // order as the other cases.
                        if (v.length() < 1) {
                            v = v + s;
                        } else {
                            String xN = CipherUtil.xorStrings(v, s);
                            v = Md5Utils.md5Short(CipherUtil.xorStrings(xN, origin));
                        }
                    }
                    break;
                }
                case 3: {
                    for (String s : ps) {
                        if (v.length() > 0) {
                            String xN = CipherUtil.diffStrings(v, s);
                            v = Md5Utils.md5Short(CipherUtil.diffStrings(xN, origin));
                        } else {
                            v = v + s;
                        }
                    }
                    break;
                }
            }
        } else {
            return "";
        }
        return v;
    }
}
