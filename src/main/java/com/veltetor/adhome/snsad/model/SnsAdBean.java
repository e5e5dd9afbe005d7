package com.veltetor.adhome.snsad.model;

import com.veltetor.INoProGuard;

import java.util.List;

/**
 * 头条联盟广告接口的返回：status_code 为 20000 时 ads 有效
 */
public class SnsAdBean implements INoProGuard {
    public int status_code;
    public List<SnsAdModel> ads;
}
