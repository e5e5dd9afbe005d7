package com.veltetor.module.news.detailpage.comment.model;

/**
 * Reply of a comment post; comment is the comment just posted.
 */
public class CommentReportBean extends BaseCommentBean {
    public NewsCommentModel comment;
}
