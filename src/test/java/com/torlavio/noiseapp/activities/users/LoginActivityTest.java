/*
 * Tests the log-in screen's outcomes. Most tests log in through the real screen with logInWith,
 * then check the next screen, the toast and whether Auth reports a session. A user with an address
 * goes home. A new user is asked for an address. A user with neither a provider nor a plan is sent
 * to wait for a provider, and the back end's store is left with no session. Other tests check the
 * device token registration that follows log in, the loading view's animation after hiding, and
 * the forgotten password link.
 */
package com.torlavio.noiseapp.activities.users;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.google.android.material.textfield.TextInputLayout;
import com.torlavio.noiseapp.AppTestCase;
import com.torlavio.noiseapp.R;
import com.torlavio.noiseapp.activities.HomeActivity;
import com.torlavio.noiseapp.libraries.Auth.Auth;
import com.torlavio.noiseapp.libraries.Notifications.PushNotificationChannel;
import com.torlavio.noiseapp.libraries.Utils;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTestCase {

    /** The loading view animates without end, so frames run only as waitFor moves the clock. */
    @Before
    public void pauseFrames() {
        ShadowChoreographer.setPaused(true);
    }

    /** Types the email and password, taps Log in and waits for a toast or the next screen. */
    private Intent logInWith(String email, String password) {
        // Each call builds a fresh LoginActivity, so no state is carried over between log-ins.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextInputLayout) login.findViewById(R.id.emailField)).getEditText().setText(email);
        ((TextInputLayout) login.findViewById(R.id.passwordField)).getEditText().setText(password);
        login.findViewById(R.id.buttonLogin).performClick();
        // Failures end in a toast and success starts an activity, so either one ends the wait.
        waitFor(() -> ShadowToast.shownToastCount() > 0 || shadowOf(login).peekNextStartedActivity() != null);
        // Returns null when only a toast appeared and no activity was started.
        return shadowOf(login).getNextStartedActivity();
    }

    /**
     * Token rows carry a user_id, so the user's store id is looked up first. Returns true if any
     * token row has that id.
     */
    private boolean hasDeviceToken(String email) {
        synchronized (store) {
            int userId = store.userByEmail(email).id;
            return store.deviceTokens.stream().anyMatch(t -> t.get("user_id").getAsInt() == userId);
        }
    }

    @Test
    public void userWithAddressGetsInAndRegistersTheDevice() {
        // A registration that failed (here offline) is made again at the next log in.
        setOnline(false);
        PushNotificationChannel.Companion.registerDeviceToken(context);
        // Idling runs the failed registration through before going back online, so that attempt is
        // over before the log in.
        shadowOf(Looper.getMainLooper()).idle();
        setOnline(true);
        Intent next = logInWith(PROVIDER_USER, PASSWORD);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(Auth.isAuthenticated(context));
        // Registration after log in is asynchronous, so the test waits until the store holds a
        // token for this user.
        waitFor(() -> hasDeviceToken(PROVIDER_USER));
    }

    @Test
    public void theLoadingViewStopsOnceHidden() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Utils.showLoadingView(login);
        // The dialog is kept so its images can still be checked after it is hidden.
        Dialog loading = ShadowDialog.getLatestDialog();
        Utils.hideLoadingView();
        // Thirty one-second steps move the paused clock far enough for any pending animation steps
        // to run. After hiding, each of the five images must stay invisible.
        for (int second = 0; second < 30; second++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        for (int image : new int[]{R.id.imageViewAlarm, R.id.imageViewAnimal, R.id.imageViewGarden,
                R.id.imageViewWorkplace, R.id.imageViewParty}) {
            assertEquals(View.INVISIBLE, loading.findViewById(image).getVisibility());
        }
    }

    @Test
    public void firstLoginAsksForTheAddress() {
        Intent next = logInWith("new.user@example.com", PASSWORD);
        assertEquals(UserAddressActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void wrongPasswordShowsTheBackEndsMessage() {
        // A null intent means no activity was started.
        assertEquals(null, logInWith(PROVIDER_USER, "wrong"));
        assertEquals("These credentials do not match our records.", ShadowToast.getTextOfLatestToast());
        assertFalse(Auth.isAuthenticated(context));
    }

    @Test
    public void userWithoutThePublicRoleIsRefused() {
        assertEquals(null, logInWith("staff@example.com", PASSWORD));
        // The refusal uses the app's own INCORRECT_ROLE string rather than a message from the back
        // end.
        assertEquals(context.getString(R.string.INCORRECT_ROLE), ShadowToast.getTextOfLatestToast());
        assertFalse(Auth.isAuthenticated(context));
    }

    @Test
    public void userWithNeitherProviderNorPlanAwaitsAProvider() {
        Intent next = logInWith("noaccount@example.com", PASSWORD);
        assertEquals(AwaitingServiceProviderActivity.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(AwaitingServiceProviderActivity.class, next).setup();
        assertFalse(Auth.isAuthenticated(context));
        // Waits until the store holds no session at all, reading the list under the store's lock.
        waitFor(() -> {
            synchronized (store) {
                return store.sessions.isEmpty();
            }
        });
    }

    @Test
    public void forgottenPasswordOpensTheWebsite() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.onForgottenPasswordTap(null);
        Intent browse = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        // The back end's base address followed by the forgotten-password fragment.
        assertEquals("http://localhost:8089/#/account/forgotten-password", browse.getDataString());
    }
}
