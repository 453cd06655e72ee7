/*
 * Lets the user pick an image through ACTION_GET_CONTENT, copies the chosen content into a new
 * file from TakePhotoActivity.newPictureFile, and finishes with that file's absolute path under
 * TakePhotoActivity.EXTRA_PATH, so callers read the same result as from the camera screen.
 * Cancelling, or a pick with no content Uri, finishes without setResult, which leaves the default
 * RESULT_CANCELED; a failed copy sets RESULT_CANCELED explicitly.
 */
package com.brasavel.capsule.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Picks a picture from the gallery, copies it into the app folder and comes back with RESULT_OK
 * and the copy's path in "selected_picture_path".
 */
public class SelectPictureActivity extends Activity {

    private static final int REQUEST_PICTURE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on first creation; after a recreation the pending picker result is still delivered,
        // so starting it again would open a second picker.
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PICTURE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            File file = TakePhotoActivity.newPictureFile();
            try (InputStream in = getContentResolver().openInputStream(data.getData());
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
                setResult(RESULT_OK, new Intent().putExtra(TakePhotoActivity.EXTRA_PATH, file.getAbsolutePath()));
            } catch (IOException e) {
                setResult(RESULT_CANCELED);
            }
        }
        finish();
    }
}
