package com.veltetor.module.news.detailpage.comment.model;

/**
 * 评论框关闭时发出的草稿：aid 为文章页面名，content 为未发送的内容（空为清除草稿）
 */
public class CommentPostEvent {
    public String aid;
    public String content;

    public CommentPostEvent(String aid, String content) {
        this.aid = aid;
        this.content = content;
    }
}
