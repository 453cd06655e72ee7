/*
 * Adapts a Google Maps view to MapInterface. onMapCreate forwards creation and asks for the map
 * asynchronously. Until onMapReady delivers the map, setDefaultCenter only stores the centre and
 * showSecurityZone does nothing. When the map arrives, the stored centre is applied and then the
 * ready listener runs. Taps made while tapping is enabled go to the address callback as a latitude
 * and longitude, and requestLocation feeds the last known device position into setDefaultCenter.
 */
package com.brasavel.capsule.ui.map;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import com.brasavel.capsule.bean.HolderBean;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

/** MapInterface on a Google map. Calls made before the map is ready only keep the centre. */
public class GoogleMapView extends MapView implements MapInterface, OnMapReadyCallback {

    /**
     * Zoom used for a plain centre; a zone computes its own zoom from its radius.
     */
    private static final float DEFAULT_ZOOM = 15;

    /**
     * Null until onMapReady; showSecurityZone and setDefaultCenter check it before touching the
     * map.
     */
    private GoogleMap mMap;
    private LatLng mCenter;
    /**
     * Read at tap time, so changing it takes effect without registering the click listener again.
     */
    private boolean mTapEnabled;
    private AddressCallback mAddressCallback;
    private OnMapReadyListener mReadyListener;

    public GoogleMapView(Context context) {
        super(context);
    }

    @Override
    public void setMapClickAble(boolean clickAble) {
        mTapEnabled = clickAble;
    }

    @Override
    public void onMapCreate(Bundle savedInstanceState) {
        onCreate(savedInstanceState);
        getMapAsync(this);
    }

    @Override
    public void onMapResume() {
        onResume();
    }

    @Override
    public void onMapPause() {
        onPause();
    }

    @Override
    public void onMapDestroy() {
        onDestroy();
    }

    @Override
    public void setAddressCallback(AddressCallback callback) {
        mAddressCallback = callback;
    }

    @Override
    public void setOnMapReadyListener(OnMapReadyListener listener) {
        // The listener is read only once, inside onMapReady, so one set after the map is ready is
        // never called.
        mReadyListener = listener;
    }

    @Override
    public void onMapReady(GoogleMap map) {
        mMap = map;
        map.setOnMapClickListener(point -> {
            if (mTapEnabled && mAddressCallback != null) {
                mAddressCallback.onGetAddressStart(point.latitude, point.longitude);
            }
        });
        // Applies a centre stored before the map existed, for example one set in the host's
        // onCreate.
        if (mCenter != null) {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(mCenter, DEFAULT_ZOOM));
        }
        if (mReadyListener != null) {
            mReadyListener.onMapReady();
        }
    }

    @Override
    public void showSecurityZone(HolderBean holder, double lat, double lon, double radius, boolean animate) {
        if (mMap == null) {
            return;
        }
        // Clearing first makes each call replace the previous zone and marker rather than add to
        // them, and a 0,0 call leaves the map empty.
        mMap.clear();
        if (lat == 0 && lon == 0) {
            return;
        }
        LatLng center = new LatLng(lat, lon);
        mMap.addCircle(new CircleOptions().center(center).radius(radius)
                .strokeColor(0xFF2F80ED).fillColor(0x332F80ED));
        mMap.addMarker(new MarkerOptions().position(center).title(holder.getHolderName()));
        // zoom 16 shows a 250 m radius on a phone; each doubling of the radius is one level out
        float zoom = (float) (16 - Math.log(Math.max(radius, 250) / 250) / Math.log(2));
        // For example, a 1000 m radius gives 16 - log2(4) = 14, while any radius up to 250 m,
        // including 0, stays at zoom 16.
        CameraUpdate update = CameraUpdateFactory.newLatLngZoom(center, zoom);
        if (animate) {
            mMap.animateCamera(update);
        } else {
            mMap.moveCamera(update);
        }
    }

    @Override
    public void setDefaultCenter(double lat, double lon) {
        mCenter = new LatLng(lat, lon);
        if (mMap != null) {
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mCenter, DEFAULT_ZOOM));
        }
    }

    @Override
    public void requestLocation() {
        LocationManager manager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        try {
            // Only enabled providers are asked, in the order the manager lists them. The first one
            // with a cached fix wins, and when none has one the map is left unchanged.
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null) {
                    setDefaultCenter(location.getLatitude(), location.getLongitude());
                    return;
                }
            }
        } catch (SecurityException e) {
            // no location permission: the map stays where it is
        }
    }
}
