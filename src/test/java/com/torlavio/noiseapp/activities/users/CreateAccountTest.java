/*
 * Drives the sign-up screens under Robolectric, following each started intent into the next
 * activity and then checking what the back end's store holds. The provider test goes from account
 * selection through the provider picker to the email check, where a known email is linked to a
 * provider and confirmed. The personal diary test goes through the feature list to the full form,
 * with local validation, then back-end validation, then a new account on the diary plan. A third
 * test checks that failed requests show as toasts when offline. The helpers open, field,
 * checkEmail and fillForm are shared by the tests, and store reads are made inside synchronized
 * (store) blocks.
 */
package com.torlavio.noiseapp.activities.users;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.torlavio.noiseapp.AppTestCase;
import com.torlavio.noiseapp.R;
import com.torlavio.noiseapp.activities.HomeActivity;
import com.torlavio.noiseapp.backend.Store;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

/** AccountSelectionActivity → provider or plan → CreateAccountActivity → confirmation → HomeActivity. */
public class CreateAccountTest extends AppTestCase {

    /** The loading view animates without end, so frames run only as waitFor moves the clock. */
    @Before
    public void pauseFrames() {
        // Paused before each test, so every activity's setup() below already runs with frames held
        // back.
        ShadowChoreographer.setPaused(true);
    }

    /**
     * Asserts that the intent names the expected class before building it, so a wrong navigation
     * fails on the class names instead of a later cast or missing view. setup() drives the
     * activity through create, start and resume. A null intent throws at getComponent().
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * The ids name TextInputLayout wrappers, not the text boxes themselves, so this returns the
     * inner EditText; any other kind of view behind the id throws ClassCastException.
     */
    private static EditText field(Activity activity, int id) {
        return ((TextInputLayout) activity.findViewById(id)).getEditText();
    }

