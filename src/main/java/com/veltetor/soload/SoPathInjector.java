/*
 * Picks a native ABI and adds the downloaded library directory to the app class loader's native
 * search path through reflection on dalvik internals. selectSupportedAbi matches the device's ABIs
 * against a caller's list, using is64BitRuntime on API 21 and later. addSoPathToEnv reaches the
 * class loader's DexPathList through getDexPathList and getPrivateField. It then puts the
 * directory first, using prependFileArray below API 23 and prependDirsAndElements from API 23 on,
 * where both the directory list and the element array must change. Every reflection failure is
 * printed and swallowed, leaving the search path as it was or partly updated.
 */
package com.veltetor.soload;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;

import com.veltetor.utils.Logger;

import dalvik.system.DexFile;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Adds the downloaded so directory to the class loader's native library path
 */
public class SoPathInjector {
    /**
     * Calls VMRuntime.getRuntime().is64Bit() by reflection; any exception yields false, and the
     * device is then treated as 32-bit.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static boolean is64BitRuntime() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }
        try {
            Class<?> vmRuntimeClass = Class.forName("dalvik.system.VMRuntime");
            Method getRuntime = vmRuntimeClass.getMethod("getRuntime");
            Method is64Bit = vmRuntimeClass.getMethod("is64Bit");
            return (Boolean) is64Bit.invoke(getRuntime.invoke(null));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns the first device ABI, in the device's preference order, that adapteAbis contains,
     * and otherwise "armeabi" even when the list lacks it. Example: on a 32-bit runtime with
     * SUPPORTED_32_BIT_ABIS {armeabi-v7a, armeabi} and the list [arm64-v8a, armeabi], armeabi-v7a
     * is not in the list, so armeabi is returned.
     */
    public static String selectSupportedAbi(List<String> adapteAbis) {
        String selectedAbi = "armeabi";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (is64BitRuntime()) {
                for (String supportedAbi : Build.SUPPORTED_64_BIT_ABIS) {
                    if (adapteAbis.contains(supportedAbi)) {
                        return supportedAbi;
                    }
                }
            } else {
                for (String supportedAbi : Build.SUPPORTED_32_BIT_ABIS) {
                    if (adapteAbis.contains(supportedAbi)) {
                        return supportedAbi;
                    }
                }
            }
        } else {
            String[] supported_abi = {Build.CPU_ABI,Build.CPU_ABI2};
            for (String supportedAbi : supported_abi) {
                if (adapteAbis.contains(supportedAbi)) {
                    return supportedAbi;
                }
            }
        }
        return selectedAbi;
    }


    /**
     * Putting the directory first means a library found there is used before one of the same name
     * in the packaged library directories. There is no duplicate check, so each call adds another
     * entry.
     */
    public static void addSoPathToEnv(Context context) {
        String soPath = SoLibDirs.getSoLibDirPath(context);
        try {
            Object dexPathListObj = getDexPathList(context.getApplicationContext().getClassLoader());
            Field nativeLibDirsField = dexPathListObj.getClass().getDeclaredField("nativeLibraryDirectories");
            nativeLibDirsField.setAccessible(true);
            // From API 23 the field holds a List<File> and lookups also go through
            // nativeLibraryPathElements; below that it is a plain File[].
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                prependDirsAndElements(dexPathListObj, nativeLibDirsField, soPath);
            } else {
                prependFileArray(dexPathListObj,nativeLibDirsField,soPath);
            }
            // The cast to ArrayList holds because prependDirsAndElements stores an ArrayList in
            // the field.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Logger.debug("mxz", "# soload addSoPathToEvn "
                        + " - check pathList : " + Arrays.toString(((ArrayList) nativeLibDirsField.get(dexPathListObj)).toArray()));
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new array one longer with soPath first. Example: [a, b] becomes [soPath, a, b].
     */
    private static void prependFileArray(Object dexPathListObj, Field nativeLibDirsField, String soPath) throws Exception {
        // sdk android version < M use File array
        File[] oldNativeLibDirs = (File[]) nativeLibDirsField.get(dexPathListObj);
        int oldLength = oldNativeLibDirs.length;
        File[] newNativeLibDirs = new File[oldLength + 1];
        newNativeLibDirs[0] = new File(soPath);
        for (int i = 0; i < oldLength; i++) {
            newNativeLibDirs[i + 1] = oldNativeLibDirs[i];
        }
        nativeLibDirsField.set(dexPathListObj, newNativeLibDirs);
    }

    /**
     * add download so directory to the start of the native library directories,
     * and add a matching element for it to the start of nativeLibraryPathElements
     */
    private static void prependDirsAndElements(Object dexPathListObj, Field nativeLibDirsField, String soPath) throws Exception {
        List<File> oldNativeLibDirs = (List<File>) nativeLibDirsField.get(dexPathListObj);
        List<File> newNativeLibDirs = new ArrayList<>();
        //android version >= M use List<File > so add dynamic so file directory
        newNativeLibDirs.add(new File(soPath));
        for (File oldDir : oldNativeLibDirs) {
            newNativeLibDirs.add(oldDir);
        }
        // The field gets a new list, and the old list object is left unchanged.
        nativeLibDirsField.set(dexPathListObj, newNativeLibDirs);

        //add download so file path to nativeLibraryPathElements
        try {
            // From API 26 the elements are NativeLibraryElement built from a File alone; before
            // that, Element with a four-argument constructor.
            boolean nativeElementClass = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
            Class<?> elementClazz = Class.forName(nativeElementClass
                    ? "dalvik.system.DexPathList$NativeLibraryElement" : "dalvik.system.DexPathList$Element");
            Field epField = dexPathListObj.getClass().getDeclaredField("nativeLibraryPathElements");
            epField.setAccessible(true);
            Object epElements=epField.get(dexPathListObj);
            int oldLength=Array.getLength(epElements);
            // The array is created with the element class as its component type so that the field
            // accepts it on set.
            Object newEpElements = Array.newInstance(elementClazz,oldLength+1);
            Constructor<?> constructor = nativeElementClass
                    ? elementClazz.getDeclaredConstructor(File.class)
                    : elementClazz.getDeclaredConstructor(new Class[]{File.class, boolean.class, File.class, DexFile.class});
            constructor.setAccessible(true);
            // Element for a plain directory: isDirectory true, with no zip and no DexFile. From
            // API 26 on, a NativeLibraryElement built from the directory alone.
            Object ep = nativeElementClass
                    ? constructor.newInstance(new File(soPath))
                    : constructor.newInstance(new Object[]{new File(soPath), true, null, null});
            Array.set(newEpElements,0,ep);
            for (int i=0;i<Array.getLength(epElements);++i){
                Array.set(newEpElements,i+1,Array.get(epElements,i));
            }
            // If this block fails, the directory list is already replaced but the element array is
            // not; the exception is only printed.
            epField.set(dexPathListObj,newEpElements);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * pathList is declared on BaseDexClassLoader, so it is looked up there: getDeclaredField on a
     * subclass such as PathClassLoader would not find it.
     */
    private static Object getDexPathList(Object obj) throws ClassNotFoundException, NoSuchFieldException, IllegalAccessException {
        Class<?> baseDexClassLoaderClass = Class.forName("dalvik.system.BaseDexClassLoader");
        return getPrivateField(obj, baseDexClassLoaderClass, "pathList");
    }

    private static Object getPrivateField(Object obj, Class clazz, String field) throws NoSuchFieldException, IllegalAccessException {
        Field declaredField = clazz.getDeclaredField(field);
        declaredField.setAccessible(true);
        return declaredField.get(obj);
    }
}
