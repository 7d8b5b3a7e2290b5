package com.calvodex.sdp.ondemand.apiservice

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A portal's field encryption key.
 */
@Entity
data class EncryptionKeys(
    @PrimaryKey val portalName: String,
    val encryptionKey: String,
    val encryptionId: String,
    val isEncrypted: Boolean,
)
