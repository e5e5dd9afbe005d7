/*
 * Relays player broadcasts back to the browser page. It holds the BrowserActivity through a weak
 * reference, so the receiver does not keep the activity alive. For play logs, playback errors and
 * cancelled loads it acts on the current WebView. When the activity is gone, it only reports a
 * lost-browser event.
 */
package com.veltetor.videosupport;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.WebView;

import com.veltetor.BrowserActivity;
import com.veltetor.statistics.StatsReporter;
import com.veltetor.utils.Logger;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

/**
 * 视频支持库的通用功能的广播接收器
 */
public class VideoSupportReceiver extends BroadcastReceiver {
	private WeakReference<BrowserActivity> activityRef;
	
	public VideoSupportReceiver(BrowserActivity activity){
		activityRef = new WeakReference<>(activity) ;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Logger.warn("videosupport","VideoSupportReceiver - onReceive : "+action);
		if ("com.norrario.player.PLAYBACKACTION".equals(action)) {
			int playbacktype = intent.getIntExtra("playbacktype",
					0);
			int logType = intent.getIntExtra("logType",
					0);
			WebView currWebView = null ;
			// Without an activity the WebView stays null, yet notifyPlaybackLog is still called
			// for log broadcasts.
			if (activityRef.get() != null)
				currWebView = activityRef.get().getCurrentWebView();
			else
				MobclickAgent.onEvent(context.getApplicationContext(),"videoEventBrowserLose");
			if (logType == 1)
			{
				VideoSupportUtils.notifyPlaybackLog(currWebView);
			}else{
				// For non-log broadcasts, only playback type 2 calls the page script's error
				// handler.
				if (playbacktype == 2 && currWebView != null){
					currWebView.loadUrl("javascript:_g_common_js.playError();");
					Logger.warn("videosupport", "VideoSupportReceiver - load playerror js #2 ");
				}
			}
		}else if ( "com.norrario.player.CANCLELOADCOREACTION".equals(action)){
			if ( activityRef.get() != null){
				WebView videoWebView = activityRef.get().getCurrentWebView();
				String cancelWebUrl = intent.getStringExtra("weburl");
				// 仅当取消的视频页面是当前页面时通知网页
				if (!TextUtils.isEmpty(cancelWebUrl) && videoWebView != null
						&& TextUtils.equals(cancelWebUrl, videoWebView.getUrl())){
						videoWebView.loadUrl("javascript:_g_common_js.playError();");
						Logger.warn("videosupport", "VideoSupportReceiver - load playerror js #3 ");
				}
			}else{
				StatsReporter.report(new String[]{"videoEventBrowserLose"});
			}
		}
	}

}
