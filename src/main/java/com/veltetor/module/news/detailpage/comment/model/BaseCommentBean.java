package com.veltetor.module.news.detailpage.comment.model;

import com.veltetor.INoProGuard;

/**
 * 评论接口的公共返回：code 为 "200" 成功，"000001" 表示 key 失效；keystat 为 0 时需要更新 key
 */
public class BaseCommentBean implements INoProGuard {
    public String code;
    public String msg;
    public int keystat;
}
