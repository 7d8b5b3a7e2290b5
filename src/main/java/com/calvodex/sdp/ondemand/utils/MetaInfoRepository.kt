package com.calvodex.sdp.ondemand.utils

import com.calvodex.sdp.ondemand.apiservice.ApiService
import com.calvodex.sdp.ondemand.database.DatabaseManager

import io.reactivex.Single

/**
 * The portal's module meta info, read through the API and kept in the database.
 */
class MetaInfoRepository(
    val apiService: ApiService,
    val databaseManager: DatabaseManager,
    val oauthTokenProvider: () -> Single<String>,
    val portalName: String,
)
