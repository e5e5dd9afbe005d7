/*
 * Encodes and decodes strings by XORing bytes with key characters cycled by index, wrapped in
 * Base64 and, for the keyed methods, URL encoding. encodeWithKey XORs with the key as given, while
 * decodeWithKey XORs with the key's MD5 hex. Failures are caught and give empty or partial results
 * rather than exceptions.
 */
package com.veltetor.utils;

import android.text.TextUtils;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class XorCodec {

    public static String encodeString(String str) {
        String res = "";

        // The input is hashed before XOR, so what is encoded is its MD5 hex, not the text itself.
        String tmp = Md5Utils.md5Hex(str);

        String key = Md5Utils.md5Hex("");
        byte[] src = tmp.getBytes();
        int keylen = key.length();
        int srclen = src.length;

        byte[] result = new byte[src.length];

        for (int i = 0; i < srclen; i++) {
            int pos = i % keylen;
            int a = src[i] ^ key.charAt(pos);
            result[i] = (byte)a;
        }

        try {
            // Base64.DEFAULT inserts line breaks in long output, unlike the NO_WRAP used by the
            // keyed methods.
            res = new String(Base64.encode(result, Base64.DEFAULT), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return res;
    }

    public static String encodeWithKey(String key, String str) {
        String res = "";

        // An empty key or input returns "" at once.
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(str)) {
            return res;
        }

        byte[] src = str.getBytes();
        int keylen = key.length();
        int srclen = src.length;

        byte[] result = new byte[src.length];

        for (int i = 0; i < srclen; i++) {
            int pos = i % keylen;
            // Each byte is XORed with key.charAt(i % keylen): with a 3-character key, byte 4 uses
            // key position 1. For example 'a' (0x61) XOR 'b' (0x62) gives 0x03.
            int a = src[i] ^ key.charAt(pos);
            result[i] = (byte)a;
        }

        try {
            String res0 = new String(Base64.encode(result, Base64.NO_WRAP), "utf-8");
            // Base64 output can contain '+', '/' and '=', so it is URL-encoded to survive being
            // sent as a parameter.
            res = URLEncoder.encode(res0, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return res;
    }

    public static String decodeWithKey(String key, String str) {
        String res = "";

        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(str)) {
            return res;
        }

        String stmp = "";

        try {
            // The input is URL-decoded twice before Base64 decoding. Any exception leaves stmp as
            // "", which yields an empty result.
            String res0 = URLDecoder.decode(str.replaceAll("", ""), "utf-8");
            String res1 = URLDecoder.decode(res0.replaceAll("", ""), "utf-8");
            stmp = new String(Base64.decode(res1, Base64.NO_WRAP), "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Here the XOR key is the MD5 hex of the given key, not the raw key that encodeWithKey
        // uses.
        String skey = Md5Utils.md5Hex(key);
        byte[] src = stmp.getBytes();
        int keylen = skey.length();
        int srclen = src.length;

        byte[] result = new byte[src.length];

        for (int i = 0; i < srclen; i++) {
            int pos = i % keylen;
            int a = src[i] ^ skey.charAt(pos);
            result[i] = (byte)a;
        }

        try {
            res = new String(result, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return res;
    }

    public static String decodeString(String str) {
        return decodeWithKey("", str);
    }

    /**
     * True only for a non-empty string whose every character lies in 0x20..0x7E: "a b" passes,
     * while "a\n" fails at the newline.
     */
    public static boolean isPrintableAscii(String str) {
        boolean res = false;

        if (TextUtils.isEmpty(str)) {
            return false;
        }

        for (int i = 0, len = str.length(); i < len; i++) {
            char a = str.charAt(i);
            if (a > (char)0x1f && a < (char)0x7f) {
                res = true;
            } else {
                res = false;
                break;
            }
        }

        return res;
    }
}
