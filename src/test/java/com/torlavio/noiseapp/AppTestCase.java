/*
 * Base for the app's Robolectric tests. Before each test it clears the language singletons, starts
 * a local BackendServer, reports a Wi-Fi network and empties the default Realm; after each test it
 * stops the server. Subclasses drive the app through helpers that log in with the app's own API
 * call, run the sync and upload services, and file a complaint through ConfirmationActivity. Every
 * helper ends in waitFor, which advances the main looper until a condition holds, because answers
 * come from OkHttp's threads and reach the app only as main-looper messages. store is the server's
 * state and is shared with its threads, so tests lock it when they read what the server changed.
 */
package com.torlavio.noiseapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.AsyncTask;
import android.os.Looper;

import com.torlavio.noiseapp.activities.complaints.create.ConfirmationActivity;
import com.torlavio.noiseapp.backend.BackendServer;
import com.torlavio.noiseapp.backend.Store;
import com.torlavio.noiseapp.libraries.Api.ApiCallback;
import com.torlavio.noiseapp.libraries.Api.ApiErrorResponse;
import com.torlavio.noiseapp.libraries.Api.ApiFactory;
import com.torlavio.noiseapp.libraries.Api.ApiResponse;
import com.torlavio.noiseapp.libraries.Api.ApiSuccessResponse;
import com.torlavio.noiseapp.libraries.Auth.Auth;
import com.torlavio.noiseapp.libraries.CountryManager;
import com.torlavio.noiseapp.libraries.GsonHelper;
import com.torlavio.noiseapp.libraries.LanguageManager;
import com.torlavio.noiseapp.libraries.Synchronisation.SyncService;
import com.torlavio.noiseapp.libraries.Synchronisation.UploadService;
import com.torlavio.noiseapp.models.Address;
import com.torlavio.noiseapp.models.Complaint;
import com.torlavio.noiseapp.models.ComplaintManager;
import com.torlavio.noiseapp.models.Location;
import com.torlavio.noiseapp.models.Recording;
import com.torlavio.noiseapp.models.Source;
import com.torlavio.noiseapp.models.UserAuth;

import com.google.gson.JsonObject;

