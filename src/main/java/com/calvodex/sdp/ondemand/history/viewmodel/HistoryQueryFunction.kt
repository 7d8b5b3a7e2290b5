package com.calvodex.sdp.ondemand.history.viewmodel

/**
 * Builds the history API call for an OAuth token.
 * [kind] 0 loads the entity history, 1 the request history and any other value the change history.
 */
class HistoryQueryFunction(
    private val viewModel: HistoryViewModel,
    private val displayId: String,
    private val kind: Int,
) : (String) -> Any? {

    /**
     * Runs once per token, and the kind fixed at construction decides the endpoint, so one
     * instance always loads the same history.
     */
    override fun invoke(oAuthToken: String): Any? {
        return when (kind) {
            0 -> {
                viewModel.apiService.getEntityHistory(viewModel.portalName, displayId, oAuthToken)
            }
            1 -> {
                // Request and change history share this field list and differ only in the
                // "requests" or "changes" path segment.
                val fields = HistoryViewModel.buildEntityHistoryFields(1)
                viewModel.loadingState.postValue(null)
                viewModel.apiService.getHistoryItems(viewModel.portalName, "requests", displayId, fields, oAuthToken)
            }
            else -> {
                val fields = HistoryViewModel.buildEntityHistoryFields(1)
                viewModel.loadingState.postValue(null)
                viewModel.apiService.getHistoryItems(viewModel.portalName, "changes", displayId, fields, oAuthToken)
            }
        }
    }
}
