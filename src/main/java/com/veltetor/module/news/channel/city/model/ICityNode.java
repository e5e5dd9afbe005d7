/*
 * Declares what the city list needs from a tree node: display data, whether it is a group, its
 * level, children and parent, the layout to inflate, view binding, and expanding or collapsing
 * itself inside a NodeDataHelper.
 */
package com.veltetor.module.news.channel.city.model;

import com.veltetor.module.news.channel.city.adapter.NodeDataHelper;
import com.veltetor.module.news.channel.city.adapter.CityViewHolder;

import java.io.Serializable;
import java.util.List;

/**
 * Description:城市列表
 */
public abstract class ICityNode<T extends ICityNode> implements Serializable {
    private static final long serialVersionUID = 123456L;

    public abstract String getName();

    public abstract String getUrl();

    public abstract String getType();

    public abstract int getSourceType();

    public abstract int getHasComment();

    public abstract boolean isGroup();

    public abstract int getLevel();

    /**
     * The type parameter lets an implementation return children and a parent of its own node type.
     */
    public abstract List<T> getChilds();

    public abstract int getSpanSize();

    public abstract T getParent();

    public abstract int getLayoutId();

    public abstract void onBindViewHolder(CityViewHolder holder);

    public abstract boolean isExpanded();

    public abstract void expand(NodeDataHelper<T> helper);

    public abstract void collapse(NodeDataHelper helper);
}
