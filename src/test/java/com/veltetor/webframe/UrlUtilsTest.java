/*
 * Robolectric checks of UrlUtils, with a bare Application so the app's own startup does not run.
 * They cover completing typed addresses, telling URLs from search text, building a search URL from
 * an engine template, and reading the keyword and domain back from a URL.
 */
package com.veltetor.webframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** What the address bar does with typed text: URL or search, how a URL is completed, the search URL. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UrlUtilsTest {

    /**
     * Engine template: buildSearchUrl puts the encoded query where %s stands.
     */
    private static final String ENGINE = "http://search.example/s?wd=%s";

    @Test
    public void fixUrlCompletesTheSchemeAndLeavesOthersAlone() {
        assertEquals("http://example.com/a", UrlUtils.fixUrl(" example.com/a "));
        assertEquals("http://example.com:8080/a", UrlUtils.fixUrl("example.com:8080/a"));
        assertEquals("http://example.com", UrlUtils.fixUrl("HTTP:/example.com"));
        assertEquals("https://example.com", UrlUtils.fixUrl("https:example.com"));
        // Other schemes, such as about, ftp and mailto, pass through unchanged.
        assertEquals("about:homepage", UrlUtils.fixUrl("about:homepage"));
        assertEquals("ftp://files.example.org/x", UrlUtils.fixUrl("ftp://files.example.org/x"));
        assertEquals("mailto:me@example.com", UrlUtils.fixUrl("mailto:me@example.com"));
    }

    @Test
    public void typedTextIsAUrlOrASearch() {
        assertTrue(UrlUtils.isUrl("www.example.com/path?q=1"));
        assertTrue(UrlUtils.isUrl("https://example.com"));
        assertTrue(UrlUtils.isUrl("about:homepage"));
        assertTrue(UrlUtils.isUrl("192.168.1.1"));
        assertTrue(UrlUtils.isSearchText("hello world"));
        assertTrue(UrlUtils.isSearchText("weather"));
        // Text with spaces is a search even when it starts with a domain.
        assertTrue(UrlUtils.isSearchText("example.com is down"));
        assertFalse(UrlUtils.isSearchText(""));
    }

    @Test
    public void searchUrlIsBuiltFromTheEngineUnlessTheTextIsAUrl() {
        // The query is trimmed and form-encoded, so the inner space becomes +.
        assertEquals("http://search.example/s?wd=hello+world",
                UrlUtils.buildSearchUrl(null, " hello world ", true, ENGINE));
        // Non-ASCII text is percent-encoded as its UTF-8 bytes.
        assertEquals("http://search.example/s?wd=%E5%A4%A9%E6%B0%94",
                UrlUtils.buildSearchUrl(null, "天气", true, ENGINE));
        // With the third argument true, text that is a URL comes back fixed instead of searched;
        // with false it is searched like any other text.
        assertEquals("http://example.com", UrlUtils.buildSearchUrl(null, "example.com", true, ENGINE));
        assertEquals("http://search.example/s?wd=example.com",
                UrlUtils.buildSearchUrl(null, "example.com", false, ENGINE));
        // Blank text gives null, and so does a null engine template.
        assertNull(UrlUtils.buildSearchUrl(null, "   ", true, ENGINE));
        assertNull(UrlUtils.buildSearchUrl(null, "hello", true, null));
    }

    @Test
    public void keywordAndDomainAreReadFromTheUrl() {
        // getSearchKeyword decodes the query, turning + back into a space.
        assertEquals("hello world", UrlUtils.getSearchKeyword("http://search.example/s?wd=hello+world"));
        // A URL that is not a search gives null.
        assertNull(UrlUtils.getSearchKeyword("http://example.com/page?id=3"));
        // The domain drops subdomains and keeps the name above a two-part suffix such as com.cn,
        // lowercased.
        assertEquals("example.com.cn", UrlUtils.getDomain("http://news.example.com.cn/a"));
        assertEquals("example.com", UrlUtils.getDomain("https://a.b.Example.com/x"));
        assertEquals("http://example.com/a", UrlUtils.normalizeUrl("Example.COM/a/"));
    }
}
