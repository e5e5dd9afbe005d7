package com.veltetor.search.suggest;

/**
 * A site the association service offers for the typed words.
 */
public class AssociationUrl {
    public String title;
    public String url;
}
