/*
 * Small helpers for dp-to-px conversion, package version lookups, e-mail checking, ringer state,
 * date formatting and swapping between half-width and full-width spaces.
 */
package com.brasavel.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;

import java.util.regex.Pattern;

public class CommonUtils {

    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    public static int dip2px(Context context, int dp) {
        // Rounds to the nearest pixel: at density 1.5, 5 dp is 7.5 + 0.5, giving 8 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** The versionCode of this package, 0 if unknown. */
    public static int getVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /** The versionName of this package, "" if unknown. */
    public static String getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static boolean isEmail(String s) {
        return s != null && EMAIL.matcher(s).matches();
    }

    public static boolean isPhoneMute(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Vibrate counts as mute as well as silent, because any mode other than normal returns
        // true.
        return am.getRingerMode() != AudioManager.RINGER_MODE_NORMAL;
    }

    public static String time2Date(long millis, String pattern) {
        return StringUtil.getFormatDate(millis, pattern);
    }

    /** Half-width spaces to full-width (U+3000). */
    public static String respaceAtoJ(String s) {
        // respaceJtoA below reverses this replacement.
        return s == null ? null : s.replace(' ', '\u3000');
    }

    public static String respaceJtoA(String s) {
        return s == null ? null : s.replace('\u3000', ' ');
    }
}
