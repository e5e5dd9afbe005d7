/*
 * Models one node of a city tree read from JSON, where a node without a url acts as a group and
 * citys holds its children. Expanding splices the children into a NodeDataHelper's flat list right
 * after the node and reports the inserted range. Collapsing first collapses any expanded children,
 * then removes this node's children and reports that range.
 */
package com.veltetor.module.news.channel.city.model;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.veltetor.INoProGuard;
import com.veltetor.R;
import com.veltetor.module.news.channel.city.adapter.NodeDataHelper;
import com.veltetor.module.news.channel.city.adapter.CityViewHolder;

import java.io.Serializable;
import java.util.List;

/**
 * Title: CityNode
 * <p>
 * Description:城市列表
 *
 */
public class CityNode extends ICityNode implements INoProGuard, Serializable {
    private static final long serialVersionUID = 123456L;
    public String name;
    public int level;
    @JSONField(name = "new_type")
    public int sourceType;
    @JSONField(name = "has_comment")
    public int hasComment;
    public String url;
    public String type;
    public List<CityNode> citys;//下级城市列表

    private boolean expandStat = false;
    private boolean isLocaled = false;

    @Override
    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getType() {
        return type;
    }

    @Override
    public int getSourceType() {
        return sourceType;
    }

    @Override
    public int getHasComment() {
        return hasComment;
    }

    @Override
    public boolean isGroup() {
        // A url that is null or empty makes this node a group rather than a link.
        return TextUtils.isEmpty(url);
    }

    @Override
    public int getLevel() {
        return level;
    }

    @Override
    public List<CityNode> getChilds() {
        // An empty list is reported as null, so callers need only one check for a leaf.
        if (citys != null && !citys.isEmpty()) {
            return citys;
        }

        return null;
    }

    @Override
    public int getSpanSize() {
        return 0;
    }

    @Override
    public CityNode getParent() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.cite_item_layout;
    }

    @Override
    public void onBindViewHolder(CityViewHolder holder) {

    }

    @Override
    public boolean isExpanded() {
        return expandStat;
    }

    public boolean isLocaled() {
        return isLocaled;
    }

    public void setLocaled(boolean locaed) {
        isLocaled = locaed;
    }

    @Override
    public void expand(NodeDataHelper helper) {
        // Nodes without children never change state, so expandStat stays false for leaves.
        if (helper == null || citys == null || citys.isEmpty()) {
            return;
        }

        expandStat = true;

        int index = helper.indexOfNode(this);

        // Children go straight after this node, so a node at index 4 with 3 cities puts them at
        // positions 5 to 7.
        helper.insertNodes(index + 1, citys);
        helper.notifyRangeInserted(index + 1, citys.size());
    }

    @Override
    public void collapse(NodeDataHelper helper) {
        if (helper == null || citys == null || citys.isEmpty()) {
            return;
        }

        expandStat = false;
        // Descendants are collapsed first so that their rows leave the flat list before the
        // children themselves are removed.
        for (CityNode child : citys) {
            if (child.isExpanded()) {
                child.collapse(helper);
            }
        }
        // The index is read before removal, and because the children sit after this node, removing
        // them does not shift it.
        int index = helper.indexOfNode(this);
        helper.removeNodes(citys);
        helper.notifyRangeRemoved(index + 1, citys.size());
    }
}
