/*
 * Loads the portal list and one portal's details through the sign-in kit's token, and publishes
 * the results as LiveData. Each load first checks the connection and stops early if there is none,
 * with the error already in networkState. Each load then gets a token, maps it to the API call,
 * and switches to the main thread before writing LiveData. Both subscriptions go into the shared
 * compositeDisposable, so they end when the view model is cleared.
 */
package com.calvodex.sdp.ondemand.portals.viewmodel

import android.app.Application

import androidx.lifecycle.MutableLiveData

import app.provider.PortalTokenMapper

import com.calvodex.sdp.ondemand.apiservice.ApiService
import com.calvodex.sdp.ondemand.apiservice.NetworkState
import com.calvodex.sdp.ondemand.portals.model.PortalDetailsResponse
import com.calvodex.sdp.ondemand.portals.model.PortalsListResponse
import com.calvodex.sdp.ondemand.utils.BaseViewModel

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class PortalsViewModel(application: Application) : BaseViewModel(application) {
    /**
     * The service is built on first use, with the domain URL the delegate holds at that moment; a
     * later domain change does not rebuild it.
     */
    val apiServiceLazy = lazy { ApiService.getInstance(appDelegate.domainUrl) }

    /** The portal whose details loadPortalDetails reads. */
    var portalName = ""
    val portals = MutableLiveData<List<PortalsListResponse.Portal>>()
    val portalDetails = MutableLiveData<PortalDetailsResponse.PortalDetails>()

    @Suppress("UNCHECKED_CAST")
    fun loadPortals() {
        if (isNetworkUnAvailableErrorThrown(networkState)) return
        // Only the list load sets LOADING; the details load leaves networkState alone unless it
        // fails.
        networkState.value = NetworkState.LOADING
        compositeDisposable.add(getOauthTokenFromIAM()
            .flatMap { PortalTokenMapper(this, 1)(it) as Single<PortalsListResponse> }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // The list is set before Success is posted, so an observer reacting to Success
                // already finds the new list.
                portals.value = it.portals
                networkState.value = NetworkState.Success(it)
            }, { networkState.value = NetworkState.Error(it.message) }))
    }

    /** Reads the portal's details and keeps its encryption keys. */
    @Suppress("UNCHECKED_CAST")
    fun loadPortalDetails() {
        if (isNetworkUnAvailableErrorThrown(networkState)) return
        compositeDisposable.add(getOauthTokenFromIAM()
            .flatMap { PortalTokenMapper(this, 0)(it) as Single<PortalDetailsResponse> }
            .subscribeOn(Schedulers.io())
            .doOnSuccess {
                // This runs before the switch to the main thread, so the encryption key, id and
                // flag are saved before portalDetails observers hear of the portal.
                appDelegate.setCurrentPortalEncryptionData(it.portal.wafEncryptionKey, it.portal.wafEncryptionId, it.portal.isEncrypted)
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ portalDetails.value = it.portal }, { networkState.value = NetworkState.Error(it.message) }))
    }
}
