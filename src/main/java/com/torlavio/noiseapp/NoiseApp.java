/*
 * On creation, stores itself as the instance that get() returns, sets up and migrates the Realm
 * database, and creates the notification channels. It then applies the stored language to the
 * application and to each activity as that activity is created, and adds one to the open count
 * kept in shared preferences. get() returns null until onCreate has run.
 */
package com.torlavio.noiseapp;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;

import com.torlavio.noiseapp.libraries.ActivityNotificationsService;
import com.torlavio.noiseapp.libraries.BlockedUserService;
import com.torlavio.noiseapp.libraries.Database.RealmHelper;
import com.torlavio.noiseapp.libraries.Google.GoogleBugResolver;
import com.torlavio.noiseapp.libraries.LanguageManager;
import com.torlavio.noiseapp.libraries.Notifications.ForegroundServiceChannel;
import com.torlavio.noiseapp.libraries.Notifications.PushNotificationChannel;
import com.torlavio.noiseapp.libraries.Synchronisation.SyncService;
import com.torlavio.noiseapp.libraries.Synchronisation.UploadService;

import io.realm.Realm;

import java.util.Locale;

/**
 * The application: start-up work, the stored language and the count of app opens.
 */
public class NoiseApp extends Application {

    /**
     * Same preferences file as ComplaintsListActivity and RatingDialog read.
     */
    private static final String PREFS_KEY = "Preferences";
    /**
     * An int in the shared preferences file; an absent value counts as 0.
     */
    private static final String APP_OPEN_COUNT_KEY = "AppOpenCount";

    private static NoiseApp instance;

    public static NoiseApp get() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so any code reached from the steps below can use get().
        instance = this;

        // Realm must be initialised before the migration can open it.
        Realm.init(this);
        RealmHelper.migrate(this);

        ForegroundServiceChannel.Companion.create(this);
        PushNotificationChannel.Companion.create(this);
        GoogleBugResolver.Companion.resolveMapsBug(this);

        // The chosen language is applied to the app and to every activity as it is created, so a
        // recreated activity shows a newly chosen language.
        setStoredLanguage(this);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                setStoredLanguage(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) { }

            @Override
            public void onActivityResumed(Activity activity) { }

            @Override
            public void onActivityPaused(Activity activity) { }

            @Override
            public void onActivityStopped(Activity activity) { }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }

            @Override
            public void onActivityDestroyed(Activity activity) { }
        });

        // Counted once for each process start, not for each activity shown.
        countAppOpen();
    }

    /**
     * Stops every service the app runs.
     */
    public void stopAllForegroundServices() {
        // Each stop is a separate request, and a service that is not running is simply not
        // stopped.
        stopService(new Intent(this, SyncService.class));
        stopService(new Intent(this, UploadService.class));
        stopService(new Intent(this, ActivityNotificationsService.class));
        stopService(new Intent(this, BlockedUserService.class));
    }

    /**
     * Without a stored language the device's language stays.
     */
    private void setStoredLanguage(Context context) {
        // The manager is always built with the application, even when the language is applied to
        // an activity.
        String languageCode = LanguageManager.getInstance(this).getLanguageCode();

        if (!languageCode.isEmpty()) {
            Resources resources = context.getResources();
            // A copy of the current configuration, so only the locale changes.
            Configuration configuration = new Configuration(resources.getConfiguration());
            configuration.setLocale(new Locale(languageCode));
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
    }

    /**
     * The rating dialog asks after enough opens; RatingDialog sets the count back.
     */
    private void countAppOpen() {
        // On the first open the count goes from 0 to 1. apply writes in the background.
        SharedPreferences prefs = getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE);
        prefs.edit()
                .putInt(APP_OPEN_COUNT_KEY, prefs.getInt(APP_OPEN_COUNT_KEY, 0) + 1)
                .apply();
    }
}
