/*
 * Hosts a StandardGSYVideoPlayer and the state around it: onCreate inflates the layout, wires the
 * player's back button and seek callback, then registers a call-state listener and one broadcast
 * receiver that pause playback, show the mobile-data dialog or clear the network error view. The
 * static instance lets dialogs and subclasses reach the live screen. A back press tears the player
 * down, broadcasts the saved position and kills the process, while onDestroy undoes the
 * registrations made in initPlayer. Subclasses fill mMediaList and videoModel, which the receiver,
 * onSeekChange and removeNetError read.
 */
package com.norrario.player.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.utils.Log2345;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.norrario.player.R;
import com.norrario.player.SeekChangeListener;
import com.norrario.player.model.VideoEntry;
import com.norrario.player.model.VideoModel;
import com.norrario.player.model.VideoPlaylist;
import com.norrario.player.util.StatisticsInterface;
import com.norrario.player.widget.CustomDialog;

import java.io.File;
import java.lang.ref.WeakReference;

public class PlayerBaseActivity extends Activity implements SeekChangeListener {

	protected String TAG = "PlayerBaseActivity ";

	protected boolean isPlayerLibsOk = false;

	protected View mVolumeBrightnessLayout;
	/**
	 * Set in onCreate and cleared in onDestroy only if it still points at this activity, so an
	 * older screen being destroyed does not wipe a newer one.
	 */
	public static PlayerBaseActivity instance = null;
	/**
	 * Reset to false on each onCreate and set to true by goToLoadLibs.
	 */
	public static boolean hasLogTo = false;
	
	OrientationUtils orientationUtils;
	
	private int lastSeekPosition = -1;

	private int screenWidth, screenHeight;

	PhoneCallListener phoneStateListener;
	private float brightness = -1;
	private int volume = 0;
	private TelephonyManager telephonyManager = null;
	private long pauseTime = -1;
	private int errorCount = -1;
	
