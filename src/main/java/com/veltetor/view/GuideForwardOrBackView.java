/*
 * Overlay that uncovers a back or forward arrow while the user drags sideways, and calls
 * navigation when the drag is pulled far enough. Touch callbacks from the home page fragment and
 * from the web view all feed the same fields. startTouch records the start point, and
 * updateTouchDirection fixes a guide direction on the first clear horizontal step. slideGuide
 * scrolls this layout to expose one arrow, and onSlideRelease decides on release whether to call
 * the listener's goBack or goForward. animStatus gates the flow: drags and flings only move the
 * guide while it is START_ANIM, and resetTouch returns everything to the idle start.
 */
package com.veltetor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.veltetor.R;
import com.veltetor.statistics.StatsReporter;
import com.veltetor.homepages.HomePageFragment;
import com.veltetor.utils.Logger;
import com.veltetor.webview_checkmode.BrowserWebView;

public class GuideForwardOrBackView extends RelativeLayout implements HomePageFragment.TouchListener, BrowserWebView.WebTouchListener {
    private enum ANIM_STATUS {
        IDLE_ANIM,        //初始状态，未进入任何阶段
        START_ANIM,        //开始移动
        CANCEL_ANIM,    //取消移动
        END_ANIM        //触发前进/后退功能
    }

    /**
     * Set to START_ANIM by onTouchDown, by onTouchPosition on an edge page, or by onTouchStart
     * while playing; onTouchDrag and onFling ignore events in any other state.
     */
    private ANIM_STATUS animStatus = ANIM_STATUS.IDLE_ANIM;

    private ImageView leftImage;
    private ImageView rightImage;
    private Context context;
    private GuideForwardOrBackListener forwardOrBackListener;
    /**
     * Width of the left arrow, read on every layout pass; it is both the largest scroll distance
     * and the distance a release must land near to navigate.
     */
    private int guideWidth;
    private float touchStartX;
    private float touchStartY;
    /**
     * Finger direction from the latest event, as a TOUCH_ constant; it stays TOUCH_NONE until the
     * finger moves about 10 px between two events.
     */
    private int touchDirection;
    /**
     * One sixth of guideWidth; a release navigates only when the scroll distance is within this
     * many pixels of guideWidth.
     */
    public int slideThreshold;
    /**
     * Which arrow the gesture may show, as a DIRECTION_ constant; it is fixed by the first clear
     * horizontal step and cleared by resetTouch.
     */
    private int guideDirection;
    //detail记录
    private float lastX;
    private float lastY;
    //时间分隔相关
    private long lastTouchTime = System.currentTimeMillis();

    /**
     * 导航页的当前位置与最后位置
     */
    private int navSiteIndex;
    /**
     * Index of the last navigation page (count - 1); the guide only arms on page 0 or on this
     * index.
     */
    private int navSiteLastIndex;
    /**
     * 记录新闻手势，用于主页面取消动画
     */
    private boolean newsFlowAnimating = false;

    /**
     * This only arms onTouchCancel, which clears the flag again after cancelling the slide.
     */
    public void setIsNewsFLowAnimationStart(boolean isNewsFLowAnimationStart) {
        this.newsFlowAnimating = isNewsFLowAnimationStart;
    }

    public GuideForwardOrBackView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public GuideForwardOrBackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    /**
     * Both constructors call this, so the two image fields are set before any layout or touch
     * callback uses them.
     */
    private void initView() {
        LayoutInflater.from(context).inflate(R.layout.guide_layout, this);
        leftImage = (ImageView)findViewById(R.id.left_img);
        rightImage = (ImageView)findViewById(R.id.right_img);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Example: an arrow 120 px wide gives slideThreshold 20, and the arrows are parked 120 px
        // past the left and right edges, so they only come into view when the layout scrolls.
        guideWidth = leftImage.getWidth();
        slideThreshold = guideWidth / 6;
        leftImage.setTranslationX(-guideWidth);
        rightImage.setTranslationX(guideWidth);
    }

    private void setGuideImagesVisibility(int leftImgVisible, int rightImgVisible) {
        leftImage.setVisibility(leftImgVisible);
        rightImage.setVisibility(rightImgVisible);
    }

    public interface GuideForwardOrBackListener {
        void goBack();
        void goForward();
        boolean canGoBack();
        boolean canGoForward();
    }

    public void setForwardOrBackListener(GuideForwardOrBackListener listener) {
        forwardOrBackListener = listener;
    }

