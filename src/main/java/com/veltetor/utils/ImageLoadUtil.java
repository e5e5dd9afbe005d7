/*
 * Wraps Picasso for loading images into ImageViews from URLs, files and resources, plus a second
 * Picasso instance whose request handler loads icons through PackageUtil.loadApkIcon and a bitmap
 * LRU cache. A lazily created singleton holds both instances. Most display methods return silently
 * on an empty URL, null file or null target, and decode in RGB_565 unless a method asks for
 * ARGB_8888.
 */
package com.veltetor.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.veltetor.AppContext;
import com.veltetor.R;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Callback;
import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;
import com.squareup.picasso.Transformation;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 加载图片工具类
 */
public class ImageLoadUtil {
    /**
     * Computed once at class load; getCachePath prefixes sanitized file names with it.
     */
    public static final String imageCachePath = StoragePaths.Directories.getImagePath();

    /**
     * Static but assigned in the constructor, so it stays null until getInstance has run once;
     * Picasso.with returns the library's shared instance.
     */
    private static Picasso picasso;
    private static ImageLoadUtil instance;
    private Picasso handlerPicasso;
    private LruCache cache;

    /**
     * Shared rounded-corner transform (2 dp radius, not oval) used by displayResized.
     */
    public static Transformation transformation = new RoundedTransformationBuilder().cornerRadiusDp(2.0F).oval(false).build();


    private ImageLoadUtil(Context context) {
        handlerPicasso = new Picasso.Builder(AppContext.getApplication()).addRequestHandler(new DiskCacheRequestHandler()).build();

        picasso = Picasso.with(context.getApplicationContext());
        // Logging is switched off on the shared Picasso instance, which affects every other user
        // of Picasso.with.
        picasso.setLoggingEnabled(false);
    }

