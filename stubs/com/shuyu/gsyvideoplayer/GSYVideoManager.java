package com.shuyu.gsyvideoplayer;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.NetworkInfo;

import com.norrario.player.model.VideoEntry;
import com.norrario.player.model.VideoPlaylist;
import com.shuyu.gsyvideoplayer.utils.Log2345;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

import java.lang.reflect.Method;

/**
 * Stand-in for the video player fork's playback manager: one shared MediaPlayer for the player
 * view that plays now, the player activity's play list, and the list page's control listener.
 */
public class GSYVideoManager {

    /** The list page's view of playback. */
    public interface VideoControlLogicListener {
        void onPlayComplete();

        void onShowToast(String message);

        void onMobleDialogShown(boolean showTip);

        void onNetChange(NetworkInfo networkInfo);

        void onFullDialogShow();

        void onFullDialogDismiss();

        void onClickVideoPause();

        void onMediaPrepared();
    }

    private static final GSYVideoManager INSTANCE = new GSYVideoManager();

    private MediaPlayer mediaPlayer;
    private StandardGSYVideoPlayer currentPlayer;
    private VideoPlaylist mediaList;
    private VideoControlLogicListener controlListener;
    private int videoSource;
    private Activity webActivity;
    private Intent webIntent;

    public static GSYVideoManager instance() {
        return INSTANCE;
    }

    public void setVideoSource(int source) {
        videoSource = source;
    }

    public void setVideoControlLogicListener(VideoControlLogicListener listener) {
        controlListener = listener;
    }

    public VideoControlLogicListener getVideoControlLogicListener() {
        return controlListener;
    }

    public void createMediaList(StandardGSYVideoPlayer player) {
        mediaList = new VideoPlaylist(player);
    }

    public VideoPlaylist getMediaList() {
        return mediaList;
    }

    /**
     * Keeps the start intent until play starts: then the player activity, which has taken the play
     * list by then, fills it from the intent.
     */
    public void initPlayUrlForWeb(Activity activity, Intent intent) {
        webActivity = activity;
        webIntent = intent;
    }

    public void startPlayMediaList() {
        if (webActivity != null) {
            callOnActivity(webActivity, "initPlayUrlForWeb", webIntent);
            webActivity = null;
            webIntent = null;
        }
        if (mediaList != null) mediaList.startPlayAtIndex();
    }

    public void onMobileDialogShown(boolean showTip) {
        if (controlListener != null) controlListener.onMobleDialogShown(showTip);
    }

    public void onShowToast(String message) {
        if (controlListener != null) controlListener.onShowToast(message);
        if (currentPlayer != null) {
            callOnActivity(currentPlayer.getContext(), "onShowToast", message);
        }
    }

    public void onPause() {
        if (currentPlayer != null) currentPlayer.pauseVideoPlayer();
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    /** The shared MediaPlayer, made anew for the player that is about to play. */
    public MediaPlayer preparePlayer(StandardGSYVideoPlayer player) {
        releaseMediaPlayer();
        currentPlayer = player;
        mediaPlayer = new MediaPlayer();
        return mediaPlayer;
    }

    public StandardGSYVideoPlayer getCurrentPlayer() {
        return currentPlayer;
    }

    /** A play finished: the next entry of the play list plays, else the activity is told. */
    public void onCompletion(StandardGSYVideoPlayer player) {
        if (controlListener != null) controlListener.onPlayComplete();
        if (mediaList != null && player == currentPlayer && mediaList.playNext()) {
            return;
        }
        callOnActivity(player.getContext(), "onPlayerCompletion");
    }

    /**
     * A play failed: the player activity steps down a quality; when it has none lower, the page and
     * the play log are told by its playback broadcast, status 2, with logType 0 and with logType 1.
     */
    public void onError(StandardGSYVideoPlayer player) {
        if (Boolean.TRUE.equals(callOnActivity(player.getContext(), "resetPlayMediaForWeb"))) {
            return;
        }
        VideoEntry current = mediaList == null ? null : mediaList.getCurrentVideo();
        callOnActivity(player.getContext(), "sendPlaybackBroadCast", current, 2, 0);
        callOnActivity(player.getContext(), "sendPlaybackBroadCast", current, 2, 1);
    }

    public void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.reset();
                mediaPlayer.release();
            } catch (RuntimeException e) {
                Log2345.printfError("release media player", e);
            }
            mediaPlayer = null;
        }
    }

    public void releaseAllVideo() {
        StandardGSYVideoPlayer player = currentPlayer;
        currentPlayer = null;
        releaseMediaPlayer();
        if (player != null) player.onReleased();
    }

    /**
     * The player activity's initPlayUrlForWeb, onShowToast, onPlayerCompletion, resetPlayMediaForWeb
     * (protected) and sendPlaybackBroadCast are carried by no interface or listener the app
     * registers, so they are called by name and number of arguments; null when the target is no
     * player activity.
     */
    private static Object callOnActivity(Object target, String name, Object... args) {
        if (!(target instanceof Activity)) return null;
        for (Class<?> type = target.getClass(); type != Activity.class; type = type.getSuperclass()) {
            for (Method method : type.getDeclaredMethods()) {
                if (method.getName().equals(name) && method.getParameterTypes().length == args.length) {
                    try {
                        method.setAccessible(true);
                        return method.invoke(target, args);
                    } catch (Exception e) {
                        Log2345.printfError(name, e);
                        return null;
                    }
                }
            }
        }
        return null;
    }
}
