package com.veltetor.search.searchengine;

import com.veltetor.search.suggest.TextSuggestion;

/**
 * Receives the actions of a suggestion row: the arrow that copies its text into the input, and the
 * confirm button of an association row.
 */
public interface SearchEngine {

    void onSearch(String text);

    void onClickConfirmBtn(TextSuggestion suggestion);
}
