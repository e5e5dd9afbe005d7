package com.cunoraz.gifview.library;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.File;
import java.io.InputStream;

/**
 * Stand-in for the GIF view library (its fork's members are not in the served library): an
 * ImageView that plays a GIF from a raw/drawable resource or a file in a loop through
 * android.graphics.Movie, and shows the first frame as a still picture when the GIF cannot be
 * decoded that way.
 */
public class GifView extends ImageView {

    private Movie movie;
    private long movieStart;

    public GifView(Context context) {
        super(context);
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setGifResource(int resId) {
        Movie decoded = null;
        try (InputStream in = getResources().openRawResource(resId)) {
            decoded = Movie.decodeStream(in);
        } catch (Throwable ignored) {
            // no GIF decoder here: shown as a still below
        }
        if (!play(decoded)) {
            setImageBitmap(BitmapFactory.decodeResource(getResources(), resId));
        }
    }

    public void setGifPic(File file) {
        Movie decoded = null;
        try {
            decoded = Movie.decodeFile(file.getAbsolutePath());
        } catch (Throwable ignored) {
            // no GIF decoder here: shown as a still below
        }
        if (!play(decoded)) {
            setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
        }
    }

    private boolean play(Movie decoded) {
        if (decoded == null || decoded.width() <= 0 || decoded.height() <= 0) {
            movie = null;
            return false;
        }
        movie = decoded;
        movieStart = 0;
        setImageDrawable(null);
        requestLayout();
        invalidate();
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (movie == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        setMeasuredDimension(resolveSize(movie.width(), widthMeasureSpec), resolveSize(movie.height(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (movie == null) {
            super.onDraw(canvas);
            return;
        }
        long now = SystemClock.uptimeMillis();
        if (movieStart == 0) movieStart = now;
        int duration = movie.duration() > 0 ? movie.duration() : 1000;
        movie.setTime((int) ((now - movieStart) % duration));
        float scale = Math.min(getWidth() / (float) movie.width(), getHeight() / (float) movie.height());
        canvas.save();
        canvas.translate((getWidth() - movie.width() * scale) / 2f, (getHeight() - movie.height() * scale) / 2f);
        canvas.scale(scale, scale);
        movie.draw(canvas, 0, 0);
        canvas.restore();
        if (getVisibility() == VISIBLE) postInvalidateOnAnimation();
    }
}
