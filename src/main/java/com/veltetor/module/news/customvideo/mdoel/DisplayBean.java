package com.veltetor.module.news.customvideo.mdoel;

import com.veltetor.INoProGuard;

/**
 * 列表项的 display 字段（客户端不读取其内容）
 */
public class DisplayBean implements INoProGuard {
}
