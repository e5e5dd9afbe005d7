package com.veltetor.module.news;

import com.veltetor.webframe.Tab;

/**
 * 新闻详情页的宿主（浏览器的 Controller）：详情页盖住当前标签页时暂停它，全部关闭后恢复。
 */
public interface NewsPageHost {
    Tab getCurrentTab();
}