    /**
     * Decides from the guideDirection field. A rightward gesture shows only the left (back) arrow,
     * if the listener can go back. A leftward gesture shows only the right arrow, if it can go
     * forward. Anything else hides both. Its one caller checks that the listener is set first.
     */
    private void setGuideViewVisibility(int direction) {
        switch (guideDirection) {
            case DIRECTION_FORWARD:
                if (forwardOrBackListener.canGoBack()) {
                    setGuideImagesVisibility(VISIBLE, GONE);
                } else {
                    setGuideImagesVisibility(GONE, GONE);
                }

                break;
            case DIRECTION_BACKWORD:
                if (forwardOrBackListener.canGoForward()) {
                    setGuideImagesVisibility(GONE, VISIBLE);
                } else {
                    setGuideImagesVisibility(GONE, GONE);
                }
                break;
            case DIRECTION_NONE:
                setGuideImagesVisibility(GONE, GONE);
                break;
        }
    }

    /**
     * Same rule as the method above, used while paging navigation sites. The back arrow also needs
     * the first page and the forward arrow the last page, so a swipe between inner pages never
     * exposes an arrow.
     */
    private void setNavSiteGuideViewVisibility(int direction) {
        switch (guideDirection) {
            case DIRECTION_FORWARD:
                if (forwardOrBackListener.canGoBack() && navSiteIndex == 0) {
                    setGuideImagesVisibility(VISIBLE, GONE);
                } else {
                    setGuideImagesVisibility(GONE, GONE);
                }

                break;
            case DIRECTION_BACKWORD:
                if (forwardOrBackListener.canGoForward() && navSiteIndex == navSiteLastIndex) {
                    setGuideImagesVisibility(GONE, VISIBLE);
                } else {
                    setGuideImagesVisibility(GONE, GONE);
                }
                break;
            case DIRECTION_NONE:
                setGuideImagesVisibility(GONE, GONE);
                break;
        }
    }

    /**
     * Chooses by the sign of the offset rather than by guideDirection: positive asks for the back
     * arrow, zero or negative for the forward arrow.
     */
    private void setGuideViewVisibility(float offset) {
        if (offset > 0) {
            if (forwardOrBackListener.canGoBack()) {
                setGuideImagesVisibility(VISIBLE, GONE);
            } else {
                setGuideImagesVisibility(GONE, GONE);
            }
        } else {
            if (forwardOrBackListener.canGoForward()) {
                setGuideImagesVisibility(GONE, VISIBLE);
            } else {
                setGuideImagesVisibility(GONE, GONE);
            }
        }
    }

    /**
     * 滑动更新
     */
    private void slideGuide(float offset) {
        // The scroll follows the finger at 1/2.25 of its travel up to guideWidth, then holds
        // there. With guideWidth 120, offset -200 scrolls to -88, and any offset past -270 pins
        // the scroll at -120. A negative scroll shifts the content right and uncovers the left
        // arrow.
        float FIX_FACTOR = 2.25F;
        if (Math.abs(offset) <= guideWidth * FIX_FACTOR) {
            int x = (int)(offset / FIX_FACTOR);
            scrollTo(x, 0);
            if (offset < 0) {
                updateGuideImage(leftImage, offset);
            } else {
                updateGuideImage(rightImage, offset);
            }
        } else {
            if (offset < 0) {
                scrollTo(0-guideWidth, 0);
            } else {
                scrollTo(guideWidth, 0);
            }
        }
    }

    private void updateGuideImage(ImageView img, float x) {
    }

    /**
     * 滑动释放
     */
    private void onSlideRelease(int offset) {
        // Navigation fires only when the scroll sits near full width. With guideWidth 120 and
        // threshold 20, a release at -111 gives |111 - 120| = 9 and goes back, while -88 gives 32
        // and cancels. The arrow must also be visible, so a direction the listener refused does
        // nothing.
        if (Math.abs(Math.abs(offset) - guideWidth) < slideThreshold) {
            if (forwardOrBackListener != null) {
                if (offset < 0 && leftImage.getVisibility() == VISIBLE) {
                    forwardOrBackListener.goBack();
                    StatsReporter.report(new String[]{"slipback"});
                } else if (offset > 0 && rightImage.getVisibility() == VISIBLE) {
                    forwardOrBackListener.goForward();
                    StatsReporter.report(new String[]{"slipforward"});
                }
            }
            animStatus = ANIM_STATUS.END_ANIM;
        } else {
            animStatus = ANIM_STATUS.CANCEL_ANIM;
        }
        animStatus = ANIM_STATUS.IDLE_ANIM;
    }

