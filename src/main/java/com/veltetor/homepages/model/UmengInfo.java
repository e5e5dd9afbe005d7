package com.veltetor.homepages.model;

/**
 * Where a tile sits for event reports: the block name and the tile's row and column.
 */
public class UmengInfo {
    public String name;
    public int row;
    public int col;

    public UmengInfo(String name, int row, int col) {
        this.name = name;
        this.row = row;
        this.col = col;
    }
}
