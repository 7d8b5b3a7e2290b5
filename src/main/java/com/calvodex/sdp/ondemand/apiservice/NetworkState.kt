package com.calvodex.sdp.ondemand.apiservice

/**
 * The state of a call: loading, its result, or its error message.
 */
sealed class NetworkState<out T> {
    object Loading : NetworkState<Nothing>()

    data class Success<T>(val data: T) : NetworkState<T>()

    data class Error(val message: String?) : NetworkState<Nothing>()

    companion object {
        val LOADING = Loading
    }
}
