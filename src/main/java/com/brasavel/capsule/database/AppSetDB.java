/*
 * Reads app settings by name through DBHelper and returns a default when no row exists. The
 * boolean flags count as on only for the value "1".
 */
package com.brasavel.capsule.database;

import android.content.Context;
import android.database.Cursor;

/** App settings, rows (name, value) of table app_set. */
public class AppSetDB {

    public static boolean isAppDisturb(Context c) {
        // A missing row reads as "0", so the flag stays off until it is set.
        return "1".equals(get(c, "disturb", "0"));
    }

    /** "HH:mm-HH:mm" */
    public static String getDisturbTime(Context c) {
        return get(c, "disturb_time", "22:00-07:00");
    }

    public static boolean isForeRing(Context c) {
        return "1".equals(get(c, "fore_ring", "0"));
    }

    private static String get(Context c, String name, String def) {
        // The name is bound as a query parameter rather than pasted into the SQL text.
        Cursor cursor = DBHelper.open(c).rawQuery("SELECT value FROM app_set WHERE name = ?", new String[]{name});
        try {
            // Only the first matching row is used, and a stored null returns null rather than the
            // default.
            return cursor.moveToFirst() ? cursor.getString(0) : def;
        } finally {
            // The cursor is closed in finally, so it is released even if reading throws.
            cursor.close();
        }
    }
}
