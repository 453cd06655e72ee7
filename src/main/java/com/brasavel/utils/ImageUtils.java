package com.brasavel.utils;

import android.content.Context;
import android.widget.ImageView;

import com.brasavel.capsule.R;

public class ImageUtils {

    private static int sFailRes;

    /** Only failRes is used: Glide shows it while loading and on failure. */
    public static void init(Context context, String cacheDir, int loadingRes, int failRes) {
        sFailRes = failRes;
    }

    public static void displayImage(Context context, ImageView view, String path) {
        GlideUtil.showCriImage(context, path, view, sFailRes != 0 ? sFailRes : R.drawable.avatar_1_def);
    }
}
