package com.veltetor.search.suggest;

import com.veltetor.qqstore.model.QQAppBodyBO;

/**
 * One association suggestion: a title with its page, a confirm button with its own URL, two lines
 * of description, a tag and an icon.
 */
public class AssociationItem {
    public String title;
    public String url;
    public String confirmUrl;
    public String confirmButton;
    public String contentOne;
    public String contentTwo;
    public String tag;
    public String iconUrl;

    /**
     * An app suggestion ("应用") downloads from its confirm URL.
     */
    public QQAppBodyBO.QQAppInfoBO convert() {
        QQAppBodyBO.QQAppInfoBO app = new QQAppBodyBO.QQAppInfoBO();
        app.appName = title;
        app.apkUrl = confirmUrl;
        return app;
    }
}
