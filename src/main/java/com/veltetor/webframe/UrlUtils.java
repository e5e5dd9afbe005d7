package com.veltetor.webframe;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Patterns;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;

import com.veltetor.utils.AboutUrls;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 地址栏输入与网址的处理：判断是网址还是搜索词、补全协议、拼搜索地址、取主机名和域名等。
 */
public class UrlUtils {

    /**
     * 带协议的地址，或"主机名.顶级域名[:端口][/路径]"形式、不含空白的输入。
     */
    private static final Pattern URL_LIKE = Pattern.compile(
            "^(?:[a-zA-Z][a-zA-Z0-9+.-]*://)?(?:[^\\s/?#:]+\\.)+[a-zA-Z]{2,}(?::\\d+)?(?:[/?#]\\S*)?$");
    private static final Pattern SCHEME = Pattern.compile("^[a-zA-Z][a-zA-Z0-9+.-]*:");
    /**
     * 搜索结果页地址里放搜索词的参数名。
     */
    private static final String[] KEYWORD_PARAMS = {"word", "wd", "keyword", "q", "query", "kw"};
    private static final String[] SECOND_LEVEL = {"com", "net", "org", "gov", "edu", "ac"};

    public static String fixUrl(String url) {
        if (url == null) {
            return null;
        }
        url = url.trim();
        if (url.length() == 0 || url.startsWith("about:") || url.startsWith("javascript:")
                || url.startsWith("file:") || url.startsWith("data:") || url.startsWith("content:")) {
            return url;
        }
        int colon = url.indexOf(':');
        if (colon > 0 && SCHEME.matcher(url).find()) {
            String scheme = url.substring(0, colon);
            String lower = scheme.toLowerCase(Locale.ROOT);
            String rest = url.substring(colon + 1);
            if (lower.equals("http") || lower.equals("https")) {
                // 补全缺少的斜杠，如 http:/example.com
                while (!rest.startsWith("//") && rest.startsWith("/")) {
                    rest = "/" + rest;
                }
                if (!rest.startsWith("//")) {
                    rest = "//" + rest;
                }
                return lower + ":" + rest;
            }
            if (!isUrlLike(url) || url.contains("://")) {
                return url;
            }
        }
        return "http://" + url;
    }

    public static String fromUri(Uri uri) {
        return uri == null ? null : uri.toString();
    }

    public static boolean isUrl(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        text = text.trim();
        return URLUtil.isNetworkUrl(text) || AboutUrls.isAboutUrl(text) || isUrlLike(text);
    }

    public static boolean isUrlLike(String text) {
        return !TextUtils.isEmpty(text) && (URL_LIKE.matcher(text.trim()).matches()
                || Patterns.WEB_URL.matcher(text.trim()).matches() && !text.trim().contains(" "));
    }

    public static boolean isValidUrl(String url) {
        return !TextUtils.isEmpty(url) && URLUtil.isValidUrl(url);
    }

