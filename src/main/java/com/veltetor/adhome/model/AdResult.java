/*
 * Gives two kinds of results one common base type: NewsResult carries a title with separate top
 * and feed news lists, and AdRuleResult wraps one parsed AdRuleBean. Each only stores what its
 * constructor receives.
 */
package com.veltetor.adhome.model;

import com.veltetor.homepages.dftoutiao.model.DfToutiaoNewsItem;

import java.util.List;

public class AdResult {
    public static class NewsResult extends AdResult {
        public String title;

        public List<DfToutiaoNewsItem> topNews;

        public List<DfToutiaoNewsItem> feedNews;

        public NewsResult(String title, List<DfToutiaoNewsItem> topNews, List<DfToutiaoNewsItem> feedNews) {
            this.title = title;
            this.topNews = topNews;
            this.feedNews = feedNews;
        }
    }

    public static class AdRuleResult extends AdResult {
        public AdRuleBean rule;

        public AdRuleResult(AdRuleBean rule) {
            this.rule = rule;
        }
    }
}
