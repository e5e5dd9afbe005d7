/*
 * Chooses on creation whether to play: on mobile data it shows a confirm dialog, on wifi it plays
 * at once, and with neither, nothing starts. Playing creates the media list through
 * GSYVideoManager and loads the intent into it, then the private initPlayer starts the list or
 * shows the network error view. It also turns a VideoModel's quality tiers into playlist entries,
 * ordering the tiers by network type, and steps down one tier when a tier fails to play.
 */
package com.norrario.player.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.utils.Log2345;
import com.shuyu.gsyvideoplayer.utils.NetworkUtils;
import com.norrario.player.R;
import com.norrario.player.model.VideoEntry;
import com.norrario.player.model.VideoItemBO;
import com.norrario.player.model.VideoModel;
import com.norrario.player.model.VideoTypeBO;
import com.norrario.player.util.NetworkUtils2;
import com.norrario.player.widget.CustomDialog;

public class VideoPlayerActivity extends PlayerBaseActivity {
	
	/**
	 * Intent key for the serialized VideoModel; LocalVideosActivity sends its model under it.
	 */
	public static final String EXTRA_NAME_VIDEO_MODEL = "VideoModel";
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		//移动网络，就弹出一个洗框
		if(NetworkUtils.isMobileConnected(this))
		{
			// createNetPromptDialog stores the dialog in the inherited mPromptDialog field and
			// returns it; null means the activity is finishing.
			Dialog mPromptDialog = createNetPromptDialog(this, intent);
			if(mPromptDialog != null)
			{
				mPromptDialog.show();
			}
		}
		else if(NetworkUtils.isWifiConnected(this))//wifi的话就直接播放
		{
			playFromIntent(intent);
		}		
		
