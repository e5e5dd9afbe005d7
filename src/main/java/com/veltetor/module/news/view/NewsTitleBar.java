/*
 * Shows an animated page-load progress bar on a 0 to 1000 scale. startProgress resets the counters
 * and starts a main-looper Handler loop. Every 20 ms the loop advances progressValue toward
 * targetProgress in setViewProgress, then re-reads the web manager's state in updateProgress.
 * setProgress shows, draws or hides the bar. A progressValue of 990 or more with a high target, or
 * a setProgress value of 1000 or more, posts a stop message that ends the loop.
 */
package com.veltetor.module.news.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.veltetor.R;
import com.veltetor.module.news.detailpage.NewsDetailWebManager;
import com.daimajia.numberprogressbar.NumberProgressBar;

public class NewsTitleBar extends RelativeLayout {

    @Bind(R.id.progress)
    NumberProgressBar mProgress;

    /**
     * Lets setProgress set VISIBLE once per showing rather than on every update.
     */
    private boolean progressShown = false;
    private Animation disappearAnim;
    ProgressHandler progressHandler = new ProgressHandler(Looper.getMainLooper());

    /**
     * progressValue is the drawn position and targetProgress where it is heading, both on the 0 to
     * 1000 scale; progressStep is the per-tick advance and progressSpeed scales how fast that step
     * grows.
     */
    private int progressStep;
    private int progressValue;
    private float progressSpeed = 0.9f;
    private int targetProgress;

    public NewsTitleBar(Context context) {
        super(context);
        initView();
    }

    public NewsTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }


    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.news_titlebar, this);
        ButterKnife.bind(this);

        disappearAnim = AnimationUtils.loadAnimation(getContext(),
                R.anim.progressbar_disappear);
        disappearAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mProgress.setVisibility(INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    public void setProgress(int progress) {
        if (mProgress != null) {
            // Values strictly between 0 and 1000 are drawn. At 0 or below the bar resets to 0 and
            // hides; at 1000 or above it fills, stops the tick loop and hides.
            if (progress > 0 && progress < 1000) {
                if (!progressShown) {
                    progressShown = true;
                    mProgress.setVisibility(VISIBLE);
                }

                mProgress.setProgress(progress);
            } else {
                if (progress <= 0) {
                    mProgress.setProgress(0);
                } else if (progress >= 1000) {
                    mProgress.setProgress(1000);
                    progressHandler.sendFinish();
                }

                mProgress.setVisibility(INVISIBLE);
                progressShown = false;
            }
        }
    }

    public class ProgressHandler extends Handler {

        private static final int MSG_AUTO_PROGRESS = 0x01;
        private static final int MSG_STOP_PROGRESS = 0x02;

        private long frameDelay = 20L;
        private boolean stopped = false;

        public ProgressHandler(Looper looper){
            super(looper);
        }

        public void sendProgress(NewsDetailWebManager webManager){
            Message msg = Message.obtain();
            msg.what = MSG_AUTO_PROGRESS;
            msg.obj = webManager;
            this.sendMessage(msg);

            this.stopped = false;
        }

        public void sendFinish(){
            Message msg = Message.obtain();
            msg.what = MSG_STOP_PROGRESS;
            this.sendMessage(msg);
        }

        @Override
        public void handleMessage(Message msg){
            switch (msg.what){
                case MSG_AUTO_PROGRESS:
                    NewsDetailWebManager webManager = (NewsDetailWebManager) msg.obj;
                    setViewProgress(webManager);

                    Message newMsg = Message.obtain();
                    newMsg.what = MSG_AUTO_PROGRESS;
                    newMsg.obj = webManager;
                    // Removing pending ticks before posting keeps one tick queued, so repeated
                    // sendProgress calls do not start parallel loops.
                    removeMessages(MSG_AUTO_PROGRESS); //先移除，再 send
                    this.sendMessageDelayed(newMsg, frameDelay);
                    break;
                case MSG_STOP_PROGRESS:
                    // Removing the queued tick ends the loop, because a tick only reschedules
                    // itself while it is being handled.
                    stopped = true;
                    removeMessages(MSG_AUTO_PROGRESS);
                    break;
            }
        }

    }

    public void startProgress(NewsDetailWebManager webManager){
        if (mProgress != null && mProgress.getVisibility() != VISIBLE) {
            mProgress.setVisibility(VISIBLE);
        }

        // Counters restart at zero with the minimum step of 5 before the first tick is posted.
        this.progressValue = 0;
        this.targetProgress = 0;
        this.progressStep = 5;

        progressHandler.sendProgress(webManager);
        updateProgress(webManager);
    }

    public void finishProgress(NewsDetailWebManager webManager){
        // A target of 1000 lets later ticks pass the 990 hold in setViewProgress.
        targetProgress = 1000;
        setProgress(progressValue);
    }

    public void updateProgress(NewsDetailWebManager webManager) {
        // Without a web manager or web view the bar is hidden and the target forced to 1000, so a
        // running loop can finish; the speed returns to 0.9.
        if (webManager == null || webManager.getWebView() == null) {
            disappearAnim.cancel();
            hideProgress();
            finishProgress(webManager);
            progressSpeed = 0.9f;
            return;
        }

        if(webManager.isLoading){
            if(targetProgress<1000){
                targetProgress = 1000;
            }
            progressSpeed = 1.2f;
        } else {
            // When not loading, the web view's progress is multiplied by 10, so a reading of 50
            // becomes a target of 500; the lower speed of 0.8 slows growth.
            targetProgress = webManager.getWebView().getProgress() * 10;
            progressSpeed = 0.8f;
        }

        setProgress(progressValue);
    }

    public void hideProgress() {
        if (mProgress != null) {
            mProgress.setVisibility(INVISIBLE);
            targetProgress = 1000;
            progressShown = false;
        }
    }

    private void setViewProgress(NewsDetailWebManager webManager) {
        // With target 1000, value 0, step 5 and speed 1.2, delta is 1.0 and the step becomes 5 ×
        // 2.2 = 11. On the next tick delta is 0.989 and the step becomes int(11 × 2.189) = 24.
        // Steps grow while far from the target and never drop below 5.
        float deltaProgress = (this.targetProgress - this.progressValue) * 1.0f / 1000;
        this.progressStep = (int) Math.max(progressStep * (deltaProgress + this.progressSpeed), 5.0f);

        int newProgress = this.progressValue + this.progressStep;
        // Below a target of 1000 the bar may not reach 990. A half step is tried and kept only if
        // it stays under 990, and the step then shrinks by 0.8, so the bar creeps and then holds.
        if (newProgress >= 990 && newProgress > targetProgress && targetProgress < 1000) {
            newProgress = this.progressValue + this.progressStep/2;
            if(newProgress < 990){
                this.progressValue = newProgress;
                this.progressStep *= 0.8;
            }
        } else {
            this.progressValue = newProgress;
        }

        if (this.progressValue > 1000) {
            this.progressValue = 1000;
        }

        updateProgress(webManager);
        // Once progressValue reaches 990 with a target of 0 or of at least 990, the loop is
        // stopped, both counters reset to 0 and the bar hidden.
        if (targetProgress == 2000 || targetProgress >= 990 || targetProgress == 0) {
            if (this.progressValue >= 990) {
                //结束进度并隐藏
                progressHandler.sendFinish();
                this.progressValue =0;
                this.targetProgress =0;
                mProgress.setVisibility(INVISIBLE);
            }
        }
    }

}
