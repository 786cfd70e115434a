package com.torlavio.noiseapp.activities.users;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.torlavio.noiseapp.R;

/**
 * AccountSelectionActivity
 * Provides information on account types. Gives option to select a customer via their
 * service provider or as an individual for personal diaries.
 */

public class AccountSelectionActivity extends AppCompatActivity {

    /**
     * Only the layout is set up here; the two account-type views get their click listeners in
     * initAccountListeners.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_account);
        // This must run after setContentView, because the listeners look up views in the inflated
        // layout. A missing view would make setOnClickListener throw.
        initAccountListeners();
    }

    /**
     * Initialise view listeners to detect user actions for the various account types
     */
    private void initAccountListeners() {
        View serviceProviderView = findViewById(R.id.viewServiceProvider);
        View personalDiaryView = findViewById(R.id.viewPersonalDiary);
        serviceProviderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 onServiceProviderTap();
            }
        });

        personalDiaryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPersonalDiaryTap();
            }
        });
    }

    /**
     * Launch activity to enter service provider
     */
    private void onServiceProviderTap() {
        // Neither launch calls finish(), so Back returns to this selection screen.
        Intent intent = new Intent(this, ServiceProviderActivity.class);
        startActivity(intent);
    }

    /**
     * Navigate to next screen
     * Show personal diary feature list
     */
    private void onPersonalDiaryTap() {
        Intent intent = new Intent(this, PersonalDiaryFeaturesActivity.class);
        startActivity(intent);
    }

}