    /** Types into the email check and presses the keyboard's done. */
    private void checkEmail(CreateAccountActivity create, String email) {
        EditText emailCheck = field(create, R.id.editTextEmailCheck);
        // Setting the text alone sends nothing; the check starts only on the done action below.
        emailCheck.setText(email);
        emailCheck.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    /**
     * Fills every field, with a fixed name and telephone number, then calls the button handler
     * directly with a null view, so the handler must not use its View argument.
     */
    private void fillForm(CreateAccountActivity create, String email, String password, String confirmPassword) {
        field(create, R.id.editTextFirstName).setText("Ada");
        field(create, R.id.editTextLastName).setText("Lovelace");
        field(create, R.id.editTextEmail).setText(email);
        field(create, R.id.editTextTelephone).setText("07700 900999");
        field(create, R.id.editTextPassword).setText(password);
        field(create, R.id.editTextConfirmPassword).setText(confirmPassword);
        create.onCreateAccountBtnTap(null);
    }

    @Test
    public void providerPathLinksAKnownEmail() {
        AccountSelectionActivity selection = Robolectric.buildActivity(AccountSelectionActivity.class).setup().get();
        selection.findViewById(R.id.viewServiceProvider).performClick();
        ServiceProviderActivity providers = open(ServiceProviderActivity.class, shadowOf(selection).getNextStartedActivity());

        AutoCompleteTextView name = providers.findViewById(R.id.autoCompleteProviders);
        // The adapter is set only after the provider list has loaded, so its count and items are
        // read only after waiting.
        waitFor(() -> name.getAdapter() != null);
        // The configured region's providers, sorted by name.
        assertEquals(2, name.getAdapter().getCount());
        // The list is sorted by name, so Hillcrest comes before Riverside.
        assertEquals("Hillcrest District Council", name.getAdapter().getItem(0));

        name.setText("Nowhere Council");
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(View.VISIBLE, providers.findViewById(R.id.layoutServiceProviderNotFound).getVisibility());
        // The message is the typed name, a space, then the not-found string resource.
        assertEquals("Nowhere Council " + context.getString(R.string.SERVICE_PROVIDER_NOT_FOUND),
                ((TextView) providers.findViewById(R.id.textViewNotFound)).getText().toString());

        name.setText("Riverside Borough Council");
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // A name that matches a provider starts CreateAccountActivity instead of showing the
        // not-found layout.
        CreateAccountActivity create = open(CreateAccountActivity.class, shadowOf(providers).getNextStartedActivity());

        checkEmail(create, "noaccount@example.com");
        // The check is answered asynchronously. peek leaves the intent in place for
        // getNextStartedActivity below.
        waitFor(() -> shadowOf(create).peekNextStartedActivity() != null);
        CreateAccountConfirmationActivity confirmation = open(CreateAccountConfirmationActivity.class,
                shadowOf(create).getNextStartedActivity());
        assertEquals(context.getString(R.string.SIGNUP_THANKS_EXISTING_ACCOUNT),
                ((TextView) confirmation.findViewById(R.id.textViewSignupMessage)).getText().toString());
        synchronized (store) {
            // The existing user is linked to the chosen provider, which is the same provider
            // PROVIDER_USER belongs to.
            assertEquals(store.userByEmail(PROVIDER_USER).providerId, store.userByEmail("noaccount@example.com").providerId);
        }

        confirmation.onContinueBtnTap(null);
        open(HomeActivity.class, shadowOf(confirmation).getNextStartedActivity());
    }

    @Test
    public void failedRequestsAreShown() {
        setOnline(false);
        Robolectric.buildActivity(ServiceProviderActivity.class).setup();
        // The provider list request fails as the activity is set up, with no user action, giving
        // the first toast.
        waitFor(() -> ShadowToast.shownToastCount() == 1);
        checkEmail(Robolectric.buildActivity(CreateAccountActivity.class).setup().get(), "ada@example.com");
        // The email check fails in the same way, giving the second toast, whose text is checked
        // below.
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("Please connect to the internet to use this feature.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void personalDiaryPathCreatesANewAccount() {
        AccountSelectionActivity selection = Robolectric.buildActivity(AccountSelectionActivity.class).setup().get();
        selection.findViewById(R.id.viewPersonalDiary).performClick();
        PersonalDiaryFeaturesActivity features = open(PersonalDiaryFeaturesActivity.class,
                shadowOf(selection).getNextStartedActivity());
        // The feature list has five entries.
        assertEquals(5, ((ListView) features.findViewById(R.id.listView)).getAdapter().getCount());

        features.onSignUpBtnTap(null);
        CreateAccountActivity create = open(CreateAccountActivity.class, shadowOf(features).getNextStartedActivity());
        checkEmail(create, "ada@example.com");
        // A second press of done sends a second check, answered after the form is shown.
        field(create, R.id.editTextEmailCheck).onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The form fields exist only once the check has been answered; before that, findViewById
        // returns null.
        waitFor(() -> create.findViewById(R.id.editTextFirstName) != null);
        // The checked email is copied into the form's email field.
        assertEquals("ada@example.com", field(create, R.id.editTextEmail).getText().toString());

        create.onCreateAccountBtnTap(null);
        // With empty fields, the error toast is already showing when the handler returns, without
        // waiting.
        assertEquals(context.getString(R.string.CREATE_ACCOUNT_ERROR), ShadowToast.getTextOfLatestToast());
        fillForm(create, "ada@example.com", "secret1", "secret2");
        // The second toast, for mismatched passwords, is also immediate.
        assertEquals(context.getString(R.string.CREATE_ACCOUNT_ERROR_PASSWORD), ShadowToast.getTextOfLatestToast());
        // The back end's validation error.
        fillForm(create, DIARY_USER, "secret1", "secret1");
        // The third toast comes from the back end, so unlike the first two it must be waited for.
        waitFor(() -> ShadowToast.shownToastCount() == 3);
        assertEquals("The email has already been taken.", ShadowToast.getTextOfLatestToast());

        fillForm(create, "ada@example.com", "secret1", "secret1");
        waitFor(() -> shadowOf(create).peekNextStartedActivity() != null);
        CreateAccountConfirmationActivity confirmation = open(CreateAccountConfirmationActivity.class,
                shadowOf(create).getNextStartedActivity());
        assertEquals(context.getString(R.string.SIGNUP_THANKS),
                ((TextView) confirmation.findViewById(R.id.textViewSignupMessage)).getText().toString());
        synchronized (store) {
            // planId is an Integer, so the constant is boxed for assertEquals.
            assertEquals(Integer.valueOf(Store.PLAN_PERSONAL_DIARY), store.userByEmail("ada@example.com").planId);
        }
    }
}
