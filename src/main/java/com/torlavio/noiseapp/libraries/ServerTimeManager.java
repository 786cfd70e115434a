/*
 * Stores the last server time and an online flag in the shared Preferences file, and reads them
 * back with defaults of -1 and false when nothing is saved.
 */
package com.torlavio.noiseapp.libraries;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Utility class for managing server token details.
 */
public class ServerTimeManager {

    private static final String PREFS_KEY = "Preferences";
    private static final String SERVER_TIME_KEY = "ServerTimeToken";
    private static final String IS_ONLINE_KEY = "IsOnlineToken";
    private Context context;

    public ServerTimeManager(Context context) {
        this.context = context;
    }

    public Long getServerTimeInMillis() {
        return this.getSharedPreferences().getLong(SERVER_TIME_KEY, -1);
    }

    public boolean isOnline() {
        return this.getSharedPreferences().getBoolean(IS_ONLINE_KEY, false);
    }

    public void setDetails(Long serverTimeInMillis, boolean isOnline) {
        SharedPreferences.Editor editor = this.getSharedPreferences().edit();
        // The Long is unboxed here, so a null time throws NullPointerException.
        editor.putLong(SERVER_TIME_KEY, serverTimeInMillis);
        editor.putBoolean(IS_ONLINE_KEY, isOnline);
        // apply saves in the background; getters in this process see the new values straight away.
        editor.apply();
    }

    public void clear() {
        SharedPreferences.Editor editor = this.getSharedPreferences().edit();
        // After removal the getters fall back to -1 and false.
        editor.remove(SERVER_TIME_KEY);
        editor.remove(IS_ONLINE_KEY);
        editor.apply();
    }

    private SharedPreferences getSharedPreferences(){
        return this.context.getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE);
    }
}
