/*
 * A composite of three images (background, hand and status) whose drawables, orientation and a
 * duration come from XML attributes. The orientation chooses which of two layouts is inflated. A
 * one-shot layout listener then moves the hand to the middle of the view along that axis. Setters
 * store the duration and two listeners for callers.
 */
package com.norrario.player.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norrario.player.R;

public class GestureView extends RelativeLayout {

    Animation.AnimationListener aniListener;
    ImageView bgView;
    ImageView handView;
    ImageView statusView;
    boolean horizontal = true;
    long aniDuration;
    StatusListener statusListener;

    public GestureView(Context context) {
        // The shorter constructors chain to the three-argument one, so attributes are parsed on
        // every construction path.
        this(context, null);
    }

    public GestureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GestureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.GestureView);
        // Read before initViews because the flag selects the inflated layout; the default, true,
        // gives the horizontal one.
        horizontal = ta.getBoolean(R.styleable.GestureView_aniHor, true);
        initViews(context);
        // The image views exist only after initViews, so the drawables are applied afterwards; an
        // absent attribute yields a null drawable.
        bgView.setImageDrawable(ta.getDrawable(R.styleable.GestureView_bg));
        handView.setImageDrawable(ta.getDrawable(R.styleable.GestureView_hand));
        statusView.setImageDrawable(ta.getDrawable(R.styleable.GestureView_status));
        // Falls back to 4000 when the attribute is absent.
        aniDuration = ta.getInt(R.styleable.GestureView_aniDur, 4000);
        // Recycled only after every attribute has been read.
        ta.recycle();
    }

    private void initViews(Context context) {
        if (horizontal)
            LayoutInflater.from(context).inflate(R.layout.gesture_view_h, this);
        else
            LayoutInflater.from(context).inflate(R.layout.gesture_view, this);
        bgView = (ImageView) findViewById(R.id.bg);
        handView = (ImageView) findViewById(R.id.hand);
        statusView = (ImageView) findViewById(R.id.status);
        // The view's size is unknown in the constructor, so the hand's margins are set on the
        // first global layout, when getWidth and getHeight are valid.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                RelativeLayout.LayoutParams params =
                    (RelativeLayout.LayoutParams) handView.getLayoutParams();
                if (horizontal)
                    params.setMargins(getWidth() / 2 - 10, 0, 0, 0); //FIXME: hard code
                else
                    params.setMargins(0, getHeight() / 2 - 40, 0, 0); //FIXME: hard code
                handView.setLayoutParams(params);
                // The listener removes itself so the margins are set once;
                // removeOnGlobalLayoutListener exists only from API 16, and older releases use the
                // deprecated name.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    public void setAniDur(long duration) {
        aniDuration = duration;
    }

    public void setStatusLis(StatusListener statusListener) {
        this.statusListener = statusListener;
    }

    public void setAniLis(Animation.AnimationListener aniListener) {
        this.aniListener = aniListener;
    }

    public ImageView getStatusView() {
        return statusView;
    }

    public interface StatusListener {
    }
}
