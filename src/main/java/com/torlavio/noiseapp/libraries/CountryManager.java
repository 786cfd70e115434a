package com.torlavio.noiseapp.libraries;

import android.content.Context;
import android.content.res.Resources;

import com.torlavio.noiseapp.models.Locale;

/**
 * Manages the app's language when no country has been chosen.
 */
public class CountryManager {

    private static CountryManager mInstance = null;
    private Context context;

    public static CountryManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new CountryManager(context);
        }
        return mInstance;
    }

    public CountryManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Stores the device's own language as the app's language.
     */
    public void setByDefaultLocale() {
        // The system configuration keeps the device's language whatever the app has set.
        java.util.Locale deviceLocale = Resources.getSystem().getConfiguration().getLocales().get(0);

        // Called on log out: the screen listening for language changes is closing, and recreating
        // it would show it without a user; the next screen is created in the stored language.
        LanguageManager languageManager = LanguageManager.getInstance(this.context);
        languageManager.setLanguageListener(null);
        languageManager.setLanguageWithLocale(
                new Locale(deviceLocale.getLanguage(), deviceLocale.getDisplayLanguage(deviceLocale)));
    }
}
