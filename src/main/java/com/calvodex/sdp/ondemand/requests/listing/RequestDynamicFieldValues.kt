package com.calvodex.sdp.ondemand.requests.listing

import androidx.room.Entity
import androidx.room.PrimaryKey

import com.calvodex.sdp.ondemand.AppDelegate

/**
 * A portal's request list filter.
 */
@Entity
data class RequestDynamicFieldValues(
    @PrimaryKey val portalId: String,
    val filterId: String,
    val filterName: String,
    val filterInternalName: String,
) {
    companion object {
        /** The values the app's settings hold now, for a portal with none saved. */
        fun create(appDelegate: AppDelegate, portalId: String) = RequestDynamicFieldValues(
            portalId,
            appDelegate.requestFilterId,
            appDelegate.requestFilterName,
            appDelegate.requestFilterInternalName,
        )
    }
}
