/*
 * Walks a new user through the licence dialogs that HomeActivity shows. First comes the terms
 * dialog and then the reasonable use dialog, each a MaterialDialog whose web view loads a page
 * from the back end. Accepting the terms sets termsAgreed. Accepting reasonable use sets
 * reasonableUseSigned and starts ComplaintsListActivity.
 */
package com.torlavio.noiseapp.libraries.Licences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.torlavio.noiseapp.AppTestCase;
import com.torlavio.noiseapp.R;
import com.torlavio.noiseapp.activities.HomeActivity;
import com.torlavio.noiseapp.activities.complaints.ComplaintsListActivity;
import com.torlavio.noiseapp.backend.Store;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class LicenceCheckerTest extends AppTestCase {

    private static final String NEW_USER = "new.user@example.com";

    @Test
    public void termsThenReasonableUseThenTheCaseDiary() {
        logIn(NEW_USER);
        // The same Store.User object is read after each accept to see what the back end has
        // recorded.
        Store.User user = store.userByEmail(NEW_USER);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        MaterialDialog terms = acceptDialog(R.string.TERMS, "http://localhost:8089/tos");
        // The second dialog appears only after the terms acceptance has been answered, so the test
        // waits for a different latest dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() != terms);
        assertNotNull(user.licence.termsAgreed);
        // After the first dialog only the terms are recorded.
        assertNull(user.licence.reasonableUseSigned);

        acceptDialog(R.string.GET_READY_3, "http://localhost:8089/reasonable-use");
        // Accepting the second dialog leads on to the complaints list, asserted below.
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        assertNotNull(user.licence.reasonableUseSigned);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(ComplaintsListActivity.class.getName(), next.getComponent().getClassName());
    }

    /** Checks the latest dialog's title and page, then taps Accept. */
    private MaterialDialog acceptDialog(int title, String url) {
        // The cast assumes the latest dialog is a MaterialDialog.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(context.getString(title), dialog.getTitleView().getText().toString());
        WebView page = dialog.getCustomView().findViewById(R.id.webView);
        // The web view inside the custom view must have loaded the expected page.
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        return dialog;
    }
}