		Log2345.printfLog("videoplayeractivity on create run end.");
	}
	
	/**
	 * The list must exist before the intent is loaded, and initPlayer then reads it back from
	 * GSYVideoManager.
	 */
	private void playFromIntent(Intent intent){
		
		GSYVideoManager.instance().createMediaList(videoPlayer);
		GSYVideoManager.instance().initPlayUrlForWeb(this, intent);
		initPlayer();
	}
	
	public Dialog createNetPromptDialog(Context context, final Intent intent) {
		Log2345.printfLog("createPromptDialog");
		if (mPromptDialog != null && mPromptDialog.isShowing())
			mPromptDialog.dismiss();

		if (context == null || ((Activity) context).isFinishing()) {
			Log2345.printfLog("createPromptDialog error");
			return null;
		}
		mPromptDialog = new CustomDialog(context);
		mPromptDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				 if(keyCode == KeyEvent.KEYCODE_BACK){
					if (mPromptDialog != null && mPromptDialog.isShowing()) {
						
						mPromptDialog.dismiss();

						if(PlayerBaseActivity.getInstance() != null)
						{
							PlayerBaseActivity.getInstance().finish();
						}
					}
				 }
				// Returning true consumes every key while the dialog shows, not only back.
				return true;
			}
		});
		mPromptDialog.setConfirmListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				playFromIntent(intent);
				// Confirming means the user accepted mobile data, so the wifi tip is turned off
				// before a toast warns about mobile playback.
				videoPlayer.setNeedShowWifiTip(false);

				GSYVideoManager.instance().onMobileDialogShown(false);
				GSYVideoManager.instance().onShowToast(getResources().getString(R.string.news_video_play_mobile_tips));

				mPromptDialog.dismiss();

			}
		});
		mPromptDialog.setCancelListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if(PlayerBaseActivity.getInstance() != null)
				{
					PlayerBaseActivity.getInstance().finish();
				}
			}
		});

		return mPromptDialog;
	}
	
	private void initPlayer()
	{
		Log2345.printfLog("[videoplayeractivity]@initData");
		mMediaList = GSYVideoManager.instance().getMediaList();
		// && binds tighter than ||, so this stops when the list is null, or when it is remote and
		// no network is up. A local file plays even offline; a null list with a working network
		// returns without the error view.
		if (mMediaList == null || !mMediaList.isLocalFile() && !NetworkUtils2.isNetworkAvailable(PlayerBaseActivity.getInstance()))
		{
			Log2345.printfLog("network error");
			if(!NetworkUtils2.isNetworkAvailable(PlayerBaseActivity.getInstance()))
			{
				//没网了，弹出网络不可用的页面
				showNetError();  //显示网络连接不可用
			}
			return;
		}
		else
		{
			Log2345.printfLog("[videoplayeractivity]-initdata-startplay");
			GSYVideoManager.instance().startPlayMediaList();
		}
		
	}
	

	

	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		
		super.onConfigurationChanged(newConfig);
						
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

			}else if(getResources().getConfiguration().orientation ==Configuration.ORIENTATION_PORTRAIT){

			}
	}
	
	/**
	 * 初始化网络播放地址
	 */
	public void initPlayUrlForWeb(Intent intent) {
		
		initPlayUrl(intent);

		// initPlayUrl resets the list only when path or data is present, and setPlayMediaForWeb
		// does not reset, so tier entries are appended after any entry initPlayUrl added.
		if(intent.hasExtra(EXTRA_NAME_VIDEO_MODEL)){
			videoModel = (VideoModel) intent.getSerializableExtra(EXTRA_NAME_VIDEO_MODEL);
			if(videoModel != null)
			{
				String title = videoModel.getTitle();
				// The model's type is used as the seek-on-start value and its position as the
				// start index.
				mMediaList.setSeekOnStart(videoModel.getType());
				mMediaList.setStartIndex(videoModel.getPosition());
				// 获取数据，决定默认显示的是哪个
				int netType = NetworkUtils2.getNetworkType(this);
				// wifi默认播放超清
				if (netType == ConnectivityManager.TYPE_WIFI) {
					// Wifi tries tiers 3, 2, 1 (super, height, normal) and any other network tries
					// 1, 2, 3, taking the first with items; if all are empty, only initPlayUrl's
					// entry remains. On mobile with normal empty and height holding two items,
					// tier 2 is added as two entries.
					if(videoModel.getSuperType() != null && videoModel.getSuperType().getItems().size() > 0){
						// 播放超清
						
						setPlayMediaForWeb(title, videoModel.getUrl(), 3, videoModel.getSuperType());
					}else if(videoModel.getHeightType() != null && videoModel.getHeightType().getItems().size() > 0){
						setPlayMediaForWeb(title, videoModel.getUrl() , 2, videoModel.getHeightType());
					}else if(videoModel.getNormalType() != null && videoModel.getNormalType().getItems().size() > 0){
						setPlayMediaForWeb(title, videoModel.getUrl() , 1, videoModel.getNormalType());
					}
					
				} else {// 移动网络默认播放流畅
					
					if(videoModel.getNormalType() != null && videoModel.getNormalType().getItems().size() > 0){
						setPlayMediaForWeb(title, videoModel.getUrl() , 1, videoModel.getNormalType());
					}else if(videoModel.getHeightType() != null && videoModel.getHeightType().getItems().size() > 0){
						setPlayMediaForWeb(title, videoModel.getUrl() , 2, videoModel.getHeightType());
					}else if(videoModel.getSuperType() != null && videoModel.getSuperType().getItems().size() > 0){
						setPlayMediaForWeb(title, videoModel.getUrl(), 3, videoModel.getSuperType());
					}
				}
			}
		}
	}
	
	
	/**
	 * Falls back one tier based on the current title, which setPlayMediaForWeb sets from the
	 * tier's name: super goes to height, or to normal if height is empty; height goes to normal.
	 * Returns false when there is nothing lower or the title is anything else.
	 */
	protected boolean resetPlayMediaForWeb() {
		
		if (videoModel != null && mMediaList.getCurrentVideo() != null && mMediaList.getCurrentTitle().length() > 0 )
		{
			if(mMediaList.getCurrentTitle().equals("super"))
			{
				if(videoModel.getHeightType() != null && videoModel.getHeightType().getItems().size() > 0)
				{
					resetMediaForWebOnError(2, videoModel.getHeightType());
					return true;
				}
				else if(videoModel.getNormalType() != null && videoModel.getNormalType().getItems().size() > 0)
				{
					resetMediaForWebOnError(1, videoModel.getNormalType());
					return true;
				}
			}
			else if(mMediaList.getCurrentTitle().equals("height"))
			{
				if(videoModel.getNormalType() != null && videoModel.getNormalType().getItems().size() > 0)
				{
					resetMediaForWebOnError(1, videoModel.getNormalType());
					return true;
				}
			}
		}
		return false;
	}
	
	// 播放视频出错的时候，播放其他等级：可能是超清到高清这个等级的视频
	protected void resetMediaForWebOnError(int type, VideoTypeBO videoTypeBO) {
		// Clears the list, re-applies the model's start offset and index, rebuilds the list from
		// the chosen tier, and starts at the start index when it is non-zero.
		mMediaList.reset();
		
		String title = videoModel.getTitle();
		
		mMediaList.setSeekOnStart(videoModel.getType());
		mMediaList.setStartIndex(videoModel.getPosition());
		
		setPlayMediaForWeb(title, videoModel.getUrl(), type, videoTypeBO);
		
		if(mMediaList.getStartIndex() != 0){
			mMediaList.startPlayAtIndex();
		}else{
			mMediaList.startPlay();
		}
		
	}

	protected void setPlayMediaForWeb(String title, String webUrl, int videoType, VideoTypeBO videoTypeBO) {

		// The tier's name becomes the current title, which resetPlayMediaForWeb compares with
		// super and height.
		mMediaList.setCurrentTitle(videoTypeBO.getName());
		
		// More than one item turns on full-screen lock; one entry is added per item, with the
		// item's URL passed both as the play URL and as the last argument.
		if(videoTypeBO.getItems().size() > 1)
		{
			mMediaList.setNeedLockFull(true);
		}
		
		for(VideoItemBO videoItemBO : videoTypeBO.getItems()){
			
			mMediaList.addVideo(new VideoEntry(title, videoItemBO.getUrl(), webUrl, videoType, videoItemBO.getType(), videoItemBO.getUrl()));
		}
	}
	
}
