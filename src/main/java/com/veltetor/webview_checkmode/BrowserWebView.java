/*
 * Extends WebView so one object both renders a tab and reports its gestures. onTouchEvent passes
 * each down, move, up and cancel to the page-slide listener before the WebView handles the event,
 * and onScrollChanged passes scroll offsets to the scroll listener. Both listeners are single
 * slots that a later setter replaces, and either may be null.
 */
package com.veltetor.webview_checkmode;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.veltetor.utils.PreferenceHelper;

/**
 * The tabs' WebView: hands touches to the swipe back/forward guide and scrolling to a listener.
 */
public class BrowserWebView extends WebView {

    public interface WebTouchListener {
        void onTouchStart(boolean isPlaying, MotionEvent event);

        void onTouchRelease(MotionEvent event);

        void onTouchReset();

        void onTouchDrag(MotionEvent event);
    }

    public interface ScrollListener {
        void onScrollChanged(int l, int t, int oldl, int oldt);
    }

    private WebTouchListener pageSlideTouchListener;
    private ScrollListener scrollListener;

    public BrowserWebView(Context context) {
        super(context);
    }

    public BrowserWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPageSlideTouchListener(WebTouchListener listener) {
        this.pageSlideTouchListener = listener;
    }

    public void setScrollChanged(ScrollListener listener) {
        this.scrollListener = listener;
    }

    /**
     * textZoom is a percentage, so 100 shows page text at normal size and 150 at one and a half
     * times.
     */
    public void applyPageSetting(int textZoom) {
        getSettings().setTextZoom(textZoom);
    }

    /**
     * The guide is told on touch down whether the swipe back/forward setting is on.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (pageSlideTouchListener != null) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    pageSlideTouchListener.onTouchStart(PreferenceHelper.getBoolean2("scroll_switch", false), event);
                    break;
                case MotionEvent.ACTION_MOVE:
                    pageSlideTouchListener.onTouchDrag(event);
                    break;
                case MotionEvent.ACTION_UP:
                    pageSlideTouchListener.onTouchRelease(event);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    pageSlideTouchListener.onTouchReset();
                    break;
                // Other actions, such as extra fingers going down or up, reach the WebView but not
                // the listener.
                default:
                    break;
            }
        }
        // The listener cannot consume a touch: the WebView always gets the event and its result is
        // returned, so the page keeps scrolling while the guide watches.
        return super.onTouchEvent(event);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            scrollListener.onScrollChanged(l, t, oldl, oldt);
        }
    }
}
