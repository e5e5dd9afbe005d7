package com.veltetor.view;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

/**
 * 网页脚本错误输出。级别0隐藏，大于0时显示收集到的错误。
 */
public class ErrorConsoleView extends TextView {

    private int level;

    public ErrorConsoleView(Context context) {
        super(context);
        setTextColor(Color.RED);
        setTextSize(12);
        setVisibility(GONE);
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
        setVisibility(level > 0 ? VISIBLE : GONE);
    }
}
