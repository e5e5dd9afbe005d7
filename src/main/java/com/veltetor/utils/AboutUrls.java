/*
 * Recognizes a fixed set of about: pages by cutting off any query string and looking the rest up
 * in a static table, and checks whether a tab's current URL appears in its WebView history. The
 * three URL checks share that table and the same query-cutting step; getAboutPageId returns the
 * page's id, and the two boolean checks only test membership.
 */
package com.veltetor.utils;

import android.text.TextUtils;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;

import com.veltetor.webframe.Tab;

import java.util.HashMap;
import java.util.Map;

/**
 * 关于浏览器相关网页的支持类
 */
public class AboutUrls {
    
    /**
     * Maps each recognized about: address to a nonzero id, so getAboutPageId can use 0 to mean
     * "not an about page".
     */
    private static final Map<String, Integer> ABOUT_PAGE_IDS = new HashMap<String, Integer>();
    static {
        ABOUT_PAGE_IDS.put("about:blank", 1);
        ABOUT_PAGE_IDS.put("about:homepage", 2);
        ABOUT_PAGE_IDS.put("about:version", 3);
        ABOUT_PAGE_IDS.put("about:buildconfig", 4);
    }
    
    /**
     * 检测地址，返回关于浏览器支持页面的id，不是则返回0
     */
    public static int getAboutPageId(String url) {
        if (!TextUtils.isEmpty(url)) {
            //去掉查询字串
            int i = url.indexOf('?');
            // Example: "about:version?x=1" becomes "about:version" and maps to 3; a string without
            // '?' is kept whole.
            url = url.substring(0, (i == -1) ? url.length() : i);
        }
        // Null or empty input skips the cutting step and is not in the table (HashMap accepts null
        // as a lookup key), so the result is 0.
        if (!ABOUT_PAGE_IDS.containsKey(url)) {
            return 0;
        } else {
            return ABOUT_PAGE_IDS.get(url);
        }
    }
    
    /**
     * 判断是否是非about地址
     */
    public static boolean isNotAboutUrl(String url){
    	if(url!=null){
    		int i = url.indexOf('?');
            url = url.substring(0, (i == -1) ? url.length() : i);
    	}
    	return !ABOUT_PAGE_IDS.containsKey(url);
    }
    
    /**
     * 判断是否是about地址。
     */
    public static boolean isAboutUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        } else {
            int i = url.indexOf('?');
            url = url.substring(0, (i == -1) ? url.length() : i);
            return ABOUT_PAGE_IDS.containsKey(url);
        }
    }
    /**
     * 判断标签页的地址是否存在于其历史记录中
     * @param tab 标签页
     */
    public static boolean containsHistoryUrl(Tab tab){
    	boolean flag = false;
    	if(tab != null){
    		WebView webView = tab.getWebView();
    		String url = tab.getUrl();
    		if(!TextUtils.isEmpty(url)){
    			// Compares against a copy of the back/forward list by exact string match, so URLs
    			// that differ only in their query count as different.
    			WebBackForwardList listHistory = webView.copyBackForwardList();
    			int listSize = listHistory.getSize();
    			for(int i=0;i<listSize;i++){
    				String hisUrls = listHistory.getItemAtIndex(i).getUrl();
    				if(TextUtils.equals(url, hisUrls)){
    					flag = true;
    					break;
    				}
    			}
    		}
    	}
    	return flag;
    }
}
