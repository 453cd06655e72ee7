package com.brasavel.utils;

import android.content.Context;

public class ScreenUtils {

    public static int dpToPxInt(Context context, int dp) {
        return CommonUtils.dip2px(context, dp);
    }

    /** A size in px for this screen, given the size on a 480-px-wide design; at least 1. */
    public static int getfontsize(Context context, int textSize) {
        int width = context.getResources().getDisplayMetrics().widthPixels;
        return Math.max(1, Math.round(textSize * width / 480f));
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
