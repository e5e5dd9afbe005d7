/*
 * Plays browser-launched video on top of VideoPlayerActivity. It picks a quality stream for a web
 * video, steps down to a lower stream through resetPlayMediaForWeb, and reports usage. Player
 * events reach statisticsListener, attached in onCreate; each handled event goes to the Umeng
 * analytics SDK and, through sendStatisticsEvent, into a package-restricted broadcast with the
 * action VideoSupportLogReceiver handles. onResume records the time so onPause can report the
 * seconds spent in the activity. The activity finishes once playback completes.
 */
package com.veltetor.videosupport;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.veltetor.utils.Logger;
import com.veltetor.widget.CustomToast;
import com.umeng.analytics.MobclickAgent;
import com.norrario.player.model.VideoModel;
import com.norrario.player.ui.VideoPlayerActivity;
import com.norrario.player.util.NetworkUtils2;
import com.norrario.player.util.StatisticsListener;

/**
 * 浏览器 中的 播放器 Activity
 */
public class VideoPlayerForBrowserActivity extends VideoPlayerActivity {
    /**
     * Set in every onResume; onPause subtracts it to get the foreground time in whole seconds.
     */
    long lastResumeTime = 0 ;
    private Context activity ;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this ;
        setStatisticsListener();
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
    }

    /**
     * Attaches the listener below to the inherited player so its events reach this activity.
     */
    private void setStatisticsListener(){
        videoPlayer.setStatisticsInterface(statisticsListener);
    }

    /**
     * Gesture, seek, play, pause and lock events each go to three places: the Umeng event counter,
     * the log and the statistics broadcast. Key volume, next, previous and scale events are
     * ignored here.
     */
    StatisticsListener statisticsListener = new StatisticsListener() {
        @Override
        public void onGestureBrightEvent() {
            MobclickAgent.onEvent(getApplicationContext(),"videoGestureEventBright");
            Logger.warn(TAG, "onGestureBrightEvent");
            sendStatisticsEvent("videoGestureEventBright");
        }

        @Override
        public void onGestureVoiceEvent() {
            MobclickAgent.onEvent(getApplicationContext(), "videoGestureEventVoice");
            Logger.warn(TAG, "onGestureVoiceEvent");
            sendStatisticsEvent("videoGestureEventVoice");
        }

        @Override
        public void onKeyVoiceEvent(boolean bIsInput) {
        }

        @Override
        public void onVideoSeekEvent() {
            MobclickAgent.onEvent(getApplicationContext(), "videoEventSeek");
            Logger.warn(TAG, "onVideoSeekEvent");
            sendStatisticsEvent("videoEventSeek");
        }

        @Override
        public void onVideoPlayEvent() {
            MobclickAgent.onEvent(getApplicationContext(), "videoEventPlay");
            Logger.warn(TAG, "onVideoPlayEvent");
            sendStatisticsEvent("videoEventPlay");
        }

        @Override
        public void onVideoPauseEvent() {
            MobclickAgent.onEvent(getApplicationContext(), "videoEventPause");
            Logger.warn(TAG, "onVideoPauseEvent");
            sendStatisticsEvent("videoEventPause");
        }

        @Override
        public void onVideoNextEvent() {
        }

        @Override
        public void onVideoPreviousEvent() {
        }

        @Override
        public void onVideoScaleEvent() {
        }

        @Override
        public void onVideoLockEvent(boolean bToLock) {
            MobclickAgent.onEvent(getApplicationContext(), "videoEventLock");
            Logger.warn(TAG, "onVideoLockEvent");
            sendStatisticsEvent("videoEventLock");
        }

        // A generic hook, used below for the video-source events; unlike the others it writes no
        // log line.
        @Override
        public void onEvent(String eventName) {
            MobclickAgent.onEvent(getApplicationContext(), eventName);
            sendStatisticsEvent(eventName);
        }
    };



    /**
     * Handles two sources. If the parent's initPlayUrl accepts the intent, it is counted as an
     * external video. Otherwise a serialized VideoModel from the web page is needed, and without
     * it no media is set.
     */
    @Override
    public void initPlayUrlForWeb(Intent intent) {
        if (super.initPlayUrl(intent)) {
            Logger.debug(TAG, "initPlayUrlForWeb 外部视频");
            if (statisticsListener != null) {
                statisticsListener.onEvent("videoFromIntent");
            }
        } else {
            Logger.debug(TAG, "initPlayUrlForWeb 网页视频");
            // 网页视频
            if (intent.hasExtra("VideoModel")) {
                videoModel = (VideoModel) intent.getSerializableExtra("VideoModel");
                if (videoModel != null) {
                    if (statisticsListener != null) {
                        statisticsListener.onEvent("videoFromWeb");
                    }

                    String title = videoModel.getTitle();
                    // When getNetworkType returns 1, the order is height, normal, then super;
                    // otherwise normal comes first. They pass 2, 1 and 3 respectively. Only a
                    // stream that isPlayable accepts is chosen, and if none qualifies nothing is
                    // set.
                    if (NetworkUtils2.getNetworkType(this) == 1) {
                        if (videoModel.getHeightType() != null && VideoSupportUtils.isPlayable(videoModel.getHeightType())) {
                            setPlayMediaForWeb(title, videoModel.getUrl(), 2, videoModel.getHeightType());
                        } else if (videoModel.getNormalType() != null && VideoSupportUtils.isPlayable(videoModel.getNormalType())) {
                            setPlayMediaForWeb(title, videoModel.getUrl(), 1, videoModel.getNormalType());
                        } else if (videoModel.getSuperType() != null && VideoSupportUtils.isPlayable(videoModel.getSuperType())) {
                            setPlayMediaForWeb(title, videoModel.getUrl(), 3, videoModel.getSuperType());
                        }
                    } else {
                        if (videoModel.getNormalType() != null && VideoSupportUtils.isPlayable(videoModel.getNormalType())) {
                            setPlayMediaForWeb(title, videoModel.getUrl(), 1, videoModel.getNormalType());
                        } else if (videoModel.getHeightType() != null && VideoSupportUtils.isPlayable(videoModel.getHeightType())) {
                            setPlayMediaForWeb(title, videoModel.getUrl(), 2, videoModel.getHeightType());
                        } else if (videoModel.getSuperType() != null && VideoSupportUtils.isPlayable(videoModel.getSuperType())) {
                            setPlayMediaForWeb(title, videoModel.getUrl(), 3, videoModel.getSuperType());
                        }
                    }

                    // The page's position is used only if it falls inside the media list. Example:
                    // position 2 with three entries starts at the third; position 3 leaves the
                    // default start.
                    if (videoModel.getPosition() < mMediaList.getCount()){
                        mMediaList.setStartIndex(videoModel.getPosition());
                        mMediaList.setSeekOnStart(videoModel.getType());
                    }
                }
            }

            if (mMediaList.getLoadedCount() > 0){
            }else if (mMediaList.getPartialCount() > 0){
            }
        }
    }

    @Override
    protected boolean resetPlayMediaForWeb() {
        boolean bResult = false ;
        if (videoModel != null && mMediaList.getCurrentVideo() != null && mMediaList.getCurrentTitle().length() > 0) {
            if (TextUtils.equals(mMediaList.getCurrentTitle(), "super")){
                if(videoModel.getHeightType() != null && videoModel.getHeightType().getItems().size() > 0)
                {
                    resetMediaForWebOnError(2, videoModel.getHeightType());
                    bResult = true ;
                }else if(videoModel.getNormalType() != null && videoModel.getNormalType().getItems().size() > 0){
                    resetMediaForWebOnError(1, videoModel.getNormalType());
                    bResult = true ;
                }
            }else if (TextUtils.equals(mMediaList.getCurrentTitle(), "height") && videoModel.getNormalType() != null && videoModel.getNormalType().getItems().size() > 0) {
                resetMediaForWebOnError(1, videoModel.getNormalType());
                bResult = true ;
            }
        }
        return bResult ;
    }
    @Override
    protected void onResume() {
        super.onResume();
        lastResumeTime = System.currentTimeMillis() ;
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // Example: resumed at 10000 ms and paused at 75500 ms, it sends "65"; integer division
        // drops the fraction.
        sendStatisticsEvent("videoActivityEvent", 
                (System.currentTimeMillis()-lastResumeTime)/1000 + "");
        Logger.warn(TAG, "onPause - play durtions : "  + (System.currentTimeMillis()-lastResumeTime)/1000);
        if ( videoPlayer != null)
        {
        	videoPlayer.pauseVideoPlayer();
        }
    }

    @Override
    public void onPlayerCompletion() {
        super.onPlayerCompletion();
        finish();
    }

    /**
     * Limited to this app's package so only its own receivers get the event. The varargs travel as
     * a String array under eventArgs, empty when none are given.
     */
    public void sendStatisticsEvent(String eventName, String... eventValue) {
        Intent intent = new Intent("com.norrario.player.STATISTICSEVENTACTION");
        intent.putExtra("eventName", eventName);
        intent.putExtra("eventArgs", eventValue);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

   @Override
   public void onShowToast(String dec){
        // Player messages are shown as a long custom toast.
        CustomToast.showLong(this, dec);
    }
}
