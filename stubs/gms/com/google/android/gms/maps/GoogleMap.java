// Stand-in for com.google.android.gms.maps.GoogleMap (Google Maps, not on these machines): draws
// nothing, records its circles, camera and settings.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike Google Maps, this stub draws nothing, addCircle returns no Circle, and the camera
 * position is null until animateCamera sets it at once.
 */
public class GoogleMap {

    private final UiSettings uiSettings = new UiSettings();
    private final List<CircleOptions> circles = new ArrayList<>();
    private CameraPosition cameraPosition = null;
    private boolean myLocationEnabled = false;

    GoogleMap() {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void addCircle(CircleOptions options) {
        circles.add(options);
    }

    public List<CircleOptions> getCircles() {
        return circles;
    }

    public void animateCamera(CameraUpdate update) {
        cameraPosition = update.getCameraPosition();
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }
}
