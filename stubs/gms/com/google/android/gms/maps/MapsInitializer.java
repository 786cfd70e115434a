// Stand-in for com.google.android.gms.maps.MapsInitializer (Google Maps, not on these machines):
// the plain map view has no renderer to set up, so there is nothing to initialize.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

    public static void initialize(Context context) {
    }
}
