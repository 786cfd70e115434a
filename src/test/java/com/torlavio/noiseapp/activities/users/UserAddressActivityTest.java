/*
 * Tests the address screen for a new user. A granted fine-location permission and a last known GPS
 * fix make the screen fill the address fields from the GeocoderAnswer result. The test then checks
 * that a later fix leaves typed text in place, that Next shows only while the address is valid,
 * and that Next stores the address both in the back end and in the user cached by Auth before
 * opening HomeActivity.
 */
package com.torlavio.noiseapp.activities.users;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;
import com.torlavio.noiseapp.AppTestCase;
import com.torlavio.noiseapp.GeocoderAnswer;
import com.torlavio.noiseapp.R;
import com.torlavio.noiseapp.activities.HomeActivity;
import com.torlavio.noiseapp.libraries.Auth.Auth;

import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/**
 * The GeocoderAnswer shadow is active for this test, so its answer is set before the screen looks
 * up a position.
 */
@Config(shadows = GeocoderAnswer.class)
public class UserAddressActivityTest extends AppTestCase {

    private static EditText field(UserAddressActivity activity, int id) {
        return ((TextInputLayout) activity.findViewById(id)).getEditText();
    }

    @Test
    public void locationPrefillsTheAddressAndContinueStoresIt() {
        logIn("new.user@example.com");
        android.location.Address found = new android.location.Address(Locale.ENGLISH);
        found.setAddressLine(0, "4 Quay Street");
        found.setLocality("Riverside");
        found.setPostalCode("RV1 4DD");
        found.setLatitude(51.5);
        found.setLongitude(-0.1);
        // Set before the activity is built, so the answer is ready when the screen asks.
        GeocoderAnswer.answer(found, null);
        // The permission and the last known location are set up before setup(), since the screen
        // reads them as it starts.
        shadowOf((Application) context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(51.5);
        location.setLongitude(-0.1);
        shadowOf(context.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);

        UserAddressActivity activity = Robolectric.buildActivity(UserAddressActivity.class).setup().get();
        // The fields are filled asynchronously, so the test waits until address1 has text.
        waitFor(() -> field(activity, R.id.address1).length() > 0);
        assertEquals("4 Quay Street", field(activity, R.id.address1).getText().toString());
        assertEquals("Riverside", field(activity, R.id.city).getText().toString());
        View next = activity.findViewById(R.id.nextBtn);
        assertEquals(View.VISIBLE, next.getVisibility());
        // A later fix leaves what the user typed.
        field(activity, R.id.address1).setText("5 Quay Street");
        shadowOf(context.getSystemService(LocationManager.class)).simulateLocation(location);
        // Runs any lookup started by the new fix to the end, so the check below sees its effect.
        finishAsyncTasks();
        assertEquals("5 Quay Street", field(activity, R.id.address1).getText().toString());

        // Next shows only for a valid address (outside Ireland the postcode is needed).
        field(activity, R.id.postcode).setText("");
        // Next hides as soon as the postcode is emptied and returns once it is filled again.
        assertEquals(View.INVISIBLE, next.getVisibility());
        field(activity, R.id.postcode).setText("RV1 4DD");
        assertEquals(View.VISIBLE, next.getVisibility());

        next.performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        synchronized (store) {
            // The store keeps the postcode under the post_code key of the address fields.
            assertEquals("RV1 4DD", store.userByEmail("new.user@example.com").address.fields.get("post_code").getAsString());
        }
        // The cached user carries the line the user typed, not the geocoded one.
        assertEquals("5 Quay Street", Auth.getCurrentUser(context).getAddress().getAddress1());
    }
}
