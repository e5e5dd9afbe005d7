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
 * Address-bar input and URLs: URL or search words, scheme completion, search URLs, host and
 * domain.
 */
public class UrlUtils {

	/**
	 * A URL with a scheme, or input without blanks of the form host.tld[:port][/path].
	 */
	private static final Pattern URL_LIKE = Pattern.compile(
			"^(?:[a-zA-Z][a-zA-Z0-9+.-]*://)?(?:[^\\s/?#:]+\\.)+[a-zA-Z]{2,}(?::\\d+)?(?:[/?#]\\S*)?$");
	private static final Pattern SCHEME = Pattern.compile("^[a-zA-Z][a-zA-Z0-9+.-]*:");
	/**
	 * Query parameters that carry the search words in a results page's URL.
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
				// missing slashes, as in http:/example.com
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

	public static boolean isSearchText(String text) {
		return !TextUtils.isEmpty(text) && !isUrl(text);
	}

	public static boolean isValidKeyword(String keyword) {
		return keyword != null && TextUtils.getTrimmedLength(keyword) > 0;
	}

	/**
	 * Null when the URL is no search results page.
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
	 * Input that is a URL (and allowed as one) comes back completed; other input goes into the
	 * engine URL in place of %s.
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
	 * For comparing: scheme completed, host in lower case, no trailing slash.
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
	 * Without scheme, "www." and trailing slash, for matching input.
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
	 * For display: without http(s) and trailing slash.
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
	 * The title for a page that has none.
	 */
	public static String titleFromUrl(String url) {
		String host = getHost(url);
		return TextUtils.isEmpty(host) ? displayUrl(url) : host;
	}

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
	 * The registrable domain: the host's last two labels, or three under a second-level suffix such
	 * as news.example.com.cn; an IP address host is returned whole.
	 */
	public static String getDomain(String url) {
		String host = getHost(url);
		String[] parts = host.split("\\.");
		if (parts.length <= 2 || Patterns.IP_ADDRESS.matcher(host).matches()) {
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
	 * An empty or generic binary type from the server is guessed from the file extension.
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
