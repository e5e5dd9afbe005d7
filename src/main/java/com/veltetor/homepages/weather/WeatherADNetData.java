package com.veltetor.homepages.weather;

/**
 * Operating ads from the ad server: stat 0 means there is none. Each slot carries one ad in data.
 */
public class WeatherADNetData {

    public int stat;
    public AdSlot weather;
    public AdSlot menuAd;
    public AdSlot login;
    public AdSlot duiba;

    public static class AdSlot {
        public AdData data;
    }

    public static class AdData {
        public String img;
        public String url;
        public String adtype;
        public String title;
    }
}
