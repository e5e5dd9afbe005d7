/*
 * Builds form parameters for the comment service and sends them through HttpManager: the list
 * fetch goes through request with a caller tag, while liking and posting go through post. All
 * three calls start from buildParams, so every request carries the article url, the aid derived
 * from it and the caller's key, and each call then adds its own fields. Results come back only
 * through the given HttpCallback, typed per call, and nothing is stored between calls.
 */
package com.veltetor.module.news.detailpage.comment;

import com.veltetor.account.model.UserInfo;
import com.veltetor.homepages.dftoutiao.UrlParser;
import com.veltetor.module.news.detailpage.comment.model.BaseCommentBean;
import com.veltetor.module.news.detailpage.comment.model.CommentReportBean;
import com.veltetor.module.news.detailpage.comment.model.NewsCommentBean;
import com.veltetor.module.news.detailpage.comment.model.NewsCommentModel;
import com.lzy.okgo.model.HttpParams;
import com.okhttp.manager.HttpManager;
import com.okhttp.manager.callback.HttpCallback;

/**
 * News comment service: fetch, like and post comments. An article is known by its page name, aid.
 */
public class CommentReporter {
    private static final String COMMENT_LIST_URL = "http://comment.news.example/comment/list";
    private static final String COMMENT_DING_URL = "http://comment.news.example/comment/ding";
    private static final String COMMENT_POST_URL = "http://comment.news.example/comment/post";

    /**
     * endKey is "0" for the first page, then the endkey the previous page returned; idx is the idx of
     * the previous page's last comment.
     */
    public static void fetchComments(String url, String key, String endKey, int idx, String tag,
                                     HttpCallback<NewsCommentBean> callback) {
        HttpParams params = buildParams(url, key);
        params.put("endkey", endKey);
        params.put("idx", idx);
        // Only the list fetch passes a tag to HttpManager; the like and post calls send none.
        HttpManager.request(COMMENT_LIST_URL, params, callback, tag);
    }

    public static void postDing(String url, String key, NewsCommentModel model, UserInfo userInfo,
                                HttpCallback<BaseCommentBean> callback) {
        // The liked comment is named by its idx on the article; model and userInfo must be
        // non-null, or this throws before anything is sent.
        HttpParams params = buildParams(url, key);
        params.put("idx", model.idx);
        params.put("userid", userInfo.uid);
        params.put("passid", userInfo.passId);
        HttpManager.post(COMMENT_DING_URL, params, callback);
    }

    public static void postComment(String url, String key, String content, UserInfo userInfo,
                                   HttpCallback<CommentReportBean> callback) {
        // The post sends the user's name and avatar along with uid and passId.
        HttpParams params = buildParams(url, key);
        params.put("content", content);
        params.put("userid", userInfo.uid);
        params.put("username", userInfo.nickname);
        params.put("userpic", userInfo.avatarUrl);
        params.put("passid", userInfo.passId);
        HttpManager.post(COMMENT_POST_URL, params, callback);
    }

    /**
     * aid is the page name UrlParser extracts from url, so url must be the article page the
     * comments belong to.
     */
    private static HttpParams buildParams(String url, String key) {
        HttpParams params = new HttpParams();
        params.put("url", url);
        params.put("aid", new UrlParser(url).getPageName());
        params.put("key", key);
        return params;
    }
}
