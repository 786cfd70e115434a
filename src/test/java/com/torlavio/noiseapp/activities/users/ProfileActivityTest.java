/*
 * Checks profile editing for the provider user. The screen opens from the diary's menu with the
 * stored values. Saving sends the user and then the address, and the changes land both in the back
 * end's store and in the user cached by Auth. The second test shows that the screen stays open
 * when a save fails, first on a back-end validation error and then on a connection lost between
 * the two requests.
 */
package com.torlavio.noiseapp.activities.users;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;
import com.torlavio.noiseapp.AppTestCase;
import com.torlavio.noiseapp.R;
import com.torlavio.noiseapp.activities.complaints.ComplaintsListActivity;
import com.torlavio.noiseapp.backend.Store;
import com.torlavio.noiseapp.libraries.Auth.Auth;
import com.torlavio.noiseapp.models.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ProfileActivityTest extends AppTestCase {

    @Test
    public void saveSendsTheUserThenTheAddressAndStoresBoth() {
        logIn(PROVIDER_USER);
        ComplaintsListActivity diary = Robolectric.buildActivity(ComplaintsListActivity.class).setup().get();
        // The profile screen is reached through the diary's options menu item.
        shadowOf(diary).clickMenuItem(R.id.itemProfile);
        Intent intent = shadowOf(diary).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), intent.getComponent().getClassName());

        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
        // The fields start from the logged-in user's stored values.
        assertEquals("Pat", field(profile, R.id.editTextFirstName).getText().toString());
        field(profile, R.id.editTextFirstName).setText("Patricia");
        field(profile, R.id.city).setText("Hillcrest");
        shadowOf(profile).clickMenuItem(R.id.save);
        // The screen finishes once saving is done, so waiting for isFinishing waits for both
        // requests.
        waitFor(profile::isFinishing);

        Store.User stored = store.userByEmail(PROVIDER_USER);
        assertEquals("Patricia", stored.firstName);
        assertEquals("Hillcrest", stored.address.fields.get("city").getAsString());
        // The user cached by Auth is updated as well as the back end's copy.
        User cached = Auth.getCurrentUser(context);
        assertEquals("Patricia", cached.getFirstName());
        assertEquals("Hillcrest", cached.getAddress().getCity());
    }

    @Test
    public void aFailedSaveIsShownAndTheScreenStays() throws InterruptedException {
        logIn(PROVIDER_USER);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // DIARY_USER's email is already taken, so the back end rejects the user request with a
        // validation error.
        field(profile, R.id.editTextEmail).setText(DIARY_USER);
        shadowOf(profile).clickMenuItem(R.id.save);
        waitFor(() -> ShadowToast.shownToastCount() == 1);
        assertEquals("The email has already been taken.", ShadowToast.getTextOfLatestToast());

        // The user is saved, then the connection drops before the address is sent.
        field(profile, R.id.editTextEmail).setText(PROVIDER_USER);
        field(profile, R.id.editTextFirstName).setText("Patricia");
        shadowOf(profile).clickMenuItem(R.id.save);
        // Polls on the real clock, every 10 ms for up to 10 s, until the user request has reached
        // the store. Only then is the connection cut, so the address request is the one that
        // fails.
        for (long end = System.currentTimeMillis() + 10000; !"Patricia".equals(firstName()); Thread.sleep(10)) {
            assertTrue(System.currentTimeMillis() < end);
        }
        setOnline(false);
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("Please connect to the internet to use this feature.", ShadowToast.getTextOfLatestToast());
        // The failed address request keeps the screen open.
        assertFalse(profile.isFinishing());
    }

    /**
     * Reads under the store's lock, because the loop above calls this while requests are still in
     * flight.
     */
    private String firstName() {
        synchronized (store) {
            return store.userByEmail(PROVIDER_USER).firstName;
        }
    }

    private EditText field(ProfileActivity profile, int id) {
        return ((TextInputLayout) profile.findViewById(id)).getEditText();
    }
}
