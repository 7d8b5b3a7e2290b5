/*
 * Gson model of a portal details reply: the portal object's id, name, WAF encryption key and id,
 * and encryption flag, mapped from snake_case names.
 */
package com.calvodex.sdp.ondemand.portals.model

import com.google.gson.annotations.SerializedName

data class PortalDetailsResponse(val portal: PortalDetails) {
    data class PortalDetails(
        val id: String,
        val name: String,
        @SerializedName("waf_encryption_key") val wafEncryptionKey: String,
        @SerializedName("waf_encryption_id") val wafEncryptionId: String,
        @SerializedName("is_encrypted") val isEncrypted: Boolean,
    )
}
