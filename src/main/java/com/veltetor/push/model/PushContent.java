/*
 * Pushed message fields; id doubles as notification id, url as the tap target.
 */
package com.veltetor.push.model;

import com.veltetor.INoProGuard;

public class PushContent implements INoProGuard {
    public int id;
    public String title;
    public String content;
    public String url;
}
