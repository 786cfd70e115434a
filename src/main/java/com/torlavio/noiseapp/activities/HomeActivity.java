package com.torlavio.noiseapp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import com.torlavio.noiseapp.R;
import com.torlavio.noiseapp.activities.users.AccountSelectionActivity;
import com.torlavio.noiseapp.activities.users.LoginActivity;
import com.torlavio.noiseapp.adapters.CountryArrayAdapter;
import com.torlavio.noiseapp.constants.Regions;
import com.torlavio.noiseapp.libraries.Auth.Auth;
import com.torlavio.noiseapp.libraries.LanguageListener;
import com.torlavio.noiseapp.libraries.LanguageManager;
import com.torlavio.noiseapp.libraries.Licences.LicenceChecker;
import com.torlavio.noiseapp.models.Country;
import com.torlavio.noiseapp.models.Locale;

import java.util.ArrayList;

/**
 * The launcher. A signed-in user goes through the agreements check to the case diary; anyone else
 * gets the welcome with log in, create account and the country choice, which sets the app's
 * language.
 */
public class HomeActivity extends AppCompatActivity implements LanguageListener {

    private static final String COUNTRY_POSITION_KEY = "CountryPosition";

    private int selectedCountryPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Auth.isAuthenticated(this)) {
            // Ends in the case diary once terms and reasonable use are signed.
            new LicenceChecker().checkAllAgreements(this, true);
            return;
        }

        setContentView(R.layout.activity_home);
        LanguageManager.getInstance(this).setLanguageListener(this);

        ArrayList<Country> countries = Regions.INSTANCE.getAll();
        // A recreated screen keeps the chosen country, since several countries share a language.
        selectedCountryPosition = savedInstanceState != null
                ? savedInstanceState.getInt(COUNTRY_POSITION_KEY)
                : getCountryPosition(countries);
        setCountrySpinner(countries);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(COUNTRY_POSITION_KEY, selectedCountryPosition);
    }

    /**
     * The first country whose language is the one the app shows, else the first country.
     */
    private int getCountryPosition(ArrayList<Country> countries) {
        String languageCode = getResources().getConfiguration().getLocales().get(0).getLanguage();

        for (int i = 0; i < countries.size(); i++) {
            if (countries.get(i).getLanguageCode().equals(languageCode)) {
                return i;
            }
        }
        return 0;
    }

    private void setCountrySpinner(final ArrayList<Country> countries) {
        Spinner spinner = findViewById(R.id.spinnerCountry);
        spinner.setAdapter(new CountryArrayAdapter(this, countries));
        spinner.setSelection(selectedCountryPosition);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner also reports the selection it is laid out with; only a new choice
                // changes the language.
                if (position == selectedCountryPosition) {
                    return;
                }
                selectedCountryPosition = position;
                String languageCode = countries.get(position).getLanguageCode();
                java.util.Locale language = new java.util.Locale(languageCode);
                // The listener (this screen) recreates itself in the new language.
                LanguageManager.getInstance(HomeActivity.this).setLanguageWithLocale(
                        new Locale(languageCode, language.getDisplayLanguage(language)));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });
    }

    @Override
    public void onUpdateLanguage() {
        recreate();
    }

    public void onLoginBtnTap(View view) {
        startActivity(new Intent(this, LoginActivity.class));
    }

    public void onCreateAccountBtnTap(View view) {
        startActivity(new Intent(this, AccountSelectionActivity.class));
    }
}
