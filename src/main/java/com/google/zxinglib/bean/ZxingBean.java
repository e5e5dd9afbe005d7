/*
 * Holds the plug-in info response: a nested Data object with the download URL and the MD5 string,
 * reached through getData.
 */
package com.google.zxinglib.bean;

/**
 * Answer of the plug-in info request: {"data":{"downLoadUrl","md5"}}
 */
public class ZxingBean {
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {
        private String downLoadUrl;
        private String md5;

        public String getDownLoadUrl() {
            return downLoadUrl;
        }

        public void setDownLoadUrl(String downLoadUrl) {
            this.downLoadUrl = downLoadUrl;
        }

        public String getMd5() {
            return md5;
        }

        public void setMd5(String md5) {
            this.md5 = md5;
        }
    }

    @Override
    public String toString() {
        // Works when data is absent, printing both fields as null instead of failing.
        return "ZxingBean{downLoadUrl=" + (data != null ? data.downLoadUrl : null)
                + ", md5=" + (data != null ? data.md5 : null) + "}";
    }
}
