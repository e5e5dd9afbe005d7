/*
 * Keeps one shared screenshot manager that saves a view's drawing cache as a PNG in app-private
 * storage and reads it back. Day and night each have their own file. It also holds an in-memory
 * bitmap and tells registered listeners when a screenshot is ready, expired or refreshed. Capture
 * reads the cache on the calling thread, writes the file on a new thread, then sends an empty
 * message 6 to the caller's Handler. The cache is released afterwards through the view's post
 * queue. onProgress uses a static call counter to decide between the ready and expired events.
 */
package com.veltetor.homepages;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.View;

import com.veltetor.utils.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class NavScreenshotManager {
    /**
     * Created lazily by getInstance and dropped by clearInstance, after which the next getInstance
     * builds a new manager with an empty listener list.
     */
    public static  NavScreenshotManager instance = null;
    /**
     * Static, so the count is shared by every instance and survives clearInstance; only
     * resetRefreshCount sets it back to zero.
     */
    private static int refreshCount = 0;
    private NavScreenshotManager(){
        listeners = new ArrayList<ScreenshotListener>();
    }

    /**
     * Returns the existing manager, or builds one on the first call and on the first call after
     * clearInstance.
     */
    public static NavScreenshotManager getInstance(){
        if( instance == null){
            instance = new NavScreenshotManager();
        }
        return instance;
    }

    public interface ScreenshotListener{
        void onScreenshotReady();
        void onScreenshotExpired();
        void onScreenshotRefreshed();
    }

    /**
     * Listeners are notified in the order they were added; add does not check for duplicates, so a
     * listener added twice is called twice, and remove drops only its first occurrence.
     */
    private ArrayList<ScreenshotListener> listeners ;
    public void addListener(ScreenshotListener listener){
        listeners.add(listener);
    }

    public void removeListener(ScreenshotListener listener){
        if( listeners != null && listener != null){
            listeners.remove(listener);
        }
    }

    public void clearListeners(){
        if(listeners != null){
            listeners.clear();
        }
    }

    private Bitmap screenshot;
    public void setScreenshot(Bitmap screenshot) {
        this.screenshot = screenshot;
    }

    public void refresh() {
    }

    public Bitmap getScreenshot() {
        return screenshot;
    }

    // Counts calls; notifies "ready" when the count reaches a progress below 15, "expired" at 15
    public synchronized void onProgress(int progress){
        refreshCount++;
        // Example: five calls with progress 5 make the count 5 on the fifth call, so ready fires
        // and the count resets; with a steady progress of 20 the first branch never matches, so
        // expired fires on every fifteenth call.
        if( progress < 15 && refreshCount == progress ){
            notifyReady();
            resetRefreshCount();
        } else if( refreshCount == 15 ) {
            notifyExpired();
            resetRefreshCount();
        }
    }

    private void notifyExpired() {
        for( ScreenshotListener listener : listeners){
            listener.onScreenshotExpired();
        }
    }

    public static void clearInstance(){
        instance = null;
    }

    public static void resetRefreshCount(){
        refreshCount = 0;
    }

    /**
     * With a null view nothing happens and the handler gets no message; otherwise the cache bitmap
     * is taken here, before the worker thread starts.
     */
    public void captureNavSites(final Context context, final View view, final boolean isNight, final android.os.Handler handler) {
        if (view != null) {
            view.setDrawingCacheEnabled(true);
            view.buildDrawingCache();
            final Bitmap  bitmap  = view.getDrawingCache();
            new Thread(new Runnable() {
            @Override
                public void run() {
                    saveScreenshot(context, bitmap,view,isNight);
                    // Sent after saveScreenshot returns, whether or not the bitmap was null or the
                    // write failed.
                    handler.sendEmptyMessage(6);
                }
            }).start();
        }
    }

    private String getFileSuffix(boolean isNight){
        return isNight? "/home_navsite_night" : "/home_navsite";
    }

    /**
     * Does nothing for a null bitmap; an existing file is overwritten, and PNG is lossless, so the
     * quality value 100 has no effect.
     */
    private void saveScreenshot(Context context, Bitmap bitmap,final View view,boolean isNight) {
        if ( bitmap != null ) {
            FileOutputStream fOut = null;
            try{
                File dir = new File(context.getFilesDir(), "home_screenshot");
                // Joins the directory's path string with the suffix, giving for example
                // home_screenshot/home_navsite_night under the files directory.
                File file = new File(dir + getFileSuffix(isNight));
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                if (!file.exists()) {
                    file.createNewFile();
                }
                fOut = new FileOutputStream(file);
                if (fOut != null){
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                    fOut.flush();
                }
                Logger.warn("wb","开始截取名站图片成功......isNight:"+isNight);
                // Posted only after the PNG has been written, so the cache bitmap stays alive
                // during compress; if an exception is thrown earlier, the cache stays enabled.
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        view.destroyDrawingCache();
                        view.setDrawingCacheEnabled(false);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (fOut != null){
                    try {
                        fOut.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Returns null when the directory or file is missing or decoding throws; decodeStream itself
     * also yields null for data it cannot decode.
     */
    public Bitmap loadScreenshot(Context context,boolean isNight){
        Bitmap bmp = null;
        InputStream inputStream = null;
        try{
            File dir = new File(context.getFilesDir(), "home_screenshot");
            File file = new File(dir + getFileSuffix(isNight));
            if( !dir.exists()){
                return bmp;
            }
            if( !file.exists()){
                return bmp;
            }
            inputStream = new FileInputStream(file);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig=Bitmap.Config.ARGB_8888;
            bmp = BitmapFactory.decodeStream(inputStream, null, options);
        } catch (Exception e){
            Logger.print("getNavsiteScreenshot exception.....:"+isNight);
            e.printStackTrace();
        } finally {
            if (inputStream != null){
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bmp;
    }

    /**
     * Public, unlike the ready and expired events, which only onProgress triggers.
     */
    public void notifyRefreshed(){
        for( ScreenshotListener listener : listeners){
            listener.onScreenshotRefreshed();
        }
    }

    private void notifyReady() {
        for( ScreenshotListener listener : listeners){
            listener.onScreenshotReady();
        }
    }
}
