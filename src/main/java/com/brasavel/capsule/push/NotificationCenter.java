/*
 * Keeps one boolean per tab and holder in the private preferences file "notification_center". Each
 * key combines both, so marks for different watches stay apart. apply() writes in the background,
 * but the new value is readable at once.
 */
package com.brasavel.capsule.push;

import android.content.Context;
import android.content.SharedPreferences;

/** "New" marks per main-screen tab and holder (tab 2 is chat). */
public class NotificationCenter {

    public static boolean isTabNew(Context c, int tab, long holderId) {
        return prefs(c).getBoolean(key(tab, holderId), false);
    }

    public static void setTabNew(Context c, int tab, boolean isNew, long holderId) {
        prefs(c).edit().putBoolean(key(tab, holderId), isNew).apply();
    }

    private static SharedPreferences prefs(Context c) {
        return c.getSharedPreferences("notification_center", Context.MODE_PRIVATE);
    }

    private static String key(int tab, long holderId) {
        // For example, tab 2 and holder 15 give "tab_2_15".
        return "tab_" + tab + "_" + holderId;
    }
}
