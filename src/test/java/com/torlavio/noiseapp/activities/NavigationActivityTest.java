/*
 * Tests the case diary's menu. Logging out asks for confirmation only when recordings remain in
 * Realm; after the server drops the session, the user logs back in; and choosing Welsh recreates
 * the activity. A last test parses the resource XML to check that the Welsh and Thai folders name
 * every translatable English string.
 */
package com.torlavio.noiseapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.textfield.TextInputLayout;
import com.torlavio.noiseapp.AppTestCase;
import com.torlavio.noiseapp.R;
import com.torlavio.noiseapp.activities.complaints.ComplaintsListActivity;
import com.torlavio.noiseapp.libraries.Auth.Auth;
import com.torlavio.noiseapp.libraries.Auth.ServerSessionChecker;
import com.torlavio.noiseapp.libraries.LanguageManager;
import com.torlavio.noiseapp.models.Locale;
import com.torlavio.noiseapp.models.Recording;

import io.realm.Realm;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** The case diary's navigation menu: log out, session expiry, language. */
public class NavigationActivityTest extends AppTestCase {

    /**
     * Kept as a field because recreation replaces the activity, and diary.get() then returns the
     * new one.
     */
    private ActivityController<ComplaintsListActivity> diary;

    private ComplaintsListActivity openDiary() {
        logIn(PROVIDER_USER);
        diary = Robolectric.buildActivity(ComplaintsListActivity.class).setup();
        // Runs the work the activity posted during setup.
        shadowOf(Looper.getMainLooper()).idle();
        return diary.get();
    }

    @Test
    public void logOutWithUnsyncedAudioAsksFirst() {
        // Welsh is set before logging in so the test can check that logout resets the language to
        // English.
        LanguageManager.getInstance(context).setLanguageWithLocale(new Locale("cy", "Cymraeg"));
        // The recording left in Realm is what makes logout warn first.
        Realm.getDefaultInstance().executeTransaction(realm ->
                realm.copyToRealmOrUpdate(new Recording("a.m4a", "/sdcard/a.m4a", "complaint")));
        ComplaintsListActivity activity = openDiary();

        shadowOf(activity).clickMenuItem(R.id.itemLogout);
        MaterialDialog warning = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The title is compared through getString, so the check holds in whichever language is
        // active.
        assertEquals(activity.getString(R.string.dialog_logout_title), warning.getTitleView().getText().toString());
        assertTrue(Auth.isAuthenticated(context));

        warning.getActionButton(DialogAction.POSITIVE).performClick();
        // The server's threads change sessions, so it is read under the store's lock. An empty
        // list means the server has handled the logout.
        waitFor(() -> { synchronized (store) { return store.sessions.isEmpty(); } });
        assertFalse(Auth.isAuthenticated(context));
        // Logout deletes the local recordings.
        assertTrue(Realm.getDefaultInstance().where(Recording.class).findAll().isEmpty());
        assertEquals("en", LanguageManager.getInstance(context).getLanguageCode());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void logOutWithNothingUnsyncedGoesAtOnce() {
        ComplaintsListActivity activity = openDiary();
        shadowOf(activity).clickMenuItem(R.id.itemLogout);
        shadowOf(Looper.getMainLooper()).idle();
        // With no recording in Realm, no dialog appears.
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(Auth.isAuthenticated(context));
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void expiredSessionAsksForThePassword() {
        logIn(PROVIDER_USER);
        // Clearing the server's sessions makes the stored login invalid while the app still holds
        // it.
        synchronized (store) {
            store.sessions.clear();
        }
        diary = Robolectric.buildActivity(ComplaintsListActivity.class).setup();
        ServerSessionChecker checker = new ServerSessionChecker(context);
        // Waits until a checker on the same context reports the session expired. Pausing and
        // resuming the diary then makes it show the login dialog.
        waitFor(checker::isExpired);
        diary.pause().resume();

        MaterialDialog login = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.LOGIN), login.getTitleView().getText().toString());
        TextInputLayout email = login.getCustomView().findViewById(R.id.editTextEmail);
        // The email is filled in from the stored user.
        assertEquals(PROVIDER_USER, email.getEditText().getText().toString());
        EditText password = ((TextInputLayout) login.getCustomView().findViewById(R.id.editTextPassword)).getEditText();
        Button button = login.getCustomView().findViewById(R.id.buttonLogin);

        password.setText("wrong");
        button.performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The server's message is shown as it arrives, in a toast.
        assertEquals("These credentials do not match our records.", ShadowToast.getTextOfLatestToast());
        assertTrue(login.isShowing());

        password.setText(PASSWORD);
        button.performClick();
        // The correct password closes the dialog, and the session counts as valid again.
        waitFor(() -> !login.isShowing());
        assertFalse(checker.isExpired());
    }

    @Test
    public void choosingWelshRecreatesTheDiaryInWelsh() {
        ComplaintsListActivity english = openDiary();
        shadowOf(english).clickMenuItem(R.id.itemLanguage);
        MaterialDialog languages = (MaterialDialog) ShadowDialog.getLatestDialog();
        int welsh = languages.getItems().indexOf("Cymraeg");
        // Lets the dialog's list lay out. Before that, findViewHolderForAdapterPosition finds no
        // holder to click.
        shadowOf(Looper.getMainLooper()).idle();
        languages.getRecyclerView().findViewHolderForAdapterPosition(welsh).itemView.performClick();
        // Runs the recreation that the choice triggers.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("cy", LanguageManager.getInstance(context).getLanguageCode());
        assertNotSame(english, diary.get());
        TextView begin = diary.get().findViewById(R.id.textViewBegin);
        // The recreated screen's text comes from the Welsh resources.
        assertEquals("Arhoswch…", begin.getText().toString());
    }

    @Test
    public void everyStringHasWelshAndThai() throws Exception {
        // Only translatable names count for English, while the other folders count all names, so
        // an extra string there does not fail the test.
        Set<String> english = stringNames("values", true);
        for (String language : new String[]{"values-cy", "values-th"}) {
            Set<String> missing = new HashSet<>(english);
            missing.removeAll(stringNames(language, false));
            // The failure message lists the missing names.
            assertTrue(language + " lacks " + missing, missing.isEmpty());
        }
    }

    /** The names of the (translatable) strings in a resource folder. */
    private Set<String> stringNames(String folder, boolean translatableOnly) throws Exception {
        Set<String> names = new HashSet<>();
        // The path is relative to the working directory. listFiles gives null for an absent
        // folder, and every file in the folder is parsed as XML.
        for (File file : new File("src/main/res", folder).listFiles()) {
            NodeList strings = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file)
                    .getElementsByTagName("string");
            for (int i = 0; i < strings.getLength(); i++) {
                Element string = (Element) strings.item(i);
                // An absent attribute reads as an empty string, which counts as translatable.
                if (!translatableOnly || !"false".equals(string.getAttribute("translatable"))) {
                    names.add(string.getAttribute("name"));
                }
            }
        }
        return names;
    }
}
