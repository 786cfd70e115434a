/*
 * Collects the postal address for a complaint and keeps the form in step with the Address held by
 * the complaint manager from ManagerActivity. onStart binds the four text fields, watches three of
 * them, and either shows the manager's stored address or starts a new one. Next, up, back and
 * onStop each copy the fields back through populateAddress. When a device location arrives, a
 * background task reverse-geocodes it and fills city and postcode if both street lines are still
 * empty. The next button is visible only while the validator accepts street, city and postcode.
 */
package com.torlavio.noiseapp.activities.complaints.create;

import android.content.Context;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;
import com.torlavio.noiseapp.R;
import com.torlavio.noiseapp.libraries.Database.RealmHelper;
import com.torlavio.noiseapp.libraries.Validators.AddressValidator;
import com.torlavio.noiseapp.models.Address;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class AddressActivity
        extends ManagerActivity
        implements TextWatcher {

    private final static String TAG = "AddressActivity";

    /**
     * The object being edited. onStart replaces it, and so does a successful geocode lookup.
     */
    Address address;
    EditText address1, address2, city, postcode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address);
    }

    @Override
    protected void onStart() {
        // super.onStart must run first because it restores complaintManager from the intent, which
        // is read a few lines below.
        super.onStart();

        address1 = ((TextInputLayout)findViewById(R.id.address1)).getEditText();
        address2 = ((TextInputLayout)findViewById(R.id.address2)).getEditText();
        city = ((TextInputLayout)findViewById(R.id.city)).getEditText();
        postcode = ((TextInputLayout)findViewById(R.id.postcode)).getEditText();

        initEditTextListeners();

        address = complaintManager.getAddress();

        // Without a stored address the form keeps its layout contents and a fresh Address is
        // filled in when the screen is left.
        if (address == null) {

            address = new Address();

        } else {

            // Setting the text fires afterTextChanged, so the next button reflects a restored
            // address straight away.
            populateForm(address);

        }

    }

    @Override
    protected void onStop() {
        super.onStop();

        // The form is kept in the manager, which onStart shows again.
        populateAddress();

    }

    public void onNextBtnTap(View v) {

        populateAddress();

        transitionToNextActivity(ConfirmationActivity.class);

    }

    @Override
    public boolean onNavigateUp() {

        populateAddress();

        return super.onNavigateUp();

    }

    @Override
    public void onBackPressed() {

        populateAddress();

        super.onBackPressed();

    }

    /**
     * address2 gets no watcher because the validity check never reads it.
     */
    private void initEditTextListeners() {

        address1.addTextChangedListener(this);
        city.addTextChangedListener(this);
        postcode.addTextChangedListener(this);

    }

    private void populateForm(Address address) {

        address1.setText(address.getAddress1());
        address2.setText(address.getAddress2());
        city.setText(address.getCity());
        postcode.setText(address.getPostcode());

    }

    /**
     * Copies all four fields into the current object, including empty ones as empty strings, and
     * hands it back to the manager so the next intent carries it.
     */
    private void populateAddress() {

        address.setAddress1(address1.getText().toString());
        address.setAddress2(address2.getText().toString());
        address.setCity(city.getText().toString());
        address.setPostcode(postcode.getText().toString());

        // An address that RealmHelper reports as not synced is given the current complaint's
        // objectId as its parent, and a synced one keeps the parent it has.
        if (!RealmHelper.isSynced(address)) {

            address.setParentId(complaintManager.getComplaint().getObjectId());

        }

        complaintManager.setAddress(address);

    }

    /**
     * Replaces the base handler without calling it, so on this screen a location only starts the
     * address lookup and gpsLocation keeps whatever value it already had.
     */
    @Override
    public void didReceiveLocation(Location location) {

        getAddress(location);

    }

    private void getAddress(Location loc) {

        (new GetAddressTask(this)).execute(loc);

    }

    //Used to enable the next button when all field's values are valid
    @Override
    public void afterTextChanged(Editable s) {

        // Runs after every edit to address1, city or postcode, including text set by populateForm,
        // and checks a throwaway three-field Address each time.
        Button button = ((Button)findViewById(R.id.nextBtn));

        AddressValidator validator = new AddressValidator();

        boolean valid = validator.isValid(
                new Address(
                        address1.getText().toString(),
                        city.getText().toString(),
                        postcode.getText().toString()
                )
        );

        if (valid) {

            button.setVisibility(View.VISIBLE);

        } else {

            button.setVisibility(View.INVISIBLE);

        }

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) { }


    /*
    ** Performs address lookup from location
     */
    private class GetAddressTask
            extends AsyncTask<Location, Void, android.location.Address> {

        Context mContext;

        /**
         * The context is needed to build the Geocoder on the worker thread.
         */
        public GetAddressTask(Context context) {
            super();
            mContext = context;
        }

        @Override
        protected android.location.Address doInBackground(Location... params) {

            // English is used for locality names whatever the device language.
            Geocoder geocoder = new Geocoder(mContext, Locale.ENGLISH);

            Location location = params[0];
            List<android.location.Address> addresses = null;

            try {

                // Asks for at most one match for the fix's coordinates.
                addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);

            } catch (IOException e) {

                // Catch network or other I/O problems.
                Log.e(TAG, "IO Exception in getFromLocation()");
                e.printStackTrace();
                // A null result makes onPostExecute do nothing, so the form stays as it is.
                return null;

            } catch (IllegalArgumentException e) {

                // Catch invalid latitude or longitude values.
                Log.e( "LocationSampleActivity",
                        "Illegal arguments " +
                                Double.toString(location.getLatitude()) +
                                " , " +
                                Double.toString(location.getLongitude()) +
                                " passed to address service");
                e.printStackTrace();

                return null;

            }

            // If the reverse geocode returned an address
            if (addresses != null
                    && addresses.size() > 0) {

                // Get the first address
                return addresses.get(0);

            } else {

                // No match also yields null and leaves the form untouched.
                return null;

            }

        }

        // Handle the address if it was found
        @Override
        protected void onPostExecute(android.location.Address geocodedAddress) {

            // Only a form without street lines is prefilled, so lines the user typed and an
            // address loaded into the form stay as they are.
            if (geocodedAddress != null
                    && address1.getText().length() == 0
                    && address2.getText().length() == 0) {

                String locality = geocodedAddress.getLocality();
                String postalCode = geocodedAddress.getPostalCode();
                // Coordinates come from the geocoded result, not from the raw fix.
                Double lat = geocodedAddress.getLatitude();
                Double lng = geocodedAddress.getLongitude();

                Boolean isGeocode = true;

                // The street lines start as null. populateAddress then overwrites them with the
                // form's empty text, so the stored address ends up with empty strings there.
                Address fullAddress = new Address(null, null, locality, postalCode, lat, lng, isGeocode);

                // Update the UI
                AddressActivity.this.address = fullAddress;
                // populateAddress then stores the form, sets the parent id and hands the new
                // object to the manager.
                AddressActivity.this.populateForm(fullAddress);

                // Update local value object
                AddressActivity.this.populateAddress();

            }

        }

    }

}
