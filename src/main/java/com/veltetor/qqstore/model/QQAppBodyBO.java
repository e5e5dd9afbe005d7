package com.veltetor.qqstore.model;

import com.veltetor.INoProGuard;

import java.util.ArrayList;

/**
 * 应用商店接口返回的应用列表
 */
public class QQAppBodyBO implements INoProGuard {

    public ArrayList<QQAppInfoBO> appList;

    /**
     * 一个应用：下载地址、名称、图标、大小、包名、版本、下载次数，以及上报用的业务 id 和原包信息。
     * 以 JSON 存在下载记录的 description 中。
     */
    public static class QQAppInfoBO implements INoProGuard {
        public String apkUrl;
        public String appName;
        public String iconUrl;
        public String fileSize;
        public String packageName;
        public int versionCode;
        public long totalDownloadTimes;
        public String businessId;
        public String originalUrl;
        public boolean replaceSuccess;
        public boolean isOriginFile;
        public boolean replaceTag;
    }
}
