// Stand-in for com.google.android.gms.maps.model.CameraPosition (Google Maps, not on these
// machines): the point a map's camera looks at and its zoom.
package com.google.android.gms.maps.model;

public final class CameraPosition {

    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
