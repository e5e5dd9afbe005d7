package com.veltetor.module.news.detailpage.comment.model;

/**
 * Draft sent when the comment box closes: aid is the article's page name, content the unsent text
 * (empty clears the draft).
 */
public class CommentPostEvent {
    public String aid;
    public String content;

    public CommentPostEvent(String aid, String content) {
        this.aid = aid;
        this.content = content;
    }
}