    /**
     * Scrolls back to zero and hides both arrows. CANCEL_ANIM makes the next onTouchRelease repeat
     * this reset instead of testing for navigation.
     */
    public void resetSlide() {
        float FIX_FACTOR = 2.25F;
        slideGuide(0);
        setGuideImagesVisibility(GONE, GONE);
        animStatus = ANIM_STATUS.CANCEL_ANIM;
    }

    /**
     * Each gesture starts here; lastX begins at the start point, so the first 10 px direction step
     * is measured from it.
     */
    private void startTouch(MotionEvent e) {
        if (e != null) {
            // Two starts less than 500 ms apart undo any half-finished slide first.
            checkRapidTouch();
            touchStartX = e.getX();
            touchStartY = e.getY();
            lastX = touchStartX;
            lastY = touchStartY;
            touchDirection = TOUCH_NONE;
        }
    }

    /**
     * A zero start point is the marker that onTouchDrag and onFling test: while both coordinates
     * are 0, the next event restarts the gesture instead of moving the guide.
     */
    public void resetTouch() {
        touchStartX = 0;
        touchStartY = 0;
        lastX = touchStartX;
        lastY = touchStartY;
        animStatus = ANIM_STATUS.IDLE_ANIM;
        guideDirection = DIRECTION_NONE;
        touchDirection = TOUCH_NONE;
    }

    private void checkRapidTouch() {
        long curTime = System.currentTimeMillis();
        if ((curTime-lastTouchTime) < 500) {
            resetSlide();
        }
        lastTouchTime = curTime;
    }

    /**
     * Direction compares each event with the previous one, so it changes only on a step of more
     * than 10 px right or at least 10 px left. The returned value is the total x travel since the
     * start point.
     */
    private float updateTouchDirection(MotionEvent e) {
        float dx = e.getX() - touchStartX;
        //根据相对移动量计算方向
        int direction = touchDirection;
        if (e.getX() > (lastX+10)){//右滑
            direction = TOUCH_RIGHT;
        }
        if (e.getX() <= (lastX-10)){//左滑
            direction = TOUCH_LEFT;
        }

        // guideDirection is set only while touchDirection is still TOUCH_NONE, so it locks on the
        // first event that clears the 10 px step, and later reversals keep the same arrow.
        if (touchDirection == TOUCH_NONE) {
            if (direction == TOUCH_RIGHT) {
                guideDirection = DIRECTION_FORWARD;
            } else if (direction == TOUCH_LEFT) {
                guideDirection = DIRECTION_BACKWORD;
            } else {
                guideDirection = DIRECTION_NONE;
            }
        }
        //获取detail
        lastX = e.getX();
        lastY = e.getY();
        touchDirection = direction;
        return dx;
    }

    @Override
    public void onTouchStart(boolean isPlaying, MotionEvent event) {
        // A playing caller arms the slide even without an event. Otherwise a null event is
        // ignored, and a non-null one records the start point without arming.
        if (isPlaying) {
            animStatus = ANIM_STATUS.START_ANIM;
        } else {
            if (event == null) {
                return;
            }
        }
        startTouch(event);
    }

    @Override
    public void onTouchRelease(MotionEvent event) {
        // IDLE_ANIM and START_ANIM test the current scroll for navigation and then snap back.
        // CANCEL_ANIM only resets, and END_ANIM leaves the view as it is. The touch state is
        // cleared in every case.
        switch (animStatus) {
        case IDLE_ANIM:
        case START_ANIM: {
            onSlideRelease(getScrollX());
            float FIX_FACTOR = 2.25F;
            slideGuide(0);
            setGuideImagesVisibility(GONE, GONE);
            break;
        }
        case CANCEL_ANIM:
            resetSlide();
            break;
        default:
            break;
        }
        resetTouch();
    }

    @Override
    public void onTouchReset() {
        // Only an armed slide needs undoing, but the touch state is cleared in every case.
        if (animStatus == ANIM_STATUS.START_ANIM) {
            resetSlide();
        }
        resetTouch();
    }

