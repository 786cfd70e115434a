/*
 * Logs the user out from an activity, first asking for confirmation through LogoutDialog when Auth
 * reports that a warning is due, then restarting the app at HomeActivity.
 */
package com.torlavio.noiseapp.libraries.Presenters

import android.app.Activity
import android.content.Intent
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.torlavio.noiseapp.activities.HomeActivity
import com.torlavio.noiseapp.libraries.Auth.Auth
import com.torlavio.noiseapp.libraries.Auth.LogoutDialog

class AuthPresenter(private val context: Activity) {
    fun presentLogout() {
        val shouldShowWarning = Auth.shouldShowLogoutWarning()
        if (shouldShowWarning) {
            LogoutDialog.showDialog(context, object : MaterialDialog.SingleButtonCallback {
                override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                    logout()
                }
            })
        } else {
            logout()
        }
    }

    private fun logout() {
        // The session is cleared before the new activity is started.
        Auth.logout(this.context)
        val intent = Intent(this.context, HomeActivity::class.java)
        // Clearing the task and starting a new one removes every activity below this one, so Back
        // cannot return to signed-in screens.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        this.context.startActivity(intent)
        this.context.finish()
    }
}
