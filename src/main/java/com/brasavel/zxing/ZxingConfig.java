/*
 * Plain settings holder: each option is a private field with a matching getter and setter, and no
 * method checks a value or ties one field to another. Every field is a primitive and the class
 * implements Serializable, so a filled-in instance can travel whole as an Intent extra or in a
 * Bundle.
 */
package com.brasavel.zxing;

import java.io.Serializable;

/** What CaptureActivity does: beep, vibration, bar codes besides QR, frame colours (colour res ids), full-screen scan. */
public class ZxingConfig implements Serializable {

    private boolean playBeep;
    private boolean shake;
    private boolean decodeBarCode;
    /**
     * Both colour fields start at the platform white resource, and the setters take any int, so
     * passing a raw ARGB value instead of a resource id raises no error here.
     */
    private int reactColor = android.R.color.white;
    private int frameLineColor = android.R.color.white;
    private boolean fullScreenScan;

    public boolean isPlayBeep() {
        return playBeep;
    }

    public void setPlayBeep(boolean playBeep) {
        this.playBeep = playBeep;
    }

    public boolean isShake() {
        return shake;
    }

    public void setShake(boolean shake) {
        this.shake = shake;
    }

    public boolean isDecodeBarCode() {
        return decodeBarCode;
    }

    public void setDecodeBarCode(boolean decodeBarCode) {
        this.decodeBarCode = decodeBarCode;
    }

    public int getReactColor() {
        return reactColor;
    }

    public void setReactColor(int reactColor) {
        this.reactColor = reactColor;
    }

    public int getFrameLineColor() {
        return frameLineColor;
    }

    public void setFrameLineColor(int frameLineColor) {
        this.frameLineColor = frameLineColor;
    }

    public boolean isFullScreenScan() {
        return fullScreenScan;
    }

    public void setFullScreenScan(boolean fullScreenScan) {
        this.fullScreenScan = fullScreenScan;
    }
}
