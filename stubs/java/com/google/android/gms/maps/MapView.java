/*
 * Stand-in for the Google Maps SDK's MapView, which no registry this build uses serves. Written
 * from this app's calls alone, it is a renderer stand-in: it draws no map. Its GoogleMap keeps the
 * camera, markers and circles it is given, and a tap on the view becomes a LatLng around the
 * camera, passed to the map's click listener.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    private final GoogleMap map = new GoogleMap();

    public MapView(Context context) {
        super(context);
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    /** The callback runs later on the main thread, as the SDK's does. */
    public void getMapAsync(OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float density = getResources().getDisplayMetrics().density;
            map.tap((event.getX() - getWidth() / 2f) / density, (event.getY() - getHeight() / 2f) / density);
        }
        return true;
    }
}
