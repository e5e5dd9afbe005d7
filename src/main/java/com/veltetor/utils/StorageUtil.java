/*
 * Measures storage space on mounted volumes. getStoragePaths lists volume paths through a
 * reflective StorageManager call and falls back to the primary external path. getAvailableBytes
 * queries each path with StatFs. The total, used and format methods combine those byte counts and
 * turn them into readable sizes.
 */
package com.veltetor.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.text.TextUtils;
import android.text.format.Formatter;

import java.lang.reflect.Method;

public class StorageUtil
{
    /**
     * 所有存储器可用空间之和减去默认存储器可用空间
     *
     * @param context
     * @return
     */
    public static long getUsedStorage(Context context)
    {
        // The total here is the sum of free bytes over all volumes, so the difference is the free
        // space outside the primary volume. For example, 10 GB summed minus 4 GB on the primary
        // volume gives 6 GB, and a negative result is clamped to 0.
        long totalStorage = getTotalStorage(context);
        long availableSize = getAvailableExternalStorage();
        long usedStorage = totalStorage - availableSize;
        return usedStorage <= 0 ? 0 : usedStorage;
    }

    /**
     * getUsedStorage结果格式化
     *
     * @param context
     * @return
     */
    public static String formatUsedStorage(Context context)
    {
        if (context == null)
        {
            return "";
        }
        String usedStorage = "";
        long usedStorageNum = getUsedStorage(context);
        // Zero bytes gives "" rather than a formatted zero.
        if (usedStorageNum > 0)
        {
            usedStorage = Formatter.formatFileSize(context, usedStorageNum);
        }
        return usedStorage;
    }

    /**
     * 获取外部存储可用大小
     *
     * @return
     */
    public static long getAvailableExternalStorage()
    {
        String defaultPath = getExternalStoragePath();
        return getAvailableBytes(defaultPath);
    }

    /**
     * 获取指定目录可用空间的大小
     *
     * @param path
     * @return 字节(byte)数
     */
    public static long getAvailableBytes(String path)
    {
        long availableBlocks = 0;
        if (!TextUtils.isEmpty(path))
        {
            try
            {
                String storageState = Environment.getExternalStorageState();
                // The mount check is made on primary external storage whatever the path is, so
                // every volume reports 0 while it is unmounted.
                if (Environment.MEDIA_MOUNTED.equals(storageState))
                {
                    StatFs stat = new StatFs(path);
                    if (stat != null)
                    {
                        long blockSize = stat.getBlockSize();
                        // The multiplication widens the block count to long, so large volumes
                        // don't overflow; for example, 1,000,000 free blocks of 4096 bytes give
                        // 4,096,000,000.
                        availableBlocks = stat.getAvailableBlocks() * blockSize; // 字节
                    }
                }
            }
            catch (Exception e)
            {

            }
        }
        // Stays 0 for an empty path, unmounted storage or any StatFs failure.
        return availableBlocks;
    }

    /**
     * 存储器可用存储大小格式化
     *
     * @param context
     * @return
     */
    public static String formatAvailableStorage(Context context)
    {
        if (context == null)
        {
            return "";
        }
        String availableStorage = "";
        long availableStorageNum = getAvailableExternalStorage();
        if (availableStorageNum > 0)
        {
            availableStorage = Formatter.formatFileSize(context, availableStorageNum);
        }
        return availableStorage;
    }

    public static String formatTotalStorage(Context context)
    {
        if (context == null)
        {
            return "";
        }
        String totalStorage = "";
        long totalStorageNum = getTotalStorage(context);
        if (totalStorageNum > 0)
        {
            totalStorage = Formatter.formatFileSize(context, totalStorageNum);
        }
        return totalStorage;
    }

    /**
     * 获取内置卡和第三方存储器可用空间之和
     *
     * @param context content
     * @return
     */
    public static long getTotalStorage(Context context)
    {
        // A null path list, as happens when storage is unmounted, gives 0.
        String[] paths = getStoragePaths(context);
        long total = 0;
        if (paths != null)
        {
            for (String path : paths)
            {
                total += getAvailableBytes(path);
            }
        }
        return total;
    }

    /**
     * 获取所有内置卡和第三方存储器的绝对路径
     *
     * @param context
     * @return
     */
    @TargetApi(11)
    public static String[] getStoragePaths(Context context)
    {
        try
        {

            // Unmounted primary storage, or an exception while checking, returns null before any
            // volume lookup; the log call goes to the empty Logger.
            if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
            {
                Logger.error("syx", "sd\u6ca1\u6302\u8f7d");
                return null;
            }
        }
        catch (Exception e)
        {
            return null;
        }

        StorageManager manager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        String[] pathArray = null;
        try
        {
            Class<?> storageManager = manager.getClass();
            // getVolumePaths is looked up by reflection. If that fails, the result falls back to a
            // one-element array holding the primary path, or to null when that path is empty.
            Method getVolumePaths = storageManager.getMethod("getVolumePaths", new Class[0]);
            pathArray = (String[]) getVolumePaths.invoke(manager);
        }
        catch (Exception e)
        {
            e.printStackTrace();

            String path = getExternalStoragePath();
            if (!TextUtils.isEmpty(path))
            {
                String[] paths = new String[1];
                paths[0] = path;
                return paths;
            }

            return null;
        }

        return pathArray;
    }

    /**
     * 获取内置卡（默认的）路径
     *
     * @return
     */
    public static String getExternalStoragePath()
    {
        String defaultPath = "";
        // Stays "" when primary storage isn't mounted, and getAvailableBytes then treats it as 0
        // bytes.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        {
            defaultPath = Environment.getExternalStorageDirectory().getPath();
        }
        return defaultPath;
    }

    /**
     * 获取外置卡挂载路径
     *
     * @param context
     * @return 没有外置卡或无法获取到路径时为空字符串
     */
    public static String getExtraStoragePath(Context context)
    {
        String[] paths = getStoragePaths(context);
        // 只处理有2个存储路径的情况
        if (paths == null || (paths != null && paths.length != 2))
        {
            return "";
        }

        // 第一项为默认存储路径时，第二项即为外置卡路径
        if (paths[0].equals(getExternalStoragePath())
                && !TextUtils.isEmpty(paths[1]))
        {
            // A second volume at this mount point is not reported as the external card.
            if ("/storage/udisk".equals(paths[1]))
            {
                return "";
            }

            return paths[1];
        }

        return "";
    }

}
