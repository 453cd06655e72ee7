/*
 * Opens the back camera into a SurfaceView, draws a scan frame over it, and requests preview
 * frames one at a time, asking for another after each miss. A hit beeps and vibrates as the config
 * says, starts AddCapsuleActivity with the text, and finishes. The camera is held from
 * surfaceCreated to surfaceDestroyed, and the tone generator until onDestroy.
 */
package com.brasavel.zxing;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.brasavel.capsule.R;
import com.brasavel.capsule.ui.friend.AddCapsuleActivity;
import com.brasavel.utils.ToastUtil;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Reader;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * Scans the watch's QR code from the camera preview as EXTRA_CONFIG (a ZxingConfig) says, then
 * opens AddCapsuleActivity with the code as its EXTRA_IMEI. Without full-screen scan only the
 * centre square inside the frame is read.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    public static final String EXTRA_CONFIG = "zxing_config";

    private ZxingConfig mConfig;
    private Reader mReader;
    private ToneGenerator mBeep;
    private Camera mCamera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra must be present, because every later step reads mConfig without a null check.
        mConfig = (ZxingConfig) getIntent().getSerializableExtra(EXTRA_CONFIG);
        // MultiFormatReader tries several barcode formats; QRCodeReader reads only QR codes.
        mReader = mConfig.isDecodeBarCode() ? new MultiFormatReader() : new QRCodeReader();
        if (mConfig.isPlayBeep()) {
            // ToneGenerator volume is on a 0 to 100 scale, so 100 is full volume.
            mBeep = new ToneGenerator(AudioManager.STREAM_MUSIC, 100);
        }
        SurfaceView preview = new SurfaceView(this);
        preview.getHolder().addCallback(this);
        FrameLayout root = new FrameLayout(this);
        root.addView(preview);
        root.addView(new View(this) {
            @Override
            protected void onDraw(Canvas canvas) {
                drawFrame(canvas, getWidth(), getHeight());
            }
        });
        setContentView(root);
    }

    private static Rect frame(int width, int height) {
        // A centred square five eighths of the shorter side: for 1080 × 1920 it is 675 px wide,
        // from (202, 622) to (877, 1297).
        int side = Math.min(width, height) * 5 / 8;
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        return new Rect(left, top, left + side, top + side);
    }

    private void drawFrame(Canvas canvas, int width, int height) {
        Rect r = frame(width, height);
        Paint paint = new Paint();
        if (!mConfig.isFullScreenScan()) {
            // Four rectangles dim everything around the frame and leave the frame itself clear.
            paint.setColor(0x60000000);
            canvas.drawRect(0, 0, width, r.top, paint);
            canvas.drawRect(0, r.bottom, width, height, paint);
            canvas.drawRect(0, r.top, r.left, r.bottom, paint);
            canvas.drawRect(r.right, r.top, width, r.bottom, paint);
        }
        paint.setColor(getResources().getColor(mConfig.getFrameLineColor()));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        canvas.drawRect(r, paint);
        paint.setColor(getResources().getColor(mConfig.getReactColor()));
        paint.setStyle(Paint.Style.FILL);
        // Each corner mark is a tenth of the side long and a quarter of that thick, which is 67 by
        // 16 px for a 675 px frame.
        int c = r.width() / 10;
        int t = c / 4;
        canvas.drawRect(r.left, r.top, r.left + c, r.top + t, paint);
        canvas.drawRect(r.left, r.top, r.left + t, r.top + c, paint);
        canvas.drawRect(r.right - c, r.top, r.right, r.top + t, paint);
        canvas.drawRect(r.right - t, r.top, r.right, r.top + c, paint);
        canvas.drawRect(r.left, r.bottom - t, r.left + c, r.bottom, paint);
        canvas.drawRect(r.left, r.bottom - c, r.left + t, r.bottom, paint);
        canvas.drawRect(r.right - c, r.bottom - t, r.right, r.bottom, paint);
        canvas.drawRect(r.right - t, r.bottom - c, r.right, r.bottom, paint);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            mCamera = Camera.open();
            // This rotates only the on-screen preview for portrait; the bytes passed to
            // onPreviewFrame keep the sensor's orientation.
            mCamera.setDisplayOrientation(90);
            Camera.Parameters params = mCamera.getParameters();
            if (params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                mCamera.setParameters(params);
            }
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
            // Delivers one frame per request, so frames are decoded one at a time on the thread
            // that opened the camera, which here is the UI thread.
            mCamera.setOneShotPreviewCallback(this);
        } catch (IOException | RuntimeException e) {
            ToastUtil.show(this, R.string.scan_no_camera);
            finish();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mCamera != null) {
            // The callback is cleared before release and mCamera is set to null, so a later call
            // does nothing.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        if (!decode(data, size.width, size.height)) {
            camera.setOneShotPreviewCallback(this);
        }
    }

    /** Reads the code from a preview frame (NV21, luminance first); true when one was found and handed on. */
    boolean decode(byte[] data, int width, int height) {
        // Without full-screen scan, the same centred-square rule is applied to the preview size:
        // 1920 × 1080 gives a 675 px square starting at (622, 202).
        Rect r = mConfig.isFullScreenScan() ? new Rect(0, 0, width, height) : frame(width, height);
        String text;
        try {
            // PlanarYUVLuminanceSource takes the first width × height bytes as luminance and crops
            // r from them without mirroring; a ReaderException means no code was found in this
            // frame.
            text = mReader.decode(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(
                    data, width, height, r.left, r.top, r.width(), r.height(), false)))).getText();
        } catch (ReaderException e) {
            return false;
        } finally {
            // Runs on both hit and miss, so no reader state carries into the next frame.
            mReader.reset();
        }
        if (mBeep != null) {
            mBeep.startTone(ToneGenerator.TONE_PROP_BEEP, 150);
        }
        if (mConfig.isShake()) {
            ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(200);
        }
        // CLEAR_TOP with SINGLE_TOP reuses an AddCapsuleActivity already in the task: it closes
        // the activities above it and delivers the intent through onNewIntent.
        startActivity(new Intent(this, AddCapsuleActivity.class).putExtra(AddCapsuleActivity.EXTRA_IMEI, text)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        finish();
        // Returning true stops onPreviewFrame from requesting another frame.
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBeep != null) {
            mBeep.release();
        }
    }
}
