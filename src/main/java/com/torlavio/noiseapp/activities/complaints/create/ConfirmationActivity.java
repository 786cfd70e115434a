/*
 * Final step of the complaint flow. It shows the collected address, any service provider the
 * complaint is referred to and the single recording, plots the address on a small static map when
 * online, and on send writes everything to Realm and leaves the flow. updateUI also puts source,
 * location, online flag and server time onto the recording, so these are set before saving. Saving
 * marks complaint, address and recording for create or update by their sync state. It then adds
 * the recording to a complaint already stored under the same objectId, or stores the whole
 * complaint through RealmHelper. Afterwards location updates stop, the server time is cleared, and
 * the user goes to the sent screen or the complaints list.
 */
package com.torlavio.noiseapp.activities.complaints.create;

import android.content.Intent;
import android.graphics.Color;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.torlavio.noiseapp.R;
import com.torlavio.noiseapp.activities.complaints.ComplaintsListActivity;
import com.torlavio.noiseapp.adapters.RecordingsArrayAdapter;
import com.torlavio.noiseapp.libraries.Api.NetworkStatus;
import com.torlavio.noiseapp.libraries.Auth.Auth;
import com.torlavio.noiseapp.libraries.Database.RealmHelper;
import com.torlavio.noiseapp.libraries.Repositories.LocationRepository;
import com.torlavio.noiseapp.libraries.Repositories.PaymentTransactionRepository;
import com.torlavio.noiseapp.libraries.Repositories.SourceRepository;
import com.torlavio.noiseapp.libraries.Utils;
import com.torlavio.noiseapp.models.Address;
import com.torlavio.noiseapp.models.Complaint;
import com.torlavio.noiseapp.models.Location;
import com.torlavio.noiseapp.models.Recording;
import com.torlavio.noiseapp.models.Source;
import com.torlavio.noiseapp.models.Status;

import io.realm.Realm;
import io.realm.RealmList;

import java.io.IOException;
import java.util.Date;
import java.util.List;

