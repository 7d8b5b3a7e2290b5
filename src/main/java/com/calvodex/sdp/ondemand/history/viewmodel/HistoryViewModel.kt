/*
 * Loads the history of an entity, request or change in the current portal. A token is fetched
 * first, a query chosen by kind runs on the io scheduler, and results reach history and
 * loadingState on the main thread. Dependencies come lazily from a provider selected by number.
 */
package com.calvodex.sdp.ondemand.history.viewmodel

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.calvodex.sdp.ondemand.apiservice.ApiService
import com.calvodex.sdp.ondemand.apiservice.NetworkState
import com.calvodex.sdp.ondemand.database.DatabaseManager
import com.calvodex.sdp.ondemand.history.model.HistoryResponse
import com.calvodex.sdp.ondemand.utils.BaseViewModel
import com.calvodex.sdp.ondemand.utils.MetaInfoRepository

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * The history of an entity, a request or a change in the current portal.
 */
class HistoryViewModel(application: Application) : BaseViewModel(application) {
    /**
     * Each number selects a dependency from the provider on first access. The cast throws
     * ClassCastException if that number yields another type.
     */
    val apiService: ApiService by lazy { HistoryDependencyProvider(this, 1)() as ApiService }
    val databaseManager: DatabaseManager by lazy { HistoryDependencyProvider(this, 2)() as DatabaseManager }
    val metaInfoRepository: MetaInfoRepository by lazy { HistoryDependencyProvider(this, 0)() as MetaInfoRepository }
    /**
     * Read on every access, so it follows switches of the current portal.
     */
    val portalName: String
        get() = appDelegate.currentPortalName
    val loadingState = MutableLiveData<NetworkState<*>?>()
    val history = MutableLiveData<List<HistoryResponse.HistoryItem>>()

    /**
     * Kind 0 loads the entity's history, 1 the request's and any other the change's.
     */
    @Suppress("UNCHECKED_CAST")
    fun loadHistory(displayId: String, kind: Int) {
        // Returns before loadingState changes when the base class's check on networkState reports
        // an error.
        if (isNetworkUnAvailableErrorThrown(networkState)) return
        // Set before subscribing, so observers see loading before any result or error arrives.
        loadingState.value = NetworkState.LOADING
        // The query waits for the token. subscribeOn(io) runs both off the main thread, and
        // observeOn(main) lets the callbacks use setValue, which requires the main thread. The
        // disposable is kept in compositeDisposable.
        compositeDisposable.add(getOauthTokenFromIAM()
            .flatMap { HistoryQueryFunction(this, displayId, kind)(it) as Single<HistoryResponse> }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // history is set before the success state, so an observer reacting to Success
                // already finds the list.
                history.value = it.history
                loadingState.value = NetworkState.Success(it)
            }, { loadingState.value = NetworkState.Error(it.message) }))
    }

    /**
     * startIndex is inserted as a bare number: 51 gives "start_index":51, and row_count stays 50
     * whatever the start.
     */
    companion object {
        /** The page of history, from startIndex, and its fields. */
        fun buildEntityHistoryFields(startIndex: Int): String =
            """{"list_info":{"start_index":$startIndex,"row_count":50},"fields_required":["operation","time","by","description"]}"""
    }
}
