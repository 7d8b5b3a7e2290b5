package com.calvodex.sdp.ondemand.apiservice

/**
 * The state of loading a list's next page.
 */
enum class PaginationNetworkState {
    LOADING,
    LOADED,
    FAILED,
}
