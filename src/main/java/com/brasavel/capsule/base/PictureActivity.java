/*
 * Offers a two-item dialog that starts TakePhotoActivity or SelectPictureActivity for a result,
 * then passes the returned local path to the subclass's handleTakePicture.
 */
package com.brasavel.capsule.base;

import android.app.AlertDialog;
import android.content.Intent;

import com.brasavel.capsule.R;
import com.brasavel.capsule.ui.SelectPictureActivity;
import com.brasavel.capsule.ui.TakePhotoActivity;

/** A screen that takes a photo from the camera or the gallery and hands its local path on. */
public abstract class PictureActivity extends BaseActivity {

    /**
     * Distinct codes let onActivityResult tell these two requests apart from any others the
     * subclass starts.
     */
    private static final int REQUEST_CAMERA = 3001;
    private static final int REQUEST_GALLERY = 3002;

    public abstract void handleTakePicture(String picturePath);

    protected void showPopupMenu() {
        // Item 0 opens the camera screen and any other index opens the gallery picker, each with
        // its own request code.
        new AlertDialog.Builder(this)
                .setItems(new String[]{getString(R.string.take_photo), getString(R.string.choose_from_gallery)},
                        (dialog, which) -> startActivityForResult(new Intent(this,
                                        which == 0 ? TakePhotoActivity.class : SelectPictureActivity.class),
                                which == 0 ? REQUEST_CAMERA : REQUEST_GALLERY))
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored; both screens are read through the same
        // TakePhotoActivity.EXTRA_PATH key.
        if ((requestCode == REQUEST_CAMERA || requestCode == REQUEST_GALLERY) && resultCode == RESULT_OK) {
            handleTakePicture(data.getStringExtra(TakePhotoActivity.EXTRA_PATH));
        }
    }
}
