/*
 * Adapter that serves as both a Kotlin function and a LiveData Observer. onChanged forwards to
 * invoke, so either form runs the same code. The mode chosen at construction decides what an
 * emitted value does: mode 0 starts the OAuth token fetch, mode 1 shows a toast, and any other
 * mode shows the safe-client alert.
 */
package com.calvodex.sdp.ondemand.login.activity

import android.widget.Toast

import androidx.lifecycle.Observer

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.calvodex.sdp.ondemand.R

class LoginStateObserver(
    private val activity: LoginActivity,
    private val mode: Int
) : Function1<Any?, Unit>, Observer<Any?> {
    override fun onChanged(value: Any?) = invoke(value)

    override fun invoke(value: Any?) {
        when (mode) {
            0 -> {
                // The cast only checks the type and throws ClassCastException on a non-Boolean.
                // Both true and false start the fetch.
                value as Boolean
                activity.fetchOauthToken()
            }

            1 -> {
                // Throws ClassCastException if a non-String value is emitted.
                val message = value as String
                activity.showToast(message, Toast.LENGTH_SHORT)
            }

            else -> {
                value as Boolean
                MaterialAlertDialogBuilder(activity, R.style.ThemeOverlay_Material3_MaterialAlertDialog)
                    .apply {
                        // The dialog cannot be dismissed by tapping outside it or pressing back,
                        // so the user must choose Yes (mode 2) or No (mode 3).
                        setCancelable(false)
                        setTitle(R.string.screen_is_not_secure)
                        // Inserts the trimmed domain-field text into the message's format
                        // placeholder.
                        setMessage(
                            String.format(
                                activity.getString(R.string.add_skipsafeclient_msg),
                                activity.binding.tilDomainUrl.editText!!.text.toString().trim()
                            )
                        )
                        setPositiveButton(
                            R.string.yes,
                            LoginDialogClickListener(
                                activity,
                                2
                            )
                        )
                        setNegativeButton(
                            R.string.no,
                            LoginDialogClickListener(
                                activity,
                                3
                            )
                        )
                    }.show()
            }
        }
    }
}