public class ConfirmationActivity
        extends ManagerActivity
        implements OnMapReadyCallback {

    /**
     * Status given to a complaint whose id is still 0.
     */
    private static final int DEFAULT_STATUS_ID = 1;
    /**
     * Set on the first send tap and not cleared in this class, so later taps on this screen are
     * ignored.
     */
    private boolean isSaving = false;
    /**
     * Written by showMapByGeocode on a worker thread and read in onMapReady, which is only
     * requested after it is set.
     */
    private LatLng position = null;
    /**
     * Kept so onDestroy can detach the adapter.
     */
    private ListView recordingsListView;

    SourceRepository sourceRepository = new SourceRepository();
    LocationRepository locationRepository = new LocationRepository();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirmation);

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Needs complaintManager, which super.onStart has just restored.
        updateUI();

        // Forward geocoding needs the network. Offline, or without an address, the map is simply
        // not shown. The lookup is a network call, so it runs off the main thread.
        if (NetworkStatus.Factory.isOnline(this) && complaintManager.getAddress() != null) {

            AsyncTask.THREAD_POOL_EXECUTOR.execute(this::showMapByGeocode);

        }

    }

    @Override
    protected void onPause() {
        super.onPause();

        // Hides the loading view shown on send once this screen is paused, for example by the next
        // activity.
        Utils.hideLoadingView();

    }

    public void onSendBtnTap(View v) {

        if (isSaving) return;

        isSaving = true;

        Utils.showLoadingView(this);

        // Coordinates go onto the recording before saveComplaint writes it.
        setGPSLocation();
        saveComplaint();

    }

    private void setGPSLocation() {

        // Without a fix, the recording keeps whatever coordinates it already had.
        if (gpsLocation != null) {

            complaintManager.getRecording().setLng(gpsLocation.getLng());
            complaintManager.getRecording().setLat(gpsLocation.getLat());
            complaintManager.getRecording().setGpsAccuracy(gpsLocation.getAccuracy());

        }

    }

    private void showMapByGeocode() {

        Geocoder geocoder = new Geocoder(this);
        Address address = complaintManager.getAddress();

        // Get address as a string and build geo coordinates from address
        String addressString = address.getAddress1() + ", " +
                (!"".equals(address.getAddress2()) ? address.getAddress2() + ", " : "") +
                address.getCity() + ", " +
                address.getPostcode();

        try {

            // Get the first LatLng result containing the coordinates
            List<android.location.Address> geocodeResults = geocoder.getFromLocationName(addressString, 1);

            // Plot the address on the map
            if (geocodeResults != null && geocodeResults.size() > 0) {

                Double lat = geocodeResults.get(0).getLatitude();
                Double lng = geocodeResults.get(0).getLongitude();

                position = new LatLng(lat, lng);

                // Set up the map, back on the main thread while the screen is still there
                runOnUiThread(() -> {
                    MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
                    if (mapFragment != null) mapFragment.getMapAsync(this);
                });

            }

        } catch (IOException e) {
            // A failed lookup is only printed and no map is set up.
            e.printStackTrace();
        }

    }

    @Override
    public void onMapReady(GoogleMap map) {

        // The map is display-only, with gestures, zoom controls and the location button turned
        // off.
        map.getUiSettings().setMyLocationButtonEnabled(false);
        map.getUiSettings().setAllGesturesEnabled(false);
        map.getUiSettings().setZoomControlsEnabled(false);

        // A mostly transparent blue disc with a 25 metre radius and no outline marks the address.
        map.addCircle(new CircleOptions()
                .center(position)
                .fillColor(Color.argb(20, 50, 0, 255))
                .strokeWidth(0)
                .radius(25)
                .visible(true));

        MapsInitializer.initialize(this);

        // Zoom level 17 frames the area close around the marker.
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(position, 17));
    }

    private void updateUI() {

        TextView textViewAddress = (TextView)findViewById(R.id.textViewAddress);
        Address address = complaintManager.getAddress();
        // An existing complaint may have no address.
        if (address != null) textViewAddress.setText(
                address.getAddress1() + ", " +
                (!"".equals(address.getAddress2()) ? address.getAddress2() + ", " : "") +
                address.getCity() + ", " +
                address.getPostcode()
        );

        // If service provider assigned we need to show user the complaint
        // will be referred to them when they submit
        if (Auth.getCurrentUser(ConfirmationActivity.this).getServiceProvider() != null) {

            TextView textViewStatus = (TextView)findViewById(R.id.textViewStatus);
            textViewStatus.setVisibility(View.VISIBLE);
            textViewStatus.setContentDescription(
                    getResources().getString(R.string.REFERRED_TO) + " " +
                    Auth.getCurrentUser(ConfirmationActivity.this).getServiceProvider().getName()
            );

            TextView textViewServiceProvider = (TextView)findViewById(R.id.textViewServiceProvider);
            textViewServiceProvider.setText(Auth.getCurrentUser(ConfirmationActivity.this).getServiceProvider().getName());
            textViewServiceProvider.setVisibility(View.VISIBLE);

        }

        // Turns the ids picked on earlier screens into Source and Location records for the
        // recording.
        Source selectedSource = sourceRepository.getOne(complaintManager.getSourceId());
        Location selectedLocation = locationRepository.getOne(complaintManager.getLocationId());

        complaintManager.getRecording().setSource(selectedSource);
        complaintManager.getRecording().setLocation(selectedLocation);

        complaintManager.getRecording().setOnline(serverTimeManager.isOnline());

        if (serverTimeManager.isOnline()) {

            // The Date is built from getServerTimeInMillis() times 1000, so that value is treated
            // as seconds here.
            complaintManager.getRecording().setServerTime(new Date(serverTimeManager.getServerTimeInMillis() * 1000));

        }

        // The list shows just this one recording.
        RealmList<Recording> recordings = new RealmList<>(complaintManager.getRecording());

        recordingsListView = (ListView)findViewById(R.id.listView);
        RecordingsArrayAdapter adapter = new RecordingsArrayAdapter(this, recordings);
        recordingsListView.setAdapter(adapter);

    }

    private void saveComplaint() {

        Complaint complaint = complaintManager.getComplaint();
        Address address = complaintManager.getAddress();
        final Recording recording = complaintManager.getRecording();

        // Closed at the end of this method, before leaving the screen.
        Realm realm = Realm.getDefaultInstance();

        // Only new complaints have a status, as they are yet to be saved
        if (complaint.getId() == 0) {

            // Set default status where not already set
            complaint.setStatus(
                    realm
                            .where(Status.class)
                            .equalTo("id", DEFAULT_STATUS_ID)
                            .findFirst()
            );

        }

        // Check whether the complaint exists, if it does we need to add
        // this recording to the existing complaint
        final Complaint existingComplaint = realm
                .where(Complaint.class)
                .equalTo("objectId", complaint.getObjectId())
                .findFirst();

        String complaintAction = "create";
        if (RealmHelper.isSynced(complaint)) {

            complaintAction = "update";

        }
        String addressAction = "create";
        if (address != null && RealmHelper.isSynced(address)) {

            addressAction = "update";

        }

        String recordingAction = "create";
        if (RealmHelper.isSynced(recording)) {

            recordingAction = "update";

        }

        // Synced records are marked "update" and others "create", each decided separately.
        complaint.setSyncAction(complaintAction);
        if (address != null) address.setSyncAction(addressAction);
        recording.setSyncAction(recordingAction);

        if (existingComplaint != null) {

            // In this branch only the recording is written and appended to the stored complaint.
            // The manager's complaint and address objects are not saved here.
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {

                    realm.copyToRealmOrUpdate(recording);

                    existingComplaint.getRecordings().add(recording);
                    realm.copyToRealmOrUpdate(existingComplaint);

                }
            });

        } else {

            // The new complaint gets the recording and the address, which may be null, before
            // being written through RealmHelper.
            complaint.getRecordings().add(recording);
            complaint.setAddress(address);

            RealmHelper.update(ConfirmationActivity.this, complaint);

        }

        realm.close();

        transitionToNextActivity();

    }

    private void transitionToNextActivity() {

        // Ends the flow's location updates and server time before leaving.
        addressManager.stopLocationUpdates();
        serverTimeManager.clear();

        if (Auth.hasServiceProvider(this)) {

            Intent intent = new Intent(this, SentActivity.class);
            // CLEAR_TOP brings an existing instance back and closes the flow screens above it in
            // the task.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();

        } else {

            // The list screen gets a toast message and a completion flag through these extras.
            Bundle bundle = new Bundle();
            bundle.putString("Toast", getResources().getString(R.string.REPORT_SAVED));
            bundle.putBoolean("ReportComplete", true);

            // Only reports saved without a service provider are counted.
            incrementUsedReports();

            Intent intent = new Intent(this, ComplaintsListActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtras(bundle);
            startActivity(intent);
            finish();

        }

    }

    private void incrementUsedReports() {

        PaymentTransactionRepository rep = new PaymentTransactionRepository();

        rep.incrementUsedReports(Auth.getCurrentUser(this).getId());

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Detaches the adapter so the list no longer holds the recording.
        recordingsListView.setAdapter(null);
        recordingsListView = null;

        // Closes the repositories opened with this activity.
        sourceRepository.close();
        locationRepository.close();

    }

}
