package com.brasavel.capsule.ui.map;

import android.os.Bundle;

import com.brasavel.capsule.bean.HolderBean;

/** A map that shows a safety zone and reports taps; the host passes its lifecycle on. */
public interface MapInterface {

    interface AddressCallback {
        void onGetAddressStart(double lat, double lon);

        void onGetAddress(double lat, double lon, boolean cancel, String message);
    }

    interface OnMapReadyListener {
        void onMapReady();
    }

    /** While clickable, a tap reports its point through AddressCallback.onGetAddressStart. */
    void setMapClickAble(boolean clickAble);

    void onMapCreate(Bundle savedInstanceState);

    void onMapResume();

    void onMapPause();

    void onMapDestroy();

    void setAddressCallback(AddressCallback callback);

    void setOnMapReadyListener(OnMapReadyListener listener);

    /** Draws the zone (radius in metres) and moves the camera to it; 0,0 only clears the map. */
    void showSecurityZone(HolderBean holder, double lat, double lon, double radius, boolean animate);

    void setDefaultCenter(double lat, double lon);

    /** Centres the map on the device's last known location, when there is one. */
    void requestLocation();
}
