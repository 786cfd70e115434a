// Stand-in for com.google.android.gms.maps.UiSettings (Google Maps, not on these machines): the
// map's controls and gestures, recorded.
package com.google.android.gms.maps;

/**
 * This stub only records these flags; unlike Google Maps, no control or gesture on any map
 * changes.
 */
public class UiSettings {

    private boolean myLocationButtonEnabled = true;
    private boolean zoomControlsEnabled = true;
    private boolean allGesturesEnabled = true;

    UiSettings() {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    public boolean isMyLocationButtonEnabled() {
        return myLocationButtonEnabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public boolean isZoomControlsEnabled() {
        return zoomControlsEnabled;
    }

    public void setAllGesturesEnabled(boolean enabled) {
        allGesturesEnabled = enabled;
    }

    public boolean areAllGesturesEnabled() {
        return allGesturesEnabled;
    }
}
