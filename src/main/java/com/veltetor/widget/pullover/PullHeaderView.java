package com.veltetor.widget.pullover;

import android.content.Context;

/**
 * A PullHintView preset with one fixed line of hint text.
 */
public class PullHeaderView extends PullHintView {

    public PullHeaderView(Context context) {
        super(context, "下拉返回正文");
    }
}
