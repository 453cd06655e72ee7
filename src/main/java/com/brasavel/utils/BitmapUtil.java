/*
 * Shrinks a picture file into a new JPEG by decoding it twice: first only its size, then its
 * pixels at a power-of-two sample rate.
 */
package com.brasavel.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.brasavel.capsule.base.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtil {

    private static final int MAX_SIDE = 800;

    /**
     * A JPEG copy of the picture, at most 800 px on its longer side, in the app folder's
     * "pictures"; null when the picture can't be read or written.
     */
    public static String compressImage(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int side = Math.max(options.outWidth, options.outHeight);
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        // Doubles the sample rate until the longer side fits. A 4000 px side goes 4000, 2000,
        // 1000, then 500 at sample 8, so results can be well under 800. An unreadable file leaves
        // the side at -1, and the second decode returns null.
        while (side / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        File dir = new File(App.getAppSDDir(), "pictures");
        dir.mkdirs();
        File file = new File(dir, "c" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            return null;
        } finally {
            // The bitmap is recycled after compress has used it, whether or not the write
            // succeeded.
            bitmap.recycle();
        }
    }
}
