package com.veltetor.module.news.channel.city.adapter;

/**
 * SHOW_ALL expands every group of the city tree, and a click on a group also selects it.
 */
public enum TreeRecyclerViewType {
    SHOW_ALL
}
