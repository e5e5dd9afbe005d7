/*
 * List row view for one history entry: onFinishInflate looks up its child views, and bindEntity
 * fills title, URL and decoded favicon and keeps the entity, which the history page reads on
 * long-press. On each bind the whole row animates its X translation from 0 to translationDistance
 * in multi-select mode, or stays at 0 otherwise. When that animation ends, the star is hidden in
 * multi-select mode and shown otherwise. setStarState flips the star drawable and stores the new
 * state as a tag under R.id.bookmarkandhistoryiv.
 */
package com.veltetor.browser.history;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltetor.R;

/**
 * 每一个历史记录的详细子项
 *
 */
public class HistoryItemLayout extends RelativeLayout {

    ImageView faviconView;
    TextView titleView;
    TextView urlView;
    ImageView starView;
    LinearLayout starLayout;
    View bottomSplitBar;

    HistoryItem entity;

    /**
     * Set through setAnimationConfig; until then the distance is 0 and the duration 200 ms, so a
     * multi-select bind would not move the row.
     */
    private float translationDistance;
    private long animationDuration = 200;

    public HistoryItemLayout(Context context) {
        super(context);
    }

    public HistoryItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        faviconView = (ImageView) findViewById(R.id.favicon);
        titleView = (TextView) findViewById(R.id.title);
        urlView = (TextView) findViewById(R.id.url);
        starLayout = (LinearLayout) findViewById(R.id.star_right_layout);
        starView = (ImageView) findViewById(R.id.star_right);
        bottomSplitBar = findViewById(R.id.bottom_split_bar);
    }

    public void setAnimationConfig(float translationDistance, long animationDuration) {
        this.translationDistance = translationDistance;
        this.animationDuration = animationDuration;
    }

    public void bindEntity(HistoryItem entity, boolean isSelected, boolean multiMode, boolean mIsNightMode, View.OnClickListener listener) {
        if (entity == null)
            return;
        this.entity = entity;
        faviconView.setVisibility(View.VISIBLE);
        titleView.setText(entity.getTitle());
        urlView.setText(entity.getUrl());
        // The star keeps its selected flag in a tag under R.id.bookmarkandhistoryiv, the same key
        // setStarState writes.
        starView.setTag(R.id.bookmarkandhistoryiv, isSelected);
        if (isSelected) {
            starView.setBackgroundResource(R.drawable.list_collect_selected);
        } else {
            starView.setBackgroundResource(R.drawable.list_collect_normal);
        }
        // The entity goes into starLayout's tag, so one listener shared across rows can read which
        // entity was tapped.
        starLayout.setTag(entity);
        starLayout.setOnClickListener(listener);
        Bitmap fav;
        if (entity.getFavicon() != null) {
            // decodeByteArray returns null for bytes it cannot decode, which falls back to the
            // urlbar_earth icon like a missing favicon.
            fav = BitmapFactory.decodeByteArray(entity.getFavicon(), 0, entity.getFavicon().length);
            if (fav != null) {
                faviconView.setImageBitmap(fav);
            } else {
                faviconView.setImageResource(R.drawable.urlbar_earth);
            }
        } else {
            faviconView.setImageResource(R.drawable.urlbar_earth);
        }
        // In multi-select mode the star stays as it is until the slide finishes, when
        // setStarVisible hides it.
        if (multiMode) {
            faviconView.setVisibility(View.VISIBLE);
            animateTranslation(this, translationDistance, animationDuration, multiMode);
        } else {
            starView.setVisibility(View.VISIBLE);
            starLayout.setVisibility(View.VISIBLE);
            animateTranslation(this, 0, animationDuration, multiMode);
        }
        // Only night mode sets the check background, the row background and the title colour; in
        // day mode they are left as they are.
        if (mIsNightMode){
            faviconView.setBackgroundResource(R.drawable.public_check_button);
            setBackgroundResource(R.drawable.bookmard_select_item_bg_night);
            titleView.setTextColor(getResources().getColor(R.color.list_title_color_night));
        }
    }

    public HistoryItem getEntity() {
        return entity;
    }

    private void animateTranslation(View view, float translationX, long duration, final boolean multiMode) {
        if (view == null) return;
        // The slide always starts from 0, so a row already shifted jumps back to 0 before moving
        // to the target.
        Animator animator = ObjectAnimator.ofFloat(view, "translationX", 0, translationX).setDuration(duration);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                setStarVisible(multiMode);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animator.start();
    }

    // 多选模式下隐藏收藏星标，否则显示
    private void setStarVisible(boolean multiMode) {
        if (!multiMode) {
            starView.setVisibility(View.VISIBLE);
            starLayout.setVisibility(View.VISIBLE);
        } else {
            starView.setVisibility(View.INVISIBLE);
            starLayout.setVisibility(View.INVISIBLE);
        }
    }

    public void setStarState(boolean wasSelected, boolean mIsNightMode) {
        // Shows the opposite of the previous state: false turns the star selected and tags it
        // true, and true turns it normal and tags it false.
        if (!wasSelected) {
            starView.setBackgroundResource(R.drawable.list_collect_selected);
            starView.setTag(R.id.bookmarkandhistoryiv,true);
        } else {
            if (mIsNightMode) {
                starView.setBackgroundResource(R.drawable.list_collect_normal);
            } else {
                starView.setBackgroundResource(R.drawable.list_collect_normal);
            }
            starView.setTag(R.id.bookmarkandhistoryiv,false);
        }
    }

    public void setBottomSplitBarShow(boolean show) {
        // GONE removes the divider's space from the layout, not just its drawing.
        bottomSplitBar.setVisibility(show ? VISIBLE : GONE);
    }
}
