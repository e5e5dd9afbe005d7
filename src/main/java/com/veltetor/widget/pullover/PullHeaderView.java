package com.veltetor.widget.pullover;

import android.content.Context;

/**
 * 下拉容器顶部的提示：继续下拉返回正文
 */
public class PullHeaderView extends PullHintView {

    public PullHeaderView(Context context) {
        super(context, "下拉返回正文");
    }
}
