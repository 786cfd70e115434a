/*
 * Runs a short feedback flow of up to three chained dialogs. The first asks the user's view; its
 * positive button leads to a dialog that offers the store rating page, its negative one to a
 * dialog that offers to send feedback by email. Cancelling any step writes -2 to AppOpenCount, and
 * choosing to rate writes CompletedReview as true, both in the shared Preferences file.
 */
package com.torlavio.noiseapp.libraries;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.torlavio.noiseapp.R;

/**
 * Manages the rating dialog and its interaction.
 */
public class RatingDialog {

    /**
     * Same preferences file name as LanguageManager and ServerTimeManager, so all three share one
     * file.
     */
    private static final String PREFS_KEY = "Preferences";
    private Activity activity;

    public RatingDialog(Activity activity) {
        this.activity = activity;
    }

    public void open(){
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this.activity);
        builder.title(R.string.FEEDBACK);
        builder.content(R.string.FEEDBACK_MESSAGE);
        builder.negativeText(R.string.FEEDBACK_NEGATIVE);
        builder.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                // dismiss, unlike cancel, does not fire the cancel listener, so moving on to the
                // next dialog leaves the counter as it is.
                dialog.dismiss();
                openFeedbackDialog();
            }
        });
        builder.positiveText(R.string.FEEDBACK_POSITIVE);
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                dialog.dismiss();
                openStoreRatingDialog();
            }
        });
        builder.cancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Runs whenever the dialog is cancelled rather than dismissed, for example by the
                // back key.
                resetAppCounter();
            }
        });

        builder.show();
    }

    /**
     * Stores -2 under AppOpenCount with apply, so the write finishes in the background.
     */
    private void resetAppCounter(){
        SharedPreferences prefs = this.activity.getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("AppOpenCount", -2);
        editor.apply();
    }

    /**
     * Set only after the user chose to open the store page.
     */
    private void confirmRateDialogShown(){
        SharedPreferences prefs = this.activity.getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("CompletedReview", true);
        editor.apply();
    }

    private void openStoreRatingDialog() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this.activity);
        builder.title(R.string.FEEDBACK);
        builder.content(R.string.FEEDBACK_POSITIVE_MESSAGE);
        builder.negativeText(R.string.FEEDBACK_DISMISS);
        builder.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                // cancel also fires this dialog's cancel listener, which resets the counter as the
                // next line does.
                dialog.cancel();
                resetAppCounter();
            }
        });
        builder.positiveText(R.string.RATE);
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.torlavio.noiseapp"));
                // The flag is stored right after the store page is launched, and dismiss keeps the
                // counter untouched.
                activity.startActivity(intent);
                confirmRateDialogShown();
                dialog.dismiss();
            }
        });
        builder.cancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                resetAppCounter();
            }
        });

        builder.show();
    }

    private void openFeedbackDialog() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this.activity);
        builder.title(R.string.FEEDBACK);
        builder.content(R.string.FEEDBACK_NEGATIVE_MESSAGE);
        builder.negativeText(R.string.FEEDBACK_DISMISS);
        builder.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                // cancel, not dismiss, so the cancel listener below resets the counter.
                dialog.cancel();
            }
        });
        builder.positiveText(R.string.FEEDBACK_NEGATIVE_SEND);
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {

                // Plain-text send intent with the recipient and a localized subject filled in; the
                // body is left to the user.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_EMAIL , new String[]{"feedback@mail.example"});
                intent.putExtra(Intent.EXTRA_SUBJECT, activity.getResources().getString(R.string.FEEDBACK_NEGATIVE_EMAIL_SUBJECT));

                // A chooser lets the user pick the mail app; its title is empty.
                activity.startActivity(Intent.createChooser(intent, ""));
            }
        });
        builder.cancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                resetAppCounter();
            }
        });

        builder.show();
    }
}
