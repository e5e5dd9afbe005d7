/*
 * Static file helpers that take a file name from a URL, read an asset as text, download a URL into
 * a directory, check for a cached copy, and delete files. Directory and file name are joined by
 * plain string concatenation, so directory arguments must end with a separator. downloadUrl and
 * getCachedFilePath both name the file with getFileNameFromUrl, which keeps a download and its
 * cache lookup on the same path.
 */
package com.veltetor.utils;

import android.text.TextUtils;

import com.veltetor.AppContext;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * <p>文件方式的工具类<p/>
 *
 */
public class FileUtils2 {

    /**
     * 获取url最后 / 后面的部分
     *
     * @param url
     * @return
     */
    public static String getFileNameFromUrl(String url) {
        if (url == null) {
            return "";
        }
        if (url.lastIndexOf("/") > 0) {
            url = url.substring(url.lastIndexOf("/") + 1, url.length());
            if (TextUtils.isEmpty(url)) {
                return "";
            }
            if (url.contains("?")) {
                if (url.lastIndexOf("?") < url.length() - 1)
                    url = url.substring(
                            url.lastIndexOf("?") + 1, url.length());
            }
        }
        return url;
    }

    // 读取assets中的文本
    public static String readAssetText(String filename) {
        // Lines are appended with no separator, so line breaks are lost. On an error, whatever was
        // read so far is returned, and "" if nothing was read.
        BufferedReader in = null;
        StringBuilder sb = new StringBuilder();

        try {
            InputStream is = AppContext.getApplication().getAssets().open(filename);
            in = new BufferedReader(new InputStreamReader(is));
            String data;
            while ((data = in.readLine()) != null) {
                sb.append(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null)
                    in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return sb.toString();
    }

    /**
     * 1.path 是要保存文件的目录
     * 2.url 是要下载的文件的地址
     */
    public static String downloadUrl(String path, String url) {
        // Returns the saved file path, or null when the URL is empty, any exception is thrown, or
        // writeStreamToFile declines. Only the connect timeout (3 s) is set here.
        String filePath = null;
        if (!TextUtils.isEmpty(url)) {
            try {
                URL pictureUrl = new URL(url);
                URLConnection conn = pictureUrl.openConnection();
                conn.setConnectTimeout(3000);
                InputStream in = conn.getInputStream();
                // The name comes from getFileNameFromUrl, so a query string changes the saved
                // name.
                String fileName = getFileNameFromUrl(url);
                filePath = writeStreamToFile(path, in, fileName);

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return filePath;
    }

    /**
     * For a directory, only its direct children are deleted, and the directory stays. File.delete
     * fails on a non-empty subdirectory, so nested contents survive.
     */
    public static void deleteFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File f = new File(path);
        if (f.exists()) {
            if (f.isDirectory()) {// 删除所有文件
                File[] files = f.listFiles();
                if (files != null && files.length > 0) {
                    for (File mf : files) {
                        mf.delete();
                    }
                }
            } else {
                f.delete();
            }
        }
    }

    /**
     * Returns the joined path only when that file already exists, otherwise "". An empty directory
     * always gives "".
     */
    public static String getCachedFilePath(String path, String url) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }

        File file = new File(path + getFileNameFromUrl(url));
        if (file.exists()) {
            return path + getFileNameFromUrl(url);
        }
        return "";
    }

    /**
     * 1.path 是要保存文件的目录
     * 2.in 是要写入的数据流
     * 3.fileName 是保存的文件名
     */
    private static String writeStreamToFile(String path, InputStream in, String fileName) throws IOException {
        // Returns null for an empty directory or a null stream. Missing parent directories are
        // created first.
        if (TextUtils.isEmpty(path) || in == null) {
            return null;
        }

        File baseFile = new File(path);
        if (!baseFile.exists()) {
            baseFile.mkdirs();
        }

        File newFile = new File(path + fileName);
        OutputStream out = null;
        byte[] buffer = new byte[1024];
        // FileOutputStream truncates any existing file, so a repeat download overwrites it. The
        // copy runs in 1024-byte chunks until read returns -1.
        out = new FileOutputStream(newFile);
        int temp = 0;
        while ((temp = in.read(buffer)) != -1) {
            out.write(buffer, 0, temp);
        }
        out.close();
        in.close();

        return newFile.getPath();
    }
}