	/**
	 * 1 for wifi, 0 for any other connected network, -1 for none; written by connectivityReceiver
	 * and checked by removeNetError.
	 */
	private int networkType = -1;
	protected CustomDialog errorDialog;
	protected CustomDialog mPromptDialog;
	protected boolean mPauseOfNetError = false;
	private float dragOffset = 0;
	private boolean finishing = false;
	private boolean restarting = false;
	private boolean playerCompleted = false;
	BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
		private ConnectivityManager connectivityManager;
		private NetworkInfo networkInfo;

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				networkInfo = connectivityManager.getActiveNetworkInfo();
				if (networkInfo != null && networkInfo.isAvailable()) {
					if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
						networkType = 1;
						Log2345.printfLog("[onReceive]current net type is wifi.");
						// networkType is already 1 here, so removeNetError skips its toast branch
						// and only takes the error view down.
						removeNetError();
					} else {
						networkType = 0;
						// Any non-wifi connection pauses playback; the mobile-data dialog is shown
						// only when the list has entries and the current one is a remote http or
						// https URL.
						GSYVideoManager.instance().onPause();

						if(mMediaList != null && mMediaList.getCount() > 0 && mMediaList.getCurrentVideo().getUrl().startsWith("http")){
							if (videoPlayer != null)
							{
								videoPlayer.showMobileDialog();
							}
						}
					}

				} else {
					// Losing the network only records -1 here; the toast in removeNetError keys
					// off this value.
					networkType = -1;
				}
			}else if(Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())){
				String reason = intent.getStringExtra("reason");
				Log.i("HomeReceiver - %s", "reason: " + reason);

				// Of the close-system-dialogs reasons only homekey pauses playback; the others are
				// just logged.
				if ("homekey".equals(reason))
				{
					//按了home键
					Log.i("HomeReceiver - %s", "homekey");
					GSYVideoManager.instance().onPause();

				}else if("recentapps".equals(reason)){
					//按了菜单键
					Log.i("HomeReceiver - %s", "long press home key or activity switch");

				} else if ("lock".equals(reason)){
					//按了锁屏键
					Log.i("HomeReceiver - %s", "lock");

				}else if ("assist".equals(reason)){
					//assist
					Log.i("HomeReceiver - %s", "assist");
				}
			}else if (intent.getAction().equals("android.media.VOLUME_CHANGED_ACTION")) {
				// volume changes need no handling here
			} else if(Intent.ACTION_SCREEN_OFF.equals(intent.getAction())){
				//强制隐藏dialog
				removeOverlayView();
				
				Log.d(TAG, "AAA");
			}else if(Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())
	                && intent.hasExtra("state")) {
				// headset plug states are not acted on
	            if(intent.getIntExtra("state", 0)==0){
	            }else if(intent.getIntExtra("state", 0)==1){
	            }else{
	            }
	        }
		}
	};

	private long startTime = System.currentTimeMillis();

	private StatisticsInterface statisticsCallback;
	protected String playError = "";
	public static PlayerBaseActivity getInstance() {
		return instance;
	}

	/**
	 * instance is set before super.onCreate, and initVideoPlayer must run before initPlayer
	 * because initPlayer hands videoPlayer to createMediaList.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		instance = this;
		hasLogTo = false;

		super.onCreate(savedInstanceState);
	
		setContentView(R.layout.videoplayer_layout);
	
		initVideoPlayer();
		initPlayer();

	}

	/**
	 * Private, so a subclass method of the same name does not replace it; this one runs once per
	 * onCreate and pairs with the unregistering in onDestroy.
	 */
	private void initPlayer()
	{
		phoneStateListener = new PhoneCallListener(this);
		telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		if (null != telephonyManager) {
			telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		}

		registerReciver();

		Display display = getWindowManager().getDefaultDisplay();
		// Screen size is read once at creation and not refreshed on rotation.
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		
		GSYVideoManager.instance().setVideoSource(4);
		GSYVideoManager.instance().createMediaList(videoPlayer);
	}

	@Override
	protected void onResume() {
		
		finishing = false;
		super.onResume();
		Log2345.printfLog(TAG, "onResume");

		// Re-applies a screen lock the user set before the activity left the foreground.
		if(videoPlayer != null && videoPlayer.isLockCurScreen())
		{
			videoPlayer.lockScreen();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log2345.printfLog(TAG, "onPause");

		if(videoPlayer != null){

			// Playback pauses on every onPause, not only when the screen is finishing.
			videoPlayer.pauseVideoPlayer();
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void onRestart() {
		super.onRestart();

		Log.i(TAG, "onRestart");
		if (restarting) {
			restarting = false;
		}

	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void initVideoPlayer() {

		// R.id.surface_view in videoplayer_layout must be a StandardGSYVideoPlayer or this cast
		// throws ClassCastException.
		videoPlayer = (StandardGSYVideoPlayer) findViewById(R.id.surface_view);
		videoPlayer.getBackButton().setVisibility(View.VISIBLE);

		

		orientationUtils = new OrientationUtils(this, videoPlayer);

		
		videoPlayer.setRotateViewAuto(false);

		videoPlayer.setIsTouchWiget(true);

		videoPlayer.getFullscreenButton().setVisibility(View.GONE);
		// Routing the on-screen back button through onBackPressed keeps the lock check and the
		// teardown in one place.
		videoPlayer.getBackButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
		videoPlayer.setPlayerPlayListener(this);
	}
	
	
	
	/**
	 * Static and holding the activity weakly, so the telephony service's reference to the listener
	 * does not keep a destroyed activity alive; ringing pauses playback and other states do
	 * nothing further.
	 */
	public static class PhoneCallListener extends PhoneStateListener {

		private WeakReference<PlayerBaseActivity> activityRef;

		public PhoneCallListener(PlayerBaseActivity activity) {
			this.activityRef = new WeakReference<>(activity);
		}

		@Override
		public void onCallStateChanged(int state, String number) {
			switch (state) {

			case TelephonyManager.CALL_STATE_RINGING:// 等待接电话
				if (null != activityRef.get()) {
					PlayerBaseActivity activity = activityRef.get();
					GSYVideoManager.instance().onPause();
				}

				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:

				if (null != activityRef.get()) {
					PlayerBaseActivity activity = activityRef.get();

				}

				break;

			default:
				break;

			}
		}
	}

	// 进度条拖动的监听
	@Override
	public void onSeekChange(int progress) {

		// The stored progress becomes playpos when sendPlaybackBroadCast reports status 1.
		if (mMediaList != null && mMediaList.getCurrentVideo() != null) {
			mMediaList.getCurrentVideo().setSeekPosition(progress);
		}
	}

	@Override
	public void onBackPressed() {

		// While the screen is locked, back only shows the locked tip and does not leave.
		if (videoPlayer != null && videoPlayer.getCurLockState()) {
			onShowToast(getApplicationContext().getResources().getString(R.string.locked_tip));
			videoPlayer.showLockedScreenOnBackPressed();
			return ;
		}

		// Teardown order: drop callbacks, stop, run completion, release the players, then report
		// status 1 with the saved seek position and return to portrait.
		videoPlayer.setStandardVideoAllCallBack(null);
		videoPlayer.stop();
		videoPlayer.onAutoCompletion();
		videoPlayer.releaseAllVideo();
		videoPlayer.release();
	

		if (mMediaList != null && mMediaList.getCount() > 0) {
			sendPlaybackBroadCast(mMediaList.getCurrentVideo(), 1, 0);

		}
		else
		{
			Log2345.printfLog("mMediaList has error, maybe js module has crash. please attention.");
		}

		orientationUtils.backToProtVideo();
		

		// Killing the process ends the app outright, so onDestroy and its unregistering do not run
		// on this path.
		Process.killProcess(Process.myPid());
	}

	public void onShowToast(String msg){

		
	}

	/**
	 * Time of the last no-network toast, used to show it at most once per two seconds.
	 */
	private long lastToastTime = 0;

	/**
	 * Registered once from initPlayer and unregistered in onDestroy; the volume and headset
	 * actions reach the receiver but change nothing there.
	 */
	public void registerReciver() {
		// 注册广播接收者，接收消息
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);// 监听关闭键
		filter.addAction("android.media.VOLUME_CHANGED_ACTION");
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_HEADSET_PLUG);
		this.registerReceiver(connectivityReceiver, filter);
	}

	/**
	 * Forwards this intent's extras and data plus the caller's package and class name to an
	 * InitActivity named by string, then finishes this screen.
	 */
	public void goToLoadLibs() {
		hasLogTo = true;
		Intent i = new Intent();
		i.setClassName(getPackageName(), "io.vov.vitamio.activity.InitActivity");
		i.putExtras(getIntent());
		i.setData(getIntent().getData());
		i.putExtra("package", getPackageName());
		i.putExtra("className", getClass().getName());
		startActivity(i);
		finish();
	}

	public boolean initPlayUrl(Intent intent) {
		String path = intent.getStringExtra("path");
		String title = intent.getStringExtra("title");
		if (!TextUtils.isEmpty(path)) {
			mMediaList.reset();
			mMediaList.addVideo(new VideoEntry(title, path));

		} else if (intent.getData() != null) {
			mMediaList.reset();
			Uri data = intent.getData();
			String dataStr = "";
			try {
				dataStr = new File(data.getPath()).getName();
			} catch (Exception e) {

			}
			mMediaList.addVideo(new VideoEntry(dataStr, data.toString()));
		} else {

			return false;
		}
		return true;
	}

	public void onPlayerCompletion() {
		playerCompleted = true;
		if (null != videoPlayer)
			videoPlayer.resetLockState();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Releasing a volume key dismisses any overlay view before normal key handling.
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_MUTE) {

			if (null != overlayView) {
				
				removeOverlayView();
			}
		}

		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void finish() {
		finishing = true;
		super.finish();
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (instance == this) {
			instance = null;
		}

		if (null != telephonyManager && null != phoneStateListener) {
			telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		}

		// Undoes the registration made in initPlayer through registerReciver.
		if (null != connectivityReceiver) {

			unregisterReceiver(connectivityReceiver);
		}
		
		if(videoPlayer!=null)
		{		
			// Releases the shared media player and drops the view reference so later checks see
			// null.
			GSYVideoManager.instance().releaseMediaPlayer();
			videoPlayer = null;
		}

	}

	protected StandardGSYVideoPlayer videoPlayer;

	protected VideoPlaylist mMediaList;
	protected VideoModel videoModel;
	Intent playbackIntent = null;
	// 发送页面状态
	public void sendPlaybackBroadCast(VideoEntry currentVideo, int playbackStutas, int log) {

		// Nothing is sent without a cover URL, which goes out as weburl. Status 0 reports position
		// and index 0, status 1 the saved seek position, index and duration, status 2 the
		// playError text; setPackage keeps the broadcast inside this app's package.
		if(currentVideo == null || TextUtils.isEmpty(currentVideo.getCover()))
			return;
		
		playbackIntent = new Intent("com.norrario.player.PLAYBACKACTION");
		playbackIntent.putExtra("weburl", currentVideo.getCover());
		playbackIntent.putExtra("title", currentVideo.getTitle());
		playbackIntent.putExtra("videotype", currentVideo.getType());
		playbackIntent.putExtra("playbacktype", playbackStutas);
		playbackIntent.putExtra("logType", log);

		if (playbackStutas == 0) {

			playbackIntent.putExtra("playpos", 0);
			playbackIntent.putExtra("videoindex", 0);
		} else if (playbackStutas == 1) {

			playbackIntent.putExtra("playpos", currentVideo.getSeekPosition());
			playbackIntent.putExtra("videoindex", currentVideo.getIndex());
			playbackIntent.putExtra("duration", currentVideo.getDuration());
		} else if (playbackStutas == 2) {
			playbackIntent.putExtra("errorDesc", playError);
		}

		Log2345.printfLog("sendPlaybackBroadCast : com.norrario.player.PLAYBACKACTION" + " - weburl : " + currentVideo.getCover() + " play stutas : "
				+ playbackStutas + " log : " + log);

		playbackIntent.setPackage(this.getPackageName());
		this.sendBroadcast(playbackIntent);

	}


	private View overlayView;

	private void removeOverlayView() {

		if (null != overlayView) {
			// Removes the overlay from the decor view and clears the field, so a second call does
			// nothing.
			ViewGroup rootGroup = (ViewGroup) getWindow().getDecorView();
			rootGroup.removeView(overlayView);
			overlayView = null;
		}
	}

	private View netErrorView;

	public void showNetError() {
		
		// Inflated once and reused; detaching it from any previous parent first avoids the
		// IllegalStateException addView throws for a child that already has one.
		if (null == netErrorView) {
			netErrorView = getLayoutInflater().inflate(R.layout.net_error, null, false);

		}
		if (null != netErrorView.getParent()) {
			((ViewGroup) netErrorView.getParent()).removeView(netErrorView);
		}
		ViewGroup rootGroup = (ViewGroup) getWindow().getDecorView();
		rootGroup.addView(netErrorView);


	}

	public void removeNetError() {
		// With no network and a remote playlist the error view stays and a toast shows at most
		// every 2000 ms: calls at 0, 1500 and 2500 ms show it at 0 and 2500. Otherwise the view is
		// removed and released; mMediaList must be non-null when networkType is -1.
		if((networkType == -1 ) && !mMediaList.isLocalFile()){
			if(System.currentTimeMillis() - lastToastTime > (2 * 1000)){
				Toast.makeText(getApplicationContext(), R.string.net_unable_toast, Toast.LENGTH_SHORT).show();
				lastToastTime = System.currentTimeMillis();
			}
		}else if (null != netErrorView) {
			ViewGroup rootGroup = (ViewGroup) getWindow().getDecorView();
			rootGroup.removeView(netErrorView);
			netErrorView = null;
		}
	}


	public void setStatisticsInterface (StatisticsInterface  callBack)  {
		this.statisticsCallback = callBack;
	}
	
	public StatisticsInterface getStatisticsInterface (){
		return this.statisticsCallback;
	}
}
