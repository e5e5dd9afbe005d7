package com.shuyu.gsyvideoplayer.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.norrario.player.NetBroadcastReceiver;
import com.norrario.player.util.VideoStatisticsListener;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

/**
 * Stand-in for the video player fork's list helper: one player view that moves into the list
 * item playing now (identified by position and tag), plays a URL there, and can be taken full
 * screen over the activity's content and back.
 */
public class ListVideoUtil {

    private final Context context;
    private StandardGSYVideoPlayer player;
    private int playPosition = -1;
    private String playTag = "";
    private String videoTitle;
    private boolean full;
    private boolean hideStatusBar;
    private boolean showFullAnimation = true;
    private ViewGroup listParent;
    private VideoStatisticsListener statisticsListener;

    public ListVideoUtil(Context context) {
        this.context = context;
    }

    public StandardGSYVideoPlayer getGsyVideoPlayer() {
        return player;
    }

    private StandardGSYVideoPlayer player() {
        if (player == null) {
            player = new StandardGSYVideoPlayer(context);
            player.setVideoStatisticsListener(statisticsListener);
            player.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    resolveFullBtn();
                }
            });
        }
        return player;
    }

    public void setStatisticsInterface(VideoStatisticsListener listener) {
        statisticsListener = listener;
        if (player != null) player.setVideoStatisticsListener(listener);
    }

    public void setHideStatusBar(boolean hideStatusBar) {
        this.hideStatusBar = hideStatusBar;
    }

    /**
     * Stored but read nowhere in this stub, so going full screen and back happens at once, while
     * GSYVideoPlayer's ListVideoUtil animates the switch when this is true.
     */
    public void setShowFullAnimation(boolean showFullAnimation) {
        this.showFullAnimation = showFullAnimation;
    }

    public void setPlayPositionAndTag(int position, String tag) {
        playPosition = position;
        playTag = tag;
    }

    public void setVideoTitle(String title) {
        videoTitle = title;
    }

    public String getmVideoTitle() {
        return videoTitle;
    }

    /** Puts the player into the container when it holds the item playing now. */
    public void addVideoPlayer(int position, String tag, ViewGroup container) {
        if (player == null || full) return;
        if (position == playPosition && tag.equals(playTag)) {
            if (player.getParent() != container) {
                detach(player);
                container.addView(player, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        } else if (player.getParent() == container) {
            container.removeView(player);
        }
    }

    public void startPlayByPosition(String url, int seekOnStart) {
        StandardGSYVideoPlayer p = player();
        p.setUp(url, true, videoTitle);
        p.setSeekOnStart(seekOnStart);
        p.startPlayLogic();
        // the playing player hears of network changes until it is released
        NetBroadcastReceiver.unregNetHandler(p);
        NetBroadcastReceiver.regNetHandler(p);
    }

    public int getCurrentPositionWhenPlaying() {
        return player == null ? 0 : player.getCurrentPositionWhenPlaying();
    }

    public boolean isNeedShowWifiTip() {
        return player == null || player.isNeedShowWifiTip();
    }

    public void setNeedShowWifiTip(boolean needShowWifiTip) {
        player().setNeedShowWifiTip(needShowWifiTip);
    }

    public void pausePlay() {
        if (player != null) player.pauseVideoPlayer();
    }

    public void pauseVideoPlayer() {
        pausePlay();
    }

    public void resumePlay() {
        if (player != null) player.resumeVideoPlayer();
    }

    public void resumeVideoPlayer() {
        resumePlay();
    }

    /** Plays the finished video again from the start. */
    public void clickReplayBtn() {
        if (player == null) return;
        player.setSeekOnStart(0);
        player.startPlayLogic();
    }

    public void releaseVideoPlayer() {
        if (player == null) return;
        if (full) backFromFull();
        NetBroadcastReceiver.unregNetHandler(player);
        player.release();
        detach(player);
        playPosition = -1;
        playTag = "";
    }

    public boolean isFull() {
        return full;
    }

    public boolean isScreenLock() {
        return player != null && player.isLockCurScreen();
    }

    public void lockScreen() {
        if (player != null) player.lockScreen();
    }

    /** Takes the player full screen over the activity's content, or back when it is. */
    public void resolveFullBtn() {
        if (player == null) return;
        if (full) {
            backFromFull();
            return;
        }
        Activity activity = findActivity(context);
        if (activity == null) return;
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        listParent = (ViewGroup) player.getParent();
        detach(player);
        content.addView(player, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (hideStatusBar) activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        full = true;
        notifyFull(true);
    }

    public void backFromFull() {
        if (player == null || !full) return;
        Activity activity = findActivity(context);
        detach(player);
        if (listParent != null) {
            listParent.addView(player, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        if (activity != null && hideStatusBar) activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        listParent = null;
        full = false;
        notifyFull(false);
    }

    private void notifyFull(boolean isFull) {
        GSYVideoManager.VideoControlLogicListener listener = GSYVideoManager.instance().getVideoControlLogicListener();
        if (listener != null) {
            if (isFull) listener.onFullDialogShow();
            else listener.onFullDialogDismiss();
        }
        if (statisticsListener != null) statisticsListener.onVideoFullscreenEvent(isFull);
    }

    private static void detach(View view) {
        if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
