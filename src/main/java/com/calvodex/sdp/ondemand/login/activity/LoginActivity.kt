/*
 * Login screen that signs a user in and then hands off to the portal list. On creation it reads a
 * managed server URL into preferences, fills the domain field and observes the view model's
 * LiveData. An OAuth login event from the view model runs fetchOauthToken, which opens the account
 * chooser. On success it saves the domain, then either registers for notifications (asking for
 * POST_NOTIFICATIONS first on Android 13+) or opens portals at once. Loading states disable the
 * inputs and show the loading panel; a finished notification registration ends in openPortals,
 * which starts PortalsActivity and finishes this activity.
 */
package com.calvodex.sdp.ondemand.login.activity

import android.content.Context
import android.content.Intent
import android.content.RestrictionsManager
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.calvodex.sdp.ondemand.AppDelegate
import com.calvodex.sdp.ondemand.R
import com.calvodex.sdp.ondemand.apiservice.NetworkState
import com.calvodex.sdp.ondemand.dashboard.mypendingtasks.ActivityResultHandler
import com.calvodex.sdp.ondemand.databinding.ActivityLoginBinding
import com.calvodex.sdp.ondemand.iam.IAMKit
import com.calvodex.sdp.ondemand.iam.IAMKitException
import com.calvodex.sdp.ondemand.iam.IAMKitFactory
import com.calvodex.sdp.ondemand.login.viewmodel.LoginViewModel
import com.calvodex.sdp.ondemand.portals.activity.PortalsActivity
import com.calvodex.sdp.ondemand.utils.BaseActivity
import com.calvodex.sdp.ondemand.utils.SDPUtil
import com.calvodex.sdp.ondemand.utils.ZAEvents
import com.zoho.accounts.zohoaccounts.IAMErrorCodes
import com.zoho.accounts.zohoaccounts.IAMOAuth2SDK
import com.zoho.apptics.analytics.AppticsEvents
import com.zoho.apptics.common.AppticsUser
import com.zoho.apptics.feedback.AppticsFeedback
import listeners.EditorActionListener
import ui.ViewClickListener

class LoginActivity : BaseActivity() {

    /**
     * Activity-scoped view model; LoginDialogClickListener also uses it to re-run domain
     * validation.
     */
    val viewModel: LoginViewModel by viewModels()
    /**
     * Assigned in onCreate. LoginDialogClickListener and LoginStateObserver read it too, so it
     * must not be used before onCreate runs.
     */
    lateinit var binding: ActivityLoginBinding
    /**
     * Registered while the activity is being constructed, because a launcher must be registered
     * before the activity is started. Both fetchOauthToken and dialog mode 0 launch it.
     */
    val permissionLauncher: ActivityResultLauncher<String> = registerForActivityResult(
        ActivityResultContracts.RequestPermission(),
        ActivityResultHandler(this, 6)
    )

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityLoginBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Managed app restrictions, which a device administrator can set.
        val restrictionsManager = getSystemService(Context.RESTRICTIONS_SERVICE) as RestrictionsManager

        val appRestrictions = restrictionsManager.applicationRestrictions

        if (appRestrictions.containsKey("ServerURLString")) {
            val value = appRestrictions.getString(
                "ServerURLString"
            )

            // Only a present, non-null, non-empty ServerURLString overwrites the saved domain. A
            // missing key or an empty value keeps the earlier preference.
            if (value?.isNotEmpty() == true) {
                AppDelegate.appDelegate.preferenceManager.prefDomainUrl = value
            }
        }

        // The !! throws if the layout's domain input has no EditText.
        binding.tilDomainUrl.editText!!.setText(AppDelegate.appDelegate.domainUrl)
        binding.btnLogin.setOnClickListener(ViewClickListener(this, 21))
        binding.etDomainUrl.setOnEditorActionListener(EditorActionListener(this, 1))

        viewModel.samlApiState.observe(
            this,
            ::handleSamlApiState
        )

        // Mode 0 starts the account chooser each time an event is emitted.
        viewModel.oauthLoginEvent.observe(
            this,
            LoginStateObserver(this, 0)
        )

        // Mode 1 shows the emitted string as a short toast.
        viewModel.toastMessage.observe(
            this,
            LoginStateObserver(this, 1)
        )

        // Mode 2 shows the non-cancellable safe-client dialog.
        viewModel.showSafeClientAlert.observe(
            this,
            LoginStateObserver(this, 2)
        )

