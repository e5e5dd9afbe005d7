package com.veltetor.module.news.channel.city.model;

import com.veltetor.INoProGuard;

import java.util.List;

/**
 * 城市列表接口的返回：stat 为 1 成功，location 为定位城市，data 为城市列表
 */
public class CityBean implements INoProGuard {
    public int stat;
    public CityNode location;
    public List<CityNode> data;
}
