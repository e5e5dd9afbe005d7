/*
 * Full-screen overlay for rearranging navigation sites; it inflates its layout into itself, starts
 * hidden and swallows clicks. showEditPage puts a DragNavSiteGridAdapter over the given sites into
 * the drag grid, where a long press starts a drag. It then shows the page, notifies the static
 * StatusBarListener and applies day or night colours. hideEditPage saves the sites and broadcasts
 * when the adapter reports changes. DismissHandler then hides the view 200 ms later and fires
 * onEditHidden once, clearing the listener.
 */
package com.veltetor.homepages.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.veltetor.AppContext;
import com.veltetor.R;
import com.veltetor.homepages.model.NavSite;
import com.veltetor.homepages.navsitemanager.DragGridView;
import com.veltetor.homepages.navsitemanager.DragNavSiteGridAdapter;

import java.lang.ref.WeakReference;
import java.util.List;

public class NavSiteEditView extends RelativeLayout implements DragGridView.DesktopUIUpdateListener {

    @Bind(R.id.move_desktop)
    View mDeskTopView;
    @Bind(R.id.home_edit_site_grid)
    DragGridView mDragGridView;
    @Bind(R.id.close_navsite_edit_page_ll)
    View mClosePageView;
    @Bind(R.id.done_text)
    TextView mDoneText;
    @Bind(R.id.divider_bottom)
    View mBottomDivider;
    @Bind(R.id.divider_top)
    View mTopDivider;
    @Bind(R.id.top_shortcut_img)
    ImageView mTopShortcutImg;
    @Bind(R.id.top_shortcut_text)
    TextView mTopShortcutText;
    @Bind(R.id.home_nav_sites_edit_container)
    View mHomeEditContainer;

    /**
     * The constructor's context, kept for inflating the layout.
     */
    private Context context;

    private DragNavSiteGridAdapter siteAdapter;
    private Handler dismissHandler;
    /**
     * Static, so it is shared by all instances; DismissHandler clears it after onEditHidden, so it
     * must be set again before each showEditPage for onEditShown to fire.
     */
    private static StatusBarListener statusBarListener;

    /**
     * Set on each showEditPage call; applyNightMode and updateDesktopUI read it.
     */
    private boolean nightMode;

    public NavSiteEditView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public NavSiteEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    private void initView() {
        // Inflating with this view as the root attaches the layout as children, which is where
        // ButterKnife.bind(this) then finds them.
        LayoutInflater.from(context).inflate(R.layout.home_nav_sites_edit_page, this);
        ButterKnife.bind(this);
        setVisibility(GONE);
        // swallow clicks so they do not reach the views underneath
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    /**
     * Colours every themed part for the current nightMode; the done text only switches its
     * selected state.
     */
    private void applyNightMode() {
        if (nightMode) {
            mHomeEditContainer.setBackgroundResource(R.color.C050);


            mClosePageView.setBackgroundResource(R.color.C070);

            mBottomDivider.setBackgroundResource(R.color.E02);
            mTopDivider.setBackgroundResource(R.color.E03);


            mTopShortcutImg.setImageResource(R.drawable.navsite_edit_home_night);
            mTopShortcutText.setTextColor(getResources().getColor(R.color.B090));


            mDeskTopView.setBackgroundResource(R.color.C050);

            mDoneText.setSelected(true);
        } else {
            mHomeEditContainer.setBackgroundResource(R.color.B010);
            mClosePageView.setBackgroundResource(R.color.B020);

            mBottomDivider.setBackgroundResource(R.color.B070);
            mTopDivider.setBackgroundResource(R.color.B070);


            mTopShortcutImg.setImageResource(R.drawable.navsite_edit_home);
            mTopShortcutText.setTextColor(getResources().getColor(R.color.C010));


            mDeskTopView.setBackgroundResource(R.color.B010);

            mDoneText.setSelected(false);
        }

    }

    public void showEditPage(final List<NavSite> sites, boolean nightMode) {
        // A null or empty list leaves the page hidden and nothing wired.
        if (sites == null || sites.size() == 0) return;
        this.nightMode = nightMode;
        // A new adapter on each call, so hideEditPage saves only the changes from the latest
        // session.
        siteAdapter = new DragNavSiteGridAdapter(sites, 5, this.nightMode);
        mDragGridView.setDesktopUIUpdateListener(this);
        mDragGridView.setAdapter(siteAdapter);

        mDragGridView
                .setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent,
                                                   View view, int position, long id) {
                        // Ignores positions past the end of the list; the site's
                        // isLockedFromRemote flag goes to startDrag along with the position.
                        if (sites.size() > position) {
                            NavSite siteItem = sites.get(position);
                            mDragGridView.startDrag(position, siteItem.isLockedFromRemote());
                        }
                        // Returning true consumes the long press, so no ordinary item click
                        // follows it.
                        return true;
                    }
                });
        mDragGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));

        // Created on each show; before the first show, hideEditPage skips the delayed hide.
        dismissHandler = new DismissHandler(this);
        setVisibility(VISIBLE);

        if (statusBarListener != null) {
            statusBarListener.onEditShown();
        }

        mClosePageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideEditPage();
            }
        });

        applyNightMode();
    }

    public void hideEditPage() {
        // Only a changed adapter saves the sites and sends the ACTION_ADD_A_QUICK_LINK broadcast
        // with action "update".
        if (siteAdapter != null && siteAdapter.isChanged()) {
            siteAdapter.saveSites();
            final Intent intent = new Intent();
            intent.putExtra("action", "update");
            intent.setAction("com.veltetor" + ".ACTION_ADD_A_QUICK_LINK");
            AppContext.getApplication().sendBroadcast(intent);
        }
        if (dismissHandler != null) {
            // Hiding waits 200 ms; two quick calls queue two messages, but onEditHidden fires only
            // once because the first message clears the listener.
            dismissHandler.sendEmptyMessageDelayed(0, 200);
        }
    }

    @Override
    public void updateDesktopUI(boolean showDesktopUI) {
        if (nightMode) {
            if (showDesktopUI) {
                mDeskTopView.setBackgroundResource(R.color.C060);
            } else {
                mDeskTopView.setBackgroundResource(R.color.C050);
            }
        } else {
            if (showDesktopUI) {
                mDeskTopView.setBackgroundResource(R.color.B040);
            } else {
                mDeskTopView.setBackgroundResource(R.color.B010);
            }
        }
    }

    public void setStatusBarListener(StatusBarListener listener) {
        statusBarListener = listener;
    }

    private static class DismissHandler extends Handler {

        /**
         * Weak, so a pending message does not keep the view alive; the message is dropped if the
         * view has been collected.
         */
        WeakReference<View> viewRef;

        DismissHandler(View view) {
            viewRef = new WeakReference<View>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            if (viewRef == null || viewRef.get() == null) return;
            switch (msg.what) {
                // The only message handled, the one hideEditPage sends.
                case 0:
                    if (statusBarListener != null) {
                        statusBarListener.onEditHidden();
                        statusBarListener = null;
                    }
                    viewRef.get().setVisibility(GONE);
                    break;
            }
        }
    }

    public interface StatusBarListener {
        void onEditShown();

        void onEditHidden();
    }
}
