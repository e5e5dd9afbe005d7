package com.veltetor.module.news.channel.city.model;

import com.veltetor.INoProGuard;

import java.util.List;

/**
 * Reply of the city list service: stat 1 is success, location is the located city, data the city list.
 */
public class CityBean implements INoProGuard {
    public int stat;
    public CityNode location;
    public List<CityNode> data;
}
