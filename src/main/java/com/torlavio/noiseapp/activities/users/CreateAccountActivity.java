/*
 * Collects details for a new account in two stages on one screen. The email check layout first
 * asks the server whether the email is already registered, then either creates the account
 * straight away from that email or swaps in the full sign-up form. The chosen service provider or
 * payment plan arrives as JSON in the intent and is parsed into fields that every request reads to
 * pick the id it sends. Both creation paths post to the same endpoint and end on the confirmation
 * screen, which is told whether the email already had an account.
 */
package com.torlavio.noiseapp.activities.users;

import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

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
import com.torlavio.noiseapp.libraries.GsonHelper;
import com.torlavio.noiseapp.libraries.Utils;
import com.torlavio.noiseapp.models.Plan;
import com.torlavio.noiseapp.models.ServiceProvider;

public class CreateAccountActivity extends AppCompatActivity {

    /**
     * Intent extra keys, each holding a JSON string; they must match the keys the launching screen
     * used, as PersonalDiaryFeaturesActivity does with "PaymentPlan".
     */
    private static final String SERVICE_PROVIDER_KEY = "ServiceProvider";
    private static final String PAYMENT_PLAN_KEY = "PaymentPlan";
    /**
     * Filled from the intent in onStart; either may stay null, and when both do, the requests
     * carry no provider or plan id.
     */
    private Plan plan;
    private ServiceProvider serviceProvider;

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs on every return to the foreground, so the extras are parsed again and the
        // listener is reattached only while the check layout is still showing.
        setAccountType();
        configureEmailCheckView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_email_check);
        // The relaxed policy stays on the main thread for the rest of the process, not just for
        // this screen.
        allowNetworkOperations();
    }

    /**
     * Permits network operations on the main thread
     */
    private void allowNetworkOperations() {
        StrictMode.ThreadPolicy policy =
                new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
    }

    /**
     * Display account detail for selected SP or Plan
     */
    private void configureCreateAccountView() {
        // The typed email must be read before setContentView, because once the form layout
        // replaces the check layout this lookup would return null.
        EditText inputEmailTxt
                = ((TextInputLayout) findViewById(R.id.editTextEmailCheck)).getEditText();
        setContentView(R.layout.activity_create_account);
        TextView accountTypeTxt = findViewById(R.id.textViewAccountType);
        TextView accountDetailsTxt = findViewById(R.id.textViewAccount);

        EditText createAccountEmail = ((TextInputLayout) findViewById(R.id.editTextEmail)).getEditText();
        // Prefills the form with the email that was just checked, so the user does not type it
        // again.
        createAccountEmail.setText(inputEmailTxt.getText());

        if (serviceProvider != null) {
            String serviceProviderString
                    = getApplicationContext().getString(R.string.SERVICE_PROVIDER);
            String serviceProviderNameString = serviceProvider.getName();
            accountTypeTxt.setText(serviceProviderString);
            accountDetailsTxt.setText(serviceProviderNameString);
            accountDetailsTxt.setContentDescription(
                    serviceProviderString + ": " + serviceProviderNameString);
        }

        // When both provider and plan are set, these plan labels are written last and are the ones
        // the user sees.
        if (plan != null) {
            String accountTypeString
                    = getApplicationContext().getString(R.string.ACCOUNT_TYPE);
            String planNameString = plan.getName();
            accountTypeTxt.setText(accountTypeString);
            accountDetailsTxt.setText(planNameString);
            accountDetailsTxt.setContentDescription(
                    accountTypeString + ": " + planNameString);
        }
    }

    /**
     * Display email check field for account
     */
    private void configureEmailCheckView() {
        TextInputLayout emailCheckTIL = findViewById(R.id.editTextEmailCheck);
        // Null once the form layout has replaced the check layout, for example when onStart runs
        // again on return to this screen.
        if (emailCheckTIL != null) {
            EditText emailCheckET = emailCheckTIL.getEditText();
            emailCheckET.setOnEditorActionListener((v, actionId, event) -> {
                // Only the keyboard's Done action starts the lookup; other editor actions do
                // nothing here.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    String email = emailCheckET.getText().toString();
                    ApiFactory.INSTANCE.userApi(this).getEmailExists(email)
                            .enqueue(
                                    emailCheckCallback
                            );
                }
                // Returning false also lets the default Done handling run, such as closing the
                // keyboard.
                return false;
            });
        }
    }

    /**
     * Parses each extra only when it is present, so a missing key leaves the field's current value
     * unchanged.
     */
    private void setAccountType()
    {
        Gson gson = new GsonHelper().getGson();
        String fromIntentServiceProvider = getIntent().getStringExtra(SERVICE_PROVIDER_KEY);
        String fromIntentPaymentPlan = getIntent().getStringExtra(PAYMENT_PLAN_KEY);
        if (fromIntentServiceProvider != null) {
            serviceProvider = gson.fromJson(fromIntentServiceProvider, ServiceProvider.class);
        }
        if (fromIntentPaymentPlan != null) {
            plan = gson.fromJson(fromIntentPaymentPlan, Plan.class);
        }
    }

    /**
     * Callback for API get call for getEmailExists
     */
    private ApiCallback<ApiResponse<Boolean>> emailCheckCallback
            = new ApiCallback<ApiResponse<Boolean>>() {
        @Override
        public void success(ApiSuccessResponse<ApiResponse<Boolean>> response) {
            // An answer to a repeated check arrives after the form has replaced the check.
            if (findViewById(R.id.editTextEmailCheck) == null) return;
            // True means the email is already registered, so the request goes out at once with
            // just the email and no form is shown.
            if (response.getData().getData()) {
                createAccountWithExistingEmail();
            } else {
                configureCreateAccountView();
            }
        }

        @Override
        public void failure(ApiErrorResponse response) {
            ApiResponseHandler.Factory.toastFromErrors(response, CreateAccountActivity.this);
        }
    };

    /**
     * Called when the user presses the Create Account button.
     * Checks user details are entered before initiating account creation with Api.
     * @param view
     */
    public void onCreateAccountBtnTap(View view) {
        // Fields are not trimmed, so a value made only of spaces passes the empty check.
        String firstName = ((TextInputLayout) findViewById(R.id.editTextFirstName)).getEditText().getText().toString();
        String lastName = ((TextInputLayout) findViewById(R.id.editTextLastName)).getEditText().getText().toString();
        String email = ((TextInputLayout) findViewById(R.id.editTextEmail)).getEditText().getText().toString();
        String telephone = ((TextInputLayout) findViewById(R.id.editTextTelephone)).getEditText().getText().toString();
        String password = ((TextInputLayout) findViewById(R.id.editTextPassword)).getEditText().getText().toString();
        String confirmPassword = ((TextInputLayout) findViewById(R.id.editTextConfirmPassword)).getEditText().getText().toString();
        if (firstName.isEmpty() || lastName.isEmpty() || email.isEmpty() || telephone.isEmpty() || password.isEmpty() || confirmPassword.isEmpty()) {
            Toast.makeText(this, getResources().getString(R.string.CREATE_ACCOUNT_ERROR), Toast.LENGTH_SHORT).show();
        } else if (!password.equals(confirmPassword)) {
            Toast.makeText(this, getString(R.string.CREATE_ACCOUNT_ERROR_PASSWORD), Toast.LENGTH_SHORT).show();
        } else {
            createAccount();
        }
    }

    /**
     * Account creation API post
     */
    private void createAccount() {
        // The loading view stays until a callback hides it, either on failure or in
        // navigateToAccountConfirmation.
        Utils.showLoadingView(this);
        // The fields are read again rather than passed in; the confirmation password is not sent.
        String firstName = ((TextInputLayout) findViewById(R.id.editTextFirstName)).getEditText().getText().toString();
        String lastName = ((TextInputLayout) findViewById(R.id.editTextLastName)).getEditText().getText().toString();
        String email = ((TextInputLayout) findViewById(R.id.editTextEmail)).getEditText().getText().toString();
        String telephone = ((TextInputLayout) findViewById(R.id.editTextTelephone)).getEditText().getText().toString();
        String password = ((TextInputLayout) findViewById(R.id.editTextPassword)).getEditText().getText().toString();
        JsonObject requestBody = new JsonObject();
        requestBody.addProperty("first_name", firstName);
        requestBody.addProperty("last_name", lastName);
        requestBody.addProperty("email", email);
        requestBody.addProperty("telephone", telephone);
        requestBody.addProperty("password", password);
        // A service provider takes precedence: plan_id is sent only when no provider was passed
        // in.
        if (serviceProvider != null) {
            requestBody.addProperty("service_provider_id", serviceProvider.getId());
        } else if (plan != null) {
            requestBody.addProperty("plan_id", plan.getId());
        }

        ApiFactory.INSTANCE.userApi(this).postCreateAccount(requestBody)
                .enqueue(new ApiCallback<ApiResponse<JsonElement>>() {
                    @Override
                    public void success(ApiSuccessResponse<ApiResponse<JsonElement>> response) {
                        navigateToAccountConfirmation(false);
                    }

                    @Override
                    public void failure(ApiErrorResponse response) {
                        Utils.hideLoadingView();
                        ApiResponseHandler.Factory.toastFromErrors(response, CreateAccountActivity.this);
                    }
                });
    }

    /**
     * Posts only the email plus a provider or plan id for an address the server already knows,
     * then reports the existing account to the confirmation screen.
     */
    private void createAccountWithExistingEmail() {
        Utils.showLoadingView(this);
        // The check field is still on screen here, because this path runs instead of the layout
        // swap.
        String email = ((TextInputLayout) findViewById(R.id.editTextEmailCheck)).getEditText()
                .getText().toString();
        JsonObject requestBody = new JsonObject();
        requestBody.addProperty("email", email);
        if (serviceProvider != null) {
            requestBody.addProperty("service_provider_id", serviceProvider.getId());
        } else if (plan != null) {
            requestBody.addProperty("plan_id", plan.getId());
        }
        ApiFactory.INSTANCE.userApi(this).postCreateAccount(requestBody)
                .enqueue(new ApiCallback<ApiResponse<JsonElement>>() {
                    @Override
                    public void success(ApiSuccessResponse<ApiResponse<JsonElement>> response) {
                        navigateToAccountConfirmation(true);
                    }

                    @Override
                    public void failure(ApiErrorResponse response) {
                        Utils.hideLoadingView();
                        ApiResponseHandler.Factory.toastFromErrors(response, CreateAccountActivity.this);
                    }
                });
    }

    /**
     * Navigates to the create account confirmation activity.
     *
     * @param accountExists whether the account already exists
     */
    private void navigateToAccountConfirmation(Boolean accountExists) {
        // Hides the loading view from either creation path; finish removes this screen so Back
        // does not return to the form.
        Utils.hideLoadingView();
        Intent intent = new Intent(this, CreateAccountConfirmationActivity.class);
        intent.putExtra(CreateAccountConfirmationActivity.ACCOUNT_EXISTS, accountExists);
        startActivity(intent);
        finish();
    }
}
