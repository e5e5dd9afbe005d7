package com.veltetor.module.news.channel.city.adapter;

/**
 * 城市树的显示方式：SHOW_ALL 为全部展开，点击分组也作为选择
 */
public enum TreeRecyclerViewType {
    SHOW_ALL
}
