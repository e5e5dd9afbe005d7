/*
 * Runs the channel editing screen, with one grid for the user's channels and one for other
 * channels, both filled from ChannelManager when the view is created. Tapping either grid appends
 * the item to the other adapter and flies a bitmap snapshot of the tapped cell across an overlay
 * on the decor view. Only when the 300 ms animation ends is the item removed from its source grid
 * and the new cell revealed; the animating flag blocks taps until then. Finishing returns the user
 * list as the activity result if anything changed, and onPause writes both lists on a background
 * thread.
 */
package com.veltetor.module.news.channel;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltetor.AppContext;
import com.veltetor.BaseFragment;
import com.veltetor.R;
import com.veltetor.module.news.view.DragGridView;
import com.veltetor.module.news.view.OtherGridView;
import com.veltetor.webframe.BrowserSettings;

import java.util.ArrayList;

public class NewsChannelFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    /**
     * Filled once by loadChannels and given to the adapter constructors in initAdapters.
     */
    ArrayList<ChannelItem> otherChannels = new ArrayList<>();

    ArrayList<ChannelItem> userChannels = new ArrayList<>();

    /**
     * Blocks taps while a move animation runs. It is set when a move is scheduled and cleared
     * only after the snapshot is removed or the move completes without animation.
     */
    boolean animating = false;
    /**
     * Set by any tap on either grid, even a tap on the first user channel that moves nothing, so
     * saveAndFinish then reports a result.
     */
    boolean channelsChanged = false;


    private DragGridView userGridView;

    private OtherGridView otherGridView;

    ChannelEditAdapter userAdapter;

    ChannelOtherAdapter otherAdapter;
    /**
     * Set only by saveAndFinish and never cleared, so a second finish and any later grid taps are
     * ignored.
     */
    boolean finishing = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_news_channel,container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: applyNightMode needs rootView and the bound views, initAdapters needs the
        // grids, and the adapters get the night flag only after both exist and setupNightMode has
        // set it.
        rootView = view;
        bindViews(view);
        initAdapters();
        view.findViewById(R.id.finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAndFinish();
            }
        });

        setupNightMode();
        userAdapter.setNightMode(nightMode);
        otherAdapter.setSelected(nightMode);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (preferences != null) {
            preferences.unregisterOnSharedPreferenceChangeListener(preferenceListener);
        }
    }


    /**
     * With no change reported, no result is set and the activity finishes with its default
     * RESULT_CANCELED. Otherwise the extra selectedChannels carries the adapter's channels field.
     */
    private void saveAndFinish() {
        if (finishing) {
            return;
        }
        finishing = true;
        if (userAdapter.isChanged() || channelsChanged) {
            Intent intent = new Intent();
            intent.putExtra("selectedChannels", userAdapter.channels);
            getActivity().setResult(Activity.RESULT_OK, intent);
        }

        getActivity().finish();
    }

    protected boolean nightMode;

    private View rootView;
    private View line, finishButton, finishLine;
    private TextView editLabel, myCategoryText, moreCategoryText, finishText;

    /**
     * Kept in a field because SharedPreferences holds registered listeners only weakly; without a
     * strong reference the listener could be collected and stop firing.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener;

    private SharedPreferences preferences;

    /**
     * The first value comes from BrowserSettings, and later changes arrive only through the key
     * reader_mode_night_53. The isAdded check keeps a late callback from touching views after
     * detach.
     */
    protected void setupNightMode() {
        preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                if (TextUtils.equals(key, "reader_mode_night_53") && isAdded()) {
                    applyNightMode(preferences.getBoolean(key, false));
                }
            }
        };

        preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        preferences.registerOnSharedPreferenceChangeListener(preferenceListener);
        applyNightMode(BrowserSettings.getInstance().isNightMode());
    }

    /**
     * Recolors only the header, the lines, the finish button and the root; the finish button
     * switches by selected state instead of by color, and neither adapter is updated here.
     */
    private void applyNightMode(boolean b) {
        nightMode = b;
        Resources resources = AppContext.getApplication().getResources();
        editLabel.setBackgroundColor(b ? resources.getColor(R.color.channel_header_n_bg) : resources.getColor(R.color.B030));
        editLabel.setTextColor(b ? resources.getColor(R.color.channel_header_text_n_color) : resources.getColor
                (R.color.C010));
        line.setBackgroundColor(b ? resources.getColor(R.color.line_n_color) : resources.getColor(R.color.line_color));

        finishButton.setSelected(b);
        finishText.setTextColor(b ? resources.getColor(R.color.channel_finish_text_n_color) : resources.getColor
                (R.color.channel_finish_text_color));
        finishLine.setBackgroundColor(b ? resources.getColor(R.color.line_n_color) : resources.getColor(R.color
                .line_color));
        rootView.setBackgroundColor(b ? Color.parseColor("#2a2b3b") : resources.getColor(R.color.B010));

        // 添加 "我的频道" & "更多频道"
        myCategoryText.setTextColor(b?Color.parseColor("#9fd4f5"):Color.parseColor("#656565"));
        moreCategoryText.setTextColor(b?Color.parseColor("#9fd4f5"):Color.parseColor("#656565"));

    }

    private void initAdapters() {
        loadChannels();
        userAdapter = new ChannelEditAdapter(getContext(), userChannels);
        userGridView.setAdapter(userAdapter);
        otherAdapter = new ChannelOtherAdapter(getContext(), otherChannels);
        otherGridView.setAdapter(otherAdapter);

        otherGridView.setOnItemClickListener(this);
        userGridView.setOnItemClickListener(this);
    }


    /**
     * loadUserChannels runs first because it sets the flag that decides loadOtherChannels'
     * fallback. addAll copies the items, so the adapters never hold ChannelManager's static lists.
     */
    private void loadChannels() {
        ChannelManager channelManager = ChannelManager.getInstance();
        userChannels.addAll(channelManager.loadUserChannels());
        otherChannels.addAll(channelManager.loadOtherChannels());
    }

    private void bindViews(View view) {
        userGridView = ((DragGridView) view.findViewById(R.id.userGridView));
        otherGridView = ((OtherGridView) view.findViewById(R.id.otherGridView));
        editLabel = (TextView) view.findViewById(R.id.edit_tv);
        myCategoryText = (TextView) view.findViewById(R.id.my_category_text);
        moreCategoryText = (TextView) view.findViewById(R.id.more_category_text);
        finishText = (TextView) view.findViewById(R.id.finish_text);
        finishButton = view.findViewById(R.id.finish);
        line = view.findViewById(R.id.line);
        finishLine = view.findViewById(R.id.finish_line);
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, long id) {
        if (null == parent || animating || finishing) {
            return;
        }
        switch (parent.getId()) {
            case R.id.otherGridView:
                // The snapshot is taken before any data change, so it shows the tapped cell, and
                // the start point is its text view. The item is appended to the user adapter with
                // its last cell hidden, so the snapshot lands on an empty slot; removal from this
                // grid waits for the animation to end.
                channelsChanged = true;
                final ImageView snapshot = snapshotView(view);
                if(snapshot == null){
                    break;
                }
                TextView textView = ((TextView) view.findViewById(R.id.text_item));
                final int[] location = new int[2];
                textView.getLocationInWindow(location);
                final ChannelItem item = ((ChannelOtherAdapter) parent.getAdapter()).getChannelItem(position);
                item.setSelected(1);

                userAdapter.setLastItemVisible(false);

                userAdapter.addChannel(item);
                animating = true;

                // The 50 ms delay lets the grid lay out the added cell so its end position can be
                // read. Any exception, such as a missing child, skips the animation and the move
                // is completed without it.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            int[] endlocation = new int[2];
                            // getChildAt takes a child index while getLastVisiblePosition is an
                            // adapter position. They agree when the first visible position is 0;
                            // otherwise getChildAt can return null and the catch block runs.
                            View lastView = userGridView.getChildAt(userGridView.getLastVisiblePosition());
                            lastView.getLocationInWindow(endlocation);
                            animateItemMove(snapshot, location, endlocation, item, otherGridView);
                            // Marks the source cell; removeEditingChannel runs in
                            // animateItemMove's end callback.
                            otherAdapter.setEditPosition(position);
                        } catch (Exception ignore) {
                            // Finishes the move at once: removes the source cell, reveals the
                            // appended one and reopens taps.
                            otherAdapter.setEditPosition(position);
                            otherAdapter.removeEditingChannel();
                            userAdapter.setLastItemVisible(true);
                            userAdapter.notifyDataSetChanged();
                            animating = false;
                        }
                    }
                }, 50);
                break;
            // Position 0 of the user grid never moves, though channelsChanged is already set.
            case R.id.userGridView:
                channelsChanged = true;
                if(position ==0){
                    break;
                }

                final ImageView snapshot2 = snapshotView(view);
                if(snapshot2 == null){
                    break;
                }
                // Mirrors the branch above: the start point comes from subscribe_layout, and the
                // item is unselected and appended to the other adapter with its last cell hidden.
                LinearLayout linearLayout = ((LinearLayout) view.findViewById(R.id.subscribe_layout));
                final int[] location2 = new int[2];
                linearLayout.getLocationInWindow(location2);
                final ChannelItem item2 = ((ChannelEditAdapter) parent.getAdapter()).getChannelItem(position);
                item2.setSelected(0);
                otherAdapter.setLastItemVisible(false);

                otherAdapter.addChannel(item2);
                animating = true;

                // Same 50 ms wait and fallback as above with the grids swapped.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            int[] endlocation = new int[2];
                            otherGridView.getChildAt(otherGridView.getLastVisiblePosition()).getLocationInWindow
                                    (endlocation);
                            animateItemMove(snapshot2, location2, endlocation, item2, userGridView);
                            userAdapter.setEditPosition(position);
                        } catch (Exception ignore) {
                            userAdapter.setEditPosition(position);
                            userAdapter.removeEditingChannel();
                            otherAdapter.setLastItemVisible(true);
                            otherAdapter.notifyDataSetChanged();
                            animating = false;
                        }
                    }
                }, 50);
                break;
        }
    }

    /**
     * tl1 and tl2 are window coordinates used as translation offsets from where the snapshot is
     * attached, at its own window location loc3 inside a new overlay. fillAfter is false; the
     * overlay is removed when the 300 ms translation ends.
     */
    private void animateItemMove(final View view, int[] tl1, int[] tl2, final ChannelItem item, final GridView gv) {
        int[] loc3 = new int[2];
        view.getLocationInWindow(loc3);
        final ViewGroup movingLayout = createOverlay();
        final View moving = attachViewAt(movingLayout, view, loc3);

        TranslateAnimation translate = new TranslateAnimation(tl1[0], tl2[0], tl1[1], tl2[1]);
        translate.setDuration(300);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setFillAfter(false);
        animationSet.addAnimation(translate);
        moving.startAnimation(animationSet);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        movingLayout.removeView(moving);
                        ((ViewGroup) movingLayout.getParent()).removeView(movingLayout);
                        // gv is the source grid. The user grid is the DragGridView, so this case
                        // reveals the other adapter's new cell and removes the user adapter's
                        // edited cell, and the else case does the reverse.
                        if (gv instanceof DragGridView) {
                            otherAdapter.setLastItemVisible(true);
                            otherAdapter.notifyDataSetChanged();
                            userAdapter.removeEditingChannel();
                        } else {
                            userAdapter.setLastItemVisible(true);
                            userAdapter.notifyDataSetChanged();
                            otherAdapter.removeEditingChannel();
                        }
                        // Cleared only after both adapters are updated, so no tap sees a
                        // half-moved item.
                        animating = false;
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Returns null for a missing group or view, or for a location that is not two values.
     * Otherwise it adds the view and positions it with LinearLayout margins equal to the location,
     * which fits the LinearLayout overlay.
     */
    private View attachViewAt(ViewGroup vg, View view, int[] location) {
        if (vg == null || view == null || location == null || location.length != 2) {
            return null;
        }
        int x = location[0];
        int y = location[1];
        View v = view;
        vg.addView(v);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = x;
        params.topMargin = y;
        v.setLayoutParams(params);
        return v;
    }

    /**
     * A new match-parent LinearLayout is added to the decor view for each move, so the snapshot
     * draws above the whole fragment.
     */
    private ViewGroup createOverlay() {
        ViewGroup viewGroup = (ViewGroup) (getActivity().getWindow().getDecorView());
        LinearLayout overlay = new LinearLayout(getContext());
        overlay.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup
                .LayoutParams.MATCH_PARENT));
        viewGroup.addView(overlay);
        return overlay;
    }

    /**
     * Rebuilds the drawing cache so it shows the view's current look, and passes the cached bitmap
     * through createBitmap before the cache is disabled. The result is returned in a new,
     * unattached ImageView.
     */
    private ImageView snapshotView(View view) {
        view.destroyDrawingCache();
        view.setDrawingCacheEnabled(true);
        Bitmap cacheBitmap = view.getDrawingCache();
        Bitmap bitmap = Bitmap.createBitmap(cacheBitmap);
        view.setDrawingCacheEnabled(false);
        ImageView iv = new ImageView(getContext());
        iv.setImageBitmap(bitmap);
        return iv;
    }

    /**
     * Copies both adapters' current lists, then writes the copies on a background thread.
     */
    private void saveChannels() {
        // Copies are taken on the calling thread, so the worker never reads lists that later taps
        // may change.
        final ArrayList<ChannelItem> userList = new ArrayList<>(userAdapter.getChannels());
        final ArrayList<ChannelItem> otherList = new ArrayList<>(otherAdapter.getChannels());
        // Each call starts its own thread, so two saves close together run in no fixed order.
        new Thread() {

            @Override
            public void run() {
                super.run();
                ChannelManager manager = ChannelManager.getInstance();
                manager.saveUserChannels(userList);
                manager.saveOtherChannels(otherList);
            }
        }.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The save runs 150 ms after the pause, on the Handler of the thread calling onPause, and
        // then writes on a background thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                saveChannels();
            }
        },150);
    }
}
