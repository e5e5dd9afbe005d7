/*
 * Maps a JSON response into a status, an error code, a version and a list of WakeBean entries.
 * Each entry holds a type, a timeSpace value and an openStatus. Both classes override toString, so
 * a whole response, list included, prints as one readable string.
 */
package com.veltetor.adhome.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.veltetor.INoProGuard;

import java.util.List;

public class WakeControlBean implements INoProGuard {

    @JSONField(name = "stat")
    public int stat;

    @JSONField(name = "errorCode")
    public int errorCode;

    @JSONField(name = "version")
    public int version;

    /**
     * Filled from the JSON key "data". The outer toString prints each entry through
     * WakeBean.toString.
     */
    @JSONField(name = "data")
    public List<WakeBean> mWakeBeenList;

    @Override
    public String toString() {
        return "WakeControlBean{" +
                "stat=" + stat +
                ", errorCode=" + errorCode +
                ", version=" + version +
                ", mWakeBeenList=" + mWakeBeenList +
                '}';
    }

    /**
     * 拉起对象
     */
    public static class WakeBean implements INoProGuard {
        @JSONField(name = "type")
        public String type;

        @JSONField(name = "timeSpace")
        public int timeSpace;

        @JSONField(name = "openStatus")
        public int openStatus;

        @Override
        public String toString() {
            return "WakeBean{" +
                    "type='" + type + '\'' +
                    ", timeSpace=" + timeSpace +
                    ", openStatus=" + openStatus +
                    '}';
        }
    }
}
