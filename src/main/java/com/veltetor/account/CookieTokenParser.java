/*
 * Decodes a URL-encoded cookie string as UTF-8 and returns capture group 2 of the first regex
 * match in it, or null when decoding fails or nothing matches.
 */
package com.veltetor.account;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CookieTokenParser {
    public static String extractToken(String cookie) {
        String token = null;
        String cookieStr = null;
        try {
            // If UTF-8 decoding throws, cookieStr stays null, so matching is skipped and null is
            // returned; decoding also turns '+' into spaces.
            cookieStr = URLDecoder.decode(cookie, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // ignore
        }

        if (null != cookieStr) {
            Pattern pattern = Pattern.compile("");
            Matcher matcher = pattern.matcher(cookieStr);
            if (matcher.find()) {
                token = matcher.group(2);
            }
        }

        return token;
    }
}
