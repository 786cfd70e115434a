/*
 * Collects static helpers for dialogs, toasts and a full-screen loading overlay. The overlay is
 * one transparent dialog kept in a static field; showLoadingView opens it and starts a chain of
 * animations in which the icons spin and hide one after another, and hideLoadingView closes it,
 * which ends the chain once the view leaves its window.
 */
package com.torlavio.noiseapp.libraries;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Toast;

import com.torlavio.noiseapp.R;

import java.util.Random;

/**
 * Utility for frequently used reusable functions.
 */
public class Utils {

    /**
     * Holds only the most recent loading dialog; showing a second one replaces the reference, so
     * hideLoadingView then cancels only the newer one.
     */
    private static Dialog dialog;

    public static void displayPromptForEnablingGPS(final Activity activity)
    {
        // The prompt's message and buttons are fixed English text, not string resources.
        final android.app.AlertDialog.Builder builder =  new android.app.AlertDialog.Builder(activity);
        final String action = Settings.ACTION_LOCATION_SOURCE_SETTINGS;
        final String message = "Location Services should be turned on to use GPS. Update your settings to enable this feature.";

        builder.setMessage(message)
                .setPositiveButton("Update Settings",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface d, int id) {
                                // Opens the system location settings screen; the dialog is then
                                // dismissed.
                                activity.startActivity(new Intent(action));
                                d.dismiss();
                            }
                        })
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface d, int id) {
                                d.cancel();
                            }
                        });
        builder.create().show();
    }

    public static void showLoadingView(Activity activity) {
        Utils.dialog = new Dialog(activity, R.style.Theme_Transparent);

        LayoutInflater inflater = LayoutInflater.from(activity);
        View view =  inflater.inflate(R.layout.activity_loading, null, false);

        Utils.dialog.setContentView(view);
        Utils.dialog.show();
        // getWindow is used after show; the dim of 0.3 applies with FLAG_DIM_BEHIND set on the
        // next line.
        Utils.dialog.getWindow().setDimAmount(0.3f);
        Utils.dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        int[] imageIds = new int[]{R.id.imageViewAlarm, R.id.imageViewAnimal, R.id.imageViewGarden, R.id.imageViewWorkplace, R.id.imageViewWorkplace, R.id.imageViewParty};
        // Picks a random starting icon; nextInt's bound is exclusive, so index runs from 0 to
        // length minus one.
        int index = new Random().nextInt(imageIds.length);

        Utils.animateLoadingView(view, imageIds, index);
    }

    public static void hideLoadingView() {
        // Does nothing before the first showLoadingView call.
        if (Utils.dialog != null) {
            Utils.dialog.cancel();
        }
    }

    private static void animateLoadingView(final View rootView, final int[] imageIds, final int index) {
        final View v = rootView.findViewById(imageIds[index]);
        // 1440 degrees around the Y axis is four full turns, spread over the 6000 ms set below,
        // about 1.5 s per turn on average.
        ObjectAnimator animator = ObjectAnimator.ofFloat(v, "rotationY", 0f, 1440f);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                v.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The icon is shown only while it spins.
                v.setVisibility(View.INVISIBLE);
                animation.cancel();

                // A loading view that was hidden (its dialog closed) stops here.
                if (!rootView.isAttachedToWindow()) {
                    return;
                }

                int nextIndex = index + 1;
                // Wraps back to the first image, so the images take turns while the view shows.
                if (nextIndex >= imageIds.length) {
                    nextIndex = 0;
                }

                // Starts the next icon on a fresh animator; for example with six ids, index 5
                // wraps to 0.
                animateLoadingView(rootView, imageIds, nextIndex);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        animator.setDuration(6000);
        // Runs once; the loop comes from onAnimationEnd starting the next animator, not from
        // repeats.
        animator.setRepeatCount(0);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.start();
    }

    public static void showNoNetworkAlert(Activity activity) {
        // Text comes from the PLEASE_CONNECT resource, shown as a long toast.
        String message = activity.getApplicationContext().getString(R.string.PLEASE_CONNECT);
        Toast toast = Toast.makeText(activity, message, Toast.LENGTH_LONG);
        toast.show();
    }

    public static void showDialog(Activity activity, String title, String message) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setNeutralButton(R.string.OK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The single neutral button just closes the dialog.
                dialog.cancel();
            }
        });

        alertDialog.show();
    }

    /**
     * Resolves both string resource ids and hands off to the String version.
     */
    public static void showDialog(Activity activity, int title, int message) {
        String titleString = activity.getResources().getString(title);
        String messageString = activity.getResources().getString(message);
        Utils.showDialog(activity, titleString, messageString);
    }
}
