/*
 * Shows a logout confirmation dialog with confirm and cancel buttons. The caller's callback runs
 * only on the confirm button, so any logout work belongs to the caller; cancel just dismisses the
 * dialog.
 */
package com.torlavio.noiseapp.libraries.Auth;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.torlavio.noiseapp.R;

public class LogoutDialog {

    public static void showDialog(Context c, MaterialDialog.SingleButtonCallback cb) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(c);

        builder.title(R.string.dialog_logout_title)
               .content(R.string.dialog_logout_content);

        // Both buttons take the same colour resource so neither action stands out over the other.
        builder.positiveColor(ContextCompat.getColor(c, R.color.orange));
        builder.negativeColor(ContextCompat.getColor(c, R.color.orange));

        builder.positiveText(R.string.dialog_logout_positive)
               .negativeText(R.string.dialog_logout_negative);

        builder.onPositive(cb)
               .onNegative(new MaterialDialog.SingleButtonCallback() {
                   @Override
                   public void onClick(MaterialDialog dialog, DialogAction which) {
                       dialog.dismiss();
                   }
               });

        builder.show();
    }
}
