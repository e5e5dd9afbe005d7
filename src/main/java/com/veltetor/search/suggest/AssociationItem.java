package com.veltetor.search.suggest;

import com.veltetor.qqstore.model.QQAppBodyBO;

/**
 * One association suggestion: a title with its page, a confirm button with its own URL, two lines
 * of description, a tag and an icon, and for an app its package name.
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
    public String packageName;

    /**
     * An app suggestion ("应用") downloads from its confirm URL; its package name and icon go with
     * the download, for the install report.
     */
    public QQAppBodyBO.QQAppInfoBO convert() {
        QQAppBodyBO.QQAppInfoBO app = new QQAppBodyBO.QQAppInfoBO();
        app.appName = title;
        app.apkUrl = confirmUrl;
        app.packageName = packageName;
        app.iconUrl = iconUrl;
        return app;
    }
}
