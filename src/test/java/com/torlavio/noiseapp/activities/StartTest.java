package com.torlavio.noiseapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Spinner;

import com.torlavio.noiseapp.AppTestCase;
import com.torlavio.noiseapp.R;
import com.torlavio.noiseapp.activities.complaints.ComplaintsListActivity;
import com.torlavio.noiseapp.activities.users.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTestCase {

    @Test
    public void loggedOutShowsTheWelcome() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Spinner countries = home.findViewById(R.id.spinnerCountry);
        assertNotNull(countries);

        home.onLoginBtnTap(null);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void loggedInOpensTheCaseDiary() {
        logIn(PROVIDER_USER);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(ComplaintsListActivity.class.getName(), next.getComponent().getClassName());
    }
}
