/*
 * Shows a waiting screen for a user who has no valid account yet, and its public continue handler
 * moves on to the home screen.
 */
package com.torlavio.noiseapp.activities.users;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.torlavio.noiseapp.R;
import com.torlavio.noiseapp.activities.HomeActivity;

public class AwaitingServiceProviderActivity extends AppCompatActivity {
    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_awaiting_service_provider);
    }

    public void onContinueBtnTap(View view) {
        Intent intent = new Intent(this, HomeActivity.class);
        startActivity(intent);
        // Finishing removes this screen from the back stack, so Back from home does not return
        // here.
        finish();
    }
}
