/*
 * Static helpers that place and verify one plugin jar in the app's data directory. Files are
 * copied from assets or from another file in 1024-byte chunks, and a jar counts as current only
 * when its lowercase hex MD5 equals an expected string. The jar path is always the getAPPDirFile
 * directory plus the separator and plguinName, so isPluginFileExist, isInitPlugin and
 * deleteIfExist all look at the same file. I/O errors are printed rather than thrown, so callers
 * see failure only as false or null results or in the state of the target file.
 */
package com.google.zxinglib;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;

public class FileUtils {

    /**
     * Endpoint that PluginManager sends its metadata request to.
     */
    public final static String pluginUrl = "https://update.m.browser.example/api/downloadEwm.php";

    /**
     * File name of the jar inside the app data directory, and also the asset name that
     * PluginManager.loadAssetPlugin copies from.
     */
    public final static String plguinName = "zxingScan.jar";
    /**
     * Resolved once, when the class is first initialized, from the external storage root.
     */
    public static final String JAR_SCAN_PATH = Environment.getExternalStorageDirectory().toString() + "/SampleBrowser/ScanLib/";

    /**
     * Streams the named asset into targetFile and truncates whatever was there. An open or write
     * failure is only printed, so targetFile may be left untouched or only partly written.
     */
    public static void copyAssetFiles(Context context, String assetsFileName, File targetFile)

    {

        InputStream is = null;

        FileOutputStream fos = null;

        try

        {

            is = context.getApplicationContext().getAssets().open(assetsFileName);

            fos = new FileOutputStream(targetFile.getAbsolutePath());

            byte[] buffer = new byte[1024];

            int count = 0;

            // read returns -1 at end of stream, and the last chunk can be shorter than 1024 bytes,
            // so only count bytes are written each time.
            while ((count = is.read(buffer)) != -1)

            {

                fos.write(buffer, 0, count);

            }

        }

        catch (IOException e)

        {

            e.printStackTrace();

        }

        finally

        {

            try

            {

                if (is != null)

                {

                    is.close();

                }

                if (fos != null)

                {

                    fos.close();

                }

            }

            catch (IOException e)

            {

                e.printStackTrace();

            }

        }

    }

    /**
     * Same chunked copy as copyAssetFiles. When sourceFile is null or missing, nothing is opened,
     * and targetFile is neither created nor truncated.
     */
    public static void copyFiles(File sourceFile, File targetFile)

    {

        InputStream is = null;

        FileOutputStream fos = null;

        try

        {

            if (sourceFile != null && sourceFile.exists()) {

                is = new FileInputStream(sourceFile);

                fos = new FileOutputStream(targetFile.getAbsolutePath());

                byte[] buffer = new byte[1024];

                int count;

                while ((count = is.read(buffer)) != -1)

                {

                    fos.write(buffer, 0, count);

                }

            }

        }

        catch (IOException e)

        {

            e.printStackTrace();

        }

        finally

        {

            try

            {

                if (is != null)

                {

                    is.close();

                }

                if (fos != null)

                {

                    fos.close();

                }

            }

            catch (IOException e)

            {

                e.printStackTrace();

            }

        }

    }

