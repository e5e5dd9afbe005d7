package com.veltetor.push.model;

import com.veltetor.INoProGuard;

/**
 * 透传推送的内容：通知 id、标题、正文和点击后打开的地址
 */
public class PushContent implements INoProGuard {
    public int id;
    public String title;
    public String content;
    public String url;
}
