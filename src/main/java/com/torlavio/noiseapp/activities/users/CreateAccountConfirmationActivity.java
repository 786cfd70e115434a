/*
 * Thanks the user after sign-up and leads on to the home screen; the message changes only when the
 * launching screen passed ACCOUNT_EXISTS as true.
 */
package com.torlavio.noiseapp.activities.users;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.torlavio.noiseapp.R;
import com.torlavio.noiseapp.activities.HomeActivity;

/**
 * CreateAccountConfirmationActivity
 * A confirmation screen shown after a user creates a new account
 */

public class CreateAccountConfirmationActivity extends AppCompatActivity {

    /**
     * Extra key written by CreateAccountActivity; the value is read back as a boolean.
     */
    public static final String ACCOUNT_EXISTS = "ACCOUNT_EXISTS";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        // The action bar is hidden before the layout is set, so this screen shows without one.
        actionBar.hide();
        setContentView(R.layout.activity_create_account_confirmation);

        configureView();
    }

    /**
     * Configures the view based on the existence of the account
     */
    private void configureView() {
        Intent intent = getIntent();
        // A missing extra reads as false, leaving the layout's default sign-up message in place.
        Boolean accountExists = intent.getBooleanExtra(ACCOUNT_EXISTS, false);
        if (accountExists) {
            TextView mainMessageTextView = findViewById(R.id.textViewSignupMessage);
            String signUpThanksText = getString(R.string.SIGNUP_THANKS_EXISTING_ACCOUNT);
            mainMessageTextView.setText(signUpThanksText);
        }
    }

    /**
     * Event handler for the button onclick
     */
    public void onContinueBtnTap(View view) {
        Intent intent = new Intent(this, HomeActivity.class);
        startActivity(intent);
        // Finishing ends the sign-up flow here, so Back from home does not return to this
        // confirmation.
        finish();
    }
}
