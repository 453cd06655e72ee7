/* Stand-in for the Google Maps SDK's callback (see MapView). */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