import io.realm.Realm;
import io.realm.RealmList;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/**
 * Runs the app under Robolectric against the back-end stand-in on this machine, online, with an
 * empty local store.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    static {
        // Retrofit calls back on the main looper only on Dalvik, as on a device.
        System.setProperty("java.vm.name", "Dalvik");
    }

    /**
     * logIn sends this password for every email, and tests type it again when logging back in.
     */
    public static final String PASSWORD = "password";
    public static final String PROVIDER_USER = "provider.user@example.com";
    public static final String DIARY_USER = "diary.user@example.com";

    protected BackendServer backend;
    protected Store store;
    protected Context context;

    /**
     * Each test gets a fresh server, network state and Realm. The singletons are cleared first, so
     * a language chosen in an earlier test does not carry over.
     */
    @Before
    public void startBackend() throws Exception {
        // The language singletons outlive a test, as nothing outlives a process on a device.
        for (Class<?> manager : new Class<?>[]{LanguageManager.class, CountryManager.class}) {
            // The field is private and static, so reflection sets it to null to drop the instance
            // the previous test left.
            java.lang.reflect.Field instance = manager.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        backend = new BackendServer();
        // Another test run on this machine may hold the port for the length of one test.
        for (long end = System.currentTimeMillis() + 120000; ; Thread.sleep(200)) {
            try {
                backend.start(BackendServer.DEFAULT_PORT);
                break;
            } catch (java.net.BindException e) {
                // Before the deadline the exception is swallowed, and the loop sleeps and tries
                // again.
                assertTrue("port " + BackendServer.DEFAULT_PORT + " stays in use", System.currentTimeMillis() < end);
            }
        }
        store = backend.getStore();
        context = RuntimeEnvironment.getApplication();
        setOnline(true);
        // Deletes every object in the default Realm, so rows stored by an earlier test are gone.
        Realm.getDefaultInstance().executeTransaction(realm -> realm.deleteAll());
    }

    /**
     * Frees the port so the next test's startBackend can bind it.
     */
    @After
    public void stopBackend() {
        backend.stop();
    }

    /**
     * Builds empty capabilities on each call and gives the active network either Wi-Fi (online) or
     * no transport at all (offline).
     */
    protected void setOnline(boolean online) {
        ConnectivityManager manager = context.getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        if (online) {
            shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        }
        shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), capabilities);
    }

    /**
     * Moves the main looper's clock until the condition holds (HTTP answers arrive from OkHttp's
     * threads), so that frames run also where a test has paused them with ShadowChoreographer.
     */
    protected void waitFor(BooleanSupplier condition) {
        // Allows 10 s of real time. Each round advances the looper's clock by 20 ms, then sleeps
        // 10 ms so background threads can post their answers.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // Runs one more round after the condition holds, so work posted by the answer that
        // satisfied it also runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Runs the main looper until the app's AsyncTasks so far have handed on their results. */
    protected void finishAsyncTasks() {
        // A one-element array lets the lambda set a flag the caller can read.
        boolean[] done = new boolean[1];
        // The serial executor runs tasks one by one in order, so this marker runs only after every
        // task queued before it. waitFor's looper rounds then deliver their results.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> done[0] = true);
        waitFor(() -> done[0]);
    }

    /** Runs a sync pass as the system would, and the upload service each time it starts it. */
    protected void runSync(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        // Clears earlier broadcasts, so a SYNC_FINISHED left over from a previous sync cannot end
        // this wait at once.
        shadowOf(app).clearBroadcastIntents();
        Robolectric.buildService(SyncService.class, intent).create().startCommand(0, 1);
        waitFor(() -> {
            // Robolectric only records started services, so each round drains that list and runs
            // any UploadService the sync asked for. Other services are skipped.
            for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
                if (started.getComponent().getClassName().equals(UploadService.class.getName())) {
                    Robolectric.buildService(UploadService.class, started).create().startCommand(0, 1);
                }
            }
            return shadowOf(app).getBroadcastIntents().stream()
                    .anyMatch(i -> SyncService.SYNC_FINISHED.equals(i.getAction()));
        });
    }

    protected void runSync() {
        runSync(new Intent(context, SyncService.class));
    }

    /** Logs in through the app's own API call and stores the user as LoginActivity does. */
    protected void logIn(String email) {
        boolean[] done = new boolean[1];
        // Callbacks arrive on the main looper (see the static block), so waitFor's looper rounds
        // deliver them.
        ApiFactory.INSTANCE.userApi(context).postLogin(new UserAuth(email, PASSWORD))
                .enqueue(new ApiCallback<ApiResponse<JsonObject>>() {
                    @Override
                    public void success(ApiSuccessResponse<ApiResponse<JsonObject>> result) {
                        Auth.login(context, result.getData().getData());
                        done[0] = true;
                    }

                    @Override
                    public void failure(ApiErrorResponse errorResponse) {
                        // This is thrown on the main looper during waitFor, so a rejected login
                        // fails the test.
                        throw new AssertionError(errorResponse.getMessage());
                    }
                });
        waitFor(() -> done[0]);
    }

    /** Files a complaint with one recording through ConfirmationActivity, with its audio file. */
    protected Recording fileComplaint() throws Exception {
        // setUser needs a logged-in user, so logIn must run before this.
        Complaint complaint = new Complaint();
        complaint.setRecordings(new RealmList<>());
        complaint.setUser(Auth.getCurrentUser(context));
        // A real three-byte file in the app's files directory gives the upload some audio to send.
        File audio = File.createTempFile("noise", ".m4a", context.getFilesDir());
        Files.write(audio.toPath(), new byte[]{1, 2, 3});
        Recording recording = new Recording(audio.getName(), audio.getPath(), complaint.getObjectId());
        ComplaintManager manager = new ComplaintManager(complaint, recording, new Address("4 Elm Row", "Riverside", "RV1 4DD"), true);
        Realm realm = Realm.getDefaultInstance();
        // startBackend empties Realm, so a Source and a Location must be stored first, for example
        // by runSync. Otherwise findFirst gives null and getId throws.
        manager.setSourceId(realm.where(Source.class).findFirst().getId());
        manager.setLocationId(realm.where(Location.class).findFirst().getId());
        // The activity takes the manager as JSON under the "ComplaintManager" extra, serialised
        // with the app's own Gson setup.
        Intent intent = new Intent(context, ConfirmationActivity.class)
                .putExtra("ComplaintManager", new GsonHelper().getGson().toJson(manager, ComplaintManager.class));
        // setup runs create, start and resume; then the send handler is called with no view.
        Robolectric.buildActivity(ConfirmationActivity.class, intent).setup().get().onSendBtnTap(null);
        return recording;
    }
}
