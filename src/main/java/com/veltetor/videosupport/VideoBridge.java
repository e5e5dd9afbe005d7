/*
 * Exposes JavaScript-callable methods to a WebView for video pages: injecting script modules,
 * opening a native player for a parsed video model, and reporting script errors. JavaScript calls
 * validate their input and post Message objects; VideoMessageHandler on the main looper then makes
 * the WebView calls, error reports and activity launch. The context must be a BrowserActivity for
 * the cast in openVideoPlayer to succeed.
 */
package com.veltetor.videosupport;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.WebView;

import com.veltetor.BrowserActivity;
import com.veltetor.INoProGuard;
import com.veltetor.R;
import com.veltetor.utils.Logger;
import com.veltetor.utils.NetworkUtils2;
import com.veltetor.widget.CustomToast;
import com.norrario.player.model.VideoModel;
import com.norrario.player.model.VideoTypeBO;
import com.veltetor.videosupport.model.VideoModelParser;
import com.veltetor.videosupport.model.VideoPlayInfo;

public class VideoBridge implements INoProGuard {

	private VideoMessageHandler mVideoHandler;

	private Context mContext;
	private WebView mWebView;
	private static String TAG = "VideoSupport";

	private long lastClickTime = 0;
	public static final String videoBridgeName = "videobridge";

	private static final int HANLE_VIDEO_JS_ERROR = 9;
	private static final int HANLE_VIDEO_PLAY_ERROR = 10;
	
	private static final int HANDLE_VIDEO_SCOPE_JS = 11;
	private static final int HANDLE_MAIN_JS = 12;
	private static final int HANLE_VIDEO_OPEN_PLAYER = 13;

	public VideoBridge(Context context, WebView webView) {
		mContext = context;
		mWebView = webView;
		// Bound to the main looper because JavascriptInterface methods run on a WebView background
		// thread, while WebView calls must happen on the main thread.
		mVideoHandler = new VideoMessageHandler(Looper.getMainLooper());
	}

	@android.webkit.JavascriptInterface
	public void loadMoudlejs(String moudleName) {
		if(!TextUtils.isEmpty(moudleName)) {
			Logger.warn(TAG, "VideoBridge - loadMoudlejs : " + moudleName);
			Message msg = new Message();
			msg.obj = moudleName;

			// A module whose name matches the saved name loads the saved main script; any other
			// name is looked up as a per-module script.
			if(TextUtils.equals(moudleName, VideoJsUtils.getSavedName(mContext))) {
				msg.what = HANDLE_MAIN_JS;
			} else {
				msg.what = HANDLE_VIDEO_SCOPE_JS;
			}

			mVideoHandler.sendMessage(msg);
		}
	}
	
	
	
	/**
	 * 打开内置播放器播放视频
	 */
	@android.webkit.JavascriptInterface
	public void openPlayVideo(String jsonStr){
		// Calls within 5 seconds of the last accepted one are dropped without posting an error.
		if (isFastDoubleClick()) {
			return;
		}

		// The literal text "null" is treated like an empty string.
		if(!TextUtils.isEmpty(jsonStr) && !"null".equals(jsonStr)){
			Logger.warn(TAG, "openPlayVideo : " + jsonStr);

			VideoModel videoModel = VideoModelParser.parseVideoModel(jsonStr);
			if(isGetVideoUrl(videoModel)){
				if(mContext != null){
					// Play info takes the model title, the source URL resolved by VideoPageHelper
					// and a key built from the model; the zeros fill its remaining numeric fields.
					VideoPlayInfo play = new VideoPlayInfo(videoModel.getTitle(), 0, 0, VideoPageHelper
                            .resolveSourceUrl(videoModel.getUrl()), VideoPageHelper
                            .buildPlayKey(videoModel, mContext), 0);
					VideoPageHelper.recordPlay(mContext, play);

					// The model is updated from the play info so the player receives the same
					// title and resolved URL that were recorded.
					videoModel.setTitle(play.getTitle());
					videoModel.setUrl(play.getUrl());

					Message message = mVideoHandler.obtainMessage(HANLE_VIDEO_OPEN_PLAYER, videoModel);
					mVideoHandler.sendMessage(message);
				}else{
					Message message = mVideoHandler.obtainMessage(HANLE_VIDEO_PLAY_ERROR, "context losed");
					mVideoHandler.sendMessage(message);
				}
			}else{
				Message message = mVideoHandler.obtainMessage(HANLE_VIDEO_PLAY_ERROR, "video model is Invalide");
				mVideoHandler.sendMessage(message);
			}
		}else{
			Message message = mVideoHandler.obtainMessage(HANLE_VIDEO_PLAY_ERROR, "the video json is empty");
			mVideoHandler.sendMessage(message);
		}
	}
	
