package com.shuyu.gsyvideoplayer.video;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.NetworkInfo;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norrario.player.R;
import com.norrario.player.SeekChangeListener;
import com.norrario.player.util.StatisticsInterface;
import com.norrario.player.util.VideoStatisticsListener;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.GSYMediaPlayerListener;
import com.shuyu.gsyvideoplayer.listener.StandardVideoAllCallBack;
import com.shuyu.gsyvideoplayer.utils.Log2345;

/**
 * Stand-in for the video player fork's standard player view, on android.media.MediaPlayer and a
 * TextureView: a title bar with a back button, a play/pause button, a seek bar, a full-screen
 * button and a screen lock. States follow the fork's numbers: 0 normal, 1 preparing, 2 playing,
 * 3 buffering, 5 paused, 6 complete, 7 error.
 */
public class StandardGSYVideoPlayer extends FrameLayout implements TextureView.SurfaceTextureListener,
        GSYMediaPlayerListener {

    public static final int CURRENT_STATE_NORMAL = 0;
    public static final int CURRENT_STATE_PREPAREING = 1;
    public static final int CURRENT_STATE_PLAYING = 2;
    public static final int CURRENT_STATE_PLAYING_BUFFERING_START = 3;
    public static final int CURRENT_STATE_PAUSE = 5;
    public static final int CURRENT_STATE_AUTO_COMPLETE = 6;
    public static final int CURRENT_STATE_ERROR = 7;

    private final TextureView textureView;
    private final ImageView backButton;
    private final TextView titleTextView;
    private final ImageView startButton;
    private final ImageView fullscreenButton;
    private final ImageView lockButton;
    private final SeekBar seekBar;
    private final View topBar, bottomBar;

    private Surface surface;
    private String url;
    private int seekOnStart;
    private int currentState = CURRENT_STATE_NORMAL;
    private int userOperateState;
    private boolean locked;
    private boolean needLockFull;
    private boolean rotateViewAuto;
    private boolean touchWiget = true;
    private boolean needShowWifiTip = true;
    private boolean pausedByFragment;
    private SeekChangeListener seekChangeListener;
    private StatisticsInterface statisticsInterface;
    private VideoStatisticsListener videoStatisticsListener;

    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            MediaPlayer mp = ownPlayer();
            if (mp != null && currentState == CURRENT_STATE_PLAYING) {
                try {
                    int duration = mp.getDuration();
                    if (duration > 0) seekBar.setProgress((int) (mp.getCurrentPosition() * 100L / duration));
                } catch (IllegalStateException ignored) {
                    // player is being released
                }
                postDelayed(this, 500);
            }
        }
    };

    public StandardGSYVideoPlayer(Context context) {
        this(context, null);
    }

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        int pad = dp(8);

        textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(this);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));

        LinearLayout top = new LinearLayout(context);
        top.setGravity(Gravity.CENTER_VERTICAL);
        backButton = new ImageView(context);
        backButton.setImageResource(android.R.drawable.ic_menu_revert);
        backButton.setPadding(pad, pad, pad, pad);
        backButton.setVisibility(GONE);
        top.addView(backButton);
        titleTextView = new TextView(context);
        titleTextView.setTextColor(Color.WHITE);
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        top.addView(titleTextView, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        topBar = top;
        addView(top, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));

        startButton = new ImageView(context);
        startButton.setImageResource(android.R.drawable.ic_media_play);
        startButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clickStart();
            }
        });
        addView(startButton, new LayoutParams(dp(56), dp(56), Gravity.CENTER));

        lockButton = new ImageView(context);
        lockButton.setImageResource(android.R.drawable.ic_lock_lock);
        lockButton.setPadding(pad, pad, pad, pad);
        lockButton.setVisibility(GONE);
        lockButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (locked) {
                    resetLockState();
                } else {
                    lockScreen();
                }
            }
        });
        addView(lockButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.START));

        LinearLayout bottom = new LinearLayout(context);
        bottom.setGravity(Gravity.CENTER_VERTICAL);
        seekBar = new SeekBar(context);
        seekBar.setMax(100);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                seekToPercent(bar.getProgress());
            }
        });
        bottom.addView(seekBar, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        fullscreenButton = new ImageView(context);
        fullscreenButton.setImageResource(android.R.drawable.ic_menu_crop);
        fullscreenButton.setPadding(pad, pad, pad, pad);
        bottom.addView(fullscreenButton);
        bottomBar = bottom;
        addView(bottom, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public ImageView getBackButton() {
        return backButton;
    }

    public ImageView getFullscreenButton() {
        return fullscreenButton;
    }

    public TextView getTitleTextView() {
        return titleTextView;
    }

    /**
     * Stored but read nowhere in this stub, so turning the device never turns the player; in
     * GSYVideoPlayer this flag lets the full-screen player follow the device's rotation.
     */
    public void setRotateViewAuto(boolean rotateViewAuto) {
        this.rotateViewAuto = rotateViewAuto;
    }

    /**
     * Stored but read nowhere in this stub, so dragging on the video does nothing; in
     * GSYVideoPlayer this flag turns on swiping to seek and to change volume and brightness.
     */
    public void setIsTouchWiget(boolean touchWiget) {
        this.touchWiget = touchWiget;
    }

    public void setNeedLockFull(boolean needLockFull) {
        this.needLockFull = needLockFull;
        lockButton.setVisibility(needLockFull ? VISIBLE : GONE);
    }

    public void setNeedShowWifiTip(boolean needShowWifiTip) {
        this.needShowWifiTip = needShowWifiTip;
    }

    public boolean isNeedShowWifiTip() {
        return needShowWifiTip;
    }

    public void setPlayerPlayListener(SeekChangeListener listener) {
        seekChangeListener = listener;
    }

    public void setStatisticsInterface(StatisticsInterface statisticsInterface) {
        this.statisticsInterface = statisticsInterface;
    }

    /** The list page's statistics, set by ListVideoUtil. */
    public void setVideoStatisticsListener(VideoStatisticsListener listener) {
        videoStatisticsListener = listener;
    }

    /**
     * The callback is dropped in this stub, unlike GSYVideoPlayer, which keeps it and calls it on
     * the player's events.
     */
    public void setStandardVideoAllCallBack(StandardVideoAllCallBack callBack) {
    }

    public void setSeekOnStart(int seekOnStart) {
        this.seekOnStart = seekOnStart;
    }

    /**
     * cacheWithPlay is ignored here, so the URL always plays straight from the network, and the
     * result is always true; in GSYVideoPlayer that flag turns on caching the video while it
     * plays.
     */
    public boolean setUp(String url, boolean cacheWithPlay, String title) {
        this.url = url;
        titleTextView.setText(title);
        setState(CURRENT_STATE_NORMAL);
        return true;
    }

    public int getCurrentState() {
        return currentState;
    }

    /** 1 once the user has started playback. */
    public int getUserOperateState() {
        return userOperateState;
    }

    public int getCurrentPositionWhenPlaying() {
        MediaPlayer mp = ownPlayer();
        if (mp == null || (currentState != CURRENT_STATE_PLAYING && currentState != CURRENT_STATE_PAUSE)) return 0;
        try {
            return mp.getCurrentPosition();
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    /** Prepares the URL on the shared MediaPlayer and plays it once ready. */
    public void startPlayLogic() {
        if (url == null) return;
        final GSYVideoManager manager = GSYVideoManager.instance();
        MediaPlayer mp = manager.preparePlayer(this);
        setState(CURRENT_STATE_PREPAREING);
        try {
            mp.setDataSource(getContext(), android.net.Uri.parse(url));
            if (surface != null) mp.setSurface(surface);
            mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer player) {
                    if (seekOnStart > 0) {
                        player.seekTo(seekOnStart);
                        seekOnStart = 0;
                    }
                    player.start();
                    setState(CURRENT_STATE_PLAYING);
                    if (manager.getVideoControlLogicListener() != null) {
                        manager.getVideoControlLogicListener().onMediaPrepared();
                    }
                }
            });
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    onAutoCompletion();
                    if (videoStatisticsListener != null) videoStatisticsListener.onVideoFinishEvent();
                    manager.onCompletion(StandardGSYVideoPlayer.this);
                }
            });
            mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer player, int what, int extra) {
                    if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                        setState(CURRENT_STATE_PLAYING_BUFFERING_START);
                    } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                        setState(CURRENT_STATE_PLAYING);
                    }
                    return false;
                }
            });
            mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer player, int what, int extra) {
                    Log2345.printfLog("play error " + what + "/" + extra);
                    setState(CURRENT_STATE_ERROR);
                    manager.onError(StandardGSYVideoPlayer.this);
                    return true;
                }
            });
            mp.prepareAsync();
        } catch (Exception e) {
            Log2345.printfError("start play " + url, e);
            setState(CURRENT_STATE_ERROR);
            manager.onError(this);
        }
    }

    private void clickStart() {
        if (locked) return;
        userOperateState = 1;
        if (currentState == CURRENT_STATE_PLAYING) {
            pauseVideoPlayer();
            GSYVideoManager.VideoControlLogicListener listener = GSYVideoManager.instance().getVideoControlLogicListener();
            if (listener != null) listener.onClickVideoPause();
        } else if (currentState == CURRENT_STATE_PAUSE) {
            resumeVideoPlayer();
            if (videoStatisticsListener != null) videoStatisticsListener.onVideoContinueEvent();
        } else {
            startPlayLogic();
        }
        if (statisticsInterface != null) {
            if (currentState == CURRENT_STATE_PAUSE) statisticsInterface.onVideoPauseEvent();
            else statisticsInterface.onVideoPlayEvent();
        }
    }

    public void pauseVideoPlayer() {
        MediaPlayer mp = ownPlayer();
        if (mp != null && (currentState == CURRENT_STATE_PLAYING || currentState == CURRENT_STATE_PLAYING_BUFFERING_START)) {
            try {
                mp.pause();
            } catch (IllegalStateException ignored) {
                // not started yet
            }
            setState(CURRENT_STATE_PAUSE);
            if (videoStatisticsListener != null) videoStatisticsListener.onVideoPauseEvent();
        }
    }

    public void resumeVideoPlayer() {
        MediaPlayer mp = ownPlayer();
        if (mp != null && currentState == CURRENT_STATE_PAUSE) {
            mp.start();
            setState(CURRENT_STATE_PLAYING);
            if (videoStatisticsListener != null) videoStatisticsListener.onVideoPlayEvent();
        } else if (mp == null && url != null) {
            startPlayLogic();
        }
    }

    private void seekToPercent(int percent) {
        MediaPlayer mp = ownPlayer();
        if (mp == null || locked) return;
        try {
            int duration = mp.getDuration();
            if (duration > 0) mp.seekTo((int) (duration * (long) percent / 100));
        } catch (IllegalStateException ignored) {
            return;
        }
        if (seekChangeListener != null) seekChangeListener.onSeekChange(percent);
        if (statisticsInterface != null) statisticsInterface.onVideoSeekEvent();
        if (videoStatisticsListener != null) videoStatisticsListener.onVideoSeekEvent();
    }

    public void stop() {
        MediaPlayer mp = ownPlayer();
        if (mp != null) {
            try {
                mp.stop();
            } catch (IllegalStateException ignored) {
                // never started
            }
        }
        setState(CURRENT_STATE_NORMAL);
    }

    public void onAutoCompletion() {
        setState(CURRENT_STATE_AUTO_COMPLETE);
    }

    public void release() {
        if (GSYVideoManager.instance().getCurrentPlayer() == this) {
            GSYVideoManager.instance().releaseAllVideo();
        }
        onReleased();
    }

    public void releaseAllVideo() {
        GSYVideoManager.instance().releaseAllVideo();
    }

    /** The shared player was released: back to the start state. */
    public void onReleased() {
        removeCallbacks(progressUpdater);
        if (currentState != CURRENT_STATE_AUTO_COMPLETE) setState(CURRENT_STATE_NORMAL);
    }

    public void onFragmentPause() {
        if (currentState == CURRENT_STATE_PLAYING) {
            pauseVideoPlayer();
            pausedByFragment = true;
        }
    }

    public void onFragmentResume() {
        if (pausedByFragment) {
            pausedByFragment = false;
            resumeVideoPlayer();
        }
    }

    public boolean isLockCurScreen() {
        return locked;
    }

    public boolean getCurLockState() {
        return locked;
    }

    public void lockScreen() {
        locked = true;
        topBar.setVisibility(GONE);
        bottomBar.setVisibility(GONE);
        startButton.setVisibility(GONE);
        lockButton.setVisibility(VISIBLE);
        lockButton.setImageResource(android.R.drawable.ic_lock_lock);
        if (statisticsInterface != null) statisticsInterface.onVideoLockEvent(true);
        if (videoStatisticsListener != null) videoStatisticsListener.onVideoLockEvent(true);
    }

    public void resetLockState() {
        if (!locked) return;
        locked = false;
        topBar.setVisibility(VISIBLE);
        bottomBar.setVisibility(VISIBLE);
        startButton.setVisibility(VISIBLE);
        lockButton.setImageResource(android.R.drawable.ic_lock_idle_lock);
        lockButton.setVisibility(needLockFull ? VISIBLE : GONE);
        if (statisticsInterface != null) statisticsInterface.onVideoLockEvent(false);
        if (videoStatisticsListener != null) videoStatisticsListener.onVideoLockEvent(false);
    }

    /** Shows the lock button, so a locked user sees how to unlock. */
    public void showLockedScreenOnBackPressed() {
        lockButton.setVisibility(VISIBLE);
    }

    /** Asks whether to go on playing over the mobile network. */
    public void showMobileDialog() {
        GSYVideoManager.instance().onMobileDialogShown(true);
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.news_video_play_mobile_tips_title)
                .setMessage(R.string.news_video_play_mobile_tips)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        needShowWifiTip = false;
                        GSYVideoManager.instance().onMobileDialogShown(false);
                        resumeVideoPlayer();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    @Override
    public void onNetChange(Message msg) {
        NetworkInfo info = msg.obj instanceof NetworkInfo ? (NetworkInfo) msg.obj : null;
        GSYVideoManager.VideoControlLogicListener listener = GSYVideoManager.instance().getVideoControlLogicListener();
        if (listener != null) listener.onNetChange(info);
        if (info != null && info.getType() != android.net.ConnectivityManager.TYPE_WIFI
                && needShowWifiTip && currentState == CURRENT_STATE_PLAYING) {
            pauseVideoPlayer();
            showMobileDialog();
        }
    }

    private MediaPlayer ownPlayer() {
        GSYVideoManager manager = GSYVideoManager.instance();
        return manager.getCurrentPlayer() == this ? manager.getMediaPlayer() : null;
    }

    private void setState(int state) {
        currentState = state;
        startButton.setImageResource(state == CURRENT_STATE_PLAYING
                ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        removeCallbacks(progressUpdater);
        if (state == CURRENT_STATE_PLAYING) post(progressUpdater);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surface = new Surface(texture);
        MediaPlayer mp = ownPlayer();
        if (mp != null) mp.setSurface(surface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        MediaPlayer mp = ownPlayer();
        if (mp != null) {
            try {
                mp.setSurface(null);
            } catch (IllegalStateException ignored) {
                // released already
            }
        }
        if (surface != null) surface.release();
        surface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
