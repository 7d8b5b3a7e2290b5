package com.calvodex.sdp.ondemand.portals.viewmodel

import com.calvodex.sdp.ondemand.apiservice.NetworkState
import com.calvodex.sdp.ondemand.portals.model.PortalsListResponse

import io.reactivex.observers.DisposableCompletableObserver

/**
 * Once the server has the new default portal, the app saves it too; the state leaves LOADING
 * either way.
 */
class PortalsViewModelChangeDefaultPortalCallback(
    private val viewModel: PortalsViewModel,
    private val portal: PortalsListResponse.Portal,
) : DisposableCompletableObserver() {
    override fun onComplete() {
        viewModel.appDelegate.setDefaultPortal(portal.id, portal.displayName, portal.name, portal.imageUrl ?: "")
        viewModel.networkState.value = NetworkState.Success(portal)
        viewModel.loadPortals()
    }

    override fun onError(e: Throwable) {
        viewModel.networkState.value = NetworkState.Error(e.message)
    }
}