    /**
     * Returns false both when the jar is absent and when building its path throws.
     */
    public static boolean isPluginFileExist(Context context) {

        String jarPath = "";
        File jarFile;
        boolean isExist = false;
        try {
            jarPath = getAPPDirFile(context).getAbsolutePath() + File.separator + plguinName;
            jarFile = new File(jarPath);
            if (jarFile.exists()) {
                isExist = true;
            } else {
                isExist = false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return isExist;
    }

    //判断本地插件是不是最新版本
    public static boolean isInitPlugin(Context context, String url) {

        String jarPath = "";
        File jarFile;
        boolean isInit = false;
        try {
            jarPath = getAPPDirFile(context).getAbsolutePath() + File.separator + plguinName;
            jarFile = new File(jarPath);
            if (jarFile.exists()) {

                // Compares the argument with the jar's hex MD5. On a mismatch the jar is deleted,
                // so a later isPluginFileExist returns false. A null from Md5 also fails equals
                // and deletes the jar, and a null argument throws into the catch and returns
                // false.
                if (url.equals(Md5(jarFile))) {
                    isInit = true;
                } else {
                    //如果md5不对,就把文件删除
                    jarFile.delete();
                    isInit = false;
                }
            } else {
                isInit = false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return isInit;
    }

    /**
     * Maps the whole file read-only and digests it in a single update, returning 32 lowercase hex
     * characters. Any failure, such as a missing file, yields null instead of an exception.
     */
    public static String Md5(File file) {
        FileInputStream in = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            FileChannel ch = in.getChannel();
            MappedByteBuffer byteBuffer = ch.map(FileChannel.MapMode.READ_ONLY,
                    0, file.length());
            md.update(byteBuffer);
            return bufferToHex(md.digest());
        } catch (Exception e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static String bufferToHex(byte bytes[]) {
        return bufferToHex(bytes, 0, bytes.length);
    }

    /**
     * Encodes n bytes starting at index m, two characters per byte, which is why the buffer is
     * presized to 2*n.
     */
    private static String bufferToHex(byte bytes[], int m, int n) {
        StringBuffer stringbuffer = new StringBuffer(2 * n);
        int k = m + n;
        for (int l = m; l < k; l++) {
            appendHexPair(bytes[l], stringbuffer);
        }
        return stringbuffer.toString();
    }

    /**
     * Splits a byte into its high and low nibbles and uses them as hexDigits indexes. For example,
     * byte 0xA5 (-91 signed): (bt & 0xf0) >> 4 is 10, giving 'a', and bt & 0xf is 5, giving '5',
     * so "a5" is appended. Masking before the shift keeps the sign-extended bits out of the index.
     */
    private static void appendHexPair(byte bt, StringBuffer stringbuffer) {
        char c0 = hexDigits[(bt & 0xf0) >> 4];
        char c1 = hexDigits[bt & 0xf];
        stringbuffer.append(c0);
        stringbuffer.append(c1);
    }

    private static char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6',
            '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * PluginManager calls this when a user download starts, so the old jar is gone before the new
     * one is copied in.
     */
    public static void deleteIfExist(Context context) {
        String jarPath = "";
        File jarFile;
        try {
            jarPath = getAPPDirFile(context).getAbsolutePath() + File.separator + plguinName;
            jarFile = new File(jarPath);
            if (jarFile.exists()) {
                jarFile.delete();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns the private directory named "plugin" from Context.getDir, creating it with mkdirs if
     * it is missing.
     */
    public static File getCacheDir(Context context) {
        File dir = context.getDir("plugin", Context.MODE_PRIVATE);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Resolves the app data directory with a single trailing slash, falling back to a path built
     * from the package name when dataDir is null. mkdir creates only the last path level, so if a
     * parent is missing the directory stays absent.
     */
    public static File getAPPDirFile(Context context){
        File rootDir=null;
        ApplicationInfo applicationInfo=context.getApplicationInfo();
        String rootDirPath=null;
        if (applicationInfo.dataDir!=null) {
            rootDirPath=fixLastSlash(applicationInfo.dataDir);
        } else {
            rootDirPath = "/data/data/" + applicationInfo.packageName + "/libs/";
        }
        rootDir=new File(rootDirPath);
        if (!rootDir.exists()) {
            rootDir.mkdir();

        }
        return rootDir;
    }

    /* 若末尾没有斜杠'/',则添加个.若已存在了1个斜杠,则不添加. */
    public static String fixLastSlash(String dirName) {
        String fixedDirName="/";
        if (null==dirName) {

        } else {
            fixedDirName=dirName.trim()+"/";
        }
        // Appending '/' unconditionally and then dropping it when the character before it is also
        // '/' leaves one trailing slash: "/data/app" becomes "/data/app/", and "/data/app/"
        // becomes "/data/app//" and then "/data/app/". Only one doubled slash is collapsed,
        // surrounding whitespace is trimmed first, and null gives "/".
        if (fixedDirName.length()>2&&'/'==fixedDirName.charAt(fixedDirName.length()-2)) {
            fixedDirName=fixedDirName.substring(0, fixedDirName.length()-1);
        }
        return fixedDirName;
    }
}
