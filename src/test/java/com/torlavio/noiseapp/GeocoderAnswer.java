package com.torlavio.noiseapp;

import android.location.Address;
import android.location.Geocoder;

import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The platform geocoder (a network service). Robolectric's ShadowGeocoder keeps its answer per
 * instance, and the app makes its own Geocoders, so this one answers for all of them.
 */
@Implements(Geocoder.class)
public class GeocoderAnswer {

    private static Address place;
    private static String placeName;
    /** The thread of the latest lookup by name. */
    public static Thread nameLookupThread;

    /** Lookups find this place (null: nothing); by name only by this name (null: by any name). */
    public static void answer(Address address, String name) {
        place = address;
        placeName = name;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        return place == null ? List.of() : List.of(place);
    }

    @Implementation
    protected List<Address> getFromLocationName(String name, int maxResults) {
        nameLookupThread = Thread.currentThread();
        return placeName == null || placeName.equals(name) ? getFromLocation(0, 0, maxResults) : List.of();
    }
}
