package com.veltetor.webview_checkmode;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.veltetor.utils.PreferenceHelper;

/**
 * 浏览器用的WebView：把触摸过程交给左右滑动前进后退的引导层，把滚动交给监听者。
 */
public class BrowserWebView extends WebView {

    /**
     * 页面上的一次触摸：按下、拖动、抬起、取消。
     */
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
     * 应用网页显示设置（文字缩放百分比）。
     */
    public void applyPageSetting(int textZoom) {
        getSettings().setTextZoom(textZoom);
    }

    /**
     * 设置里的"滑动前进后退"开关打开时，按下即开始滑动引导。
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
                default:
                    break;
            }
        }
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
