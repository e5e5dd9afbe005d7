/*
 * One shared LayoutParams filling both directions, created once when the class loads.
 */
package com.veltetor.utils;

import android.view.ViewGroup;

public class LayoutParamsUtil {
    public static final ViewGroup.LayoutParams MATCH_PARENT_PARAMS = new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
}
