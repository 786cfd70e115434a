// Stand-in for com.google.android.gms.maps.OnMapReadyCallback (Google Maps, not on these machines).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
