/*
 * Keeps the user's chosen language code in the app's private preferences and offers a fixed list
 * of supported locales. Saving a locale writes its code synchronously, then notifies the single
 * registered listener.
 */
package com.torlavio.noiseapp.libraries;

import android.content.Context;
import android.content.SharedPreferences;

import com.torlavio.noiseapp.models.Locale;

import java.util.ArrayList;

/**
 * Utility class for managing language configuration.
 */
public class LanguageManager {

    private static final String PREFS_KEY = "Preferences";
    private static final String DEFAULT_LOCALE_KEY = "DefaultLocaleKey";
    public static int MISSING_TRANSLATION_ID;
    /**
     * Set once by getInstance; the context passed on the first call is the one kept for the life
     * of the process.
     */
    private static LanguageManager mInstance = null;
    private Context context;
    private ArrayList<Locale> availableLocales;
    private LanguageListener listener;

    public static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE);
    }

    public static LanguageManager getInstance(Context context) {
        if(mInstance == null) {
            mInstance = new LanguageManager(context);
        }
        return mInstance;
    }

    public LanguageManager(Context context) {
        this.context = context;

        Locale english = new Locale("en", "English");
        Locale welsh = new Locale("cy", "Cymraeg");
        Locale thai = new Locale("th", "Thai");

        this.availableLocales = new ArrayList<>();
        // List order is English, Thai, Welsh, as added here, not alphabetical.
        this.availableLocales.add(english);
        this.availableLocales.add(thai);
        this.availableLocales.add(welsh);
    }

    public void setLanguageWithLocale(Locale locale) {
        SharedPreferences prefs = getSharedPreferences(this.context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(DEFAULT_LOCALE_KEY, locale.getLanguageCode());
        // commit writes synchronously, so a listener that reads getLanguageCode inside its
        // callback already sees the new code.
        editor.commit();

        if (this.listener != null) {
            this.listener.onUpdateLanguage();
        }
    }

    public ArrayList<Locale> getAvailableLocales() {
        return this.availableLocales;
    }

    public String getLanguageCode() {
        SharedPreferences prefs = getSharedPreferences(this.context);
        String languageCode = prefs.getString(DEFAULT_LOCALE_KEY, null);

        // Returns an empty string, never null, when no language was ever saved.
        return languageCode == null ? "" : languageCode;
    }

    public void setLanguageListener(LanguageListener listener) {
        // Only one listener is held; a new call replaces the old one, and null stops
        // notifications.
        this.listener = listener;
    }
}