	@android.webkit.JavascriptInterface
	public void onJSError(String str) {
		Message msg = mVideoHandler.obtainMessage(HANLE_VIDEO_JS_ERROR, str);
		mVideoHandler.sendMessage(msg);
	}
	
	/**
	 * Valid if any quality level has a first item with a non-empty url.
	 */
	private boolean isGetVideoUrl(VideoModel videoModel){
		if(videoModel == null){
			return false;
		}
		
		if(isVideoUrlNotEmpty(videoModel.getNormalType()) || isVideoUrlNotEmpty(videoModel.getHeightType())
				|| isVideoUrlNotEmpty(videoModel.getSuperType())){
			return true;
		}
		return false;
	}
	
	/**
	 * Only the first item of a level is checked, and getItems must not return null for a non-null
	 * level.
	 */
	private boolean isVideoUrlNotEmpty(VideoTypeBO videoTypeBO){
		if(videoTypeBO != null && videoTypeBO.getItems().size() > 0 && !TextUtils.isEmpty(videoTypeBO.getItems().get(0).getUrl())){
			return true;
		}
		return false;
	}

	class VideoMessageHandler extends Handler {
		public VideoMessageHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
				case HANDLE_VIDEO_SCOPE_JS:
					String moudle = (String) msg.obj;

					if(mContext != null && mWebView != null) {
						String jsStr = VideoJsUtils.queryJs(mContext, moudle);

						if(!TextUtils.isEmpty(jsStr)) {
							try {
								if(mWebView != null){
									// Injects the script by loading a javascript: URL into the
									// page.
									mWebView.loadUrl("javascript:" + jsStr);
									Logger.warn(TAG, "load moudle Js - " + moudle);
								}
							}catch (Exception e){
								Logger.verbose(TAG, "load moudle Js exception");
								VideoPageHelper.reportJsFailure(mWebView,moudle);
							}
						}else{
							VideoPageHelper.reportJsFailure(mWebView,moudle);
						}

					}
					break;
				case HANLE_VIDEO_JS_ERROR:
					if(mWebView != null) {
						// Script errors only trigger the page's playError hook, with no report.
						mWebView.loadUrl("javascript:_g_common_js.playError();");
					}
					break;
				case HANLE_VIDEO_PLAY_ERROR:
					if(mWebView != null) {
						if(mContext != null){
                            // The error message is HTML-escaped and reported with the resolved
                            // page URL and code 2, after which the page's playError hook runs.
                            String url = VideoPageHelper.resolvePageUrl(mContext, mWebView.getUrl());
                            String title = msg.obj == null ? null : TextUtils.htmlEncode(msg.obj.toString());
                            VideoErrorReporter.report(mWebView, mContext,
                                    url,
                                    2,
                                    title);
						}
						mWebView.loadUrl("javascript:_g_common_js.playError();");
					}
					
					break;
				case HANDLE_MAIN_JS:
					if(mContext != null && mWebView != null) {
						String jsStr = VideoJsUtils.getSavedJs(mContext);
						if(!TextUtils.isEmpty(jsStr)) {
							mWebView.loadUrl("javascript:" + jsStr);
						}
					}
					
					break;	
				case HANLE_VIDEO_OPEN_PLAYER:
					if(msg.obj instanceof VideoModel){
						VideoModel videoModel = (VideoModel)msg.obj;
						// Without a network only a toast appears and the player is not started.
						if(!NetworkUtils2.isNetworkAvailable(false)){
							CustomToast.showResource(mContext,R.string.base_net_error);
						}else {
							openVideoPlayer(videoModel);
						}
					}
					
					break;
				default:
					break;
			}
		}
	}
	/**
	 * 是否是快速点击
	 */
	public boolean isFastDoubleClick() {
        // Example: with lastClickTime 0 the first call passes; after a call accepted at t, a call
        // at t+3000 ms is dropped without moving the window, and one at t+6000 ms is accepted.
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if(0 < timeD && timeD < 5000){
            return true;
        } else {
        	lastClickTime = System.currentTimeMillis();
            return false;
        }
	}
	
	/**
	 * FLAG_ACTIVITY_NEW_TASK allows starting the player from a non-activity context, but the
	 * context is then cast to BrowserActivity to flag video playback.
	 */
	private void openVideoPlayer(VideoModel videoModel){
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClass(mContext, VideoPlayerForBrowserActivity.class);
		intent.putExtra("VideoModel", videoModel);
		mContext.startActivity(intent);
		((BrowserActivity)mContext).setVideoPlay(true);
	}
}