        // Any non-Loading state here leads to openPortals.
        viewModel.registerNotificationsState.observe(
            this,
            ::handleRegisterNotificationsNetworkState
        )
    }

    fun fetchOauthToken() {
        IAMKitFactory.create().presentAccountChooser(this, this, object : IAMKit.IAMTokenCallback {
            override fun onTokenFetchComplete() {
                val delegate = AppDelegate.appDelegate
                // A custom domain keeps the stored URL. Otherwise the domain comes from the IAM
                // SDK call, with a fixed URL used when that call returns null.
                val domainUrl: String = if (delegate.isCustomDomain) {
                    delegate.domainUrl
                } else {
                    IAMOAuth2SDK.a.a(this@LoginActivity).p(delegate.domainUrl)
                        ?: "https://servicedesk.example"
                }
                delegate.preferenceManager.prefDomainUrl = domainUrl
                delegate.refreshAppState()
                AppticsEvents.a(ZAEvents.Login.LoginEvent)
                // Without push support, login goes straight to portals. Below API 33 no runtime
                // permission is needed, so registration runs at once. On 33+, registration runs if
                // permission is granted; a rationale dialog appears if one is due; otherwise the
                // system prompt is shown.
                if (SDPUtil.isPushNotificationSupported(this@LoginActivity)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        if (checkSelfPermission("android.permission.POST_NOTIFICATIONS") == PackageManager.PERMISSION_GRANTED) {
                            viewModel.registerNotifications()
                        } else if (shouldShowRequestPermissionRationale("android.permission.POST_NOTIFICATIONS")) {
                            MaterialAlertDialogBuilder(this@LoginActivity, R.style.ThemeOverlay_SdpOnDemand_AlertDialog)
                                .setTitle(R.string.notification_permission_title)
                                .setMessage(R.string.notification_permission_msg)
                                .setPositiveButton(R.string.yes, LoginDialogClickListener(this@LoginActivity, 0))
                                .setNegativeButton(R.string.no, LoginDialogClickListener(this@LoginActivity, 1))
                                .show()
                        } else {
                            permissionLauncher.launch("android.permission.POST_NOTIFICATIONS")
                        }
                    } else {
                        viewModel.registerNotifications()
                    }
                } else {
                    openPortals()
                }
            }

            override fun onTokenFetchFailed(iamKitException: IAMKitException) {
                // For the user_feedback code, the feedback screen opens instead of an error. The
                // user's email is set only when it is non-null and non-empty.
                if (iamKitException.errorCode == IAMErrorCodes.user_feedback) {
                    AppDelegate.appDelegate.refreshAppState()
                    val emailId = AppDelegate.appDelegate.user?.emailId
                    if (emailId != null && emailId.isNotEmpty()) {
                        AppticsUser.b(emailId)
                    }
                    AppticsFeedback.b(this@LoginActivity, "0")
                } else {
                    // Undoes what onTokenFetchInitiated disabled, so the user can change the
                    // domain and retry.
                    binding.tilDomainUrl.isEnabled = true
                    binding.tilDomainUrl.isFocusable = true
                    binding.btnLogin.isEnabled = true
                    binding.layoutLoading.loadingPanel.visibility = View.GONE
                    showSnackBar(binding.parentLay, iamKitException.getErrorMessage())
                }
            }

            override fun onTokenFetchInitiated() {
                binding.layoutLoading.loadingPanel.visibility = View.VISIBLE
                binding.layoutLoading.rytEmptyScreen.visibility = View.GONE
                binding.tilDomainUrl.isEnabled = false
                binding.tilDomainUrl.isFocusable = false
                binding.btnLogin.isEnabled = false
            }
        })
    }

    /**
     * Success and failure both move on to portals, so a failed registration does not block login.
     */
    private fun handleRegisterNotificationsNetworkState(networkState: NetworkState<*>) {
        when (networkState) {
            is NetworkState.Loading -> {
                binding.layoutLoading.loadingPanel.visibility = View.VISIBLE
                binding.tilDomainUrl.isEnabled = false
                binding.tilDomainUrl.isFocusable = false
                binding.btnLogin.isEnabled = false
            }

            else -> {
                openPortals()
            }
        }
    }

    private fun handleSamlApiState(networkState: NetworkState<*>) {
        when (networkState) {
            is NetworkState.Loading -> {
                binding.layoutLoading.loadingPanel.visibility = View.VISIBLE
                binding.layoutLoading.rytEmptyScreen.visibility = View.GONE
                binding.tilDomainUrl.isEnabled = false
                binding.tilDomainUrl.isFocusable = false
                binding.btnLogin.isEnabled = false
            }

            else -> {
                // Restores the controls but leaves rytEmptyScreen hidden.
                binding.layoutLoading.loadingPanel.visibility = View.GONE
                binding.tilDomainUrl.isEnabled = true
                binding.tilDomainUrl.isFocusable = true
                binding.btnLogin.isEnabled = true
            }
        }
    }

    fun openPortals() {
        // Resets the current portal to "-1" ids and an empty string before the portal list opens.
        AppDelegate.appDelegate.setCurrentPortal(
            "-1",
            "-1",
            "-1", ""
        )
        val portalIntent = Intent(this, PortalsActivity::class.java)
        // Logins from a push notification or a deep link forward all incoming extras. A plain
        // login sets the login_to_portal_if_client_portal flag instead.
        if (intent.getBooleanExtra("is_from_push_notification", false)) {
            portalIntent.putExtras(intent)
        } else if (intent.getBooleanExtra("is_from_deeplinking", false)) {
            portalIntent.putExtras(intent)
        } else {
            portalIntent.putExtra("login_to_portal_if_client_portal", true)
        }
        startActivity(portalIntent)
        // Removes the login screen from the back stack.
        finish()
    }

    companion object {
        const val NO_FLAG: Int = 0
    }
}
