package com.veltetor.module.news.detailpage.comment.model;

import com.veltetor.INoProGuard;

/**
 * Common reply of the comment service: code "200" is success, "000001" means the key expired;
 * keystat 0 means the key must be renewed.
 */
public class BaseCommentBean implements INoProGuard {
    public String code;
    public String msg;
    public int keystat;
}
