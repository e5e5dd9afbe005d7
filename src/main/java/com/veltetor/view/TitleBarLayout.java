/*
 * A title bar for layouts inflated from XML. onFinishInflate looks up its child views by id and
 * wires the back button. The setters then change the title, the right-hand menu, the divider, the
 * enabled state and the day/night look. A back click goes to the TitleClickListener if one is set,
 * and otherwise finishes the hosting Activity. Every setter uses the views found in
 * onFinishInflate, so none may be called before inflation has finished.
 */
package com.veltetor.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltetor.R;

public class TitleBarLayout extends LinearLayout {

    private TextView titleText;
    private TextView rightMenuText;
    private ImageView backImage;
    private View splitLine;
    private View backButton;
    private View rightMenuLayout;

    private TitleClickListener titleClickListener;

    private boolean nightMode = false;
    private boolean enabledFlag = true;

    public TitleBarLayout(Context context) {
        super(context);
    }

    public TitleBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TitleBarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        backButton = findViewById(R.id.abs_back);
        titleText = (TextView) findViewById(R.id.abs_title);
        backImage = (ImageView) findViewById(R.id.abs_back_img);
        splitLine = findViewById(R.id.abs_line);
        rightMenuLayout = findViewById(R.id.menu_text_layout);
        rightMenuText = (TextView) findViewById(R.id.abs_next);

        //返回
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (titleClickListener != null) {
                    titleClickListener.onBack();
                } else {
                    Context context = getContext();
                    if (context instanceof Activity) ((Activity) context).finish();
                }
            }
        });
    }

    public void setTitle(String s) {
        titleText.setText(s);
    }

    public void setTitle(int resId) {
        titleText.setText(resId);
    }

    public void setRightMenuTitle(String s) {
        rightMenuText.setText(s);
    }

    public void setRightMenuTitle(int resId) {
        rightMenuText.setText(resId);
    }

    public void setRightMenuShow(boolean isShow) {
        rightMenuLayout.setVisibility(isShow ? VISIBLE : GONE);
    }

    /**
     * The listener goes on the whole menu layout rather than on its text, so a tap anywhere in
     * that layout counts.
     */
    public void setRightMenuClickListener(OnClickListener listener) {
        rightMenuLayout.setOnClickListener(listener);
    }

    /**
     * Disabling makes the back button unclickable and passes the state to the title and the back
     * image, so their state lists can show a disabled look. The right menu layout is left
     * unchanged and stays clickable.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        enabledFlag = enabled;
        titleText.setEnabled(enabled);
        backImage.setEnabled(enabled);
        backButton.setClickable(enabled);
    }

    /**
     * Both modes set the same colour state list on the title; only the back image differs, using
     * the night or light drawable.
     */
    public void setNightMode(boolean nightMode) {

        this.nightMode = nightMode;
        if (nightMode) {
            titleText.setTextColor(getResources().getColorStateList(R.color.text_color_title));
            backImage.setBackgroundResource(R.drawable.actionbar_back_night);
        } else {
            titleText.setTextColor(getResources().getColorStateList(R.color.text_color_title));
            backImage.setBackgroundResource(R.drawable.actionbar_back_light);
        }
    }

    public void setSplitLineShow(boolean isShow) {
        splitLine.setVisibility(isShow ? VISIBLE : GONE);
    }

    public void setTitleClickListener(TitleClickListener titleClickListener) {
        this.titleClickListener = titleClickListener;
    }

    public interface TitleClickListener {

        void onBack();
    }
}
