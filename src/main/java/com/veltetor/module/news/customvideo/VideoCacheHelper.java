/*
 * Writes video cache data through the NewsDataCacheDao singleton off the calling thread. Each call
 * starts its own new Thread and returns at once, so callers get no result or error, and writes
 * from separate calls may finish in any order.
 */
package com.veltetor.module.news.customvideo;

import com.veltetor.AppContext;
import com.veltetor.database.NewsDataCacheDao;
import com.veltetor.module.news.customvideo.mdoel.VideoResBean;

import java.util.List;

public class VideoCacheHelper {

    public static void saveVideoList(final List<VideoResBean> videos) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                NewsDataCacheDao.getInstance(AppContext.getApplication()).insertVideoList(videos);
            }
        }).start();
    }

    public static void saveVideoPosition(final String playLink, final int position) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                NewsDataCacheDao.getInstance(AppContext.getApplication()).updateVideoProgress(playLink, position);
            }
        }).start();
    }
}
