package com.veltetor.module.news.customvideo.mdoel;

import com.veltetor.INoProGuard;

/**
 * 列表项的 attr 字段（客户端不读取其内容）
 */
public class AttrBean implements INoProGuard {
}