    /**
     * The context from the first call builds the instance; later calls return it and ignore their
     * context.
     */
    public static ImageLoadUtil getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoadUtil(context);
        }
        return instance;
    }


    class DiskCacheRequestHandler extends RequestHandler {

        /**
         * Accepts every request, so handlerPicasso sends whatever it loads here.
         */
        @Override
        public boolean canHandleRequest(Request data) {
            data.uri.getPath();
            return true;
        }

        @Override
        public Result load(Request request, int networkPolicy) throws IOException {
            // The URI path serves as both the cache key and the file passed to loadApkIcon.
            String fileName = request.uri.getPath();
            if (cache == null) cache = new LruCache(AppContext.getApplication());
            Bitmap bitmap = cache.get(fileName);
            if (bitmap == null) {
                // The icon must be a BitmapDrawable; any other drawable type throws
                // ClassCastException here, and a null icon throws NullPointerException.
                bitmap = ((BitmapDrawable) PackageUtil.loadApkIcon(AppContext.getApplication(), fileName)).getBitmap();
                cache.set(fileName, bitmap);
            }
            return new Result(bitmap, Picasso.LoadedFrom.DISK);
        }
    }


    /**
     * RGB_565 stores 2 bytes per pixel instead of 4, halving bitmap memory at the cost of alpha.
     */
    public void display(String url, ImageView target) {
        if (!TextUtils.isEmpty(url) && target != null) {
            picasso.load(url)
                    .config(Bitmap.Config.RGB_565)
                    .into(target, null);
        }
    }

    public void displayWithCallback(String url, ImageView target, Callback callback) {
        if (!TextUtils.isEmpty(url) && target != null) {
            picasso.load(url)
                    .config(Bitmap.Config.RGB_565)
                    .into(target, callback);
        }
    }

    public void displayWithPlaceholder(String url, ImageView target, int placeholderImage) {
        if (!TextUtils.isEmpty(url) && target != null) {
            displayWithPlaceholderAndCallback(url, target, placeholderImage, null);
        }
    }

    public void displayWithPlaceholderAndCallback(String url, ImageView target, int placeholderImage, Callback callback) {
        if (!TextUtils.isEmpty(url) && target != null) {
            picasso.load(url)
                    .config(Bitmap.Config.RGB_565)
                    .placeholder(placeholderImage)
                    .into(target, callback);
        }
    }

    /**
     * The placeholder also serves as the error image; the loaded image is resized to width by
     * height pixels and then given 2 dp rounded corners, with no fade-in.
     */
    public void displayResized(String url, ImageView target, int placeholderImage, int width, int height, Callback callback) {
        if (!TextUtils.isEmpty(url) && target != null) {
            picasso.load(url)
                    .config(Bitmap.Config.RGB_565).error(placeholderImage).resize(width, height)
                    .placeholder(placeholderImage)
                    .noFade()
                    .transform(transformation)
                    .into(target, callback);
        }
    }


    public void displayFileWithCallback(File file, ImageView target, Callback callback) {
        if (target != null && file != null) {
            picasso.load(file)
                    .config(Bitmap.Config.RGB_565)
                    .into(target, callback);
        }
    }

    public void displayFile(File file, ImageView target) {
        if (target != null && file != null) {
            displayFileWithCallback(file, target, null);
        }
    }


    /**
     * Resource ids of 0 or below are ignored, since valid Android resource ids are positive.
     */
    public void displayResource(int resource, ImageView target) {
        if (target != null && resource > 0) {
            picasso.load(resource)
                    .config(Bitmap.Config.RGB_565)
                    .into(target, null);
        }
    }

    public void displayResourceWithPlaceholder(int resource, ImageView target, int placeholderImage) {
        if (target != null && resource > 0) {
            picasso.load(resource)
                    .config(Bitmap.Config.RGB_565)
                    .placeholder(placeholderImage)
                    .into(target, null);
        }
    }

    /**
     * Goes through handlerPicasso, so url is passed as a path to PackageUtil.loadApkIcon; the
     * default icon shows while loading and on failure, and no check is made on url or target.
     */
    public void displayApkIcon(String url, ImageView target) {
        handlerPicasso.load(url)
                .error(R.drawable.apk_icon_01)
                .placeholder(R.drawable.apk_icon_01)
                .into(target, null);
    }


    /**
     * Decodes synchronously and returns the bitmap; Picasso's get must not be called on the main
     * thread.
     */
    public Bitmap getBitmap(String url) throws IOException {
        return picasso.load(url).config(Bitmap.Config.RGB_565).get();
    }


    private String extractFileName(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        } else if (url.startsWith("http:") || url.startsWith("https:")) {
            int pos = url.lastIndexOf("/");
            if (pos > 0 && url.length() > pos) {
                url = url.substring(pos + 1, url.length());
            }
        }
        return url;
    }

    public String getCachePath(String filename) {
        String fileName = stripUnsafeChars(filename);
        return imageCachePath + fileName;
    }

    public String stripUnsafeChars(String original) {
        return TextUtils.isEmpty(original) ? null : original.replaceAll("/", "").replaceAll(":", "");
    }


    /**
     * 加载Assets bitmap
     */
    public Bitmap loadAssetBitmap(Context context, String scrAssetFolder, String imageFileName) {
        // Returns null when the asset cannot be opened or decoded; the file name is reduced to its
        // last URL segment first, and decoding keeps full ARGB_8888 quality.
        Bitmap bitmap = null;
        String path = scrAssetFolder + "/" + extractFileName(imageFileName);
        InputStream inputStream = null;
        try {
            inputStream = context.getAssets().open(path);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            bitmap = BitmapFactory.decodeStream(inputStream, null, options);
        } catch (IOException e) {
            Logger.warn("ImageLoadUtil", "IOException catched");
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Logger.warn("ImageLoadUtil", "IOException catched");
                }
            }
        }
        return bitmap;
    }


    /**
     * Like displayResized without resizing or rounding, but decoded in ARGB_8888 at 4 bytes per
     * pixel to keep alpha and color depth.
     */
    public void displayHighQuality(String url, ImageView target, int placeholderImage, Callback callback) {
        if (!TextUtils.isEmpty(url) && target != null) {
            picasso.load(url)
                    .config(Bitmap.Config.ARGB_8888)
                    .error(placeholderImage)
                    .placeholder(placeholderImage)
                    .noFade()
                    .into(target, callback);
        }
    }
}
