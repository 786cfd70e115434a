/*
 * Base of the case diary screen. onCreate sets the layout and registers itself with the language
 * manager, and the server session is checked on each resume. Menu handling goes first to
 * NoiseDiaryMenu and then to the profile, language and log out items, and a chosen language
 * recreates the screen through onUpdateLanguage.
 */
package com.torlavio.noiseapp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.torlavio.noiseapp.R;
import com.torlavio.noiseapp.activities.users.ProfileActivity;
import com.torlavio.noiseapp.libraries.Auth.LoginDialog;
import com.torlavio.noiseapp.libraries.Auth.ServerSessionChecker;
import com.torlavio.noiseapp.libraries.LanguageListener;
import com.torlavio.noiseapp.libraries.LanguageManager;
import com.torlavio.noiseapp.libraries.NoiseDiaryMenu;
import com.torlavio.noiseapp.libraries.Presenters.AuthPresenter;
import com.torlavio.noiseapp.models.Locale;

import java.util.ArrayList;

/**
 * Base of the case diary: sets its content view and the options menu (report count and activity
 * bell through NoiseDiaryMenu, then profile, language and log out), and asks for the password
 * again when the server session has expired.
 */
public class NavigationActivity extends AppCompatActivity implements LanguageListener {

    /**
     * Created in onCreateOptionsMenu, so it is null until the menu has been built.
     */
    protected NoiseDiaryMenu noiseDiaryMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complaints_list);
        // Registers this screen so that a language change reaches onUpdateLanguage.
        LanguageManager.getInstance(this).setLanguageListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Checked on every resume, so returning to the screen after the session has expired asks
        // for the password.
        if (new ServerSessionChecker(this).shouldShowLoginDialog()) {
            new LoginDialog(this).open();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        noiseDiaryMenu = new NoiseDiaryMenu(this, getMenuInflater(), menu);
        noiseDiaryMenu.setMenuItems();
        // Inflated after NoiseDiaryMenu has added its items, so they come first in the menu.
        getMenuInflater().inflate(R.menu.navigation, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // NoiseDiaryMenu sees each selection first; an item it handles never reaches the switch
        // below.
        if (noiseDiaryMenu.handleSelectedItem(item)) {
            return true;
        }

        switch (item.getItemId()) {
            case R.id.itemProfile:
                startActivity(new Intent(this, ProfileActivity.class));
                return true;
            case R.id.itemLanguage:
                showLanguages();
                return true;
            case R.id.itemLogout:
                new AuthPresenter(this).presentLogout();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Lists the available languages by name; the choice is stored and the language listener
     * recreates the screen in it.
     */
    private void showLanguages() {
        // names is built in the same order as locales, so the position picked in the dialog
        // indexes locales directly.
        final ArrayList<Locale> locales = LanguageManager.getInstance(this).getAvailableLocales();
        ArrayList<String> names = new ArrayList<>();

        for (Locale locale : locales) {
            names.add(locale.getName());
        }

        new MaterialDialog.Builder(this)
                .title(R.string.MENU_LANGUAGE)
                .items(names)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        LanguageManager.getInstance(NavigationActivity.this).setLanguageWithLocale(locales.get(position));
                    }
                })
                .show();
    }

    @Override
    public void onUpdateLanguage() {
        recreate();
    }
}
