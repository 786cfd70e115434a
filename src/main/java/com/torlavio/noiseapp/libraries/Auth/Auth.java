/*
 * Keeps the signed-in user as a JSON string under one key in a private preferences file, so being
 * authenticated just means that key holds a value. Reads parse the string back into a User with
 * Gson, and the licence, provider and plan checks all work on that parsed object. A blocked flag
 * lives in the same file. Logout wipes the session, the sync store and both preference files, then
 * resets the language, so it clears the blocked flag as well.
 */
package com.torlavio.noiseapp.libraries.Auth;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.JsonObject;
import com.torlavio.noiseapp.libraries.GsonHelper;
import com.torlavio.noiseapp.libraries.Repositories.RecordingRepository;
import com.torlavio.noiseapp.libraries.Session;
import com.torlavio.noiseapp.libraries.Synchronisation.SyncStore;
import com.torlavio.noiseapp.models.LicenceRecord;
import com.torlavio.noiseapp.models.User;

public class Auth {

    private static final String PREFS_KEY = "Preferences";
    private static final String USER_KEY = "User";

    private static final String BLOCKED_STATUS_KEY = "Blocked";

    /**
     * Every read and write in this class goes through this one file, so clearing it removes the
     * stored user and the blocked flag together.
     */
    public static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE);
    }

    public static void login(Context context, JsonObject data) {
        updateUser(context, data.toString());
    }

    /**
     * commit writes to disk before returning, so the stored user is persisted by the time login or
     * an update returns.
     */
    public static void updateUser(Context context, String data) {
        SharedPreferences prefs = getSharedPreferences(context);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putString(USER_KEY, data);
        prefsEditor.commit();
    }

    public static void logout(Context context) {
        Session session = new Session(context);
        session.clear();
        clearSharedPreferences(context);
        session.setAppToDefaultLanguage();
    }

    private static void clearSharedPreferences(Context context) {
        SyncStore syncStore = new SyncStore(context);
        syncStore.clear();

        // A separate preferences file named User, distinct from the User key inside the main file;
        // both are emptied here.
        SharedPreferences userSharedPrefs = context.getSharedPreferences("User", Context.MODE_PRIVATE);
        SharedPreferences.Editor userEditor = userSharedPrefs.edit();
        userEditor.clear();
        userEditor.apply();

        SharedPreferences prefs = getSharedPreferences(context);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.clear();
        prefsEditor.apply();
    }

    public static Boolean isAuthenticated(Context context) {
        SharedPreferences prefs = getSharedPreferences(context);
        String data = prefs.getString(USER_KEY, null);
        return (data != null);
    }


    public static boolean shouldShowLogoutWarning() {
        return new RecordingRepository().getAllUnsyncedAudio(false).size() > 0;
    }

    /**
     * With no stored user, Gson is given null and returns null, so the has* checks below can only
     * be called once isAuthenticated is true.
     */
    public static User getCurrentUser(Context context) {
        SharedPreferences prefs = getSharedPreferences(context);
        String data = prefs.getString(USER_KEY, null);

        return new GsonHelper().getGson().fromJson(data, User.class);
    }

    public static boolean hasSignedTerms(Context context) {
        LicenceRecord licenceRecord = getCurrentUser(context).getLicenceRecords();
        return (licenceRecord != null && licenceRecord.getTermsAgreed() != null);
    }

    public static boolean hasSignedConditionsOfReasonableUse(Context context)
    {
        LicenceRecord licenceRecord = getCurrentUser(context).getLicenceRecords();
        return (licenceRecord != null && licenceRecord.getReasonableUseSigned() != null);
    }


    public static boolean hasServiceProvider(Context context) {
        return getCurrentUser(context).getServiceProvider() != null;
    }

    public static boolean hasPlan(Context context) {
        return getCurrentUser(context).getPlan() != null;
    }

    /**
     * Either one is enough; the plan check, and a second parse of the stored JSON, only happen
     * when no service provider is set.
     */
    public static boolean hasValidAccount(Context context) {
        return (Auth.hasServiceProvider(context) || Auth.hasPlan(context));
    }


    public static boolean isBlocked(Context context) {
        SharedPreferences prefs = getSharedPreferences(context);
        return prefs.getBoolean(BLOCKED_STATUS_KEY, false);
    }

    public static void setBlockedStatus(Context context, boolean status) {
        SharedPreferences prefs = getSharedPreferences(context);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putBoolean(BLOCKED_STATUS_KEY, status);
        prefsEditor.commit();
    }

}
