package com.veltetor.module.news.detailpage.comment.model;

/**
 * 发表评论的返回，comment 为刚发表的评论
 */
public class CommentReportBean extends BaseCommentBean {
    public NewsCommentModel comment;
}
