package com.veltetor.module.news;

import com.veltetor.webframe.Tab;

/**
 * Host of the news detail pages (the browser's Controller): its current tab is paused while the
 * pages cover it and resumed when they are all closed.
 */
public interface NewsPageHost {
    Tab getCurrentTab();
}
