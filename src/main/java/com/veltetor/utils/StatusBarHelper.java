/*
 * Adjusts window flags and system UI visibility for the status bar on devices whose brand is
 * meizu, using different flag sets for Lollipop and KitKat.
 */
package com.veltetor.utils;

import android.app.Activity;
import android.os.Build;
import android.view.Window;

public class StatusBarHelper
{
  public static void setMeizuStatusBarStyle(Activity activity)
  {
    if (!Build.BRAND.equalsIgnoreCase("meizu"))
      return;
    // Lollipop and later get one extra window flag added, KitKat gets only the first two changes,
    // and older versions are left untouched.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
    {
      Window localWindow = activity.getWindow();
      localWindow.clearFlags(134217728);
      localWindow.getDecorView().setSystemUiVisibility(258);
      localWindow.addFlags(-2147483648);
    }
    else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
    {
      Window localWindow = activity.getWindow();
      localWindow.clearFlags(134217728);
      localWindow.getDecorView().setSystemUiVisibility(258);
    }
  }
}
