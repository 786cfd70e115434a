package com.torlavio.noiseapp.libraries;

import android.location.Location;

/**
 * Receives each location fix that AddressManager gets.
 */
public interface AddressManagerListener {

    void didReceiveLocation(Location location);
}
