// Stand-in for com.google.android.gms.location.LocationServices (Google Play services, not on these
// machines): the fused location API, handed on to the platform's LocationManager.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public class LocationServices {

    public static final Api API = new Api();

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();
}
