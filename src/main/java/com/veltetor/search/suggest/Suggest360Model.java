package com.veltetor.search.suggest;

import java.util.List;

/**
 * Reply of the 360 suggest service: the query it answers and the suggested words.
 */
public class Suggest360Model {
    public String query;
    public List<Word> result;

    public static class Word {
        public String word;
    }
}
