/*
 * Splits a URL once, at construction, into its query parameters, the part before the query, and
 * the last path segment without its extension, and serves these through getters. A separate static
 * helper turns a dotted version string into a zero-padded digit string.
 */
package com.veltetor.homepages.dftoutiao;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class UrlParser {
    /**
     * Filled only by parseParams. A repeated key keeps its last value, and nothing is URL-decoded.
     */
    private Map<String, String> params = new HashMap<String, String>();
    private String url;
    private String baseUrl;
    private String pageName;

    public UrlParser(String url){
        this.url = url;
        // Parsing runs eagerly, so the getters never see unparsed state; a null url throws here.
        this.parse();
    }

    private void parse(){
        this.parseParams();
        this.baseUrl = this.extractBaseUrl();
        this.pageName = this.extractPageName();
    }

    public String getParam(String key){
        if(params.containsKey(key)){
            return params.get(key);
        }
        // A missing key reads as an empty string, the same as a key given with an empty value.
        return "";
    }

    public String getBaseUrl(){
        return this.baseUrl;
    }

    public String getPageName(){
        return this.pageName;
    }

    private void parseParams(){
        int index = url.indexOf("?");
        // Parameters are read only when '?' appears after index 0. Everything after it is split on
        // '&', including any '#' fragment, which stays in the last value.
        if(index > 0){
            String param = url.substring(index + 1);
            String[] params = param.split("&");
            if(params != null && params.length > 0){
                for (String p : params){
                    // Pieces with no '=' or a leading '=' are dropped. Splitting with limit 2
                    // keeps any later '=' in the value, so a=b=c maps a to b=c.
                    if(p.indexOf("=") > 0){
                        String[] kv = p.split("=", 2);
                        if(kv.length >= 2){
                            this.params.put(kv[0], kv[1]);
                        }else if(kv.length == 1){
                            this.params.put(kv[0], "");
                        }
                    }
                }
            }
        }
    }

    // File name of the path without its extension
    private String extractPageName(){
        String s = extractBaseUrl();
        // For a base ending in /a/index.html, the last segment is index.html and the cut below
        // gives index; a base ending in a slash gives an empty name.
        int i = s.lastIndexOf("/");
        if(s.length() > i){
            if(i >= 0){
                s = s.substring(i + 1);
            }

            i = s.indexOf(".");
            // Only a dot after the first character cuts, so .hidden stays whole and a.b.c becomes
            // a.
            if(i > 0){
                s = s.substring(0, i);
            }
        }
        return s;
    }

    private String extractBaseUrl(){
        int i = url.indexOf("?");
        if(i > 0){
            return url.substring(0, i);
        }else{
            return url;
        }
    }

    // Joins the dot-separated parts, each padded with zeros to at least two digits
    public static String normalizeVersion(String version){
        if(TextUtils.isEmpty(version)) return "";
        String re = "";
        String[] items = version.split("\\.");
        if(items != null && items.length > 0){
            for (String item : items){
                // For example, 1.2.10 becomes 010210. Parts of two or more digits pass unchanged,
                // and an empty part between dots becomes 00.
                while(item.length() < 2){
                    item = "0" + item;
                }
                re = re + item;
            }
        }

        return re;
    }
}
