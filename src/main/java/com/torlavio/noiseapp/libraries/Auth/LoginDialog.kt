/*
 * Shows a re-login dialog for the user already stored locally. The email is prefilled from
 * Auth.getCurrentUser and disabled, so only the password can be entered. open must run first,
 * because onLoginTap reads both fields back from that dialog's custom view. A successful login
 * clears the expired-session flag through ServerSessionChecker and closes the dialog. A failed
 * login leaves the dialog open and toasts the errors. The other two taps either open the web
 * forgotten-password page or hand logout to AuthPresenter.
 */
package com.torlavio.noiseapp.libraries.Auth

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.widget.Button
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.JsonObject
import com.torlavio.noiseapp.Config
import com.torlavio.noiseapp.R
import com.torlavio.noiseapp.libraries.Api.ApiCallback
import com.torlavio.noiseapp.libraries.Api.ApiErrorResponse
import com.torlavio.noiseapp.libraries.Api.ApiFactory
import com.torlavio.noiseapp.libraries.Api.ApiResponse
import com.torlavio.noiseapp.libraries.Api.ApiResponseHandler
import com.torlavio.noiseapp.libraries.Api.ApiSuccessResponse
import com.torlavio.noiseapp.libraries.Presenters.AuthPresenter
import com.torlavio.noiseapp.models.UserAuth

class LoginDialog(private val context: Activity) {

  fun open() : Unit {

    // show() is called while the dialog is built, so it is already visible before its fields are
    // filled and its listeners are attached.
    val dialog = MaterialDialog.Builder(context)
                               .title(R.string.LOGIN)
                               .customView(R.layout.login_dialog, true)
                               .show()
    val view   = dialog.customView!!
    val user   = Auth.getCurrentUser(context)

    view.findViewById<TextInputLayout>(R.id.editTextEmail)
        .editText!!
        .setText(user.email)

    // Disabling the field stops the user from editing it, so the email sent at login is the stored
    // user's email.
    view.findViewById<TextInputLayout>(R.id.editTextEmail)
        .isEnabled = false

    view.findViewById<Button>(R.id.buttonLogin).setOnClickListener {
      onLoginTap(dialog)
    }

    view.findViewById<TextView>(R.id.textViewForgottenPassword).setOnClickListener {
      onForgottenPasswordTap()
    }

    view.findViewById<TextView>(R.id.textViewLogout).setOnClickListener {
      onLogoutTap()
    }


  }

  fun onForgottenPasswordTap() {
    // The address is APP_URL from Config followed by a hash-route path, and it opens in whichever
    // app handles ACTION_VIEW.
    val intent =
      Intent(Intent.ACTION_VIEW, Uri.parse("${Config().get("APP_URL")}/#/account/forgotten-password"))
    context.startActivity(intent)
  }

  fun onLogoutTap() {
    AuthPresenter(context).presentLogout()
  }

  fun onLoginTap(dialog: MaterialDialog) {
    val view     = dialog.customView!!
    val email    = view.findViewById<TextInputLayout>(R.id.editTextEmail)
                       .editText!!.text.toString()

    val password = view.findViewById<TextInputLayout>(R.id.editTextPassword)
                       .editText!!.text.toString()

    ApiFactory.userApi(context)
               .postLogin(UserAuth(email, password))
               .enqueue(
                 object: ApiCallback<ApiResponse<JsonObject>>() {
                   // Only the expired flag changes here; the response body is not read.
                   override fun success(result: ApiSuccessResponse<ApiResponse<JsonObject>>) {
                     ServerSessionChecker(context).setRenewed()
                     dialog.dismiss()
                   }

                   override fun failure(errorResponse: ApiErrorResponse) {
                     ApiResponseHandler.Factory.toastFromErrors(errorResponse, context)
                   }
                 }
               )
  }
}
