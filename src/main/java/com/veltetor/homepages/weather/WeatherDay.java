/*
 * Serializable value holder for one day of weather: temperatures, icon ids, text descriptions and,
 * in the full form, the calendar date and weekday.
 */
package com.veltetor.homepages.weather;

import com.veltetor.INoProGuard;

import java.io.Serializable;

public class WeatherDay implements INoProGuard, Serializable {
    /**
     * A fixed value keeps earlier serialized instances readable as long as the field layout stays
     * compatible.
     */
    private static final long serialVersionUID = 123456L;
    public int img;
    public int imgNight;
    public int tempHigh;
    public int tempLow;
    public String weather;
    public String wind;

    public int year;
    public int month;
    public int day;
    public String week;
    public String shortWea;

    /**
     * Sets only the description, the temperature range and the day icon. The date, wind, night
     * icon and short text keep their defaults of zero or null.
     */
    public WeatherDay(String weather, int tempLow, int tempHigh, int img){
        this.weather = weather;
        this.tempLow = tempLow;
        this.tempHigh = tempHigh;
        this.img = img;
    }

    public WeatherDay(int tempLow,int tempHigh,int img, int year, int month, int day, String week, String weather, String wind, int imgNight, String shortWea){
        this.tempLow = tempLow;
        this.tempHigh = tempHigh;
        this.img = img;
        this.year = year;
        this.month = month;
        this.day = day;
        this.week = week;
        this.weather = weather;
        this.wind = wind;
        this.imgNight = imgNight;
        this.shortWea = shortWea;
    }

    public WeatherDay(){}
}
