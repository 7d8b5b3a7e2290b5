package com.calvodex.sdp.ondemand.utils

import android.app.Application
import android.net.ConnectivityManager

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.calvodex.sdp.ondemand.AppDelegate
import com.calvodex.sdp.ondemand.R
import com.calvodex.sdp.ondemand.apiservice.NetworkState
import com.calvodex.sdp.ondemand.iam.IAMKitFactory

import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable

/**
 * What the screens' view models share: the call state, the kit's token and the subscriptions.
 */
open class BaseViewModel(application: Application) : AndroidViewModel(application) {
    val networkState = MutableLiveData<NetworkState<*>>()
    val compositeDisposable = CompositeDisposable()
    val appDelegate: AppDelegate
        get() = getApplication()

    /** The Authorization header value from the sign-in kit. */
    @Suppress("UNCHECKED_CAST")
    fun getOauthTokenFromIAM(): Single<String> = IAMKitFactory.create().getOAuthTokenSingle(getApplication()) as Single<String>

    /** With no connection, puts the error into the state and answers true. */
    @Suppress("DEPRECATION")
    fun isNetworkUnAvailableErrorThrown(networkState: MutableLiveData<NetworkState<*>>): Boolean {
        val connectivityManager = getApplication<Application>().getSystemService(ConnectivityManager::class.java)
        if (connectivityManager.activeNetworkInfo?.isConnected == true) {
            return false
        }
        networkState.postValue(NetworkState.Error(getString(R.string.network_unavailable)))
        return true
    }

    fun getString(id: Int): String = getApplication<Application>().getString(id)

    override fun onCleared() {
        compositeDisposable.clear()
    }
}
