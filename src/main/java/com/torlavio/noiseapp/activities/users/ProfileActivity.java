/*
 * Edits the signed-in user's details and address, filling the form from the user that Auth holds.
 * Save sends two requests in order: the user update first, and the address update only after that
 * succeeds; a failing request shows error toasts and leaves the screen open. Each success stores
 * the server's answer back through Auth, so the locally held user matches what the server
 * returned. The screen closes after the address is saved, while the up button, shown as a cancel
 * icon, closes it without sending anything.
 */
package com.torlavio.noiseapp.activities.users;

import android.os.Bundle;
import android.os.StrictMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.torlavio.noiseapp.R;
import com.torlavio.noiseapp.libraries.Api.ApiCallback;
import com.torlavio.noiseapp.libraries.Api.ApiErrorResponse;
import com.torlavio.noiseapp.libraries.Api.ApiFactory;
import com.torlavio.noiseapp.libraries.Api.ApiResponse;
import com.torlavio.noiseapp.libraries.Api.ApiResponseHandler;
import com.torlavio.noiseapp.libraries.Api.ApiSuccessResponse;
import com.torlavio.noiseapp.libraries.Auth.Auth;
import com.torlavio.noiseapp.libraries.GsonHelper;
import com.torlavio.noiseapp.models.Address;
import com.torlavio.noiseapp.models.User;

public class ProfileActivity extends AppCompatActivity {

    /**
     * Bound in updateUI and read again when saving; they hold the form's current text, not the
     * saved values.
     */
    private EditText firstName;
    private EditText lastName;
    private EditText email;
    private EditText telephone;
    private EditText address1;
    private EditText address2;
    private EditText city;
    private EditText postcode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeAsUpIndicator(R.drawable.ic_action_cancel);
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Relaxes the main thread's StrictMode checks for the rest of the process, not only while
        // this screen is open.
        StrictMode.ThreadPolicy policy =
                new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        updateUI();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.cancel, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {
            // Up closes the screen without saving, discarding any edits in the form.
            case android.R.id.home:
                finish();
                return true;
            case R.id.save:
                onSave();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void updateUI()
    {
        firstName = ((TextInputLayout) findViewById(R.id.editTextFirstName)).getEditText();
        lastName = ((TextInputLayout) findViewById(R.id.editTextLastName)).getEditText();
        email = ((TextInputLayout) findViewById(R.id.editTextEmail)).getEditText();
        telephone = ((TextInputLayout) findViewById(R.id.editTextTelephone)).getEditText();
        address1 = ((TextInputLayout) findViewById(R.id.address1)).getEditText();
        address2 = ((TextInputLayout) findViewById(R.id.address2)).getEditText();
        city = ((TextInputLayout) findViewById(R.id.city)).getEditText();
        postcode = ((TextInputLayout) findViewById(R.id.postcode)).getEditText();

        User user = Auth.getCurrentUser(this);
        firstName.setText(user.getFirstName());
        lastName.setText(user.getLastName());
        email.setText(user.getEmail());
        telephone.setText(user.getTelephone());
        // Expects the stored user to carry an address object; each address field is read from it.
        address1.setText(user.getAddress().getAddress1());
        address2.setText(user.getAddress().getAddress2());
        city.setText(user.getAddress().getCity());
        postcode.setText(user.getAddress().getPostcode());
    }

    private void onSave() {
        updateUser();
    }

    private void updateUser() {
        User user = Auth.getCurrentUser(this);
        user.setFirstName(firstName.getText().toString());
        user.setLastName(lastName.getText().toString());
        user.setEmail(email.getText().toString());
        user.setTelephone(telephone.getText().toString());
        // The address is also copied onto the user, so the user request carries the edited address
        // alongside the personal fields.
        Address address = user.getAddress();
        address.setAddress1(address1.getText().toString());
        address.setAddress2(address2.getText().toString());
        address.setCity(city.getText().toString());
        address.setPostcode(postcode.getText().toString());
        user.setAddress(address);

        ApiFactory.INSTANCE.userApi(this).postUpdateUser(user, user.getId())
                .enqueue(new ApiCallback<ApiResponse<JsonObject>>() {
                    @Override
                    public void success(ApiSuccessResponse<ApiResponse<JsonObject>> response) {
                        // Stores the user the server returned before the address step reads it
                        // back.
                        Auth.login(ProfileActivity.this, response.getData().getData());
                        updateAddress();
                    }

                    @Override
                    public void failure(ApiErrorResponse response) {
                        ApiResponseHandler.Factory.toastFromErrors(response, ProfileActivity.this);
                    }
                });

    }

    private void updateAddress() {
        User user = Auth.getCurrentUser(this);
        // Reads the user that was just stored, so the form's address values are applied again to
        // the address from that response, whose id goes into the request path.
        Address address = user.getAddress();
        address.setAddress1(address1.getText().toString());
        address.setAddress2(address2.getText().toString());
        address.setCity(city.getText().toString());
        address.setPostcode(postcode.getText().toString());

        // Sends the address as a JSON tree built with the shared Gson setup.
        JsonElement data
                = new GsonHelper().getGson().toJsonTree(address, Address.class);

        ApiFactory.INSTANCE.userApi(this).postUpdateAddress(data, user.getId(), address.getId())
                .enqueue(new ApiCallback<ApiResponse<JsonObject>>() {
                    @Override
                    public void success(ApiSuccessResponse<ApiResponse<JsonObject>> response) {
                        Gson gson = new GsonHelper().getGson();
                        // The response data is turned into a string and parsed as an Address,
                        // replacing the user's address with the server's copy.
                        Address address = gson.fromJson(response.getData().getData().toString(), Address.class);
                        User user = Auth.getCurrentUser(ProfileActivity.this);
                        user.setAddress(address);
                        String serializedUser = gson.toJson(user, User.class);
                        // The updated user is saved as JSON through Auth, and only then does the
                        // screen close.
                        Auth.updateUser(ProfileActivity.this, serializedUser);
                        finish();
                    }

                    @Override
                    public void failure(ApiErrorResponse response) {
                        ApiResponseHandler.Factory.toastFromErrors(response, ProfileActivity.this);
                    }
                });
    }
}
