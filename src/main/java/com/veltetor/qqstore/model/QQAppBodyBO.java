package com.veltetor.qqstore.model;

import com.veltetor.INoProGuard;

import java.util.ArrayList;

/**
 * App list returned by the app store service.
 */
public class QQAppBodyBO implements INoProGuard {

    public ArrayList<QQAppInfoBO> appList;

    /**
     * One app: download URL, name, icon, size, package, version, download count, and the business id
     * and original package info for reports. Kept as JSON in the description of its download record.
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
