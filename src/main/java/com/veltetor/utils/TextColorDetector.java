/*
 * Finds the text colors the system uses in a default notification and stores them in two static
 * fields. It builds an empty notification, inflates its content layout and collects every TextView
 * depth-first. The title color comes from android.R.id.title, or else from the largest text, and
 * the content color comes from the smallest text. 0 is stored whenever a color can't be found.
 */
package com.veltetor.utils;

import android.content.Context;
import android.support.v4.app.NotificationCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class TextColorDetector {

    /**
     * Stays 0 until detectNotificationTextColors runs, and is also the value left when detection
     * fails.
     */
    public static int titleTextColor = 0;

    public static int contentTextColor = 0;

    public static void detectNotificationTextColors(final Context context) {

        try {
            // create the builder and get the notification layout
            int resId = new NotificationCompat.Builder(context).build().contentView.getLayoutId();
            ViewGroup layout = (ViewGroup) LayoutInflater.from(context).inflate(resId, null);

            if (layout == null) {
                // set to a default
                titleTextColor = 0;
                contentTextColor = 0;
            } else {
                TextView titleView = (TextView) layout.findViewById(android.R.id.title);

                List<TextView> textViewList = findTextViews(layout);
                if (textViewList.size() > 0) {
                    // The view with the smallest text size is taken as the body text.
                    contentTextColor = textViewList.get(indexOfSmallestText(textViewList)).getCurrentTextColor();
                } else {
                    contentTextColor = 0;
                }

                // When the layout has no view with the title id, the largest text stands in for
                // the title.
                if (titleView == null) {
                    if (textViewList.size() > 0) {
                        titleTextColor = textViewList.get(indexOfLargestText(textViewList)).getCurrentTextColor();
                    } else {
                        titleTextColor = 0;
                    }
                } else {
                    titleTextColor = titleView.getCurrentTextColor();
                }
            }
        } catch (Exception e) {
            // set to a default
            e.printStackTrace();
            titleTextColor = 0;
            contentTextColor = 0;
        }
    }

    private static List<TextView> findTextViews(View layout) {
        final List<TextView> views = new ArrayList<TextView>();
        traverseViews(layout, new ViewVisitor() {

            @Override
            public void visit(View view) {
                if (view instanceof TextView) {
                    views.add((TextView) view);
                }
            }
        });
        return views;
    }

    /**
     * Strict > keeps the first of equal sizes, so sizes 14, 16, 16 give index 1. A null or empty
     * list returns 0.
     */
    private static int indexOfLargestText(List<TextView> textViews) {
        int idx = 0;
        if (textViews != null) {
            float largest = (float) Integer.MIN_VALUE;
            for (int i = 0; i < textViews.size(); i++) {
                TextView textView = textViews.get(i);
                float textSize = textView.getTextSize();
                if (textSize > largest) {
                    idx = i;
                    largest = textSize;
                }
            }
        }
        return idx;
    }

    /**
     * Uses the same rule with <, so sizes 14, 12, 12 give index 1.
     */
    private static int indexOfSmallestText(List<TextView> textViews) {
        int idx = 0;
        if (textViews != null) {
            float smallest = (float) Integer.MAX_VALUE;
            for (int i = 0; i < textViews.size(); i++) {
                TextView textView = textViews.get(i);
                float textSize = textView.getTextSize();
                if (textSize < smallest) {
                    idx = i;
                    smallest = textSize;
                }
            }
        }
        return idx;
    }

    /**
     * Visits a view before its children and recurses depth-first, so the collected list follows
     * the layout tree in pre-order.
     */
    private static void traverseViews(View view, ViewVisitor visitor) {
        if (view == null || visitor == null) {
            return;
        }
        visitor.visit(view);
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                traverseViews(viewGroup.getChildAt(i), visitor);
            }
        }
    }

    /**
     * Callback invoked once for each view during traverseViews.
     */
    private interface ViewVisitor {
        public void visit(View view);
    }
}
