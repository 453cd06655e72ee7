/*
 * Stand-in for the Google Maps SDK's GoogleMap (see MapView): it draws nothing and keeps what it
 * is given, in public fields that tests read.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public final List<MarkerOptions> markers = new ArrayList<>();
    public final List<CircleOptions> circles = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
    private OnMapClickListener clickListener;

    GoogleMap() {
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        clickListener = listener;
    }

    public void addMarker(MarkerOptions options) {
        markers.add(options);
    }

    public void addCircle(CircleOptions options) {
        circles.add(options);
    }

    public void clear() {
        markers.clear();
        circles.clear();
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.position;
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    /** A tap dx, dy dp from the view's centre, on 256 dp tiles (Web Mercator, near the target). */
    void tap(double dx, double dy) {
        double degPerDp = 360 / (256 * Math.pow(2, camera.zoom));
        LatLng t = camera.target;
        if (clickListener != null) {
            clickListener.onMapClick(new LatLng(t.latitude - dy * degPerDp * Math.cos(Math.toRadians(t.latitude)),
                    t.longitude + dx * degPerDp));
        }
    }
}
