/*
 * Gson model of a history reply: the list of its entries.
 */
package com.calvodex.sdp.ondemand.history.model

data class HistoryResponse(val history: List<HistoryItem>) {
    data class HistoryItem(val operation: String, val time: Long, val by: String, val description: String?)
}