    public static boolean isHttpUrl(String url) {
        return url != null && (URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url));
    }

    public static boolean isNetworkUrl(String url) {
        return URLUtil.isNetworkUrl(url);
    }

    /**
     * 输入应作为搜索词处理（不是网址）。
     */
    public static boolean isSearchText(String text) {
        return !TextUtils.isEmpty(text) && !isUrl(text);
    }

    public static boolean isValidKeyword(String keyword) {
        return keyword != null && TextUtils.getTrimmedLength(keyword) > 0;
    }

    /**
     * 从搜索结果页地址中取出搜索词；不是搜索结果页时返回null。
     */
    public static String getSearchKeyword(String url) {
        if (!isHttpUrl(url)) {
            return null;
        }
        try {
            Uri uri = Uri.parse(url);
            for (String name : KEYWORD_PARAMS) {
                String value = uri.getQueryParameter(name);
                if (!TextUtils.isEmpty(value)) {
                    return value;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 输入是网址（且允许按网址打开）时补全后返回，否则用搜索引擎地址（%s为搜索词）拼出搜索地址。
     */
    public static String buildSearchUrl(Context context, String text, boolean allowUrl, String engineUrl) {
        if (text == null) {
            return null;
        }
        text = text.trim();
        if (text.length() == 0) {
            return null;
        }
        if (allowUrl && isUrl(text)) {
            return fixUrl(text);
        }
        if (TextUtils.isEmpty(engineUrl)) {
            return null;
        }
        return URLUtil.composeSearchUrl(text, engineUrl, "%s");
    }

    public static String getRequestUrl(Context context, String text, boolean allowUrl, String engineUrl) {
        return buildSearchUrl(context, text, allowUrl, engineUrl);
    }

    public static String resolveUrl(Context context, String text, boolean allowUrl, String engineUrl) {
        return buildSearchUrl(context, text, allowUrl, engineUrl);
    }

    /**
     * 用于比较的地址：补全协议、主机名小写、去掉结尾的斜杠。
     */
    public static String normalizeUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        url = fixUrl(url);
        try {
            Uri uri = Uri.parse(url);
            if (uri.getHost() != null) {
                url = uri.buildUpon().authority(uri.getAuthority().toLowerCase(Locale.ROOT)).build().toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        while (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }

    /**
     * 去掉协议、"www."和结尾的斜杠，用于匹配输入。
     */
    public static String stripUrl(String url) {
        if (url == null) {
            return null;
        }
        String stripped = url;
        int schemeEnd = stripped.indexOf("://");
        if (schemeEnd > 0) {
            stripped = stripped.substring(schemeEnd + 3);
        }
        if (stripped.startsWith("www.")) {
            stripped = stripped.substring(4);
        }
        if (stripped.endsWith("/")) {
            stripped = stripped.substring(0, stripped.length() - 1);
        }
        return stripped;
    }

    /**
     * 显示用的地址：去掉http(s)协议和结尾的斜杠。
     */
    public static String displayUrl(String url) {
        if (url == null) {
            return "";
        }
        String display = url;
        if (isHttpUrl(display)) {
            display = display.substring(display.indexOf("://") + 3);
        }
        if (display.endsWith("/")) {
            display = display.substring(0, display.length() - 1);
        }
        return display;
    }

    /**
     * 没有标题时用主机名作标题。
     */
    public static String titleFromUrl(String url) {
        String host = getHost(url);
        return TextUtils.isEmpty(host) ? displayUrl(url) : host;
    }

    /**
     * 输入非空时才匹配浏览历史。
     */
    public static boolean matchesHistory(String constraint) {
        return constraint != null && TextUtils.getTrimmedLength(constraint) > 0;
    }

    public static String getHost(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        try {
            String host = Uri.parse(fixUrl(url)).getHost();
            return host == null ? "" : host.toLowerCase(Locale.ROOT);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 可注册的域名：主机名的最后两段；如 news.example.com.cn 这类二级后缀取最后三段。
     */
    public static String getDomain(String url) {
        String host = getHost(url);
        String[] parts = host.split("\\.");
        if (parts.length <= 2) {
            return host;
        }
        int keep = 2;
        String second = parts[parts.length - 2];
        if (parts[parts.length - 1].length() == 2) {
            for (String level : SECOND_LEVEL) {
                if (level.equals(second)) {
                    keep = 3;
                    break;
                }
            }
        }
        return TextUtils.join(".", Arrays.copyOfRange(parts, parts.length - keep, parts.length));
    }

    public static String encodeUrl(String url) {
        if (url == null) {
            return null;
        }
        try {
            return URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return url;
        }
    }

    public static String guessFileName(String url, String contentDisposition, String mimeType) {
        String name = URLUtil.guessFileName(url, contentDisposition, mimeType);
        try {
            return URLDecoder.decode(name, "UTF-8");
        } catch (Exception e) {
            return name;
        }
    }

    /**
     * 服务器给出的类型为空或为通用二进制时，按文件扩展名推断。
     */
    public static String guessMimeType(String mimeType, String url, String contentDisposition) {
        if (!TextUtils.isEmpty(mimeType) && !"application/octet-stream".equals(mimeType)) {
            return mimeType;
        }
        String fileName = guessFileName(url, contentDisposition, mimeType);
        int dot = fileName.lastIndexOf('.');
        if (dot >= 0) {
            String guessed = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    fileName.substring(dot + 1).toLowerCase(Locale.ROOT));
            if (guessed != null) {
                return guessed;
            }
        }
        return mimeType;
    }
}
