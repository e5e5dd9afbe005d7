/*
 * Folder row for the news bookmark list. It looks up its name label, icon, right arrow and split
 * bar once inflation completes. The row's enabled flag drives the first three, and callers toggle
 * the split bar on its own.
 */
package com.veltetor.view;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltetor.R;

public class BookmarkNewsFolderItemLayout extends LinearLayout{

    private TextView folderName;
    private ImageView folderImage;
    private View rightArrow;
    private View splitBar;

    public BookmarkNewsFolderItemLayout(@NonNull Context context) {
        super(context);
    }

    public BookmarkNewsFolderItemLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BookmarkNewsFolderItemLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        folderName = findViewById(R.id.foldername);
        folderImage = findViewById(R.id.folderimage);
        rightArrow=findViewById(R.id.news_collect_folder_right_arrow);
        // setEnabled and setSplitBarShow both use these lookups, so both must wait until inflation
        // has finished.
        splitBar = findViewById(R.id.split_bar);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        folderName.setEnabled(enabled);
        folderImage.setEnabled(enabled);
        // The label and icon follow the row's enabled state. A disabled row drops the arrow with
        // GONE, so it takes no space.
        rightArrow.setVisibility(enabled?VISIBLE:GONE);
    }

    public void setSplitBarShow(boolean splitBarShow) {
        // GONE removes the bar from layout entirely, so rows with and without a separator differ
        // in height.
        splitBar.setVisibility(splitBarShow?VISIBLE:GONE);
    }
}
