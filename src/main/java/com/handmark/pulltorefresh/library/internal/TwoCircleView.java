/*
 * Draws a pull-to-refresh drop inside a rainWidth by rainHeight area taken from resources. The
 * drop is a small top dot, an optional tapering tail and a bottom blob built from four cubic
 * Bezier curves. onPull maps a pull fraction to the sizes and flags that onDraw reads: the dot
 * shrinks while the blob grows, and past set thresholds the tail disappears and a refresh icon
 * fades in at the blob's centre. startRotation spins that icon from a Timer, and onRefreshSuccess
 * fades it out and fades in a rotated complete icon. Timer threads change these fields and request
 * redraws through postInvalidate.
 */
package com.handmark.pulltorefresh.library.internal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.veltetor.R;
import com.veltetor.utils.Logger;

import java.util.Timer;
import java.util.TimerTask;

public class TwoCircleView extends ImageView {

    private int baseRadius = 15;//基本半径 其实也是头的半径长度
    /**
     * radius keeps this starting value until the first onPull, because initView changes baseRadius
     * but not radius.
     */
    private float radius = baseRadius;//半径长度
    private float bottomRadius = 30;//底部半径

    private int rainWidth;//这里设置了rain区域的宽高，方便计算
    private int rainHeight;

    private Paint circlePaint;//圆点的画笔
    /**
     * Reused for both the tail and the blob; onDraw resets it before building each shape.
     */
    private Path path;
    private Paint tailPaint;

    //顶部圆点、控制点和底部圆点
    private PointF topPoint;
    private PointF controlPoint;
    private PointF bottomPoint;

    private Paint successPaint;//绘制成功的动画，渐入
    private Bitmap completeBitmap;//完成的bitmap

    private boolean refreshArise;//刷新的
    private Paint refreshPaint;//刷新的画笔
    private Bitmap refreshBitmap;//刷新的bitmap
    private int rotationAngle;//刷新的角度
    private Timer timer;//定时器

    private PaintFlagsDrawFilter drawFilter;//绘制图片时候用到的抗锯齿设置

    /**
     * computeBezierPoints subtracts this from the y of the two control points beside the blob's
     * peak, lowering them as it grows.
     */
    private float differenceOffset;//设置差值
    /**
     * Positive values push the tail's two quadratic control points apart, bowing both sides of the
     * tail outward.
     */
    private int tailCurveOffset;//中间尾巴的弧度

    /*绘制bezier曲线相关的*/
    private int topOffset = 25;//顶部偏移量
    private float[] anchorPoints = new float[8];//连接点四个
    private float[] controlPoints = new float[16];//控制点八个
    private float controlOffset;//底部曲线的偏移量

    private boolean withoutTail;//是否抹掉尾巴
    /**
     * Indicates whether the refresh is completed
     */
    private boolean showComplete;
    private int successRotation = -15;
    /**
     * Kept as floats so the 2.25 steps of the success fades add up before being cast for Paint.
     */
    float successAlpha = 0;
    float refreshAlpha = 255;//刷新的alpha
    /**
     * Set by resetView and cleared by onPull; while true, onDraw skips the tail and the refresh
     * icon.
     */
    private boolean resetState;


    public TwoCircleView(Context context) {
        super(context);
        initView();
    }


