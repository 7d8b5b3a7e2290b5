/*
 * Dialog button listener whose mode picks the action. Mode 0 asks for notification permission,
 * mode 1 opens portals, mode 2 turns off the safe-client preference and re-validates the domain.
 * Any other mode dismisses the dialog and restores the login controls. LoginActivity uses modes 0
 * and 1 for its rationale dialog, and LoginStateObserver uses modes 2 and 3.
 */
package com.calvodex.sdp.ondemand.login.activity

import android.content.DialogInterface
import android.view.View

import com.calvodex.sdp.ondemand.AppDelegate

class LoginDialogClickListener(
    private val activity: LoginActivity,
    private val mode: Int
) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface?, i: Int) {
        when (mode) {
            0 -> activity.permissionLauncher
                .launch("android.permission.POST_NOTIFICATIONS")

            1 -> {
                activity.openPortals()
            }

            2 -> {
                AppDelegate.appDelegate.preferenceManager.setPrefUseSafeClient(false)
                // Validates the trimmed text of the domain field, now with safe-client use turned
                // off.
                activity.viewModel.validateDomain(activity.binding.tilDomainUrl.editText!!.text.toString().trim())
                di?.dismiss()
            }

            else -> {
                if (di != null) {
                    di.dismiss()
                }
                // Shows the login button again and makes the domain field editable.
                activity.binding.lottieAnimation.visibility = View.GONE
                activity.binding.btnLogin.visibility = View.VISIBLE
                activity.binding.tilDomainUrl.isFocusable = true
                activity.binding.tilDomainUrl.isEnabled = true
            }
        }
    }
}
