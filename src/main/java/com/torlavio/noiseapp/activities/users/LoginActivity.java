/*
 * Signs a user in with email and password and routes them on by account state. A login response is
 * accepted only if the user has the Public role; the user is then stored through Auth, and a user
 * without a valid account is logged out again and sent to the awaiting screen. Otherwise the
 * device token is registered and the user goes to the address screen when no address is stored, or
 * to home. The login button is disabled while a request is in flight and re-enabled on each path
 * that stays on this screen.
 */
package com.torlavio.noiseapp.activities.users;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.torlavio.noiseapp.Config;
import com.torlavio.noiseapp.R;
import com.torlavio.noiseapp.activities.HomeActivity;
import com.torlavio.noiseapp.libraries.Api.ApiCallback;
import com.torlavio.noiseapp.libraries.Api.ApiErrorResponse;
import com.torlavio.noiseapp.libraries.Api.ApiFactory;
import com.torlavio.noiseapp.libraries.Api.ApiResponse;
import com.torlavio.noiseapp.libraries.Api.ApiResponseHandler;
import com.torlavio.noiseapp.libraries.Api.ApiSuccessResponse;
import com.torlavio.noiseapp.libraries.Auth.Auth;
import com.torlavio.noiseapp.libraries.Notifications.PushNotificationChannel;
import com.torlavio.noiseapp.libraries.Utils;
import com.torlavio.noiseapp.models.UserAuth;

public class LoginActivity extends AppCompatActivity {
    /**
     * Used only to build the forgotten-password link.
     */
    private Config config = new Config();

    public LoginActivity() { }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
    }

    public void enableButton() {
        Button login = findViewById(R.id.buttonLogin);
        login.setEnabled(true);
    }

    public void disableButton() {
        Button login = findViewById(R.id.buttonLogin);
        login.setEnabled(false);
    }

    /**
     * Login API call
     * @param view
     */
    public void onLoginBtnTap(View view) {
        // Disabling first stops a second tap from sending a duplicate login while this one is
        // pending.
        disableButton();
        Utils.showLoadingView(this);
        String emailInput = ((TextInputLayout) findViewById(R.id.emailField)).getEditText().getText().toString();
        String passwordInput = ((TextInputLayout) findViewById(R.id.passwordField)).getEditText().getText().toString();

        UserAuth userAuth = new UserAuth(emailInput, passwordInput);

        ApiFactory.INSTANCE.userApi(this).postLogin(userAuth)
                .enqueue(new ApiCallback<ApiResponse<JsonObject>>() {
                    @Override
                    public void success(ApiSuccessResponse<ApiResponse<JsonObject>> response) {
                        JsonObject user = response.getData().getData();

                        // The role check runs before Auth.login, so a user without the role is
                        // never stored.
                        if (!hasPublicRole(user)) {
                            enableButton();
                            Utils.hideLoadingView();
                            Toast.makeText(LoginActivity.this, getResources().getString(R.string.INCORRECT_ROLE), Toast.LENGTH_LONG).show();
                            return;
                        }

                        Auth.login(LoginActivity.this, user);
                        checkValidAccount();
                    }

                    @Override
                    public void failure(ApiErrorResponse response) {
                        enableButton();
                        Utils.hideLoadingView();
                        ApiResponseHandler.Factory.toastFromErrors(response, LoginActivity.this);
                    }
                });
    }

    /**
     * Checks whether the user has the Public role
     * @param user
     * @return
     */
    private boolean hasPublicRole(JsonObject user) {
        try {
            // Example: roles [{id:2},{id:5}] give true only if the Public id is 2 or 5; an empty
            // array gives false.
            JsonArray usersRoles = user.getAsJsonArray("roles");
            for (int i = 0; i < usersRoles.size(); i++) {
                int roleId = usersRoles.get(i).getAsJsonObject().get("id").getAsInt();
                if (roleId == Config.ROLES.Public.getId()) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    public void onForgottenPasswordTap(View view) {
        Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(
                config.get("APP_URL") + "/#/account/forgotten-password"));
        startActivity(browse);
    }

    /**
     * Checks if the current user has a valid account.
     * Prevent login if no account exists
     */
    private void checkValidAccount() {
        // Runs after Auth.login, so the stored user is what gets checked; logging out undoes that
        // store for an account that is not ready.
        if (!Auth.hasValidAccount(this)) {
            enableButton();
            Auth.logout(this);
            Utils.hideLoadingView();
            startActivity(new Intent(this, AwaitingServiceProviderActivity.class));
            finish();
        } else {
            // The device token is registered only for valid accounts.
            PushNotificationChannel.Companion.registerDeviceToken(this);
            checkFirstLogin();
        }
    }

    /**
     * Checks if this is the first login of the current user.
     */
    private void checkFirstLogin() {
        Utils.hideLoadingView();
        // A stored user with no address counts as a first login and is sent to enter one.
        if (Auth.getCurrentUser(this).getAddress() != null) {
            loginSuccessActivity();
        } else {
            addUserAddressActivity();
        }
    }

    private void loginSuccessActivity() {
        Intent intent = new Intent(this, HomeActivity.class);
        // CLEAR_TOP reuses an existing home instance by removing the screens above it; finish
        // removes this login screen in either case.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    private void addUserAddressActivity() {
        Intent intent = new Intent(this, UserAddressActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
