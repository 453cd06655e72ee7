/*
 * Null-aware string checks, whitespace removal, number parsing with a fallback, and date
 * formatting.
 */
package com.brasavel.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class StringUtil {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * Only this check trims, so " " is neither empty by isEmpty nor valid here.
     */
    public static boolean isValid(String s) {
        return s != null && s.trim().length() > 0;
    }

    public static String replaceBlank(String s) {
        return s.replaceAll("\\s", "");
    }

    public static int toInt(String s, int def) {
        try {
            // Null, blank, non-numeric and out-of-range input all throw inside and return def,
            // while " 42 " gives 42.
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    public static long toLong(String s, long def) {
        try {
            return Long.parseLong(s.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    public static String getFormatDate(long millis, String pattern) {
        // Builds a new formatter on every call, so no formatter is shared between threads.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }
}
