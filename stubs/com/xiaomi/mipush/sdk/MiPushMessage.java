package com.xiaomi.mipush.sdk;

/**
 * Stand-in for the Xiaomi push SDK's message: its content text.
 */
public class MiPushMessage {

    private final String content;

    public MiPushMessage(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
