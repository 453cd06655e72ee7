/*
 * Reads two platform resources by name: the navigation-bar switch and its height in px. When a
 * resource isn't found, getIdentifier gives 0 and the result is false or 0.
 */
package com.brasavel.utils;

import android.content.Context;
import android.content.res.Resources;

public class NavagationBarUtil {

    public static boolean checkDeviceHasNavigationBar(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && res.getBoolean(id);
    }

    public static int getVirtualBarHeigh(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
