package com.veltetor.widget.pullover;

import android.content.Context;

/**
 * A PullHintView preset with one fixed line of hint text.
 */
public class PullFootView extends PullHintView {

    public PullFootView(Context context) {
        super(context, "上拉查看评论");
    }
}
