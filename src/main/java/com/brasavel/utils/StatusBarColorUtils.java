/*
 * Adds or clears only the window's translucent-status flag and leaves its other window flags as
 * they were.
 */
package com.brasavel.utils;

import android.app.Activity;
import android.view.WindowManager;

public class StatusBarColorUtils {

    public static void setTranslucentStatusBar(Activity activity, boolean translucent) {
        if (translucent) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }
}
