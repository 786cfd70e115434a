/*
 * Lists five personal diary features from string resources and starts sign-up with the default
 * payment plan. The plan is passed to CreateAccountActivity as a JSON string under the same
 * "PaymentPlan" key that screen reads. No service provider extra is added, so the plan's id is the
 * one the new account is created with.
 */
package com.torlavio.noiseapp.activities.users;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.torlavio.noiseapp.R;
import com.torlavio.noiseapp.adapters.FeatureArrayAdapter;
import com.torlavio.noiseapp.libraries.GsonHelper;
import com.torlavio.noiseapp.libraries.PaymentPlans.PlanHelper;
import com.torlavio.noiseapp.models.Feature;
import com.torlavio.noiseapp.models.Plan;

import java.util.ArrayList;

/**
 * PersonalDiaryFeaturesActivity
 * Provides a list of different features which a customer can utilise using a
 * personal diary
 */
public class PersonalDiaryFeaturesActivity extends AppCompatActivity {

    /**
     * Must match CreateAccountActivity's PAYMENT_PLAN_KEY, which parses this extra back into a
     * Plan.
     */
    private static final String PAYMENT_PLAN_KEY = "PaymentPlan";

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_diary_features);
        setFeatures();
    }

    /**
     * Contextual and descriptive strings to show the different features as list items
     */
    private void setFeatures() {
        String feature1 = getApplicationContext().getString(R.string.PERSONAL_DIARY_FEATURE_1);
        String feature2 = getApplicationContext().getString(R.string.PERSONAL_DIARY_FEATURE_2);
        String feature3 = getApplicationContext().getString(R.string.PERSONAL_DIARY_FEATURE_3);
        String feature4 = getApplicationContext().getString(R.string.PERSONAL_DIARY_FEATURE_4);
        String feature5 = getApplicationContext().getString(R.string.PERSONAL_DIARY_FEATURE_5);
        // List order sets display order, with feature 1 first.
        ArrayList<Feature> features = new ArrayList<>();
        features.add(new Feature(feature1));
        features.add(new Feature(feature2));
        features.add(new Feature(feature3));
        features.add(new Feature(feature4));
        features.add(new Feature(feature5));

        ListView listView = findViewById(R.id.listView);
        // The adapter supplies the list view's rows from these Feature objects.
        FeatureArrayAdapter adapter = new FeatureArrayAdapter(this, features);
        listView.setAdapter(adapter);
    }

    /**
     * Called when the user presses the Sign up btn
     * Shows next activity for creating a personal diary account
     */
    public void onSignUpBtnTap(View view) {
        Plan defaultPlan = PlanHelper.getDefaultPlan();
        String defaultPlanSerialized =
                new GsonHelper().getGson().toJson(defaultPlan, Plan.class);
        Intent intent = new Intent(this, CreateAccountActivity.class);
        intent.putExtra(PAYMENT_PLAN_KEY, defaultPlanSerialized);
        // This screen is not finished, so Back from the sign-up form returns to the feature list.
        startActivity(intent);
    }

}
