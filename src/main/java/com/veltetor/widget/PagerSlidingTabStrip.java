/*
 * Builds a scrolling row of page titles for a ViewPager and draws an indicator bar under the
 * current one. setViewPager installs an inner listener on the pager and rebuilds the tabs from the
 * adapter. The listener's scroll events move currentPosition and currentPositionOffset, which
 * onDraw blends into the bar's edges, while page selection moves selectedPosition, which
 * updateTabStyles uses to colour the titles. Each tab is a FrameLayout whose first child is the
 * title and second the dot, and the lookups by index depend on that order. Events are passed on to
 * the delegate listener after the strip updates.
 */
package com.veltetor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltetor.R;

/**
 * One title per page; the current title changes colour and an indicator under it follows the
 * scroll. Each tab has a new-channel dot at its top right, hidden by default.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint underlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager pager;
    private ViewPager.OnPageChangeListener delegatePageListener;
    private View.OnClickListener callBack;
    private int currentPosition;
    private float currentPositionOffset;
    private int selectedPosition;
    private float textSizePx;
    private int selectedColor;
    private int normalColor;
    private boolean nightMode;
    private final int indicatorHeight;
    private final int underlineHeight;
    private final int tabPadding;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Fill viewport stretches the container to the strip's width when the tabs are narrower
        // than the strip.
        setFillViewport(true);
        // A ViewGroup skips onDraw by default; without this call the underline and indicator would
        // not be painted.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        float density = getResources().getDisplayMetrics().density;
        // At density 2 the indicator is 4 px tall, the underline 2 px, and each side of a title is
        // padded 24 px.
        indicatorHeight = (int) (2 * density);
        underlineHeight = (int) (1 * density);
        tabPadding = (int) (12 * density);
        // Converts 15 sp to pixels, so the size follows the user's font scale; at density 2 and
        // normal scale that is 30 px.
        textSizePx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, getResources().getDisplayMetrics());
        selectedColor = getResources().getColor(R.color.A01);
        normalColor = getResources().getColor(R.color.C020);
        indicatorPaint.setColor(selectedColor);
        underlinePaint.setColor(Color.TRANSPARENT);
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        // This replaces any listener already on the pager, so other code that wants page events
        // must register through this strip's setOnPageChangeListener. The pager must not be null
        // here.
        pager.setOnPageChangeListener(new PageListener());
        notifyTabsChanged();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.delegatePageListener = listener;
    }

    /**
     * A tab click reaches the callback before the page changes.
     */
    public void setCallBack(View.OnClickListener callBack) {
        this.callBack = callBack;
    }

    public void notifyTabsChanged() {
        // Every call throws away all tabs and rebuilds them, so any dot visibility and titles set
        // earlier are lost.
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager != null ? pager.getAdapter() : null;
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            addTab(i, adapter.getPageTitle(i));
        }
        // Both positions start at the pager's current page, so the bar and the highlighted title
        // agree after a rebuild.
        selectedPosition = currentPosition = pager.getCurrentItem();
        updateTabStyles();
    }

    private void addTab(final int position, CharSequence title) {
        FrameLayout tab = new FrameLayout(getContext());
        TextView text = new TextView(getContext());
        text.setText(title);
        text.setGravity(Gravity.CENTER);
        text.setSingleLine();
        text.setPadding(tabPadding, 0, tabPadding, 0);
        tab.addView(text, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        View dot = new View(getContext());
        dot.setBackgroundColor(Color.RED);
        dot.setVisibility(GONE);
        // The dot is half the title padding, so 12 dp of padding gives a 6 dp square.
        int dotSize = tabPadding / 2;
        tab.addView(dot, new FrameLayout.LayoutParams(dotSize, dotSize, Gravity.TOP | Gravity.RIGHT));
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callBack != null) {
                    callBack.onClick(v);
                }
                if (pager != null) {
                    // position is the index captured when the tab was added; tabs built before the
                    // adapter changed keep their old index until notifyTabsChanged runs.
                    pager.setCurrentItem(position);
                }
            }
        });
        tabsContainer.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
    }

    private TextView getTabText(int position) {
        View tab = tabsContainer.getChildAt(position);
        // Returns null for an index past the last tab, so the title setters ignore such positions.
        return tab instanceof FrameLayout ? (TextView) ((FrameLayout) tab).getChildAt(0) : null;
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView text = getTabText(i);
            if (text != null) {
                text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
                text.setTextColor(i == selectedPosition ? selectedColor : normalColor);
            }
        }
        // Redraws the strip so that a change in indicator colour shows.
        invalidate();
    }

    /**
     * The value is taken as pixels, not sp.
     */
    public void setTextSize(int textSizePx) {
        this.textSizePx = textSizePx;
        updateTabStyles();
    }

    public void setTabColors(int position, int selectedColorRes, int normalColorRes) {
        // Moves only the coloured title; the indicator bar stays at currentPosition until the
        // pager scrolls or setCurrentTab is called.
        selectedPosition = position;
        selectedColor = getResources().getColor(selectedColorRes);
        normalColor = getResources().getColor(normalColorRes);
        indicatorPaint.setColor(selectedColor);
        updateTabStyles();
    }

    public void updateTabColors(int position, int selectedColorRes, int normalColorRes) {
        setTabColors(position, selectedColorRes, normalColorRes);
    }

    public void setUnderlineColor(int color) {
        underlinePaint.setColor(color);
        invalidate();
    }

    public void setCurrentTab(int position, boolean smoothScroll) {
        selectedPosition = currentPosition = position;
        currentPositionOffset = 0;
        updateTabStyles();
        View tab = tabsContainer.getChildAt(position);
        if (tab != null) {
            // Centres the tab: a strip width of 400, a tab left of 300 and a tab width of 100 give
            // x = 300 − 150 = 150. scrollTo clamps a value below zero or past the end to the
            // scroll range.
            int x = tab.getLeft() - (getWidth() - tab.getWidth()) / 2;
            if (smoothScroll) {
                smoothScrollTo(x, 0);
            } else {
                scrollTo(x, 0);
            }
        }
    }

    public void setTabTitle(int position, String title) {
        TextView text = getTabText(position);
        if (text != null) {
            text.setText(title);
        }
    }

    /**
     * Shows or hides the tab's new-channel dot.
     */
    public void setTabVisibility(int position, int visibility) {
        View tab = tabsContainer.getChildAt(position);
        // Child 1 is the dot added in addTab.
        if (tab instanceof FrameLayout && ((FrameLayout) tab).getChildCount() > 1) {
            ((FrameLayout) tab).getChildAt(1).setVisibility(visibility);
        }
    }

    public void setNightModel(boolean nightMode) {
        this.nightMode = nightMode;
        // Only the unselected colour changes; a later setTabColors sets normalColor from its own
        // resource whatever the night mode.
        normalColor = getResources().getColor(nightMode ? R.color.tab_textcolor_night : R.color.C020);
        updateTabStyles();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        // The underline spans the whole tab row, not just the visible part, and stays transparent
        // until setUnderlineColor is called.
        canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, underlinePaint);
        View current = tabsContainer.getChildAt(currentPosition);
        if (current == null) {
            return;
        }
        float left = current.getLeft();
        float right = current.getRight();
        View next = tabsContainer.getChildAt(currentPosition + 1);
        // Blends both edges toward the next tab: a current tab at 0–100, a next tab at 100–220 and
        // an offset of 0.25 give a left edge of 25 and a right edge of 130.
        if (currentPositionOffset > 0f && next != null) {
            left = currentPositionOffset * next.getLeft() + (1f - currentPositionOffset) * left;
            right = currentPositionOffset * next.getRight() + (1f - currentPositionOffset) * right;
        }
        canvas.drawRect(left, height - indicatorHeight, right, height, indicatorPaint);
    }

    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Scrolling moves only the bar; the title colours change when onPageSelected fires.
            currentPosition = position;
            currentPositionOffset = positionOffset;
            invalidate();
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            selectedPosition = position;
            updateTabStyles();
            if (delegatePageListener != null) {
                delegatePageListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrollStateChanged(state);
            }
        }
    }
}
