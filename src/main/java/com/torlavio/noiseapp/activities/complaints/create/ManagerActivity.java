/*
 * Base for the screens of the complaint flow. It carries a ComplaintManager and the last GPS fix
 * between screens as JSON strings in intent extras, and it receives location and server-time
 * callbacks. transitionToNextActivity and returnToPreviousActivity both attach the current state
 * through setIntentVariables, and onStart reads it back only while the fields are still null.
 * Back, up and the home item all go to the parent activity with the state attached. onCreate
 * creates an address manager, with this activity as its listener, and a server time manager for
 * each screen.
 */
package com.torlavio.noiseapp.activities.complaints.create;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.torlavio.noiseapp.libraries.AddressManager;
import com.torlavio.noiseapp.libraries.AddressManagerListener;
import com.torlavio.noiseapp.libraries.GsonHelper;
import com.torlavio.noiseapp.libraries.RecordingVerifierListener;
import com.torlavio.noiseapp.libraries.ServerTimeManager;
import com.torlavio.noiseapp.models.ComplaintManager;
import com.torlavio.noiseapp.models.GPSLocation;

/*
** Base activity that creates and receives intents shared between multiple activities.
 */
public class ManagerActivity
        extends AppCompatActivity
        implements RecordingVerifierListener,
        AddressManagerListener {

    /**
     * Intent extra keys that setIntentVariables writes and onStart reads back.
     */
    private static final String COMPLAINT_MANAGER_KEY = "ComplaintManager";
    private static final String GPS_LOCATION_KEY = "GPSLocation";
    protected ComplaintManager complaintManager;
    protected GPSLocation gpsLocation;

    protected AddressManager addressManager;
    protected ServerTimeManager serverTimeManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addressManager = new AddressManager(this);
        serverTimeManager = new ServerTimeManager(this);

        // Location and server-time callbacks arrive on this activity, and a subclass can override
        // them.
        addressManager.listener = this;

    }

    @Override
    protected void onStart() {
        super.onStart();

        // State is restored in onStart, so complaintManager and gpsLocation are still null during
        // a subclass's onCreate. A missing extra leaves the field unchanged. Only the first start
        // restores it, so a later start keeps what was changed on this screen.
        if (complaintManager == null) setComplaintManager();
        if (gpsLocation == null) setGPSLocation();

    }

    @Override
    public boolean onNavigateUp() {

        return returnToPreviousActivity();

    }

    @Override
    public void onBackPressed() {

        returnToPreviousActivity();

    }

    protected void transitionToNextActivity(Class nextActivity) {

        Intent intent = new Intent(this, nextActivity);
        setIntentVariables(intent);
        startActivity(intent);

    }

    protected boolean returnToPreviousActivity() {

        // The parent comes from the activity's declared parent, and navigateUpTo returns to it
        // carrying the current state.
        Intent upIntent = getParentActivityIntent();
        setIntentVariables(upIntent);
        return navigateUpTo(upIntent);

    }

    private void setIntentVariables(Intent intent) {

        Gson gson = new GsonHelper().getGson();
        // Both objects go through the same Gson setup on writing and reading, so their fields must
        // survive that round trip.
        String complaintManagerAsString = gson.toJson(complaintManager, ComplaintManager.class);
        String gpsLocationAsString = gson.toJson(gpsLocation, GPSLocation.class);

        intent.putExtra(COMPLAINT_MANAGER_KEY, complaintManagerAsString);
        intent.putExtra(GPS_LOCATION_KEY, gpsLocationAsString);

    }

    private void setComplaintManager() {

        Gson gson = new GsonHelper().getGson();
        String complaintManagerAsString = getIntent().getStringExtra(COMPLAINT_MANAGER_KEY);

        // Without the extra the field stays null, and subclasses reading it would fail.
        if (complaintManagerAsString != null) {

            complaintManager = gson.fromJson(complaintManagerAsString, ComplaintManager.class);

        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                returnToPreviousActivity();
                return true;

            default:
                return super.onOptionsItemSelected(item);

        }

    }

    private void setGPSLocation() {

        Gson gson = new GsonHelper().getGson();
        String gpsLocationAsString = getIntent().getStringExtra(GPS_LOCATION_KEY);

        if (gpsLocationAsString != null) {

            gpsLocation = gson.fromJson(gpsLocationAsString, GPSLocation.class);

        }

    }

    @Override
    public void didReceiveLocation(Location location) {

        // Keeps only accuracy, latitude and longitude, in that order, for passing between screens.
        gpsLocation = new GPSLocation(location.getAccuracy(), location.getLatitude(), location.getLongitude());

    }

    @Override
    public void didReceiveServerTimestamp(long timeInMillis) {

        // -1 marks a missing server time and is stored with the online flag off, which
        // ConfirmationActivity later reads as offline.
        if (timeInMillis == -1) {

            serverTimeManager.setDetails(-1L, false);

        } else {

            serverTimeManager.setDetails(timeInMillis, true);

        }

    }

}
