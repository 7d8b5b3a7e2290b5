package com.calvodex.sdp.ondemand.login.viewmodel

import android.app.Application
import android.net.Uri

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.calvodex.sdp.ondemand.AppDelegate
import com.calvodex.sdp.ondemand.R
import com.calvodex.sdp.ondemand.apiservice.NetworkState

class LoginViewModel(application: Application) : AndroidViewModel(application) {
    val samlApiState = MutableLiveData<NetworkState<*>>()
    val oauthLoginEvent = MutableLiveData<Boolean>()
    val toastMessage = MutableLiveData<String>()
    val showSafeClientAlert = MutableLiveData<Boolean>()
    val registerNotificationsState = MutableLiveData<NetworkState<*>>()

    /**
     * A domain that is not an http(s) URL gives a toast; a plain http one, while the safe-client
     * setting is on, the not-secure alert; any other is saved and starts the sign-in.
     */
    fun validateDomain(domainUrl: String) {
        val uri = Uri.parse(domainUrl)
        if ((uri.scheme != "https" && uri.scheme != "http") || uri.host.isNullOrEmpty()) {
            toastMessage.value = getApplication<Application>().getString(R.string.invalid_domain_url)
            return
        }
        val preferenceManager = AppDelegate.appDelegate.preferenceManager
        if (uri.scheme == "http" && preferenceManager.getPrefUseSafeClient()) {
            showSafeClientAlert.value = true
            return
        }
        samlApiState.value = NetworkState.LOADING
        preferenceManager.prefDomainUrl = domainUrl.trimEnd('/')
        samlApiState.value = NetworkState.Success(domainUrl)
        oauthLoginEvent.value = true
    }

    /**
     * Registers the device for push notifications.
     */
    fun registerNotifications() {
        registerNotificationsState.value = NetworkState.LOADING
        AppDelegate.appDelegate.setPushNotificationsRegistered(true)
        registerNotificationsState.value = NetworkState.Success(true)
    }
}
