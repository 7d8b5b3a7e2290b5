/*
 * Gson model of the portals list reply: each portal's id, name, display name, optional image URL
 * and whether it is the default.
 */
package com.calvodex.sdp.ondemand.portals.model

import com.google.gson.annotations.SerializedName

data class PortalsListResponse(val portals: List<Portal>) {
    data class Portal(
        val id: String,
        val name: String,
        @SerializedName("display_name") val displayName: String,
        @SerializedName("image_url") val imageUrl: String?,
        @SerializedName("is_default") val isDefault: Boolean,
    )
}
