/*
 * Sets or clears a dark status bar icon flag on a window through reflection against vendor window
 * classes and fields that the stock platform may lack. Both methods return false for a null window
 * or for any exception, whether the lookup, access or write failed, so a caller can try the other
 * method or fall back.
 */
package com.veltetor.utils;

import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Dark status bar icons on Flyme and MIUI; each returns whether it worked.
 */
public class SystemBarUtils {

    public static boolean setFlymeDarkStatusBar(Window window, boolean dark) {
        if (window == null) {
            return false;
        }
        try {
            WindowManager.LayoutParams lp = window.getAttributes();
            // Both fields are looked up by name on the platform class; on a build without them
            // getDeclaredField throws and the catch returns false.
            Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
            Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
            darkFlag.setAccessible(true);
            meizuFlags.setAccessible(true);
            int bit = darkFlag.getInt(null);
            int value = meizuFlags.getInt(lp);
            // Only the dark bit changes: with value 0x10 and bit 0x200, dark gives 0x210 and not
            // dark gives 0x10, so other vendor flags survive; setAttributes then applies the
            // edited params.
            meizuFlags.setInt(lp, dark ? (value | bit) : (value & ~bit));
            window.setAttributes(lp);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean setMiuiDarkStatusBar(Window window, boolean dark) {
        if (window == null) {
            return false;
        }
        try {
            Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            int darkModeFlag = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(layoutParams);
            Method setExtraFlags = window.getClass().getMethod("setExtraFlags", int.class, int.class);
            // setExtraFlags takes a value and a mask; the mask is always the dark flag, so passing
            // the flag sets that bit and passing 0 clears only that bit.
            setExtraFlags.invoke(window, dark ? darkModeFlag : 0, darkModeFlag);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