    public TwoCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }


    public TwoCircleView(Context context, AttributeSet attrs,
                         int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        // load rain dimens in pixel size.
        rainWidth = getResources().getDimensionPixelOffset(
                R.dimen.refresh_rain_width);
        rainHeight = getResources().getDimensionPixelOffset(
                R.dimen.refresh_rain_height);
        // The top dot's full radius is half the area width; onPull scales radius down from it.
        baseRadius = rainWidth / 2;


        circlePaint = new Paint();
        circlePaint.setColor(getResources().getColor(R.color.news_loading_color));
        circlePaint.setAntiAlias(true);
        circlePaint.setFilterBitmap(true);

        circlePaint.setStyle(Paint.Style.FILL);
        successPaint = new Paint();
        successPaint.setFilterBitmap(true);
        successPaint.setAntiAlias(true);
        // The complete icon starts invisible and is faded in by startSuccessAnimation.
        successPaint.setAlpha(0);
        successPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        refreshPaint = new Paint();
        refreshPaint.setFilterBitmap(true);
        refreshPaint.setAntiAlias(true);
        refreshPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        tailPaint = new Paint();
        tailPaint.setColor(getResources().getColor(R.color.news_loading_color));
        tailPaint.setAntiAlias(true);
        tailPaint.setFilterBitmap(true);
        tailPaint.setStyle(Paint.Style.FILL);

        // Added to the canvas before the bitmap draws so the rotated icons get anti-aliasing and
        // bitmap filtering.
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        path = new Path();
        topPoint = new PointF();
        controlPoint = new PointF();
        bottomPoint = new PointF();

        refreshBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.news_refresh_ico);
        completeBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.news_complete_ico);
    }

    /**
     * 初始化，圆点的坐标填充
     */
    public void initTopPoint() {
        // rainWidth / 2 is integer division, so an odd width puts the centre half a pixel left.
        float x = rainWidth / 2;
        // The centre sits radius below the top edge, so the dot's highest point touches y = 0.
        float y = radius;
        topPoint.set(x, y);
    }

    public void initBottomPoint() {
        float x = topPoint.x;
        // The bottom circle rests on the bottom edge, with its centre bottomRadius above
        // rainHeight.
        float y = rainHeight - bottomRadius;
        bottomPoint.set(x, y);
    }

    public void initControlPoint() {
        float x = topPoint.x;
        // Midpoint between the two centres, used as the curve control on both sides of the tail.
        float y = topPoint.y + (bottomPoint.y - topPoint.y) / 2;
        controlPoint.set(x, y);
    }

    private void computeBezierPoints(){
        // Anchors sit in a frame centred on the bottom circle with y pointing up: a peak
        // bottomRadius + topOffset above, then right, bottom and left points at bottomRadius, so
        // topOffset draws the top into a point toward the dot.
        anchorPoints[0] = 0;
        anchorPoints[1] = bottomRadius + topOffset;
        anchorPoints[2] = bottomRadius;
        anchorPoints[3] = 0;
        anchorPoints[4] = 0;
        anchorPoints[5] = -bottomRadius;
        anchorPoints[6] = -bottomRadius;
        anchorPoints[7] = 0;

        final float C = 0.5522848f;//用三次bezier曲线近似圆弧的控制点系数
        // For example, bottomRadius 30 gives controlOffset of about 16.57, the handle length that
        // keeps each quarter close to a circular arc.
        controlOffset = bottomRadius * C;
        // Each control lies on the tangent at its anchor; the two beside the peak sit
        // controlOffset to either side of it horizontally.
        controlPoints[0] = anchorPoints[0] + controlOffset;
        controlPoints[1] = anchorPoints[1] - differenceOffset;
        controlPoints[2] = anchorPoints[2];
        controlPoints[3] = anchorPoints[3] + controlOffset;
        controlPoints[4] = anchorPoints[2];
        controlPoints[5] = anchorPoints[3] - controlOffset;
        controlPoints[6] = anchorPoints[4] + controlOffset;
        controlPoints[7] = anchorPoints[5];
        controlPoints[8] = anchorPoints[4] - controlOffset;
        controlPoints[9] = anchorPoints[5];
        controlPoints[10] = anchorPoints[6];
        controlPoints[11] = anchorPoints[7] - controlOffset;
        controlPoints[12] = anchorPoints[6];
        controlPoints[13] = anchorPoints[7] + controlOffset;
        controlPoints[14] = anchorPoints[0] - controlOffset;
        controlPoints[15] = anchorPoints[1] - differenceOffset;
    }

    protected void onDraw(Canvas canvas) {
        path.reset();//防止多次重复绘制path
        canvas.translate(0, 0);
        // Points are rebuilt on every draw from radius, bottomRadius and the area size, so onPull
        // only has to change those and invalidate.
        initTopPoint();
        //绘制顶部圆点
        canvas.drawCircle(topPoint.x, topPoint.y, radius, circlePaint);

        initBottomPoint();

        // The tail is a closed shape: a left quad from the dot's left edge to the circle's left
        // edge, a straight base, and a right quad back to the dot's right edge.
        if (!withoutTail && !resetState) {
            //绘制连接顶部圆点与底部圆点
            initControlPoint();
            path.moveTo(topPoint.x - radius, topPoint.y);
            path.quadTo(controlPoint.x - tailCurveOffset, controlPoint.y, bottomPoint.x - bottomRadius, bottomPoint.y);
            path.lineTo(bottomPoint.x + bottomRadius, bottomPoint.y);
            path.quadTo(controlPoint.x + tailCurveOffset, controlPoint.y, topPoint.x + radius, topPoint.y);
            path.close();  // Makes sure we join the start to the end
            canvas.drawPath(path, circlePaint);
        }

        //绘制bezier曲线
        canvas.save();
        // save and restore limit this translate and flip to the blob, so the bitmaps below use
        // plain view coordinates.
        canvas.translate(bottomPoint.x, bottomPoint.y);
        canvas.scale(1, -1);
        computeBezierPoints();
        path.reset();
        path.moveTo(anchorPoints[0], anchorPoints[1]);
        path.cubicTo(controlPoints[0], controlPoints[1], controlPoints[2],
                controlPoints[3], anchorPoints[2], anchorPoints[3]);
        path.cubicTo(controlPoints[4], controlPoints[5], controlPoints[6],
                controlPoints[7], anchorPoints[4], anchorPoints[5]);
        path.cubicTo(controlPoints[8], controlPoints[9], controlPoints[10],
                controlPoints[11], anchorPoints[6], anchorPoints[7]);
        path.cubicTo(controlPoints[12], controlPoints[13], controlPoints[14],
                controlPoints[15], anchorPoints[0], anchorPoints[1]);

        canvas.drawPath(path, circlePaint);

        canvas.restore();

        // The icon appears only once the tail is gone and the pull has passed 0.7; after
        // showComplete is set, the complete icon replaces the spinning one.
        if (withoutTail && refreshArise) {
            //选择绘制bitmap
            if (showComplete) {
                int bitmapHalfWidth = completeBitmap.getWidth();
                int bitmapHalfHeight = completeBitmap.getHeight();


                // Centres the bitmap on the bottom circle's centre, which is also the pivot of the
                // rotation below.
                float x = bottomPoint.x - bitmapHalfWidth / 2;
                float y = bottomPoint.y - bitmapHalfHeight / 2;
                canvas.setDrawFilter(drawFilter);
                // 设置画布的旋转角度
                canvas.rotate(successRotation, bottomPoint.x, bottomPoint.y);
                canvas.drawBitmap(completeBitmap, x, y, successPaint);
            } else if (!resetState) {
                int bitmapHalfWidth = refreshBitmap.getWidth();
                int bitmapHalfHeight = refreshBitmap.getHeight();


                float x = bottomPoint.x - bitmapHalfWidth / 2;
                float y = bottomPoint.y - bitmapHalfHeight / 2;
                canvas.setDrawFilter(drawFilter);
                // 设置画布的旋转角度
                canvas.rotate(rotationAngle, bottomPoint.x, bottomPoint.y);
                canvas.drawBitmap(refreshBitmap, x, y, refreshPaint);
            }

        }
    }

    public void onPull(float scaleOfLayout) {
        resetFlags();
        // Values above 1 are clamped; smaller values pass through unchanged.
        scaleOfLayout = scaleOfLayout > 1 ? 1 : scaleOfLayout;
        Logger.warn("TwoCircleView","onPullImpl scaleOfLayout:"+scaleOfLayout);
        // Example with rainWidth 60 and a pull of 0.4: bottomRadius is 12, radius is 30 * 0.6 / 2
        // = 9, the tail is still drawn and topOffset stays 25.
        bottomRadius = (rainWidth / 2) * scaleOfLayout;
        setRefreshArise(scaleOfLayout);
        // This has to run before setTopOffset, which reads withoutTail.
        setWithoutTail(scaleOfLayout);
        setRefreshBitmapAlpha(scaleOfLayout);
        setTopOffset(scaleOfLayout);
        // At a full pull the top dot shrinks to 0, while the bottom circle reaches half the area
        // width.
        radius = baseRadius * (1 - scaleOfLayout) / 2.0f;
        invalidate();
    }

    private void resetFlags() {
        // Leaving the reset and complete states lets the tail and refresh icon draw again during a
        // new pull.
        resetState = false;
        showComplete = false;
        rotationAngle = 0;
    }

    private void setDifferenceOffset(final float scaleOfLayout) {
        if (withoutTail) {
            differenceOffset = (int) (controlOffset * (1 - scaleOfLayout) / 0.5f);
        } else {
            final float C = 0.5522848f;
            differenceOffset = (bottomRadius * C);
            Logger.verbose("TwoCircleView","setDifferenceOffset...:"+differenceOffset);
        }
    }

    private void setTopOffset(float scaleOfLayout) {
        if (withoutTail) {
            // Shrinks the peak linearly from 25 at a pull of 0.5 to 0 at 1; at 0.8 it is (int)(25
            // * 0.2 / 0.5) = 10.
            topOffset = (int) (25.0f * (1 - scaleOfLayout) / 0.5f);
        } else {
            topOffset = 25;
        }
    }

    private void setWithoutTail(float scaleOfLayout) {
        // Past half the pull the tail is dropped and the blob's peak starts to shrink.
        withoutTail = scaleOfLayout > 0.5f;
    }

    private void setRefreshArise(float scaleOfLayout) {
        // 0.7 is above the 0.5 tail threshold, so the icon shows only after the tail is gone.
        refreshArise = scaleOfLayout > 0.7f;
    }

    private void setRefreshBitmapAlpha(float scaleOfLayout) {
        // Ties the icon's opacity to the pull: 0 at 0.5, 255 - 102 = 153 at 0.8, and 255 at 1.
        refreshPaint.setAlpha((0xff - (int) (0xff * (1 - scaleOfLayout) / 0.5f)));
    }

    /**
     * 开启动画
     */
    public void startRotation() {
        // onPull(1f) puts the drop in its final shape: no top dot, no tail, a full-size blob and
        // an opaque refresh icon.
        onPull(1f);
        if (null == timer) {
            timer = new Timer();
        }
        rotationAngle = 0;

        // Each 20 ms tick adds 10 degrees, nominally 500 degrees a second; postInvalidate is used
        // because the task runs on the Timer's thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                rotationAngle += 10;
                postInvalidate();
            }
        }, 0, 20);
    }

    public void resetView() {
        Logger.warn("TwoCircleView","reset......");
        showComplete = false;
        withoutTail = false;
        // resetState hides the tail and refresh icon until onPull clears it, and cancelTimer stops
        // the spinning.
        resetState = true;
        refreshArise = false;
        rotationAngle = 0;
        successAlpha = 0;
        refreshAlpha = 0xff;
        successRotation = -15;
        cancelTimer();
    }

    /**
     * Stops only the rotation timer; the fade timers in startSuccessAnimation cancel themselves.
     */
    private void cancelTimer() {
        if (null != timer) {
            timer.cancel();
            timer = null;
        }
    }

    public void onRefreshSuccess() {
        Log.w("TwoCircleView", "onSuccess......");
        // Cancelling the rotation freezes the refresh icon at its last angle while it fades out.
        startSuccessAnimation();
        cancelTimer();
    }

    private void startSuccessAnimation() {
        // 开始渐出刷新图标
        final Timer fadeOutTimer = new Timer();
        fadeOutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (refreshAlpha > 0) {
                    refreshPaint.setAlpha((int) refreshAlpha);
                    refreshAlpha -= 2.25;// 每次变换时减少的Alpha值
                } else {
                    refreshPaint.setAlpha(0);
                    fadeOutTimer.cancel();
                    // Only from here does onDraw switch to the complete icon, which a second timer
                    // then fades in at the same rate.
                    showComplete = true;
                    Logger.verbose("wb","完成按钮开始执行渐入动画");
                    // 完成按钮渐入
                    final Timer fadeInTimer = new Timer();
                    fadeInTimer.schedule(new TimerTask() {
                        public void run() {
                            if (successAlpha < 0xff) {
                                successPaint.setAlpha((int) successAlpha);
                                successAlpha += 2.25;// 每次变换时增加的Alpha值
                            } else {
                                successPaint.setAlpha(0xff);
                                fadeInTimer.cancel();
                            }
                            // 进行旋转动画
                            if (successRotation < 0) {
                                successRotation += (int) (-successRotation * (successAlpha / 255));
                            } else {
                                successRotation = 0;
                            }
                            // 重绘
                            postInvalidate();
                        }
                    }, 0L, 1L);

                }
                postInvalidate();
            }
        }, 0L, 1L);
    }

    //销毁时取消计时器
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling on detach stops the rotation task from posting redraws to a view no longer
        // shown.
        cancelTimer();
    }
}
