/*
 * Holds a recommendation response: integer status and error code plus a QQAppBodyBO payload.
 */
package com.veltetor.download.ui;

import com.veltetor.INoProGuard;
import com.veltetor.qqstore.model.QQAppBodyBO;

public class DownloadRecommendInfo implements INoProGuard {

    public int stat, errorCode;
    public QQAppBodyBO data;

}
