/*
 * A plain RelativeLayout whose three constructors pass straight to the parent's. Layout inflation
 * uses the two-argument form with the XML attributes.
 */
package com.veltetor.search.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Root layout of the URL entry page.
 */
public class UrlEnterRelativeLayout extends RelativeLayout {

    public UrlEnterRelativeLayout(Context context) {
        super(context);
    }

    public UrlEnterRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UrlEnterRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
