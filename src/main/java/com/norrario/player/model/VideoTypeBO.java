/*
 * Serializable named group of VideoItemBO entries. The constructor creates the list empty, and
 * getItems returns that same list, so callers add items through it.
 */
package com.norrario.player.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VideoTypeBO implements Serializable {
    private String name;

    private List<VideoItemBO> items;

    public VideoTypeBO() {
        this.items = new ArrayList<VideoItemBO>();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<VideoItemBO> getItems() {
        return items;
    }
}
