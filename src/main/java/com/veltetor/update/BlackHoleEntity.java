/*
 * Data holder for a black-hole version check: request status, status code, version string and a
 * list-membership flag.
 */
package com.veltetor.update;

import com.veltetor.INoProGuard;

/**
 * 黑洞版本检测实体类
 */
public class BlackHoleEntity implements INoProGuard {
    public boolean status;// 请求状态
    public int statusCode;// 状态码
    public String blackHoleVersion;// 黑洞版本
    public boolean isInBlackHoleList;// 是否在黑洞版本列表中
}
