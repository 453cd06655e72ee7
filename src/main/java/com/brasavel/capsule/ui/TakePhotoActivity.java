/*
 * Starts the camera app without an output Uri, so the camera returns only a small Bitmap in the
 * "data" extra; that bitmap is written as a JPEG at quality 90 into a new file and its absolute
 * path is returned under EXTRA_PATH. SelectPictureActivity reuses EXTRA_PATH and newPictureFile so
 * both screens deliver the same kind of result.
 */
package com.brasavel.capsule.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;

import com.brasavel.capsule.base.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Takes a picture with the camera app and comes back with RESULT_OK and the saved JPEG's path in
 * "selected_picture_path".
 */
public class TakePhotoActivity extends Activity {

    public static final String EXTRA_PATH = "selected_picture_path";
    private static final int REQUEST_PICTURE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_PICTURE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancel, a null Intent or a missing bitmap skips setResult, so the activity finishes
        // with the default RESULT_CANCELED.
        Bitmap bitmap = resultCode == RESULT_OK && data != null ? (Bitmap) data.getParcelableExtra("data") : null;
        if (bitmap != null) {
            File file = newPictureFile();
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                setResult(RESULT_OK, new Intent().putExtra(EXTRA_PATH, file.getAbsolutePath()));
            } catch (IOException e) {
                setResult(RESULT_CANCELED);
            }
        }
        finish();
    }

    /** A new file under the app folder's "pictures". */
    static File newPictureFile() {
        File dir = new File(App.getAppSDDir(), "pictures");
        dir.mkdirs();
        // Named by the current time in milliseconds, so two calls within the same millisecond
        // return the same file.
        return new File(dir, System.currentTimeMillis() + ".jpg");
    }
}
