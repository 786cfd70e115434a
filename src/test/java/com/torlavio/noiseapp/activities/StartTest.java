/*
 * Tests the first screen. Logged out, it shows the country spinner and its login button opens
 * LoginActivity; logged in, it passes straight to the case diary. Choosing Thailand switches the
 * app to Thai, and one test renders the screen to a PNG.
 */
package com.torlavio.noiseapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;

import com.torlavio.noiseapp.AppTestCase;
import com.torlavio.noiseapp.R;
import com.torlavio.noiseapp.activities.complaints.ComplaintsListActivity;
import com.torlavio.noiseapp.activities.users.LoginActivity;
import com.torlavio.noiseapp.constants.Regions;
import com.torlavio.noiseapp.libraries.LanguageManager;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

public class StartTest extends AppTestCase {

    @Test
    public void loggedOutShowsTheWelcome() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Spinner countries = home.findViewById(R.id.spinnerCountry);
        assertNotNull(countries);

        // Called directly with no view, as a tap would call it.
        home.onLoginBtnTap(null);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void loggedInOpensTheCaseDiary() {
        logIn(PROVIDER_USER);
        // Once logged in, the home screen starts the diary by itself.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(ComplaintsListActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void countryChoiceSwitchesTheLanguage() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        Spinner countries = controller.get().findViewById(R.id.spinnerCountry);
        // The spinner position used is Thailand's index in Regions' list, so the spinner must list
        // the regions in that order.
        countries.setSelection(Regions.INSTANCE.getAll().indexOf(Regions.INSTANCE.getCOUNTRY_THAILAND()));
        // Runs the selection listener and the recreation it triggers.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("th", LanguageManager.getInstance(context).getLanguageCode());
        // The screen recreated itself in Thai.
        assertEquals("เข้าสู่ระบบ", controller.get().getString(R.string.LOGIN));
    }

    /** The first screen as the app starts here, saved as target/screenshots/home.png. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void screenshotOfTheFirstScreen() throws Exception {
        // The qualifiers give a 360×640 dp screen at xhdpi, twice the base density, so the bitmap
        // is 720×1280 px. NATIVE graphics mode draws real pixels.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View screen = home.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and mkdirs creates the folder on the
        // first run.
        File file = new File("target/screenshots/home.png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertTrue(file.length() > 0);
    }
}
