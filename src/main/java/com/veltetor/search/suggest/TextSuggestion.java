/*
 * Plain data holder implementing Suggestion from public fields, with several accessors aliasing
 * others: the keyword is the title, the description is the subtitle, the tag is the label, the
 * input URL is the URL, and the text is the search text.
 */
package com.veltetor.search.suggest;

import android.text.TextUtils;

public class TextSuggestion implements Suggestion {
    public int type;
    public String title;
    public String subtitle;
    public String url;
    public String label;
    public String packageName;
    public String extra;

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getSubtitle() {
        return subtitle;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public String getSearchText() {
        // Empty or null subtitles fall back to the title, so a row with only a title still
        // searches something.
        return TextUtils.isEmpty(subtitle) ? title : subtitle;
    }

    @Override
    public String getKeyword() {
        return getTitle();
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public String getDescription() {
        return getSubtitle();
    }

    @Override
    public String getText() {
        return getSearchText();
    }

    @Override
    public String getTag() {
        return getLabel();
    }

    public String getExtra() {
        return extra;
    }

    public String getInputUrl() {
        return getUrl();
    }
}
