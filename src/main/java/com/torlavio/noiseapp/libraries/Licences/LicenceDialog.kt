/*
 * Shows an agreement dialog whose web view loads a document URL read from Config. Its Accept
 * button enqueues the matching signing request, either for the terms or for the conditions of
 * reasonable use, and passes the response to the caller's ApiCallback.
 */
package com.torlavio.noiseapp.libraries.Licences

import android.content.Context
import android.webkit.WebView
import com.afollestad.materialdialogs.MaterialDialog
import com.google.gson.JsonObject
import com.torlavio.noiseapp.Config
import com.torlavio.noiseapp.R
import com.torlavio.noiseapp.libraries.Api.ApiCallback
import com.torlavio.noiseapp.libraries.Api.ApiFactory
import com.torlavio.noiseapp.libraries.Api.ApiResponse

class LicenceDialog {

    private val config = Config()

    fun launchTermsAcceptance(context: Context, apiCallback: ApiCallback<ApiResponse<JsonObject>>) {
        // The lambda runs only when the user presses Accept, so opening or dismissing the dialog
        // sends no request.
        val signTerms = {
            ApiFactory.licenceApi(context).postSignTerms().enqueue(apiCallback)
        }
        val tosUrl = config.get("SSO_TOS_URL")

        launchAcceptDialog(context, R.string.TERMS, tosUrl, signTerms)
    }

    fun launchReasonableUseAcceptance(context: Context, apiCallback: ApiCallback<ApiResponse<JsonObject>>) {
        val signTerms = {
            ApiFactory.licenceApi(context).postSignConditions().enqueue(apiCallback)
        }
        val reasonableUseUrl = config.get("SSO_REASONABLE_USE_URL")
        launchAcceptDialog(context, R.string.GET_READY_3, reasonableUseUrl, signTerms)
    }

    private fun launchAcceptDialog(context: Context, title: Int, url: String, onAccept: () -> Unit) {
        val dialog = MaterialDialog.Builder(context)
                .title(title)
                .customView(R.layout.terms_dialog, false)
                .positiveText(R.string.ACCEPT)
                .onPositive { _, _ -> onAccept() }
                .show()

        // The layout terms_dialog must contain a WebView with id webView, or this lookup and cast
        // fails.
        val webview: WebView = dialog.customView!!.findViewById(R.id.webView) as WebView
        webview.loadUrl(url)

        dialog.show()
    }
}
