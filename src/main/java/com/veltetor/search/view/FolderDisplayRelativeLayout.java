/*
 * Adds no behavior to RelativeLayout: its three constructors pass straight to the parent's. The
 * two-argument constructor is the one layout inflation calls with XML attributes.
 */
package com.veltetor.search.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The bookmark folder bar opened in the URL entry page.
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
