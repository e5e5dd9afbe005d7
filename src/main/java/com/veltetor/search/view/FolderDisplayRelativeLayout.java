package com.veltetor.search.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 地址输入页中打开的收藏夹目录栏
 */
public class FolderDisplayRelativeLayout extends RelativeLayout {

    public FolderDisplayRelativeLayout(Context context) {
        super(context);
    }

    public FolderDisplayRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FolderDisplayRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
