package com.torlavio.noiseapp.activities.users;

import android.content.Context;
import android.content.Intent;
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

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.torlavio.noiseapp.R;
import com.torlavio.noiseapp.activities.HomeActivity;
import com.torlavio.noiseapp.libraries.AddressManager;
import com.torlavio.noiseapp.libraries.AddressManagerListener;
import com.torlavio.noiseapp.libraries.Api.ApiCallback;
import com.torlavio.noiseapp.libraries.Api.ApiErrorResponse;
import com.torlavio.noiseapp.libraries.Api.ApiFactory;
import com.torlavio.noiseapp.libraries.Api.ApiResponse;
import com.torlavio.noiseapp.libraries.Api.ApiResponseHandler;
import com.torlavio.noiseapp.libraries.Api.ApiSuccessResponse;
import com.torlavio.noiseapp.libraries.Auth.Auth;
import com.torlavio.noiseapp.libraries.GsonHelper;
import com.torlavio.noiseapp.libraries.Validators.AddressValidator;
import com.torlavio.noiseapp.models.Address;
import com.torlavio.noiseapp.models.User;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class UserAddressActivity extends AppCompatActivity
        implements TextWatcher, AddressManagerListener {
    private static final String TAG = "UserAddressActivity";
    /**
     * The edit texts are bound in onStart, not onCreate, so they are set again every time the
     * activity starts.
     */
    EditText address1;
    EditText address2;
    EditText city;
    EditText postcode;
    /**
     * The model that is sent on continue; onStart replaces it with an empty Address each time.
     */
    Address address;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_address);

        // The manager is kept only as a local; this activity hears from it through
        // didReceiveLocation.
        AddressManager addressManager = new AddressManager(this);
        addressManager.listener = this;
    }

    @Override
    protected void onStart() {
        super.onStart();

        TextInputLayout address1Wrapper = findViewById(R.id.address1);
        TextInputLayout address2Wrapper = findViewById(R.id.address2);
        TextInputLayout cityWrapper = findViewById(R.id.city);
        TextInputLayout postcodeWrapper = findViewById(R.id.postcode);

        address1 = address1Wrapper.getEditText();
        address2 = address2Wrapper.getEditText();
        city = cityWrapper.getEditText();
        postcode = postcodeWrapper.getEditText();

        address = new Address();

        // Watchers are attached after the views are bound, because the callback reads all three
        // watched fields.
        initEditTextListeners();
    }

    public void onContinueBtnTap(View view) {
        // The form must be copied into address first, because createAddressForUser serialises that
        // field as it stands.
        populateAddress();
        createAddressForUser();
    }

    private void createAddressForUser() {
        Gson gson = new GsonHelper().getGson();
        JsonElement jsonElement = gson.toJsonTree(address, Address.class);

        // The user id for the request comes from the locally stored current user.
        User user = Auth.getCurrentUser(this);
        int userId = user.getId();
        ApiFactory.INSTANCE.userApi(this).postCreateAddress(jsonElement, userId).enqueue(new ApiCallback<ApiResponse<JsonObject>>() {
            @Override
            public void success(ApiSuccessResponse<ApiResponse<JsonObject>> response) {
                JsonObject addressJson = response.getData().getData();
                Gson gson = new GsonHelper().getGson();
                Address createdAddress = gson.fromJson(addressJson, Address.class);
                // The user is read again inside the callback, so the update starts from the stored
                // state at response time.
                User user = Auth.getCurrentUser(UserAddressActivity.this);
                user.setAddress(createdAddress);

                String json = gson.toJson(user, User.class);
                // The whole user, now holding the server-created address, is serialised and handed
                // back to Auth.
                Auth.updateUser(UserAddressActivity.this, json);
                Intent intent = new Intent(UserAddressActivity.this, HomeActivity.class);
                startActivity(intent);
                // finish removes this screen, so going back from HomeActivity does not return to
                // the form.
                finish();
            }

            @Override
            public void failure(ApiErrorResponse response) {
                ApiResponseHandler.Factory.toastFromErrors(response, UserAddressActivity.this);
            }
        });
    }

    @Override
    public void didReceiveLocation(Location location) {
        getAddress(location);
    }

    private void initEditTextListeners() {
        // address2 gets no watcher because it is not part of the validity check in
        // afterTextChanged.
        address1.addTextChangedListener(this);
        city.addTextChangedListener(this);
        postcode.addTextChangedListener(this);
    }

    private void populateForm(Address address) {
        this.address1.setText(address.getAddress1());
        this.address2.setText(address.getAddress2());
        this.city.setText(address.getCity());
        this.postcode.setText(address.getPostcode());
    }

    private void populateAddress() {
        address.setAddress1(address1.getText().toString());
        address.setAddress2(address2.getText().toString());
        address.setCity(city.getText().toString());
        address.setPostcode(postcode.getText().toString());
    }

    private void getAddress(Location location) {
        // Geocoding can block, so it runs in an AsyncTask; the result comes back to onPostExecute
        // on the main thread.
        GetAddressTask task = new GetAddressTask(this);
        task.execute(location);
    }

    @Override
    public void afterTextChanged(Editable editable) {
        Button nextBtn;
        nextBtn = findViewById(R.id.nextBtn);

        // This check uses a fresh three-field Address rather than the address field, so the button
        // state does not depend on populateAddress.
        Address address = new Address(address1.getText().toString(),
                city.getText().toString(),
                postcode.getText().toString());
        AddressValidator validator = new AddressValidator();
        if(validator.isValid(address)) {
            nextBtn.setVisibility(View.VISIBLE);
        } else {
            nextBtn.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    /**
     * A non-static inner class, so onPostExecute can read the form fields and call populateForm
     * and populateAddress.
     */
    private class GetAddressTask extends AsyncTask<Location, Void, android.location.Address> {
        Context mContext;

        public GetAddressTask(Context context) {
            super();
            mContext = context;
        }

        @Override
        protected android.location.Address doInBackground(Location... locations) {
            // Results are requested in English whatever the device locale is.
            Geocoder geocoder = new Geocoder(mContext, Locale.ENGLISH);
            Location location = locations[0];
            List<android.location.Address> addresses = null;
            try {
                // At most one result is asked for, and only the first is used.
                addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            } catch (IOException ioException) {
                Log.e(TAG, "IO Exception in getFromLocation()");
                ioException.printStackTrace();
                // Any failure returns null, and onPostExecute then leaves the form untouched.
                return null;
            } catch (IllegalArgumentException illegalArgumentException) {
                Log.e("LocationSampleActivity", "Illegal arguments " +
                        Double.toString(location.getLatitude()) + " , " + Double.toString(location.getLongitude()) +
                        " passed to address service");
                illegalArgumentException.printStackTrace();
                return null;
            }

            // A null or empty list also gives null, so "no address found" and errors are handled
            // the same way.
            if (addresses != null && addresses.size() > 0) {
                return addresses.get(0);
            } else {
                return null;
            }
        }

        @Override
        protected void onPostExecute(android.location.Address result) {
            // Only a form without street lines is prefilled, so lines the user typed stay.
            if(result != null && address1.getText().length() == 0 && address2.getText().length() == 0) {
                String addressLine1 = result.getAddressLine(0);
                String locality = result.getLocality();
                String postCode = result.getPostalCode();

                Double latitude = result.getLatitude();
                Double longitude = result.getLongitude();
                Boolean system = true;
                Address address = new Address(addressLine1, null, locality, postCode , latitude, longitude, system);
                // Filling the form fires the text watchers, so the next button updates.
                // populateAddress then copies the text fields into the address field that gets
                // sent.
                populateForm(address);
                populateAddress();
            }
        }
    }
}