    @Override
    public void onTouchDrag(MotionEvent event) {
        if (event != null) {
            Logger.debug("check_move_page", "status " + animStatus);
            if (animStatus == ANIM_STATUS.START_ANIM) {
                // A zero start point means the gesture was reset, so this event becomes the new
                // start.
                if (touchStartX == 0 && touchStartY == 0) {
                    startTouch(event);
                } else if (forwardOrBackListener != null) {
                    float dx = updateTouchDirection(event);
                    dx =  event.getX() - touchStartX;
                    float dy = event.getY() - touchStartY;
                    // A move more than 10 px steeper vertically than horizontally counts as a
                    // vertical scroll. The slide is undone and the state leaves START_ANIM, so
                    // later moves of this gesture are ignored.
                    if (Math.abs(dy) > Math.abs(dx) + 10) {
                        //y方向移动量比x大，属于纵向移动
                        resetSlide();
                        animStatus = ANIM_STATUS.IDLE_ANIM;
                    } else {
                        setGuideViewVisibility(guideDirection);
                        // The guide moves against the finger: dragging right by 200 px calls
                        // slideGuide(-200), a negative scroll that uncovers the back arrow.
                        slideGuide(-dx);
                    }
                }
            }
        }
    }

    @Override
    public void onTouchDown(MotionEvent event) {
        // A down event with coordinates both arms the slide and records its start.
        if (event != null) {
            startTouch(event);
            animStatus = ANIM_STATUS.START_ANIM;
        }
    }

    @Override
    public void onTouchMove(MotionEvent event) {
        onTouchDrag(event);
    }

    @Override
    public void onTouchUp(MotionEvent event) {
        onTouchRelease(event);
    }

    @Override
    public void onScrollStart(MotionEvent event) {
        // A scroll start ends the gesture: an armed slide is undone and the touch state cleared.
        if (animStatus == ANIM_STATUS.START_ANIM) {
            resetSlide();
        }
        resetTouch();
    }

    @Override
    public void onTouchPosition(MotionEvent event, int position, int count) {
        // Only the first and last navigation pages can arm the guide. A count of 1 makes page 0
        // both, so either arrow may show.
        if (event != null) {
            navSiteIndex = position;
            navSiteLastIndex = count - 1;
            if(navSiteIndex == 0 || navSiteIndex == navSiteLastIndex) {
                animStatus = ANIM_STATUS.START_ANIM;
                startTouch(event);
            }
        }
    }

    @Override
    public void onFling(MotionEvent event) {
        // Unlike onTouchDrag there is no vertical-move check here, and visibility uses the
        // navigation-page rule.
        if (event != null && animStatus == ANIM_STATUS.START_ANIM) {
            if (touchStartX == 0 && touchStartY == 0) {
                startTouch(event);
            } else if (forwardOrBackListener != null) {
                float dx = updateTouchDirection(event);
                dx =  -dx;
                setNavSiteGuideViewVisibility(guideDirection);
                slideGuide(dx);

            }

        }
    }

    @Override
    public void onScrollEnd(MotionEvent event) {
        if (animStatus == ANIM_STATUS.START_ANIM) {
            int x = getScrollX();
            // Navigation is tested only when the scroll points outward from an edge page: a
            // negative scroll on page 0, or a positive one on the last page.
            if ((x < 0 && navSiteIndex == 0) || (x > 0 && navSiteIndex == navSiteLastIndex)) {
                onSlideRelease(x);
            }
            float FIX_FACTOR = 2.25F;
            slideGuide(0);
            setGuideImagesVisibility(GONE, GONE);
        }
        resetTouch();
    }

    @Override
    public void onLongPress(MotionEvent event) {
        // A long press is handled like a scroll start, so it cancels any slide in progress.
        onScrollStart(event);
    }

    /**
     * 新闻流动画进行中时取消滑动
     */
    @Override
    public void onTouchCancel(MotionEvent event) {
        // The flag is cleared here, so one call of setIsNewsFLowAnimationStart(true) cancels at
        // most one gesture.
        if(newsFlowAnimating) {
            onScrollStart(event);
            newsFlowAnimating = false;
        }
    }

    // guideDirection 取值
    private static final int DIRECTION_FORWARD = 1;
    private static final int DIRECTION_BACKWORD = 2;
    private static final int DIRECTION_NONE = 3;
    // touchDirection 取值
    private static final int TOUCH_LEFT = 0;
    private static final int TOUCH_RIGHT = 1;
    private static final int TOUCH_NONE = 2;
}
