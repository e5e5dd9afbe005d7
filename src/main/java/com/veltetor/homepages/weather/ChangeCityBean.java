/*
 * Serializable carrier for a city change (source location, city id, pinyin), parsed from JSON and
 * sent as a broadcast extra.
 */
package com.veltetor.homepages.weather;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;

public class ChangeCityBean implements Serializable {
    private static final long serialVersionUID = 123456L;

    public String fromLocation;
    public String cityId;
    public String pinyin;

    /**
     * Returns null, after printing the stack trace, when fastjson cannot parse the input.
     */
    public static ChangeCityBean parse(String jsonStr) {
        try {
            return JSON.parseObject(jsonStr, ChangeCityBean.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public String toString() {
        return "ChangeCityBean{" +
                "fromLocation='" + fromLocation + '\'' +
                ", cityId='" + cityId + '\'' +
                ", pinyin='" + pinyin + '\'' +
                '}';
    }
}
