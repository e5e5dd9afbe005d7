package com.veltetor.widget.pullover;

import android.content.Context;

/**
 * 上拉容器底部的提示：继续上拉查看评论
 */
public class PullFootView extends PullHintView {

    public PullFootView(Context context) {
        super(context, "上拉查看评论");
    }
}
