/*
 * Hosts the share panel in a given container: the setters hand title, text, link and image to
 * ShareMenu, show moves the menu's root view into the container and slides it up from below the
 * screen, and dismiss empties and hides the container. The showing flag is the only state kept, so
 * isShowing follows show and dismiss calls, not the view's real visibility.
 */
package com.veltetor.menu;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Slides ShareMenu's view up into the container; a tap outside closes it.
 */
public class ShareHost {

    private final Activity activity;
    private final FrameLayout container;
    private ShareMenu shareMenu;
    private boolean showing;

    public ShareHost(Activity activity, FrameLayout container) {
        this.activity = activity;
        this.container = container;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setShareMenu(ShareMenu shareMenu) {
        this.shareMenu = shareMenu;
    }

    /**
     * This and the three setters below call shareMenu without a null check, so setShareMenu must
     * come first.
     */
    public void setBitmap(Bitmap bitmap) {
        shareMenu.setBitmap(bitmap);
    }

    public void setShareTitle(String title) {
        shareMenu.setTitle(title);
    }

    public void setShareText(String text) {
        shareMenu.setDescription(text);
    }

    /**
     * A null url keeps the link set before.
     */
    public void setShareUrl(String url) {
        if (url != null) {
            shareMenu.setShareUrl(url);
        }
    }

    public boolean isShowing() {
        return showing;
    }

    public void show() {
        if (container == null || shareMenu == null) {
            return;
        }
        View menuView = shareMenu.getRootView();
        // A view may have only one parent, and addView fails on a view still attached elsewhere.
        if (menuView.getParent() != null) {
            ((ViewGroup) menuView.getParent()).removeView(menuView);
        }
        container.removeAllViews();
        container.addView(menuView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        // A tap on the container outside the menu closes the panel.
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        container.setVisibility(View.VISIBLE);
        // Starts one screen height down, then slides to its place over 250 ms.
        menuView.setTranslationY(activity.getResources().getDisplayMetrics().heightPixels);
        menuView.animate().translationY(0).setDuration(250).start();
        showing = true;
    }

    public void dismiss() {
        // Also returns early after a show that bailed out, since showing was never set then.
        if (!showing) {
            return;
        }
        showing = false;
        if (container != null) {
            // Closes at once, with no slide-down animation.
            container.removeAllViews();
            container.setOnClickListener(null);
            container.setVisibility(View.GONE);
        }
    }
}
