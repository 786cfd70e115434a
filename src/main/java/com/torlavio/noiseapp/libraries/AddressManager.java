package com.torlavio.noiseapp.libraries;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;

import androidx.core.content.ContextCompat;

import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.torlavio.noiseapp.libraries.Google.GoogleApiConnectionListener;
import com.torlavio.noiseapp.libraries.Google.GoogleApiHelper;

/**
 * Hands the device's location to its listener. It connects to Google Play services when made and
 * asks for updates once connected and allowed to use the location; getLocation asks again, for
 * example after the permission has been granted.
 */
public class AddressManager implements GoogleApiConnectionListener, LocationListener {

    private static final long UPDATE_INTERVAL = 10000;
    private static final long FASTEST_UPDATE_INTERVAL = 5000;

    public AddressManagerListener listener;

    private Context context;
    private GoogleApiHelper googleApiHelper;

    public AddressManager(Context context) {
        this.context = context;
        this.googleApiHelper = new GoogleApiHelper(context);
        this.googleApiHelper.setConnectionListener(this);
        this.googleApiHelper.connect();
    }

    public void getLocation() {
        if (googleApiHelper.isConnected()) {
            startLocationUpdates();
        } else {
            googleApiHelper.connect();
        }
    }

    public void stopLocationUpdates() {
        if (googleApiHelper.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiHelper.getGoogleApiClient(), this);
        }
        googleApiHelper.disconnect();
    }

    /**
     * The last known fix is passed on at once, then each new one as it arrives.
     */
    private void startLocationUpdates() {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiHelper.getGoogleApiClient());
        if (lastLocation != null) {
            onLocationChanged(lastLocation);
        }

        LocationRequest locationRequest = LocationRequest.create()
                .setInterval(UPDATE_INTERVAL)
                .setFastestInterval(FASTEST_UPDATE_INTERVAL)
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        LocationServices.FusedLocationApi.requestLocationUpdates(googleApiHelper.getGoogleApiClient(), locationRequest, this);
    }

    @Override
    public void onLocationChanged(Location location) {
        // The owner sets the listener after construction.
        if (listener != null) {
            listener.didReceiveLocation(location);
        }
    }

    @Override
    public void onConnected() {
        startLocationUpdates();
    }

    @Override
    public void onConnectionFailed() {
    }

    @Override
    public void onConnectionSuspended() {
    }
}
