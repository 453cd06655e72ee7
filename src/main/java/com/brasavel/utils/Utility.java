/*
 * Small helpers that convert dp to pixels, read a media file's length, and get the class name of
 * the running task's top activity.
 */
package com.brasavel.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.media.MediaMetadataRetriever;

import java.util.List;

public class Utility {

    public static int dip2px(Context context, int dp) {
        return CommonUtils.dip2px(context, dp);
    }

    /** Duration in whole seconds, rounded up; 0 when unknown. */
    public static int getFileDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            // A null duration, or a path the retriever cannot open, ends in the catch, which
            // returns 0.
            long ms = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            // Adding 999 before the division rounds up: 1001 ms gives 2 and 1000 ms gives 1.
            return (int) ((ms + 999) / 1000);
        } catch (Exception e) {
            return 0;
        } finally {
            try {
                // Release failures are caught here so they cannot replace the value already being
                // returned.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /** Class name of the top activity of this app's task, "" when none. */
    public static String getRunningActivityName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        ComponentName top = tasks == null || tasks.isEmpty() ? null : tasks.get(0).topActivity;
        return top == null ? "" : top.getClassName();
    }
}
