/*
 * Folder row for the computer bookmark list. It looks up its name label, icon and right arrow once
 * inflation completes, then ties their state to the row's own enabled flag.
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

public class BookmarkComputerFolderItemLayout extends LinearLayout{

    private TextView folderName;
    private ImageView folderImage;
    private View rightArrow;
    public BookmarkComputerFolderItemLayout(@NonNull Context context) {
        super(context);
    }

    public BookmarkComputerFolderItemLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BookmarkComputerFolderItemLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // setEnabled depends on these lookups, so it must only be called after inflation has
        // finished.
        folderName = findViewById(R.id.foldername);
        folderImage = findViewById(R.id.folderimage);
        rightArrow=findViewById(R.id.file_folder_right_arrow);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The label and icon follow the row's enabled state. The arrow is set to GONE rather than
        // INVISIBLE, so a disabled row gives up the arrow's space in the layout.
        folderName.setEnabled(enabled);
        folderImage.setEnabled(enabled);
        rightArrow.setVisibility(enabled?VISIBLE:GONE);
    }
}
