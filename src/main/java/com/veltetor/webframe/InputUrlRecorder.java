package com.veltetor.webframe;

import android.content.Context;

import com.veltetor.search.suggest.TextSuggestion;
import com.veltetor.utils.RecentUrls;

/**
 * 记录在地址栏输入并打开的网址，计入最近使用的网址。
 */
public class InputUrlRecorder {

    private static InputUrlRecorder instance;

    public static InputUrlRecorder getInstance(Context context) {
        if (instance == null) {
            instance = new InputUrlRecorder();
        }
        return instance;
    }

    public void record(TextSuggestion record) {
        if (record != null) {
            RecentUrls.addUrl(record.url);
        }
    }
}
