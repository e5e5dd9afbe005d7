/*
 * Switches browser night mode on and off at two levels: a translucent mask view laid over the
 * activity, and page-level styling inside a WebView. enableNightMode and disableNightMode store
 * the setting in BrowserSettings, notify the Controller, toggle the mask through applyNightMask
 * and show a toast only when triggered by a click. setNightMode separately injects a script read
 * once from assets, calls the page's apply or remove function, and records the result in
 * nightModeState.
 */
package com.veltetor.utils;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.webkit.WebView;

import com.veltetor.BaseActivity;
import com.veltetor.R;
import com.veltetor.webframe.BrowserSettings;
import com.veltetor.webframe.Controller;
import com.veltetor.widget.CustomToast;

/**
 * 处理页面日夜间模式的开启与关闭
 *
 */
public class NightModeUtil
{
    /**
     * Holds -1 while web night mode is off. setNightMode sets it to 0 on the first switch-on and
     * back to -1 on switch-off; nothing here reads it.
     */
    private static int nightModeState = -1;
    /**
     * Cached asset script text, null until the first setNightMode call that has a WebView reads
     * it.
     */
    private static String nightModeScript;
 
    private static String tag = "NightModeUtil";
    /**
     * 开启夜间模式
     *
     * @param activity
     * @param clicked
     *            如果是点击事件后调用的就是true，显示toast
     * @param nightView
     * @param controller
     */
    private static void turnOnNightMode(BaseActivity activity,
            boolean clicked, View nightView, Controller controller)
    {
        BrowserSettings.getInstance().setNightModeEnabled(true);
        if (controller != null)
        {
            controller.updateNightMode(true);
        }
        // The preference and controller are updated before the mask, so they change even when
        // nightView is null and no mask is shown.
        applyNightMask(activity, true, nightView);

		if (clicked)
		{
			CustomToast.showShort(activity, "\u5f00\u542f\u591c\u95f4\u6a21\u5f0f\uff0c\u964d\u4f4e\u5c4f\u5e55\u4eae\u5ea6");
			
		}
    }

    public static final void applyNightMask(Activity activity, Boolean open,
            View nightView)
    {
        if (nightView != null)
        {
            if (open)
            {
                // Matching both dimensions makes the mask cover the whole content area, and
                // because it is added after the existing content it sits above it.
                LayoutParams layoutparams = new LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
                        LayoutParams.TYPE_APPLICATION,
                        LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCHABLE,
                        PixelFormat.TRANSLUCENT);
                layoutparams.gravity = Gravity.BOTTOM;
                layoutparams.y = 10;
                nightView.setBackgroundResource(R.color.night_mode_mask);
                // 通过增加和移除相同id的View来控制遮罩的出现或者消失
                nightView.setId(R.id.night_view);
                nightView.postInvalidate();
                try
                {
                    // Adding a view that already has a parent throws, so a repeated switch-on
                    // without a switch-off is caught here and only printed.
                    activity.addContentView(nightView, layoutparams);
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            } else
            {
                // Removal goes through the view's current parent, so a mask that was never added
                // is left alone.
                if (nightView != null && nightView.getParent() != null)
                {
                    ((ViewGroup) nightView.getParent()).removeView(nightView);
                }
            }

        }
    }

    public static void enableNightMode(BaseActivity activity,
            boolean clicked, View nightView, Controller controller)
    {
        turnOnNightMode(activity, clicked, nightView, controller);
    }

    /**
     * 关闭夜间模式
     * 
     * @param activity
     * @param clicked
     *            如果是点击事件后调用的就是true，显示toast
     * @param nightView
     * @param controller
     */
    private static void turnOffNightMode(Activity activity, boolean clicked,
            View nightView, Controller controller)
    {
        // Mirrors the switch-on path with false: setting first, then controller, then mask
        // removal, with a toast only for clicks.
        BrowserSettings.getInstance().setNightModeEnabled(false);
        if (controller != null)
        {
            controller.updateNightMode(false);
        }
        applyNightMask(activity, false, nightView);

		if (clicked)
		{
			CustomToast.showShort(activity, "\u5df2\u5173\u95ed\u591c\u95f4\u6a21\u5f0f");
		}
    }

    public static void disableNightMode(Activity activity, boolean clicked,
            View nightView, Controller controller)
    {
        turnOffNightMode(activity, clicked, nightView, controller);
    }

    /**
     * @param open 是否开启夜间模式
     * @param webView
     */
    public static void setNightMode(boolean open, WebView webView)
    {
    	
        if (null != webView)
        {
            // The asset is read only once; later calls reuse the cached text, even for other
            // WebViews.
            if (nightModeScript == null)
            {
				nightModeScript = FileUtils2.readAssetText(
						"js/android-read-night.js");
            }
            try
            {
				// The script is injected on every call, before applyNightMode() or
				// removeNightMode() is invoked, so those calls always run after it in the current
				// page, including after a reload.
				webView.loadUrl("javascript:" + nightModeScript);

				if (open)
				{
					applyWebNightMode(webView);
					if (nightModeState == -1)
					{
						nightModeState = 0;
					}
				} else
				{
					removeWebNightMode(webView);
					nightModeState = -1;
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			
        }
    }

    /**
     * Public entry that paints the WebView background black and runs the page's applyNightMode()
     * without injecting the asset script first.
     */
    public static void applyWebNightMode(WebView webView)
    {
        if (webView != null)
        {
            webView.setBackgroundColor(Color.BLACK);
            webView.loadUrl(NO_NIGHT_MODE_JS);
        }
    }

    private static final String NO_NIGHT_MODE_JS = "javascript:" + "applyNightMode()";

    private static void removeWebNightMode(WebView webView)
    {
        if (null != webView)
        {
            webView.setBackgroundColor(Color.WHITE);
            webView.loadUrl(CLOSE_NO_NIGHT_MODE_JS);
        }
    }

    private static final String CLOSE_NO_NIGHT_MODE_JS = "javascript:" + "removeNightMode()";

}
