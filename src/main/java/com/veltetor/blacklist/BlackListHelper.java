/*
 * Keeps one lazily created instance that holds a whitelist read from an asset file and a set of
 * URLs that a remote service has flagged. queryBlackUrl skips empty and whitelisted URLs, sends
 * the encoded URL to the query endpoint, and on a positive status adds the raw URL to blackList
 * and notifies the callback. isBlackUrl then answers from that set alone, with no network call.
 * whiteList is filled on a background thread by loadWhiteList and is only touched under the
 * instance lock, so lookups can run while it loads.
 */
package com.veltetor.blacklist;

import android.content.Context;
import android.text.TextUtils;

import com.veltetor.utils.AboutUrls;
import com.veltetor.utils.BackgroundExecutor;
import com.veltetor.utils.Logger;
import com.veltetor.webframe.UrlUtils;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.okhttp.manager.callback.HttpCallback;
import com.okhttp.manager.HttpManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * 黑名单过滤
 */

public class BlackListHelper {

    /**
     * Created on the first getInstance call; reset drops it, so the next call starts with empty
     * lists and no callback.
     */
    private static BlackListHelper instance;

    /**
     * Must be set before a query response arrives, because onSuccess skips both recording the URL
     * and notifying when this is null.
     */
    private BlackListCallback callback;
    /**
     * Hosts, domains or whole URLs, matched by exact string equality; duplicates are kept if the
     * asset repeats a line.
     */
    private ArrayList<String> whiteList = new ArrayList<>();
     /**
      * Holds URLs exactly as they were passed to queryBlackUrl, before encoding.
      */
     public HashSet<String> blackList = new HashSet<>();

    public static BlackListHelper getInstance(){
        if (instance == null){
            instance = new BlackListHelper();
        }
        return instance;
    }

    public static void reset(){
        instance = null;
    }

    /**
     * Checks three ways before computing the domain: the URL's host, the whole URL, and the
     * about-URL test; the domain lookup runs only when those fail. Lookups made before
     * loadWhiteList finishes see only the lines read so far.
     */
    private synchronized boolean isInWhiteList(String url) {
        boolean isWhite = false;
        String host = UrlUtils.getHost(url);
        if (whiteList.contains(host) || whiteList.contains(url) || AboutUrls.isAboutUrl(url)) {
            isWhite = true;
            Logger.warn("wb", "1匹配到白名单不执行url:" + url);
        } else {
            String domain = UrlUtils.getDomain(url);
            if (whiteList.contains(domain)) {
                isWhite = true;
                Logger.warn("wb", "2匹配到白名单不执行url:" + url);
            }
        }
        return isWhite;
    }


    public void setCallback(BlackListCallback callback){
        this.callback = callback;
    }

    /**
     * 查询url是否被监控
     */
    public void queryBlackUrl(final String originalUrl){

        if(TextUtils.isEmpty(originalUrl)) {
            return ;
        }

        final String url = originalUrl ;

        // Whitelisted URLs never reach the network, so they can never enter blackList.
        if(isInWhiteList(url)) {
            return ;
        }

        String encode = UrlUtils.encodeUrl(url);
        Logger.warn("wb", "encode url:" + encode);

        // The server receives the encoded form, but the unencoded url is what gets stored on
        // success.
        HttpParams params = new HttpParams("url",encode);
        HttpManager.request("http://blacklist.example/query_mobile.php", params, new HttpCallback<BlackUrlResponse>() {

            @Override
            public void onSuccess(Response<BlackUrlResponse> response) {
                super.onSuccess(response);
                BlackUrlResponse blackUrlResponse = response.body();
                // All three conditions are needed: a parsed body, a registered callback and a true
                // status.
                if (blackUrlResponse != null && callback != null && blackUrlResponse.isStatus()) {
                    blackList.add(url);
                    callback.onBlackListUpdated();
                }
            }
        });
    }

    public boolean isBlackUrl(String url){
        if(TextUtils.isEmpty(url) || url.length() < 1) {
            return false;
        }
        else if(blackList.contains(url)) {
            return true ;
        }
        else if(blackList.contains(url+"/"))
            return true ;
        else if(blackList.contains(url.substring(0, url.length() - 1))) {
            return true ;
        }
        return false ;
    }

    /**
     * Returns at once and reads the asset on BackgroundExecutor, appending one entry per line.
     * Calling it again appends the same lines a second time.
     */
    public void loadWhiteList(final Context context){

        Logger.verbose("mxz", "BlackListHelper readWhiteList - OptimizedFixedThreadPool submit : ");
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                InputStream input = null;
                BufferedReader reader = null;
                try{
                    input = context.getResources().getAssets().open("data/white_sites");
                    reader = new BufferedReader(new InputStreamReader(input));
                    String line = null;
                    while ((line = reader.readLine()) != null){
                        // Each line takes the lock separately, so isInWhiteList can run between
                        // lines instead of waiting for the whole file.
                        synchronized (BlackListHelper.this) {
                            whiteList.add(line);
                        }
                    }
                }catch (IOException e){
                    e.printStackTrace();
                }finally {
                    // Runs whether or not reading failed, so the asset stream is released after a
                    // partial read as well.
                    try {
                        if (reader != null){
                            reader.close();
                        }
                        if (input != null){
                            input.close();
                        }
                    }catch (IOException e){
                        e.printStackTrace();
                    }
                }
            }
        });

    }



    /**
     * Notified once for each URL the service flags, after that URL has been added to blackList.
     */
    public interface BlackListCallback{

        void onBlackListUpdated();

    }
}
