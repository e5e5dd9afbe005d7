package com.veltetor.search.suggest;

import java.util.List;

/**
 * Association service reply for keyWord: stat 1 means data (suggestions) and think (sites) are valid.
 */
public class AssociationData {
    public int stat;
    public String keyWord;
    public List<AssociationItem> data;
    public List<AssociationUrl> think;
}
